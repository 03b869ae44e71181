/*
 * Shows a small export dialog for one time-sum result definition. The constructor loads the
 * definition by ID, builds a form whose single text field is prefilled with a proposed CSV path,
 * and shows it. Pressing the export button hands the typed path and an export profile built from
 * the loaded definition to a CSV exporter; cancelling just closes the dialog. The definition field
 * is shared by the file-name proposal and the export, so it must be loaded before the form is
 * built.
 */
package gui.dialog;

import data.TimeSumResultDefinition;

import exporting.CSVExporter;
import exporting.profile.TimeSumResultExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

import util.Nvl;

/**
 * GUI: Auswertung exportieren.
 */
public class TimeSumResultExport extends JxDialog {

	private JxButton okButton;
	private JTextField fileNameInput;
	/**
	 * Loaded once in the constructor and read by both getFileNameProposal and handleOk.
	 */
	private TimeSumResultDefinition TimeSumResultDefinition;
		
	/**
	 * @param TimeSumResultDefinitionID Die zu exportierende Definition.
	 * @throws Exception Fehler beim Anlegen der Definition.
	 */
	public TimeSumResultExport(int TimeSumResultDefinitionID) throws Exception {
		super("TimeSum Auswertung exportieren");
		// Must run before createForm, because building the form calls getFileNameProposal, which
		// reads this definition.
		TimeSumResultDefinition = new TimeSumResultDefinition(TimeSumResultDefinitionID);
	    setSize(425, 160);
	    setLocation(150,150);
	    setResizable(false);
	    createForm();
	    setVisible(true);
	    // Focus is requested only after the dialog has been made visible, so the path field can
	    // actually receive it.
	    setFocus(fileNameInput);
	}
	
	public void createForm() {
		
		setLayout(new BorderLayout(10, 10));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new GridLayout(1, 1));
		mainPanel.setBorder(
				BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(
						BorderFactory.createEmptyBorder(10, 5, 5, 5),
		                BorderFactory.createEtchedBorder()), 
		                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		JPanel fileNamePanel = new JPanel();
		fileNamePanel.setLayout(new VerticalLayout(10));
		// The proposed path is the configured result output directory, then a "Gesamt/" subfolder,
		// then the team-class file name; with no team classes only the directory part remains.
		fileNameInput = new JTextField(globals.getResultOutputDirectory() + "Gesamt/" + getFileNameProposal(), 30);
		fileNamePanel.add(new JLabel("Exportieren in Datei"));
		fileNamePanel.add(fileNameInput);
		
		mainPanel.add(fileNamePanel);
		add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());
		okButton = new JxButton("Exportieren");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");// noch ohne Funktion
		// The help button is shown but disabled and has no listener.
		helpButton.setEnabled(false);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);
		okButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
		      handleOk();
		    }
		});
		cancelButton.addActionListener(new ActionListener() {
		    public void actionPerformed(ActionEvent event) {
		      handleCancel();
		    }
		});
		add(buttonPanel, BorderLayout.SOUTH);
		
	}

	/**
	 * @return Vorschlag für den Dateinamen.
	 */
	public String getFileNameProposal() {

		ArrayList<String> teamClasses;
		
		// A failure while loading the team classes is ignored and treated as an empty list, so the
		// dialog still opens, just with an empty file-name proposal.
		try {
			teamClasses = TimeSumResultDefinition.getTeamClasses();
		} catch (Exception e) {// egal
			teamClasses = new ArrayList<String>();
		}
		
		StringBuilder sb = new StringBuilder("");
		// Joins the classes with underscores and appends ".csv" only after the last one, e.g.
		// ["A", "B"] gives "A_B.csv"; an empty list appends nothing and yields an empty string.
		for (int i=0; i<teamClasses.size(); i++) {
			if (i > 0) {
				sb.append("_");
			}
			sb.append(teamClasses.get(i));
			if (i == teamClasses.size()-1) {
				sb.append(".csv");
			}
		}
		return Nvl.nvl(sb.toString(),"");
	}
	
	/* (non-Javadoc)
	 * @see gui.dialog.common.JxDialog#handleOk()
	 */
	public void handleOk() {

		try {
			
			CSVExporter exp = new CSVExporter();
			exp.setCleanApostrophe( globals.getConfig().getBooleanProperty("CleanApostrophe") );
			File exportFile = new File(fileNameInput.getText());
			// Missing parent directories are created first, so a new path under the output
			// directory can be written; a bare file name has no parent and is used as is.
			File dir = exportFile.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			exp.setOutputFile(exportFile);
			TimeSumResultExportProfile profile = new TimeSumResultExportProfile(TimeSumResultDefinition);
			exp.setProfile(profile);
			exp.exportData();
			// The dialog is closed only after a successful export; on any exception it stays open
			// so the path can be corrected.
			dispose();
			
		} catch (FileNotFoundException e) {
			// A FileNotFoundException gets a fixed "invalid export file" message instead of the
			// exception text that other errors show.
			logger.warn(e.getMessage());
			JOptionPane.showMessageDialog(this,
					"Keine gültige Exportdatei",
					"Fehler beim Exportieren der Auswertung",
					JOptionPane.ERROR_MESSAGE);

		} catch (Exception e) {
			
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					e.getMessage(),
					"Fehler beim Exportieren der Auswertung",
					JOptionPane.ERROR_MESSAGE);
		}

	}
	
	/* (non-Javadoc)
	 * @see gui.dialog.common.JxDialog#handleCancel()
	 */
	public void handleCancel() {
		dispose();
	}


}
