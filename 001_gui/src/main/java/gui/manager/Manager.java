/*
 * Base for the manager frames: resizable, closable, maximizable, not iconifiable, with the shared
 * Globals and a logger named after the runtime class. setPosition restores geometry from the
 * positions store under keys built from the class name, and dispose writes the geometry back and
 * saves it before disposing the frame. Subclasses set the default fields in their constructors and
 * call setPosition at the start of createForm.
 */
package gui.manager;

import gui.Form;

import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import org.apache.log4j.Logger;

import util.Globals;

/**
 * Superklasse für alle InternalFrames
 */
public abstract class Manager extends JxInternalFrame implements Form {

  protected Globals globals     = Globals.getInstance();
  protected Logger  logger      = Logger.getLogger(getClass());
  
  protected int defaultPosX;
  protected int defaultPosY;
  protected int defaultWidth;
  protected int defaultHeight;

  /**
   * Konstruktor
   */
  public Manager(String title) {
    super(title, true, true, true, false);
    // Repaints whenever the frame's place in the component tree changes, for instance when it is
    // added to the desktop pane.
    this.addHierarchyListener(new HierarchyListener(){
			public void hierarchyChanged(HierarchyEvent e) {
				repaint();
			}
    });
  }

  /**
   * Position ermitteln
   */
  public void setPosition() {
    int posX = globals.getPositions().getIntegerProperty(this.getClassName() + ".x", defaultPosX);
    int posY = globals.getPositions().getIntegerProperty(this.getClassName() + ".y", defaultPosY);
    int width = globals.getPositions().getIntegerProperty(this.getClassName() + ".width", defaultWidth);
    int height = globals.getPositions().getIntegerProperty(this.getClassName() + ".height", defaultHeight);
    // Only an origin past the screen size is reset: on a 1920-pixel-wide screen a stored x of 2500
    // falls back to defaultPosX.
    if (posX > getToolkit().getScreenSize().getWidth()) posX = defaultPosX;
    if (posY > getToolkit().getScreenSize().getHeight()) posY = defaultPosY;
    this.setLocation(posX, posY);
    this.setSize(width, height);
  }
  
  public void dispose() {
    globals.getPositions().setProperty(this.getClassName()+".x", ""+new Double(this.getLocation().getX()).intValue());
    globals.getPositions().setProperty(this.getClassName()+".y", ""+new Double(this.getLocation().getY()).intValue());
    globals.getPositions().setProperty(this.getClassName()+".width", ""+this.getWidth());
    globals.getPositions().setProperty(this.getClassName()+".height", ""+this.getHeight());
    globals.getPositions().saveConfig();
    super.dispose();
  }
  
  /**
   * Erzeugung von Formular-Elementen
   */
  public abstract void createForm();

}
