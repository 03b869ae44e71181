/*
 * Shows the JavaHelp viewer in its own window. createForm finds helpset.hs through the class
 * loader of Main, opens it at the intro page and adds the viewer to the window. If any step
 * throws, the error is logged, a message is shown and the window still opens without a viewer.
 */
package gui.manager;

import gui.Main;

import java.awt.Dimension;
import java.net.URL;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.JOptionPane;

/**
 * GUI-Manager für die Anzeige der Hilfe
 */
public class HelpManager extends Manager {
	
	/** Helpset Introduction */
	public static final String ID_INTRO = "intro";
	
	/**
	 * Erzeugt eine neue Instanz von HelpManager.
	 */
	public HelpManager() {
		super("Hilfe");
		
		logger.debug("HelpManager");
		
		this.globals = globals;
		
		this.setMinimumSize(new Dimension(725, 430));
		
		defaultPosX = 20;
		defaultPosY = 50;
		defaultWidth = 790;
		defaultHeight = 600;
	}
	
	/**
	 * Erzeugt das gesamte Formular
	 */
	public void createForm() {
		logger.debug("starting createForm");
		
		JHelp helpViewer = null; 
		
		try {
			ClassLoader cl = Main.class.getClassLoader();    
			URL url = HelpSet.findHelpSet(cl, "helpset.hs");
			helpViewer = new JHelp(new HelpSet(cl, url));
			// Einstiegsseite setzen
			helpViewer.setCurrentID(ID_INTRO);
		} catch (Exception e) {
		  logger.error("Hilfe konnte nicht geöffnet werden.", e);
		  JOptionPane.showMessageDialog(
		    HelpManager.this,
		    "Die Hilfe konnte nicht geöffnet werden..",
		    "Hilfe",
		    JOptionPane.INFORMATION_MESSAGE);
		}
		
		// helpViewer is still null when the catch ran, so nothing is added.
		if (helpViewer != null) {
			this.add(helpViewer);
		}
		
		setPosition();
		setVisible(true);
	}
	
}
