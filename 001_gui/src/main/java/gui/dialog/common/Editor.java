/*
 * Base class for modal editing dialogs. The constructor runs in a fixed order: setLogger first,
 * then parent and parameters are stored, then the dialog is made non-resizable with a debug menu
 * and repaint hooks, then the subclass's customize, and finally setVisible(true), which for a
 * modal dialog blocks until the dialog closes. Escape calls handleCancel and Enter calls handleOk,
 * which forwards to the subclass's handleSave, and both stop once dispose has set isClosed. The
 * check helpers validate labeled text inputs, show an error box naming the label, and queue focus
 * on the failing field for the next window activation.
 */
package gui.dialog.common;

import gui.common.Requeryable;
import gui.element.JxPopupMenu;
import gui.element.LabeledTextField;
import gui.element.common.LabeledTextInput;
import gui.element.list.common.JxTableParameter;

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

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import util.Globals;

public abstract class Editor extends JxDialog implements 
  ContainerListener,
  KeyListener
{
	
  /**
   * Table parameter handed in by the caller and stored as is for subclasses; it is null when one
   * of the two shortest constructors is used.
   */
  protected JxTableParameter parameters;
  /**
   * Dialog to refresh through requeryParent; it is null from the no-argument constructor, and then
   * refreshing does nothing.
   */
  protected Requeryable parent = null;
  /**
   * Separate from JxDialog's logger and null until the subclass assigns it in setLogger; dispose
   * logs through this field.
   */
  protected Logger logger;
  /**
   * Target of the pending activation listener from setFocus; a later setFocus call replaces it,
   * including for listeners that have not fired yet.
   */
  private Component focusTarget;
  /**
   * Set by dispose so that key events arriving later do not run handleCancel or handleOk on an
   * editor that is already closed.
   */
  private boolean isClosed;
  private JxPopupMenu menu = new JxPopupMenu();


  /**
   * The shorter constructors delegate to the full one with an empty title and modal set to true.
   */
  public Editor() {
    this(null, null, "", true);
  }

  public Editor(Requeryable parent){
    this(parent, null, "", true);
  }

  public Editor(Requeryable parent, JxTableParameter param){
    this(parent, param, "", true);
  }

  public Editor(Requeryable parent, JxTableParameter param, String title){
    this(parent, param, title, true);
  }

  /**
   * All of this runs inside the subclass's super(...) call, so setLogger and customize execute
   * before the subclass's own field initializers and constructor body. With modal true, setVisible
   * blocks, so the constructor returns only after the dialog is closed.
   */
  public Editor(Requeryable parent, JxTableParameter param, String title, boolean modal){
    super(title, modal);
    setLogger();
    this.parent = parent;
    parameters = param;
    isClosed = false;
    initEditor();
    customize();
    this.setVisible(true);
  }
  
  /**
   * Must assign logger; it is called first, before any other setup in the constructor.
   */
  protected abstract void setLogger();
  
  public String getClassName(){
    return this.getClass().getName();
  }
  
  /**
   * Keeps Escape and Enter working for components added after construction by registering this
   * object on the whole new subtree.
   */
  public void componentAdded(ContainerEvent e) {
      // Push down to all subcomponents
      addKeyAndContainerListenerRecursively(e.getChild());
  }
  
  public void componentRemoved(ContainerEvent e) {}
  
  
  public void keyTyped(KeyEvent e){}
  public void keyReleased(KeyEvent e){}
  
  /**
   * JxDialog registered this object as key listener on every component, so key presses anywhere in
   * the dialog arrive here. Enter with no focus owner is ignored.
   */
  public void keyPressed(KeyEvent e){
      int code = e.getKeyCode();
      if (code == KeyEvent.VK_ESCAPE) {
        if (!isClosed)
          handleCancel();
      }
      //!!DOESNT RESPOND WHEN TEXT AREA HAS FOCUS!!
      else if (code == KeyEvent.VK_ENTER && getFocusOwner()!=null && !(getFocusOwner() instanceof JTextArea)) {
        if (!isClosed) {
          System.out.println("handleOk via key");
          handleOk();
        }
      }
  }
  
  /**
   * Walks the tree depth first: every component gets this object as key listener, and containers
   * also get it as container listener so their future children reach componentAdded.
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
    // The listener removes itself on the first activation, so focus is requested only once, for
    // example when the dialog first shows or when a message box over it closes.
    focusTarget =  component;
    this.addWindowListener( new WindowAdapter() {
      public void windowActivated( WindowEvent e ) {
        Editor.this.removeWindowListener(this);
        focusTarget.requestFocusInWindow();
      }
    });
  }
  
  public abstract void handleSave();
  public abstract void handleCancel();
  
  /**
   * A right click shows the menu only while the root logger's level is DEBUG; its item displays
   * getClassName(), which is the concrete subclass name.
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
            JOptionPane.showMessageDialog( Editor.this , Editor.this.getClassName(), "Debug: Klasse", JOptionPane.INFORMATION_MESSAGE);      }
    });    
  }
  
  private JxPopupMenu showContextMenu(int posx, int posy) {
    menu.show(this, posx, posy);
    return menu;
  }
  
  public abstract void createForm();
  public abstract void customize();
  protected abstract void fillFields();
  
  /**
   * isClosed is set after the window is disposed, and from then on it blocks the key-driven
   * handlers.
   */
  public void dispose(){
    logger.debug("dispose()");
    super.dispose();
    isClosed = true;
  }  
  
  private void initEditor(){
    this.setResizable(false);
    // JxDialog has already registered this editor as key and container listener of the dialog,
    // so it is not registered a second time here.
    addDebugListener();
    
    // Repaints the main window whenever this editor is shown or hidden.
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
  
  public void requeryParent(){
    if (parent!=null)
      //requery parent dialog
      parent.requery();
  }
  
  /**
   * Calls {@link #handleSave()}
   * @see gui.dialog.common.JxDialog#handleOk()
   */
  public void handleOk() {
    handleSave();
  }
  
  /**
   * Only an empty string fails, so text made of blanks counts as given. Colons are stripped from
   * the label, so a label "Name:" yields a message about "Name".
   */
  public boolean checkFieldMandatory(LabeledTextInput field){
      
    if (!field.getTextField().getText().isEmpty() )
      return true;
    else {
      JOptionPane.showMessageDialog(this, "\"" + field.getLabel().getText().replaceAll(":","") + "\" muss angegeben werden", "Fehler", JOptionPane.ERROR_MESSAGE);
      setFocus(field.getTextField());
      return false;
    }  
  }

  /**
   * Fails only when both texts are non-empty, both parse as int and the first is larger: "5" and
   * "3" shows the error and returns false, while "3" and "5", or "3" and "x", return true because
   * parse errors are swallowed.
   */
  public boolean checkFieldGreaterEvenInt(LabeledTextInput field1, LabeledTextInput field2){
    if (!field1.getTextField().getText().isEmpty() && !field2.getTextField().getText().isEmpty()) {
      try {
        int int1 = Integer.parseInt(
            field1.getTextField().getText());
        int int2 = Integer.parseInt(
            field2.getTextField().getText());
        
        if (int1<=int2)
          return true;

        JOptionPane.showMessageDialog(this, "\"" + field1.getLabel().getText().replaceAll(":","") + "\" muss kleiner gleich \"" + field2.getLabel().getText().replaceAll(":","") + "\" sein.", "Fehler", JOptionPane.ERROR_MESSAGE);
        setFocus(field1.getTextField());
        return false;
      } catch (Exception e) {
        return true;
      }
    } else
      return true;
  }
  
  /**
   * An empty field passes. Non-empty text that Integer.parseInt rejects, such as "12a" or a value
   * outside the int range, shows the error and returns false.
   */
  public boolean checkFieldInteger(LabeledTextField field){
    try {
      if (!field.getTextField().getText().isEmpty()) 
        Integer.parseInt(
            field.getTextField().getText());
      return true;
    } catch (Exception e) {
      JOptionPane.showMessageDialog(this, "\"" + field.getLabel().getText().replaceAll(":","") + "\" muss eine Zahl sein", "Fehler", JOptionPane.ERROR_MESSAGE);
      setFocus(field.getTextField());
      return false;
    }
  }
}
