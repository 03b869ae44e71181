/*
 * Base class for application dialogs owned by the global main window; they are modal unless the
 * two-argument constructor says otherwise. Construction registers the dialog itself as key and
 * container listener on its whole component tree, so Escape and Enter pressed anywhere reach
 * keyPressed and call the abstract handleCancel and handleOk. Components added later are picked up
 * through componentAdded. It also installs a right-click debug menu, repaints the main window when
 * the dialog is shown or hidden, and on dispose repaints every Manager on the main desktop pane.
 */
package gui.dialog.common;

import gui.element.JxPopupMenu;
import gui.manager.Manager;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import util.Globals;

public abstract class JxDialog extends JDialog implements 
  ContainerListener,
  KeyListener
{
  
  protected Globals globals = Globals.getInstance();
  /**
   * getClass() already returns the runtime subclass during this initializer, so the logger is
   * named after the concrete dialog.
   */
  protected Logger logger = Logger.getLogger(this.getClass());

  private Component focusTarget;
  private JxPopupMenu menu = new JxPopupMenu();

  public JxDialog() {
    super(Globals.getInstance().getMain(), true);
    initDialog();
  }

  public JxDialog(String title) {
    super(Globals.getInstance().getMain(), title, true);
    initDialog();
  }

  /**
   * The only constructor that lets the caller choose modality; the other two pass true.
   */
  public JxDialog(String title, boolean modal){
    super(Globals.getInstance().getMain(), title, modal);
    initDialog();
  }

  public String getClassName(){
    return this.getClass().getName();
  }
  
  public void componentAdded(ContainerEvent e) {
      // Push down to all subcomponents
      addKeyAndContainerListenerRecursively(e.getChild());
  }
  
  public void componentRemoved(ContainerEvent e) {}
  
  
  public void keyTyped(KeyEvent e){}
  public void keyReleased(KeyEvent e){}
  
  /**
   * A null focus owner is not a JTextArea, so Enter still calls handleOk in that case.
   */
  public void keyPressed(KeyEvent e){
      int code = e.getKeyCode();
      if (code == KeyEvent.VK_ESCAPE) {
        handleCancel();
      }
      //!!DOESNT RESPOND WHEN TEXT AREA HAS FOCUS!!
      else if (code == KeyEvent.VK_ENTER && !(getFocusOwner() instanceof JTextArea)) {
        handleOk();
      }
  }
  
  /**
   * Called on the dialog itself from initDialog, so it covers the root pane and all content
   * present at that time.
   */
  private void addKeyAndContainerListenerRecursively(Component c) {
      // Add this object as a KeyListener
      c.addKeyListener(this);
      if (c instanceof Container) {
          Container cont = (Container)c;
          cont.addContainerListener( this );
          Component[] children = cont.getComponents();
          for(int i = 0; i < children.length; i++) {
              addKeyAndContainerListenerRecursively(children[i]);
          }
      }
  }
  
  //Sets the focus on the given component on window activation
  public void setFocus(Component component){
    // This listener stays registered, so every activation requests focus on the current
    // focusTarget. Repeated calls add more listeners, and all of them use the latest target.
    focusTarget =  component;
    this.addWindowListener( new WindowAdapter() {
      public void windowActivated( WindowEvent e ) {
        focusTarget.requestFocusInWindow();
      }
    });
  }
  
  public abstract void handleOk();
  public abstract void handleCancel();
  
  /**
   * The popup opens only while the root logger is at DEBUG level; its single item reports the
   * concrete subclass name through getClassName().
   */
  private void addDebugListener(){
    // Add right click-menu
    this.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent me) {
        if (SwingUtilities.isRightMouseButton(me) &&
            Logger.getRootLogger().getLevel().equals(Level.DEBUG)
          ) {
          showContextMenu(me.getX(), me.getY());
        }
      }
    });
    
    JMenuItem debug = menu.CreateMenuItem("DEBUG_INFO", "DebugInformationen", ' ', null, null);
    debug.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
            JOptionPane.showMessageDialog( JxDialog.this , JxDialog.this.getClassName(), "Debug: Klasse", JOptionPane.INFORMATION_MESSAGE);      }
    });    
  }
  
  private JxPopupMenu showContextMenu(int posx, int posy) {
    menu.show(this, posx, posy);
    return menu;
  }
 
  /**
   * The component count is read once before the loop, and each desktop child that is a Manager is
   * repainted after this dialog has been disposed.
   */
  public void dispose(){
    super.dispose();
    int count = globals.getMain().getDesktopPane().getComponentCount();
    for (int i = 0; i<count;i++)
      if (globals.getMain().getDesktopPane().getComponent(i) instanceof Manager) {
        Manager m = (Manager)globals.getMain().getDesktopPane().getComponent(i);
        m.repaint();
      }
  }  
  
  /**
   * Registration starts at the dialog itself, so children that subclass constructors add later
   * arrive through componentAdded.
   */
  private void initDialog(){
    addKeyAndContainerListenerRecursively(this);
    addDebugListener();
    
    this.addComponentListener(new ComponentListener() {

      public void componentHidden(ComponentEvent arg0) {
        Globals.getInstance().getMain().repaint();
      }

      public void componentMoved(ComponentEvent arg0) {}

      public void componentResized(ComponentEvent arg0) {}

      public void componentShown(ComponentEvent arg0) {
        Globals.getInstance().getMain().repaint();
      }
    });
  }
}
