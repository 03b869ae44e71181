/*
 * Builds a dialog for exporting results in bulk. It offers four check boxes: day results as CSV or
 * PDF, and single-party results as CSV or PDF. Pressing export first counts the files the chosen
 * boxes will produce for every event, race and team class. It then hands this object to a
 * DefaultProgress dialog. run walks the same event, race and class nesting and writes each file.
 * The fields overAllCount, processedCount, isCancelled and isFinished are shared with the progress
 * dialog through the Progressable getters and setters.
 */
package gui.manager;

import data.Event;
import data.Laps;
import data.Race;
import data.model.EventListModel;
import data.model.RaceListModel;
import data.model.RaceTeamClassListModel;

import exporting.CSVExporter;
import exporting.profile.CSVExportProfile;
import exporting.profile.FastestLapResultExportProfile;
import exporting.profile.MixedResultExportProfile;
import exporting.profile.PartyResultExportProfile;
import exporting.profile.RaceResultExportProfile;
import exporting.report.FastestLapResultReport;
import exporting.report.MixedResultReport;
import exporting.report.PartyResultReport;
import exporting.report.RaceResultReport;

import gui.dialog.DefaultProgress;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.LabeledCheckBox;
import gui.element.button.JxButton;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Zeigt einen Dialog zur Auswahl des gleichzeitigen Exports von Ergebnissen
 * in verschiedenen Formaten an.
 */
public class BulkResultExportManager extends Manager implements DefaultProgress.Progressable {
	/**
	 * Identifizierung für Ereignisse
	 */
	public static final String ACTION = "BulkResultExportManager";
	
	/**
	 * The same label width is given to all four check boxes so that their boxes line up.
	 */
	private final int LABEL_WIDTH = 100;
	/**
	 * Holds the lap table object of kind "FINAL", created once per run and refilled for every race
	 * before that race's files are written.
	 */
	private Laps laps;
	private LabeledCheckBox resultCsvFlagInput;
	private LabeledCheckBox resultPdfFlagInput;
	private LabeledCheckBox partyResultCsvFlagInput;
	private LabeledCheckBox partyResultPdfFlagInput;

	private DefaultProgress progress;
	/**
	 * Total number of files expected, computed by calcOverAllCount before the progress dialog is
	 * created; a progress display can set processedCount against it.
	 */
	private int overAllCount = 0;
	/**
	 * Copied from the running file counter in run after each written file, so it always equals the
	 * number of files finished so far.
	 */
	private int processedCount = 0;
	private boolean isFinished = false;
	/**
	 * Checked before every loop step and before every single file in run, so a cancel takes effect
	 * after the file currently being written.
	 */
	private boolean isCancelled = false;
		
	/** 
	 * Erzeugt einen Manager zur Auswahl von Ausgabeformaten.
	 */
	public BulkResultExportManager() {
		super("Sammelexport der Auswertungen"); //$NON-NLS-1$
		// The minimum size equals the default width and height set below, so the dialog cannot be
		// shrunk below its initial layout.
		setMinimumSize(new Dimension(279, 340));
		defaultPosX = 40;
		defaultPosY = 80;
		defaultWidth = 279;
		defaultHeight = 340;
	}
	
	/**
	 * Erzeugt das Formular zur Auswahl von Ausgabeformaten.
	 */
	@Override
	public void createForm() {
		setPosition();
		setPosition();
		JPanel mainPanel = new JPanel();
			mainPanel.setLayout(new BorderLayout(0, 0));
		JPanel formPanel = new JPanel();
			formPanel.setLayout(new BorderLayout(5, 5));
			formPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		JPanel topPanel = new JPanel();
			topPanel.setLayout(new BorderLayout(5, 5));
		formPanel.add(topPanel, BorderLayout.NORTH);
		
		JPanel optionPanel = new JPanel();
			optionPanel.setLayout(new VerticalLayout(10));
		
		JPanel resultPanel = new JPanel();
			resultPanel.setLayout(new VerticalLayout(5));
			resultPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(0, -2, 0, -2),
					new JxTitledBorder("Tageswertung")), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(0, 10, 0, 10)));

			// All four boxes start unchecked, so an export with nothing selected writes no files
			// and reports 0.
			resultCsvFlagInput = new LabeledCheckBox("Export als CSV", false, LABEL_WIDTH); //$NON-NLS-1$
			resultPanel.add(resultCsvFlagInput);
			resultPdfFlagInput = new LabeledCheckBox("Export als PDF", false, LABEL_WIDTH); //$NON-NLS-1$
			resultPanel.add(resultPdfFlagInput);
			
		optionPanel.add(resultPanel);

		JPanel partyResultPanel = new JPanel();
			partyResultPanel.setLayout(new VerticalLayout(5));
			partyResultPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(0, -2, 0, -2),
					new JxTitledBorder("Einzelwertung")), //$NON-NLS-1$
				BorderFactory.createEmptyBorder(0, 10, 0, 10)));

			partyResultCsvFlagInput = new LabeledCheckBox("Export als CSV", false, LABEL_WIDTH); //$NON-NLS-1$
			partyResultPanel.add(partyResultCsvFlagInput);
			partyResultPdfFlagInput = new LabeledCheckBox("Export als PDF", false, LABEL_WIDTH); //$NON-NLS-1$
			partyResultPanel.add(partyResultPdfFlagInput);
			
		optionPanel.add(partyResultPanel);

		formPanel.add(optionPanel, BorderLayout.CENTER);


		JPanel buttonPanel = new DefaultButtonPanel();
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
			JxButton helpButton = new JxButton("Hilfe"); //$NON-NLS-1$
				// The help button is added but disabled, so it has no listener.
				helpButton.setEnabled(false);
			buttonPanel.add(helpButton);
			JxButton exportButton = new JxButton("Exportieren"); //$NON-NLS-1$
				// Export only counts and starts the progress dialog; the actual file writing is in
				// run.
				exportButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						handleExport();
					}
				});
			buttonPanel.add(exportButton);
			JxButton closeButton = new JxButton("Schließen"); //$NON-NLS-1$
				closeButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						handleCancel();
					}
				});
			buttonPanel.add(closeButton);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Added without a constraint, so the BorderLayout places the form in its CENTER region
		// above the buttons.
		mainPanel.add(formPanel);

		add(mainPanel);
		setVisible(true);
	}

	/**
	 * Schließt den Manager.
	 */
	public void handleCancel() {
		dispose();
	}
	
	/**
	 * Startet den Exportvorgang.
	 */
	public void handleExport() {
		// The count must be computed before DefaultProgress is constructed, because the progress
		// dialog reads getOverAllCount from this object.
		calcOverAllCount();
		progress = new DefaultProgress(this);
	}
	
	/**
	 * Ermittelt die Anzahl aller zu exportierenden Dateien.
	 */
	private void calcOverAllCount() {
		// Each condition mirrors the matching block in run. Example: a race in mode RACE with
		// classes "A" and "" and all four boxes checked gives 4 files for "A" and 1 for "" (day
		// CSV only), so 5 in total. In mode FASTEST_LAP the party CSV is skipped, which gives 3 +
		// 1 = 4.
		try {
			EventListModel eventListModel = new EventListModel(globals.getDBConn());
			eventListModel.requery();
			for (int e = 0; e < eventListModel.getRowCount(); e++) {
				Event event = new Event(eventListModel.getIntegerValueAt(e, "event_id")); //$NON-NLS-1$
				RaceListModel raceListModel = new RaceListModel(globals.getDBConn());
				raceListModel.setParameter(JxTableParameter.createSimple(event.getEventID()));
				raceListModel.requery();
				for (int r = 0; r < raceListModel.getRowCount(); r++) {
					Race race = new Race(raceListModel.getIntegerValueAt(r, "race_id")); //$NON-NLS-1$
					RaceTeamClassListModel teamClassListModel = new RaceTeamClassListModel(globals.getDBConn());
					teamClassListModel.setParameter(JxTableParameter.createSimple(race.getRaceID()));
					teamClassListModel.requery();
					for (int c = 0; c < teamClassListModel.getRowCount(); c++) {
						if (resultCsvFlagInput.getCheckBox().isSelected()) overAllCount++;
						if (resultPdfFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("")) overAllCount++; //$NON-NLS-1$

						if (partyResultCsvFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("") && //$NON-NLS-1$
							race.getDefaultResultMode().equals("RACE")) overAllCount++; //$NON-NLS-1$
						if (partyResultPdfFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("")) overAllCount++; //$NON-NLS-1$
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
		}
	}
	
	/**
	 * Führt den Exportvorgang durch.
	 */
	public void run() {
		try {
			// One "FINAL" lap object serves all races; fillLaps below loads it for the current
			// race ID before any file of that race is written.
			laps = new Laps("FINAL"); //$NON-NLS-1$

			EventListModel eventListModel = new EventListModel(globals.getDBConn());
			eventListModel.requery();
			int fileCount = 0;
			for (int e = 0; e < eventListModel.getRowCount() && !isCancelled; e++) {
				Event event = new Event(eventListModel.getIntegerValueAt(e, "event_id")); //$NON-NLS-1$
				RaceListModel raceListModel = new RaceListModel(globals.getDBConn());
				raceListModel.setParameter(JxTableParameter.createSimple(event.getEventID()));
				raceListModel.requery();
				for (int r = 0; r < raceListModel.getRowCount() && !isCancelled; r++) {
					Race race = new Race(raceListModel.getIntegerValueAt(r, "race_id")); //$NON-NLS-1$
					RaceTeamClassListModel teamClassListModel = new RaceTeamClassListModel(globals.getDBConn());
					teamClassListModel.setParameter(JxTableParameter.createSimple(race.getRaceID()));
					teamClassListModel.requery();

					laps.fillLaps(race.getRaceID());
					
					for (int c = 0; c < teamClassListModel.getRowCount() && !isCancelled; c++) {
						// The day-result CSV is written even for a team class with an empty name,
						// unlike the three other outputs.
						if (resultCsvFlagInput.getCheckBox().isSelected() && !isCancelled) {
							File dir = new File(event.getExportPath());
							if (!dir.exists()) dir.mkdirs();
							CSVExporter exp = new CSVExporter();
							// The export path is concatenated without a separator, so it must end
							// with one for the files to land inside the directory created above.
							// This file name comes from the "team_class" column, while the other
							// outputs use column 0.
							exp.setOutputFile(new File(event.getExportPath() + teamClassListModel.getValueAt(c, "team_class") + ".csv")); //$NON-NLS-1$ //$NON-NLS-2$
							CSVExportProfile profile = null;
							// The profile class follows the race's default result mode.
							// "FASTEST_LAP" and "MIXED" have their own profiles, and every other
							// value falls back to the race result profile.
							if (race.getDefaultResultMode().equals("FASTEST_LAP")) { //$NON-NLS-1$
								// The team class is wrapped in single quotes, for example A
								// becomes 'A', which is the form the profiles and reports receive
								// for their class filter.
								profile = new FastestLapResultExportProfile(race.getRaceID(), "'" + (String) teamClassListModel.getValueAt(c, 0) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
							} else if (race.getDefaultResultMode().equals("MIXED")) { //$NON-NLS-1$
								profile = new MixedResultExportProfile(race.getRaceID(), "'" + (String) teamClassListModel.getValueAt(c, 0) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								profile = new RaceResultExportProfile(race.getRaceID(), "'" + (String) teamClassListModel.getValueAt(c, 0) + "'"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							// The "ResultExportHeader" configuration flag decides whether the CSV
							// gets a header line.
							profile.setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader")); //$NON-NLS-1$

							exp.setProfile(profile);
							exp.exportData();
							fileCount++;
							// processedCount is updated only after exportData returns, so the
							// progress never counts a file that is still being written.
							processedCount = fileCount;
						}
						
						if (resultPdfFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("") && //$NON-NLS-1$
							!isCancelled) {
							// Laps are refilled for this race right before each PDF is built.
							laps.fillLaps(race.getRaceID());
							// The report arguments are key/value pairs after a leading "noView"
							// flag: raceID and teamClasses.
							String[] args = new String[5];
							args[0] = "noView"; //$NON-NLS-1$
							args[1] = "raceID"; //$NON-NLS-1$
							args[2] = String.valueOf(race.getRaceID());
							args[3] = "teamClasses"; //$NON-NLS-1$
							args[4] = "'" + (String) teamClassListModel.getValueAt(c, 0) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
							// PDFs go into a "PDF/" subfolder of the event's export path, created
							// on demand.
							File dir = new File(event.getExportPath() + "PDF/"); //$NON-NLS-1$
							if (!dir.exists()) dir.mkdirs();
							// The reports are produced by constructing them with the target path
							// and arguments, and the instances are not kept.
							if (race.getDefaultResultMode().equals("FASTEST_LAP")) { //$NON-NLS-1$
								new FastestLapResultReport(event.getExportPath() + "PDF/" + teamClassListModel.getValueAt(c, 0) + ".pdf", args); //$NON-NLS-1$ //$NON-NLS-2$
							} else if (race.getDefaultResultMode().equals("MIXED")) { //$NON-NLS-1$
								new MixedResultReport(event.getExportPath() + "PDF/" + teamClassListModel.getValueAt(c, 0) + ".pdf", args); //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								new RaceResultReport(event.getExportPath() + "PDF/" + teamClassListModel.getValueAt(c, 0) + ".pdf", args); //$NON-NLS-1$ //$NON-NLS-2$
							}
							fileCount++;
							processedCount = fileCount;
						}
						
						// The single-party CSV exists only for races whose default mode is "RACE";
						// calcOverAllCount applies the same test.
						if (partyResultCsvFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("") && //$NON-NLS-1$
							!isCancelled && race.getDefaultResultMode().equals("RACE")) { //$NON-NLS-1$
							new Laps("PARTY_LAP").fillLaps(race.getRaceID()); // the single-party output reads party_laps
							File dir = new File(event.getExportPath() + "Einzel/"); //$NON-NLS-1$
							if (!dir.exists()) dir.mkdirs();
							CSVExporter exp = new CSVExporter();
							exp.setOutputFile(new File(event.getExportPath() + "Einzel/" + teamClassListModel.getValueAt(c, 0) + ".csv")); //$NON-NLS-1$ //$NON-NLS-2$
							// The team number range 0 to 9999 is passed so that the profile is not
							// limited to a sub-range of teams.
							PartyResultExportProfile profile = new PartyResultExportProfile(race.getRaceID(), "'" + (String) teamClassListModel.getValueAt(c, 0) + "'", race.getDefaultResultMode(), 0, 9999); //$NON-NLS-1$ //$NON-NLS-2$
							exp.setProfile(profile);
							exp.exportData();
							fileCount++;
							processedCount = fileCount;
						}

						if (partyResultPdfFlagInput.getCheckBox().isSelected() &&
							!teamClassListModel.getValueAt(c, 0).equals("") && //$NON-NLS-1$
							!isCancelled) {
							// Unlike the party CSV, the party PDF is produced for every result
							// mode, so party laps are filled here as well.
							new Laps("PARTY_LAP").fillLaps(race.getRaceID());
							
							// There are eleven slots: the "noView" flag followed by five key/value
							// pairs, the last two bounding team numbers 0 to 9999 as in the CSV
							// profile.
							String[] args = new String[11];
							args[0] = "noView"; //$NON-NLS-1$
							args[1] = "raceID"; //$NON-NLS-1$
							args[2] = String.valueOf(race.getRaceID());
							args[3] = "teamClasses"; //$NON-NLS-1$
							args[4] = "'" + (String) teamClassListModel.getValueAt(c, 0) + "'"; //$NON-NLS-1$ //$NON-NLS-2$
							args[5] = "resultMode"; //$NON-NLS-1$
							args[6] = race.getDefaultResultMode();
							args[7] = "teamNumberFrom"; //$NON-NLS-1$
							args[8] = String.valueOf(0);
							args[9] = "teamNumberTo"; //$NON-NLS-1$
							args[10] = String.valueOf(9999);
							
							File dir = new File(event.getExportPath() + "PDF/Einzel/"); //$NON-NLS-1$
							if (!dir.exists()) dir.mkdirs();

							new PartyResultReport(event.getExportPath() + "PDF/Einzel/" + teamClassListModel.getValueAt(c, 0) + ".pdf", args); //$NON-NLS-1$ //$NON-NLS-2$
							fileCount++;
							processedCount = fileCount;
						}
						
					}
				}
			}
			// fileCount counts only files actually written, so after a cancel it can be lower than
			// overAllCount.
			if (isCancelled) {
				JOptionPane.showMessageDialog(this, "Export abgebrochen.\n" + fileCount + " Dateien geschrieben.", "Fertig", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				JOptionPane.showMessageDialog(this, "Export abgeschlossen.\n" + fileCount + " Dateien geschrieben.", "Fertig", JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
			}
			// The dialog closes only on normal completion or cancel; after an exception it stays
			// open behind the error message.
			dispose();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler beim Export", JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
		} finally {
			// Set in finally, so the progress dialog sees the export as finished whether it
			// succeeded, was cancelled or failed.
			isFinished = true;
		}
	}
	
	/**
	 * Setzt die Anzahl der zu exportierenden Dateien.
	 * @param overAllCount		Gesamtanzahl an Dateien
	 */
	public void setOverAllCount(int overAllCount) {
		// Replaces the value computed by calcOverAllCount.
		this.overAllCount = overAllCount;
	}
	
	// gui.dialog.DefaultProgress.Progressable
	
	/**
	 * Gibt zurück, wie viele Dateien insgesamt zu schreiben sind.
	 * @return	Anzahl an Dateien
	 */
	public int getOverAllCount() {
		return this.overAllCount;
	}
	
	/**
	 * Gibt zurück, wie viele Dateien bereits geschrieben wurden
	 * @return	Anzahl an geschriebenen Dateien
	 */
	public int getProcessedCount() {
		// Returns the number of files completely written so far.
		return this.processedCount;
	}
	
	/**
	 * Gibt zurück, ob der Export abgebrochen wurde
	 * @return	Exportabbruch
	 */
	public boolean isCancelled() {
		return this.isCancelled;
	}
	
	/**
	 * Setzt ein Merkmal, ob der Export abgebrochen werden soll, oder nicht
	 * @param isCancelled		Abbruchmerkmal
	 */
	public void setCancelled(boolean isCancelled) {
		// A cancel request is acted on at the next check in run; the file currently being written
		// is still completed.
		this.isCancelled = isCancelled;
	}

	/**
	 * Gibt zurück, ob der Export abgeschlossen ist
	 * @return	Fertig, ja/nein
	 */
	public boolean isFinished() {
		// Becomes true only once run has left its try block by any path.
		return this.isFinished;
	}

}
