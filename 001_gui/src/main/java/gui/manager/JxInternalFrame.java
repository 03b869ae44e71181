/*
 * Internal frame base where every constructor passes its arguments, with false for any omitted
 * flag, to the five-argument one. That constructor creates the popup menu, sets dispose-on-close
 * and a white background, and wires the debug listener. A right-click shows the popup, whose
 * single debug item reports the runtime class name in a message dialog, only while the root
 * logger's level equals DEBUG. setFocus defers a focus request to the event queue.
 */
package gui.manager;

import gui.element.JxPopupMenu;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JInternalFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Internalframe mit Popupmenu für Debugging-Informationen
 */
public class JxInternalFrame extends JInternalFrame {

  /**
   * Created in the main constructor before addDebugListener runs, because that method adds the
   * debug item to it.
   */
  private JxPopupMenu menu;
  /**
   * Read when the deferred runnable runs, not when setFocus is called, so after two quick calls
   * both runnables focus the later component.
   */
  private Component focusTarget;

  public JxInternalFrame() {
    this("", false, false, false, false);
  }

  public JxInternalFrame(String title) {
    this(title, false, false, false, false);
  }

  public JxInternalFrame(String title, boolean resizable) {
    this(title, resizable, false, false, false);
  }

  public JxInternalFrame(String title, boolean resizable, boolean closable) {
    this(title, resizable, closable, false, false);
  }

  public JxInternalFrame(String title,
                         boolean resizable,
                         boolean closable,
                         boolean maximizable) {
    this(title, resizable, closable, maximizable, false);
  }

  public JxInternalFrame(String title,
                         boolean resizable,
                         boolean closable,
                         boolean maximizable,
                         boolean iconifiable) {
    super(title, resizable, closable, maximizable, iconifiable);
    menu = new JxPopupMenu();
    this.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
    this.setBackground(Color.white);
    addDebugListener();
  }

  protected void addDebugListener() {
    this.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        if (SwingUtilities.isRightMouseButton(e)) {
          // The level is compared with equals, so with a root level of INFO, WARN or any other
          // level a right-click does nothing.
          if (Logger.getRootLogger().getLevel().equals(Level.DEBUG)) {
            showContextMenu(e.getX(), e.getY());
          }
        }
      }
    });
    JMenuItem debug = menu.CreateMenuItem("DEBUG_INFO",
                                          "DebugInformationen",
                                          ' ',
                                          null,
                                          null);
    debug.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        JOptionPane.showMessageDialog(JxInternalFrame.this,
                                      getClassName(),
                                      "Debug: Klasse",
                                      JOptionPane.INFORMATION_MESSAGE);
      }
    });
  }

  protected JxPopupMenu showContextMenu(int posx, int posy) {
    menu.show((Component)this, posx, posy);
    return menu;
  }

  /**
   * Uses the runtime class, so a subclass such as MXPointManager reports
   * gui.manager.MXPointManager; Manager also builds its position keys from this value.
   */
  public String getClassName() {
    return this.getClass().getName();
  }

  /**
   * Setzt den Eingabefokus verzögert auf die angegebene Komponente.
   */
  public void setFocus(Component component) {
    focusTarget = component;
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        focusTarget.requestFocus();
      }
    });
  }

}
