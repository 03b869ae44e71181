package gui.dialog;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jdesktop.swingx.VerticalLayout;

import util.Format;

public class InfoDialog extends JxDialog {
	
	/** 
	 * Button
	 */
	private JxButton OkButton = new JxButton("OK");	

	/** 
	 * Text Kontakt **/
	private JTextArea salesContact;

	/** Breite Fenster **/ 
	private int width = 410;

	/** Höhe Fenster **/
	private int height = 400;	
	
	/**
	 * Standard-Konstruktor
	 */
	public InfoDialog() {
		super("Info");
		createForm();
		// createForm ends with pack, but setSize runs afterwards, so the window always ends up 410
		// by 400 regardless of the packed size.
		setSize(width, height);
		// Dialog relativ zum Hauptfenster positionieren
		int x = new Double(
			globals.getMain().getLocation().getX() 
			+ width/2).intValue();
		int y = new Double(
			globals.getMain().getLocation().getY() 
			+ height/2).intValue();		
		// The offset is half the dialog's own size added to the main window's corner, truncated to
		// int by the Double conversion; with the main window at (100, 50) the dialog opens at
		// (305, 250).
		setLocation(new Point(x, y));
		setResizable(false);
		setVisible(true);
	}
	
	/**
	 * GUI erstellen
	 */
	public void createForm() {
		// Layout: Border			
		this.setLayout(new BorderLayout());
		JPanel MainPanel = new JPanel(); 
		MainPanel.setLayout(new VerticalLayout(8));
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createEmptyBorder(10,5,5,5),
				  BorderFactory.createEtchedBorder()),
				  BorderFactory.createEmptyBorder(10,10,10,10))); 
		
		// Titel
		JLabel title = new JLabel("jExa");
		title.setFont(new Font(title.getFont().getFamily(), Font.BOLD, 18));
		MainPanel.add(title); 	
		
		// Sub-Titel
		JLabel subtitle = new JLabel("The Java Examination Project");
		subtitle.setFont(new Font(subtitle.getFont().getFamily(), Font.BOLD, 14));
		MainPanel.add(subtitle); 
		
		// Version
		JLabel version = new JLabel("Version: 1.11.0");
		version.setFont(new Font(version.getFont().getFamily(), Font.BOLD, 12));
		MainPanel.add(version); 				 
		
		// Autor
		JLabel autor = new JLabel("Autor: Erik Beispiel, 00000 Musterstadt (D) ");
		autor.setFont(new Font(autor.getFont().getFamily(), Font.BOLD, 12));
		MainPanel.add(autor); 
		
		// Copyrights
		JLabel copyrights = new JLabel("© Copyrights Erik Beispiel, 2007-2017");
		copyrights.setFont(new Font(copyrights.getFont().getFamily(), Font.PLAIN, 10));
		MainPanel.add(copyrights);	
		
		// Linie
		addLine(MainPanel);
		
		// Lizenzinfo
		JLabel licenceTitle = null;
		JTextArea licencee = new JTextArea(5, 20);
		licencee.setFont(new Font(licencee.getFont().getFamily(), Font.BOLD, 12));
		licencee.setEditable(false);
		// A null background makes the text area take its parent's background, so it reads like a
		// label, and being non-editable keeps the text fixed.
		licencee.setBackground(null);
		if ( globals.getLicence().isValid() ) {
			// ... Titel	
			licenceTitle =  new JLabel("Dieses Produkt ist registriert:");
			licenceTitle.setFont(new Font(licenceTitle.getFont().getFamily(), Font.BOLD, 12));
			MainPanel.add(licenceTitle); 
			// ... Registrierungstext
			String licenceText = globals.getLicence().getLicencee() + "\n\n";
			licenceText += "#ID: " + globals.getLicence().getId() + "\t"; 
			if ( globals.getLicence().isLimited() ) {
				licenceText += "Gültig bis "  
					+ Format.format(globals.getLicence().getEndDate(), "dd.MM.yyyy");
			}
			else {
				licenceText += "Uneingeschränkt gültig"; 
			}
			licencee.setText(licenceText);
			MainPanel.add(licencee);
		}
		else {
			licenceTitle =  new JLabel("Keine Registrierung vorhanden");
			licenceTitle.setFont(new Font(licenceTitle.getFont().getFamily(), Font.BOLD, 12));
			MainPanel.add(licenceTitle);
			// Without a valid licence the same text area is reused, switched to red so the notice
			// stands out.
			licencee.setForeground(Color.RED);
			licencee.setText("Dieses Produkt ist nicht registeriert oder die Lizenzierung ist\n" +
							 "abgelaufen. \n\nDas Programm wird nach 15 Minuten beendet.");
			MainPanel.add(licencee);			
		}

		// Linie
		addLine(MainPanel);
		
		this.add(MainPanel);			
		
		// Untere Leiste für Buttons erzeugen
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout()); 	
		// Button Ok verdrahten
		OkButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleOk(); 
				} 
		} ); 	
		ButtonPanel.add(OkButton);		
		this.add(ButtonPanel, BorderLayout.SOUTH);		
		pack();
	}
	
	/*
	 * Linie hinzufügen
	 */
	private void addLine(JPanel panel) {
		// A row of underscores in a plain label serves as a horizontal separator; its length, not
		// the dialog width, sets how far it reaches.
		JLabel line = new JLabel("____________________________________________________");
		line.setFont(new Font(line.getFont().getFamily(), Font.PLAIN, 12));
		panel.add(line); 		
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.JxDialog#handleOk()
	 */
	public void handleOk() {
		dispose();
	}

	/* (non-Javadoc)
	 * @see gui.dialog.common.JxDialog#handleCancel()
	 */
	public void handleCancel() {
		dispose();
	}

}
