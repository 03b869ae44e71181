/*
 * Dialog that exports race results to a CSV file whose path the user can edit. The constructor
 * builds the form, shows it and focuses the path field. That field is pre-filled with the
 * configured output directory plus a name built from the selected team classes. On "Exportieren",
 * handleOk configures a CSVExporter with the apostrophe setting, the target file and one of three
 * export profiles chosen by the result mode, then runs the export. Cancel just closes the dialog.
 */
package gui.dialog;

import exporting.CSVExporter;
import exporting.profile.FastestLapResultExportProfile;
import exporting.profile.MixedResultExportProfile;
import exporting.profile.RaceResultExportProfile;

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

public class ResultExport extends JxDialog {

	private JxButton OkButton = new JxButton("Exportieren");
	private JTextField FileNameInput;
	/**
	 * Chooses the export profile in handleOk: "FASTEST_LAP" and "MIXED" get their own profiles,
	 * and any other value, including the default "RACE", exports race results.
	 */
	private String resultMode;
	
	public ResultExport( ) {
		this("RACE");
	}
	
	public ResultExport(String resultMode) {
		super("Auswertung exportieren");
		this.resultMode = resultMode;
		
		setSize(425, 160);
		setLocation(150, 150);
		setResizable(false);
		
		// createForm has to run before setFocus, because FileNameInput only exists once createForm
		// has built it.
		createForm();
		
		setVisible(true);
		setFocus(FileNameInput);
	}
	
	public void createForm() {
		
		setLayout(new BorderLayout(10, 10));

		// Main Panel
		JPanel MainPanel = new JPanel();

		MainPanel.setLayout(new GridLayout(1, 1));
		MainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
		
		// File Name Panel
		JPanel FileNamePanel = new JPanel();
		FileNamePanel.setLayout(new VerticalLayout(10));
		
		// No separator is inserted between directory and name, so with directory "out/" and
		// classes A and B the proposal is "out/A_B.csv".
		FileNameInput = new JTextField(globals.getResultOutputDirectory() + getFileNameProposal(), 30);
		
		FileNamePanel.add(new JLabel("Exportieren in Datei"));
		FileNamePanel.add(FileNameInput);
		
		MainPanel.add(FileNamePanel);
				
		add(MainPanel, BorderLayout.CENTER);
		
		// Button panel
		JPanel	ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());
		
		JxButton CancelButton = new JxButton("Abbrechen");
		JxButton HelpButton = new JxButton("Hilfe");

		// Help has no listener and stays disabled.
		HelpButton.setEnabled(false);
		
		ButtonPanel.add(OkButton);
		ButtonPanel.add(CancelButton);
		ButtonPanel.add(HelpButton);
		
		OkButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleOk();
				}
		});

		CancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					handleCancel();
				}
		});

		add(ButtonPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * Joins the selected team class names with underscores and appends ".csv" only after the last
	 * one: [A, B] gives "A_B.csv" and [A] gives "A.csv". An empty selection appends nothing, so
	 * the buffer stays empty.
	 */
	public String getFileNameProposal() {
		ArrayList<String> teamClasses = globals.getRaceTeamClassList().getSelectedTeamClasses();
		StringBuffer sb = new StringBuffer("");
		for (int i=0; i<teamClasses.size(); i++) {
			if (i > 0) {
				sb.append("_");
			}
			sb.append(teamClasses.get(i));
			if (i == teamClasses.size()-1) {
				sb.append(".csv");
			}
		}
		return Nvl.nvl(sb.toString(), "");
	}
	
	public void handleOk() {
		try {
			CSVExporter exp = new CSVExporter();
			exp.setCleanApostrophe(globals.getConfig().getBooleanProperty("CleanApostrophe"));
			
			File exportFile = new File(FileNameInput.getText());
			
			// Prüfe, ob das Verzeichnis existiert
			File dir = exportFile.getParentFile();
			// A bare file name has no parent and is skipped here. Otherwise any missing
			// directories are created before the exporter opens the file.
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			exp.setOutputFile(exportFile);
			if (resultMode.equals("FASTEST_LAP")) {
				FastestLapResultExportProfile profile = new FastestLapResultExportProfile();
				exp.setProfile(profile);
			} else if (resultMode.equals("MIXED")) {
				MixedResultExportProfile profile = new MixedResultExportProfile();
				exp.setProfile(profile);
			} else {
				RaceResultExportProfile profile = new RaceResultExportProfile();
				exp.setProfile(profile);
			}
			
			// Runs only after the output file and profile are set. The dialog is disposed only
			// when the export succeeds, so after an error it stays open with the path ready for
			// correction.
			exp.exportData();
			
			dispose();
		} catch (FileNotFoundException e) {
			// A FileNotFoundException is reported with a fixed "invalid export file" message
			// rather than the exception text.
			logger.warn(e.getMessage());
			JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei", "Fehler beim Exportieren der Auswertung", JOptionPane.ERROR_MESSAGE);			
		} catch (Exception e) {
			// Any other failure shows the exception's own message to the user.
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Exportieren der Auswertung", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Closes without exporting and without creating any directories.
	 */
	public void handleCancel() {
		dispose();
	}
}
