/*
 * Exports the lap times of the currently selected race to a CSV file. The constructor sizes the
 * dialog, builds the form, shows it and puts focus on the file name field, which is prefilled with
 * a path derived from the race name. On export, handleOk hands the typed path, the millisecond
 * option and the apostrophe setting from the configuration to a CSVExporter together with a
 * LapExportProfile for the current race. The dialog closes only after a successful export.
 */
package gui.dialog;

import data.Race;

import exporting.CSVExporter;
import exporting.profile.LapExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledCheckBox;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

import util.Nvl;

public class LapExport extends JxDialog {
	
	/** 
	 * Button
	 */
	private JxButton OkButton = new JxButton("Exportieren");	
	/**
	 * Zieldatei für Export 
	 */
	private JTextField FileNameInput;
	/**
	 * Millisekunden anzeigen 
	 */
	private LabeledCheckBox showMillisInput;

	/**
	 * Konstruktor
	 */	
	public LapExport() {
		// Dialog erzeugen
		super("Rundenzeiten-Export (Lauf)");
		this.setSize(425,200);
		this.setLocation(150,150);
		this.setResizable(false);
		// GUI erstellen
		createForm();
		setVisible(true);
		setFocus(FileNameInput);
	}

	/** 
	 * GUI erstellen
	 */
	public void createForm() {
		// Layout: Border			
		this.setLayout(new BorderLayout(10,10));
		JPanel MainPanel = new JPanel(); 
		// A single-cell grid lets the file panel fill the whole centre area.
		MainPanel.setLayout(new GridLayout(1,1));
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
				  BorderFactory.createEmptyBorder(10,5,5,5),
				  BorderFactory.createEtchedBorder()),
				  BorderFactory.createEmptyBorder(5,5,5,5))); 
		//
		// Felder einsetzen
		//
		JPanel FileNamePanel = new JPanel();
		FileNamePanel.setLayout(new VerticalLayout(10)); 		
		// The output directory is joined to "Rundenzeiten/" without adding a separator, so it has
		// to end with one; for a race named Lauf 1 the proposal ends in Rundenzeiten/Lauf 1.csv.
		FileNameInput = new JTextField(globals.getResultOutputDirectory()
				+ "Rundenzeiten/" + getFileNameProposal(), 30);
		
		FileNamePanel.add(new JLabel("Exportieren in Datei"));
		FileNamePanel.add(FileNameInput);
		
		showMillisInput = new LabeledCheckBox("Millisekunden bei Rundenzeiten: ", false, 200);
		FileNamePanel.add(showMillisInput);
		
		MainPanel.add(FileNamePanel);		
		
		this.add(MainPanel, BorderLayout.CENTER);
			
		// Untere Leiste für Buttons erzeugen
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout()); 
		// Button "Abbruch"
		JxButton CancelButton = new JxButton("Abbrechen");
		// Button "Hilfe", z. Zt. nicht bedienbar
		JxButton HelpButton = new JxButton("Hilfe");
		HelpButton.setEnabled(false);
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		// Button Ok verdrahten
		OkButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleOk(); 
				} 
		} ); 
		// Button Cancel verdrahten
		CancelButton.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent e) { 
				handleCancel(); 
				} 
		} );	
		this.add(ButtonPanel, BorderLayout.SOUTH);
	}

	/**
	 * Berechnet Vorschlag für Dateiname
	 * @return String
	 */
	public String getFileNameProposal() {
		// Loading the race may throw; any failure yields an empty string, so the proposed path
		// then stops at the Rundenzeiten directory, and a null race name gives just .csv.
		try {
			Race race = new Race(globals.getCurrentRaceID());
			return Nvl.nvl(race.getRaceName(),"") + ".csv";
		}
		catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * Aktion, wenn OK gedrückt wurde
	 */
	public void handleOk() {
		try {
			// Exporterzeugen
			CSVExporter exp = new CSVExporter();
			// Apostroph bereinigen?
			exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));
			// Ausgabedatei (ggf. Verzeichnis) erzeugen
			File exportFile = new File(FileNameInput.getText());
			// Prüfen ob das Verzeichnis existiert, wenn nicht anlegen
			File dir = exportFile.getParentFile();
			// getParentFile is null for a bare file name, which is then resolved against the
			// working directory; otherwise missing parent directories are created first.
			if ( dir != null && ! dir.exists() ) {
				dir.mkdirs();
			}
			// Ausgabedatei zuweisen
			exp.setOutputFile(exportFile);
			// Profil erzeugen 			
			LapExportProfile profile = new LapExportProfile(
				globals.getCurrentRaceID(),
				this.showMillisInput.getCheckBox().isSelected());
			// Profil zuweisen
			exp.setProfile(profile);
			// Exportieren
			exp.exportData();
		
			dispose();
		}
		catch (FileNotFoundException e1) {
			// FileNotFoundException has to be caught before the general Exception, since Java
			// rejects a subclass catch placed after its superclass; it gets a fixed message about
			// an invalid export file.
			logger.warn(e1.getMessage());
			JOptionPane.showMessageDialog(
					this,
					"Keine gültige Exportdatei", 
					"Fehler beim Exportieren der Rundenzeiten", 
					JOptionPane.ERROR_MESSAGE);			
		}
		catch (Exception e) {
			// Other errors show their own message; in both cases the dialog stays open so the path
			// can be changed and the export retried.
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(
					this,
					e.getMessage(), 
					"Fehler beim Exportieren der Rundenzeiten", 
					JOptionPane.ERROR_MESSAGE);
		}		
	}

	/**
	 * Aktion, wenn Abbrechen gedrückt wurde
	 */
	public void handleCancel() {
		dispose();
	}
}
