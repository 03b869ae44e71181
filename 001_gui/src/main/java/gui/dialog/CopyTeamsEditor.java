/*
 * Replaces every team of one race with copies of another race's teams, including each team's
 * parties and each party's transponders. customize reads the destination race from the parameters
 * before createForm runs, so createForm can drop that race from the source choices. handleSave
 * first deletes the destination's teams. It then copies the tree level by level, passing each
 * newly saved team ID to its copied parties and each new party ID to their transponders. It
 * commits once at the end, or rolls back on any exception, and the parent list is requeried in
 * every outcome.
 */
package gui.dialog;

import data.Party;
import data.Race;
import data.Team;
import data.Transponder;
import data.model.PartyListModel;
import data.model.TeamListModel;
import data.model.TransponderListModel;
import data.model.common.JxComboBoxModelValue;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.RaceComboBox;
import gui.element.list.RaceList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

@SuppressWarnings("serial")
public class CopyTeamsEditor extends Editor {

	/**
	 * -1 means no race is chosen; handleSave refuses to run while either ID holds it.
	 */
	private int srcRaceID = -1; // the race to copy from
	/**
	 * Set only in customize from the dialog parameters; the source combo box never offers this
	 * race.
	 */
	private int destRaceID = -1; // the race to copy to

	private RaceComboBox raceComboBox; // copy from this race
	private LabeledComponent raceInput;
	private JxButton saveButton;

	private int labelWidth;

	public CopyTeamsEditor() {
		super();
	}

	public CopyTeamsEditor(Requeryable parent) {
		super(parent);
	}

	public CopyTeamsEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	@Override
	protected void setLogger() {
		logger = Logger.getLogger(getClass());
	}

	public void handleSave() {
		try {
			// Checks
			srcRaceID = raceComboBox.getRaceID();

			// The source ID is read from the combo box at save time, so whatever is selected when
			// OK is pressed is copied.
			if (srcRaceID == -1)
				throw new Exception("Kein Ziellauf für den Kopiervorgang vorhanden");

			if (destRaceID == -1)
				throw new Exception("Kein Ziellauf für den Kopiervorgang vorhanden");

			// Both races are loaded only to show their race numbers in the confirmation text.
			Race srcRace = new Race(srcRaceID);
			Race destRace = new Race(destRaceID);
			int confirm = JOptionPane.showConfirmDialog(getRootPane(),
					"Alle Teilnehmer von Lauf " + srcRace.getRaceNumber() + " kopieren?\n" + "Alle vorhandenen Teilnehmer in Lauf " + destRace.getRaceNumber() + " werden vorher gelöscht!");

			// Any answer other than yes, including closing the question, just closes the editor
			// without touching data.
			if (confirm == JOptionPane.YES_OPTION) { // user pressed 'yes'

				// step 1: delete teams of destRace
				TeamListModel teams = new TeamListModel(globals.getDBConn());
				// The list model is filtered by race ID, so requery returns only the destination
				// race's teams.
				teams.setParameter(JxTableParameter.createSimple(destRaceID));
				teams.requery();
				for (int t = 0; t < teams.getRowCount(); t++) {
					Team team = new Team(teams.getIntegerValueAt(t, "team_id"));
					System.out.println("Deleting teamID: " + team.getTeamID());
					team.deleteData(false);
				}

				// step 2: copy teams/parties/transponders
				teams = new TeamListModel(globals.getDBConn());
				teams.setParameter(JxTableParameter.createSimple(srcRaceID));
				teams.requery();

				int teamsRowCount = teams.getRowCount();

				for (int t = 0; t < teamsRowCount; t++) {
					int srcTeamID = teams.getIntegerValueAt(t, "team_id");
					// The source team is loaded, its ID reset to -1 and its race switched, then
					// saved; getTeamID afterwards supplies the ID under which the copied parties
					// are stored.
					Team team = new Team(srcTeamID);
					team.setTeamID(-1);
					team.setRaceID(destRaceID);
					team.saveData(false);

					int trgTeamID = team.getTeamID();

					PartyListModel parties = new PartyListModel(globals.getDBConn());
					// Parties are looked up by the source team ID, not the new one, so the
					// original rows are read.
					parties.setParameter(JxTableParameter.createSimple(srcTeamID));
					parties.requery();

					int partiesRowCount = parties.getRowCount();

					for (int p = 0; p < partiesRowCount; p++) {
						int srcPartyID = parties.getIntegerValueAt(p, "party_id");
						Party party = new Party(srcPartyID);
						party.setPartyID(-1);
						party.setTeamID(trgTeamID);
						party.saveData(false);

						int trgPartyID = party.getPartyID();

						TransponderListModel transponders = new TransponderListModel(globals.getDBConn());
						transponders.setParameter(JxTableParameter.createSimple(srcPartyID));
						transponders.requery();

						int transpondersRowCount = transponders.getRowCount();

						for (int tr = 0; tr < transpondersRowCount; tr++) {
							// Same pattern one level down: each transponder of the source party is
							// saved again under the copied party's ID.
							Transponder transponder = new Transponder(transponders.getIntegerValueAt(tr, "transponder_id"));
							transponder.setTransponderID(-1);
							transponder.setPartyID(trgPartyID);
							transponder.saveData(false);

						}
					}
				}

				// Nothing is committed before this point; if any delete or save above throws, the
				// catch rolls back instead. The count shown next is the number of source teams,
				// e.g. 12 teams with 30 parties reports 12.
				globals.getDBConn().commit();

				JOptionPane.showMessageDialog(this, "Es wurden " + teamsRowCount + " Teilnehmer kopiert.", "Kopiervorgang abgeschlossen", JOptionPane.INFORMATION_MESSAGE);

				handleCancel();

			} else {
				handleCancel();
			}

		} catch (Exception e) {
			// Rollback failures are only logged, so the original error still reaches the user.
			try {
				globals.getDBConn().rollback();
			} catch (Exception re) {
				logger.error(re.getMessage());
			}
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "Fehler beim Kopieren der Teilnehmer: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}

		((RaceList) parent).requery();
	}

	public void handleCancel() {
		dispose();
	}

	public void customize() {
		labelWidth = 115;

		// Each customize call clears the source, so the dialog starts with nothing chosen until
		// handleSave reads the combo box.
		srcRaceID = -1;
		// Without parameters destRaceID stays -1, and handleSave will stop at its check.
		if (parameters == null) {
			destRaceID = -1;
		} else {
			destRaceID = parameters.getSimpleInterValue(); // ->init race
		} // end of else

		// Fenster-Groesse
		setSize(215, 130);
		setLocation(150, 150);
		setResizable(false);

		setTitle("Alle Teilnehmer von Lauf kopieren");

		createForm();
		fillFields();
		setFocus(raceComboBox);
	}

	public void createForm() {
		setLayout(new BorderLayout());

		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new VerticalLayout());
		mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()),
				BorderFactory.createEmptyBorder(10, 10, 10, 10)));

		raceComboBox = new RaceComboBox(false);
		// the target race cannot be its own source
		for (int i = 0; i < raceComboBox.getModel().getSize(); i++) {
			// Combo entries carry the race ID as a string value, parsed here to compare with
			// destRaceID.
			int tmpRaceID = Integer.parseInt(((JxComboBoxModelValue) raceComboBox.getModel().getElementAt(i)).getValue());
			if (tmpRaceID == destRaceID) {
				raceComboBox.removeItemAt(i);
				// Stepping i back after removeItemAt keeps the loop from skipping the item that
				// slid into slot i; e.g. removing index 2 of 5 moves the old index 3 to 2, which
				// is checked next.
				i -= 1;
			}
		}
		raceInput = new LabeledComponent("Kopieren von Lauf:", raceComboBox, labelWidth);
		mainPanel.add(raceInput);

		add(mainPanel, BorderLayout.CENTER);

		JPanel buttonPanel = new DefaultButtonPanel();
		buttonPanel.setLayout(new FlowLayout());

		saveButton = new JxButton("OK");
		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		buttonPanel.add(saveButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(helpButton);

		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleSave();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				handleCancel();
			}
		});

		add(buttonPanel, BorderLayout.SOUTH);
	}

	protected void fillFields() {
	}
}
