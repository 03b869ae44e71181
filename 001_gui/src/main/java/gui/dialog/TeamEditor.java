/*
 * Dialog for creating or editing a team together with its participants. customize takes the team
 * ID from the parameters, using -1 when there are none; zero or less means a new team. createForm
 * builds the team fields and a tab pane with one PartyPanel per stored participant plus one empty
 * tab. fillFields then loads the team or proposes the next start number. handleSave validates the
 * mandatory fields and saves the team. It then saves every participant tab that has a name,
 * numbering participants by tab position and linking them to the team's ID, before closing and
 * refreshing the parent.
 */
package gui.dialog;

import data.Box;
import data.Team;
import data.model.PartyListModel;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.PartyPanel;
import gui.element.button.JxButton;
import gui.element.list.TeamList;
import gui.element.list.common.JxTableParameter;
import gui.util.IntegerVerifier;
import gui.util.NotNullVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import projet.util.TabbedPane.JMyTabbedPane;

import util.Globals;
import util.Nvl;

public class TeamEditor extends Editor {

	/**
	 * Key of the edited team; zero or less means a new team, which also turns on the start-number
	 * suggestion in the class field's key listener.
	 */
	protected int teamID;
	protected JPanel teamPanel;
	/**
	 * Created by fillFields in both modes and written by handleSave.
	 */
	protected Team team;
	protected JxButton saveButton;
	protected LabeledTextField teamNumberInput;
	protected LabeledTextField teamClassInput;
	protected LabeledTextField boxInput;
	protected LabeledTextField teamnameInput;
	protected LabeledTextField sponsorInput;
	protected LabeledTextField groupInput;
	/**
	 * One panel per tab, in tab order; filled by queryParties and extended by createPartyPane with
	 * one empty panel.
	 */
	protected ArrayList<PartyPanel> partyPanels;
	protected JMyTabbedPane partyTab;
	protected int labelWidth = 95;

	public TeamEditor() {
	}

	public TeamEditor(Requeryable parent) {
		super(parent);
	}

	public TeamEditor(Requeryable parent, JxTableParameter parameters) {
		super(parent, parameters);
	}

	@Override
	public void customize() {

		if (parameters == null) {
			teamID = -1;
		} else {
			teamID = parameters.getSimpleInterValue();
		}

		setSize(380, 545);
		setLocation(150, 150);

		if (teamID <= 0) {
			setTitle("Neues Team");
		} else {
			setTitle("Team ändern");
		}

		// teamPanel and partyPanels must exist before createForm, which lays out into the first
		// and, through queryParties, appends to the second.
		teamPanel = new JPanel();
		partyPanels = new ArrayList<PartyPanel>();
		labelWidth = 95;
		createForm();

		// Runs after createForm because it writes into the inputs created there.
		fillFields();
		setFocus(this.teamClassInput.getTextField());
	}

	@Override
	public void createForm() {
		// The save button exists before the field verifiers that enable and disable it.
		saveButton = new JxButton("Speichern");
		setLayout(new BorderLayout());
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());

		teamPanel.setLayout(new VerticalLayout());

		teamPanel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createCompoundBorder(BorderFactory
						.createEmptyBorder(10, 5, 5, 5), BorderFactory
						.createEtchedBorder()), BorderFactory.createEmptyBorder(
						10, 10, 10, 10)));

		teamClassInput = new LabeledTextField("Klasse:", "", 3, labelWidth);
		// The class is required, and the start and box numbers must be integers.
		teamClassInput.getTextField().setInputVerifier(
				new NotNullVerifier(saveButton));
		teamClassInput.getTextField().addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {}

			@Override
			public void keyReleased(KeyEvent keyEvent) {
				// For a new team only, every key release other than Enter or Tab fetches the next
				// free start number for the current race and the class text typed so far. It
				// overwrites the start number field. A NullPointerException from this lookup is
				// swallowed and leaves the number unchanged.
				if (teamID <= 0 && keyEvent.getKeyCode() != KeyEvent.VK_ENTER
						&& keyEvent.getKeyCode() != KeyEvent.VK_TAB) {
					try {
						String teamNumber = teamClassInput.getText();
						teamNumberInput.getTextField().setText(
								String.valueOf(team.getNextTeamNumber(globals
										.getCurrentRaceID(), teamNumber)));
					} catch (NullPointerException e) {
					}
				}
			}

			@Override
			public void keyTyped(KeyEvent keyEvent) {}
		});
		teamPanel.add(teamClassInput);

		teamNumberInput = new LabeledTextField("Start-Nr.:", "", 3, labelWidth);
		teamNumberInput.getTextField().setInputVerifier(
				new IntegerVerifier(saveButton));
		teamPanel.add(teamNumberInput);

		boxInput = new LabeledTextField(Box.getBoxFieldName()+": ", "", 3, labelWidth);
		boxInput.getTextField().setInputVerifier(new IntegerVerifier(saveButton));
		teamPanel.add(boxInput);

		teamnameInput = new LabeledTextField("Team/Verein:", "", 20, labelWidth);
		teamPanel.add(teamnameInput);

		sponsorInput = new LabeledTextField("Sponsor:", "", 20, labelWidth);

		teamPanel.add(sponsorInput);

		groupInput = new LabeledTextField("Wertungsgruppe:", "", 20, labelWidth);
		teamPanel.add(groupInput);

		mainPanel.add(teamPanel, BorderLayout.NORTH);

		JPanel partyPanel = new JPanel();
		partyPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 5));
		partyPanel.setLayout(new GridLayout(1, 1));

		// If the participant tabs fail to build, the error is shown and the rest of the dialog is
		// still assembled without them.
		try {
			partyTab = createPartyPane();
			partyPanel.add(partyTab);

		} catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
					"Fehler beim Anzeigen der Teilnehmerregister:\n"
							+ e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}

		mainPanel.add(partyPanel, BorderLayout.CENTER);

		add(mainPanel);

		// Create Buttons
		JPanel ButtonPanel = new DefaultButtonPanel();
		ButtonPanel.setLayout(new FlowLayout());

		JxButton cancelButton = new JxButton("Abbrechen");
		JxButton helpButton = new JxButton("Hilfe");
		helpButton.setEnabled(false);

		ButtonPanel.add(saveButton);
		ButtonPanel.add(cancelButton);
		ButtonPanel.add(helpButton);

		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Unlike the class editor, validation happens inside handleSave.
				handleSave();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				handleCancel();
			}
		});
		add(ButtonPanel, BorderLayout.SOUTH);
	}

	@Override
	protected void fillFields() {
		try {
			// Existing team: loaded by ID and its values copied into the fields.
			if (teamID > 0) {
				team = new Team(this.teamID);
				teamNumberInput.getTextField().setText(""+team.getTeamNumber());
				teamClassInput.getTextField().setText(team.getTeamClass());
				boxInput.getTextField().setText(""+team.getBoxNumber());
				teamnameInput.getTextField().setText(team.getTeamName());
				sponsorInput.getTextField().setText(team.getSponsor());
				groupInput.getTextField().setText(team.getGroup());
			} else {
				// New team: a Team is still created with the non-positive ID so handleSave has an
				// object to fill. The start number is pre-filled from getNextTeamNumber and the
				// box number defaults to 0.
				team = new Team(teamID);

				teamNumberInput.getTextField().setText("" + team.getNextTeamNumber());
				teamClassInput.getTextField().setText("");
				boxInput.getTextField().setText("0");
				teamnameInput.getTextField().setText("");
				sponsorInput.getTextField().setText("");
				groupInput.getTextField().setText("");
			}

		} catch (Exception e) {
			logger.error(e.getMessage());
			JOptionPane.showMessageDialog(this, "Fehler beim Befüllen der Teamdaten: "+e.getMessage(), "Fehler",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Only start number and class are mandatory; integer format is left to the verifiers and to
	 * the parsing in handleSave.
	 */
	public boolean checkForm() {
		boolean isOk = true;
		if (isOk) {
			isOk = checkFieldMandatory(teamNumberInput);
		}

		if (isOk) {
			isOk = checkFieldMandatory(teamClassInput);
		}

		return isOk;
	}

	@Override
	public void handleSave() {
		// save TeamData
		if (checkForm()) {
			try {
				// Integer.parseInt throws NumberFormatException on empty or non-numeric text, such
				// as a cleared box field. The catch below reports it and the dialog stays open,
				// and because this happens before saveData nothing is written.
				team.setTeamNumber(Integer.parseInt(teamNumberInput.getTextField().getText()));
				team.setTeamClass(teamClassInput.getTextField().getText());
				team.setBoxNumber(Integer.parseInt(boxInput.getTextField().getText()));
				team.setTeamName(teamnameInput.getTextField().getText());
				team.setSponsor(sponsorInput.getTextField().getText());
				team.setGroup(groupInput.getTextField().getText());
				// The team is saved before the participant loop, and team.getTeamID() is read only
				// afterwards to link each participant.
				team.saveData();

				// Tabs are walked in order and renumbered 1..n by position, so the party number
				// follows the current tab order, not any stored value.
				for (int i = 1; i <= this.partyTab.getTabCount(); i++) {
					PartyPanel partyPanel = (PartyPanel) this.partyTab
							.getComponentAt(i - 1);
					partyPanel.setPartyNumber(i);
					logger.debug("PartyNumber: "+i);
					// The panel's contents go into the party object before the team ID is set on
					// it.
					partyPanel.transferToParty();
					partyPanel.getParty().setTeamID(team.getTeamID());
					logger.debug("First Name: " + partyPanel.getParty().getFirstName());
					logger.debug("Last Name: " + partyPanel.getParty().getLastName());
					// Participants with no name are skipped, such as the trailing empty tab: "" +
					// "" trims to empty and is not saved, while a first name alone is.
					if (!(partyPanel.getParty().getFirstName() + partyPanel.getParty().getLastName()).trim().isEmpty()) {
						partyPanel.getParty().saveData();
					}
				}
				this.dispose();
				this.requeryParent();
				// Only when the dialog started without parameters (ID -1) is the new team selected
				// in a TeamList parent after the refresh.
				if (teamID == -1 && parent instanceof TeamList){
					((TeamList)parent).setSelectedParameter(JxTableParameter.createSimple(team.getTeamID()));
				}
			} catch (Exception e) {
				logger.error(e.getMessage());
				e.printStackTrace();
				JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teams: "+e.getMessage(),
						"Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}

	}

	@Override
	public void handleCancel() {
		// cancel Dialog without saving anything
		dispose();
	}

	/**
	 * Loads the participants of teamID through a PartyListModel and appends one PartyPanel per
	 * row, passing the row's party_id and its 1-based position.
	 */
	protected void queryParties() throws Exception {
		PartyListModel plm = new PartyListModel(Globals.getInstance()
				.getDBConn());
		plm.setParameter(JxTableParameter.createSimple(teamID));
		plm.requery();
		for (int i = 1; i <= plm.getRowCount(); i++) {
			partyPanels.add(new PartyPanel(this.saveButton, plm
					.getIntegerValueAt(i - 1, "party_id").intValue(), i));
		}
	}

	protected JMyTabbedPane createPartyPane() throws Exception {

		this.queryParties();

		this.partyTab = new JMyTabbedPane(true);

		String title;
		String fn;
		String ln;

		int i = 1;

		// Tab titles: with first and last name, the title is the initial plus the surname, so "ab"
		// and "Cd" give "A. Cd". A surname alone is used as is; otherwise the title is
		// "Teilnehmer" and the position.
		for (i = 1; i <= partyPanels.size(); i++) {
			fn = partyPanels.get(i - 1).getFirstNameInput().getTextField()
					.getText().trim();
			ln = partyPanels.get(i - 1).getLastNameInput().getTextField()
					.getText().trim();

			fn = Nvl.nvl(fn, "").toString();
			ln = Nvl.nvl(ln, "").toString();

			if (!fn.isEmpty() && !ln.isEmpty()) {
				title = fn.substring(0, 1).toUpperCase() + ". " + ln;
			} else if (!ln.isEmpty()) {
				title = ln;
			} else {
				title = "Teilnehmer " + i;
			}
			this.partyTab.addTab(title, partyPanels.get(i - 1));
		}
		// one empty tab for entering an additional participant
		this.partyPanels.add(new PartyPanel(this.saveButton, 0, i));
		// After the loop, i equals the number of stored participants plus one. With two stored
		// participants, the extra panel, created with party ID 0, gets position 3;
		// partyPanels.get(2) is that panel, titled "Teilnehmer 3".
		this.partyTab.addTab("Teilnehmer " + i, this.partyPanels.get(i - 1));
		return this.partyTab;
	}

	public void setPartyTab(JMyTabbedPane partyTab) {
		this.partyTab = partyTab;
	}

	public JTabbedPane getPartyTab() {
		return this.partyTab;
	}

	@Override
	protected void setLogger() {

		Logger logger = this.logger;

		// Logger named after the runtime class, so subclasses log under their own name.
		this.logger = Logger.getLogger(this.getClass());

	}
}
