/*
 * Copies a team, with its parties, into another race chosen in a combo box. It builds on
 * TeamEditor. customize loads a copy of the team named by the table parameters, prepares the
 * shared fields, then calls createForm and fillFields. createForm puts the race selector at the
 * top and keeps the team number in step with the chosen race and class. handleSave stores the copy
 * under the chosen race, moves the parties' transponders to that race, makes that race current,
 * selects the team in a TeamList parent and resets the last bookings.
 */
package gui.dialog;

import data.Party;
import data.Team;
import data.Transponder;

import gui.common.Requeryable;
import gui.element.LabeledComponent;
import gui.element.PartyPanel;
import gui.element.combobox.RaceComboBox;
import gui.element.list.TeamList;
import gui.element.list.common.JxTableParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import projet.util.TabbedPane.JMyTabbedPane;

import util.Globals;
import util.Nvl;

// ======================================================== public ========= 
/**
 * Dialog, um ein Team eines anderen Laufs zu kopieren
 */
public class CopyRaceTeamEditor
extends TeamEditor
{


    // ================================================= protected attributes === 
    protected RaceComboBox raceComboBox; 

    // =================================================== private attributes === 
    private LabeledComponent raceInput;


    // ================================================== public constructors === 
    public CopyRaceTeamEditor() { }
    public CopyRaceTeamEditor(Requeryable parent) { super(parent); }
    public CopyRaceTeamEditor(Requeryable parent, JxTableParameter parameters) { super(parent, parameters); }

    
    // ======================================================= public methods === 
    public void customize() {
        // -1 means there is no source team; any positive ID is loaded and copied.
        if (parameters == null) {
            teamID = -1;
        } else {
            teamID = parameters.getSimpleInterValue();
        }
        
        try {
            if (teamID > 0) {
                // Edits and saving work on the object returned by Team.createCopy, not on the
                // loaded source team.
                team = Team.createCopy(new Team(teamID));
            } else {
                team = new Team(-1);
            }
        } catch (Exception e) {
            // A failure here is only reported; the form is still sized, built and filled
            // afterwards.
            JOptionPane.showMessageDialog(
                this, 
                "Fehler beim Erstellen der Team-Kopie: " + e.getMessage(), 
                "Fehler",
                JOptionPane.ERROR_MESSAGE
            );
        }
        setSize(380, 565);
        setLocation(150,150);
        setTitle("Teilnehmer kopieren");
        // teamPanel, partyPanels and labelWidth are set before createForm, which adds to the panel
        // and the list and uses the width.
        teamPanel = new JPanel();
        partyPanels = new ArrayList<PartyPanel>();
        labelWidth=95;
        createForm();
        fillFields();
        setFocus(teamClassInput.getTextField());
    }


    // --- Erstellt das Formular
    public void createForm() {

        // --- Auswahl-Liste für die Läufe        
        raceComboBox = new RaceComboBox(false);
        // Choosing another race recomputes the team number as the next number for that race and
        // the current class code.
        raceComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                try {
                    // A NullPointerException, for example when no race is selected, is ignored and
                    // the number stays as it is.
                    int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
                    String teamClassCode = teamClassInput.getText();
                    teamNumberInput.getTextField().setText(String.valueOf(team.getNextTeamNumber(raceID, teamClassCode)));                    
                } catch (NullPointerException e) {
                    // Übergangsweise tun wir hier nichts mehr
                }
            }
        });
        raceInput = new LabeledComponent(
            "Neuer Lauf", 
            raceComboBox,
            labelWidth
        );
        // The race selector goes into teamPanel before super.createForm runs, so it comes ahead of
        // anything that call adds to the panel.
        teamPanel.add(raceInput);
        
        super.createForm();
        
        teamClassInput.getTextField().addKeyListener(new KeyListener() {

            public void keyPressed(KeyEvent keyEvent) { }

            /**
             * Teamnummer updaten, wenn Benutzer die Klassennummer ändert ...
             */
            public void keyReleased(KeyEvent keyEvent) {
                // Every key release in the class field except Enter and Tab recomputes the team
                // number from the selected race and the typed class, so leaving the field with
                // these keys does not change it.
                if (
                    keyEvent.getKeyCode() != KeyEvent.VK_ENTER && 
                    keyEvent.getKeyCode() != KeyEvent.VK_TAB
                ) {
                    try {
                        int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
                        String teamNumber = teamClassInput.getText();
                        teamNumberInput.getTextField().setText(String.valueOf(team.getNextTeamNumber(raceID, teamNumber)));
                    } catch (NullPointerException e) {
                        // Übergangsweise tun wir hier nicht
                    }
                }
            }

            public void keyTyped(KeyEvent keyEvent) { }
        });
        

    } // createForm()

    
    // --- Füllt Formularfelder mit aktuellen Daten
    protected void fillFields() {
        // Only an existing source team has its values copied into the fields. For -1 the number
        // comes from getNextTeamNumber without race or class, the box is set to 0 and the text
        // fields are cleared.
        if (teamID > 0) {
            // Vorhandenes Team
            teamNumberInput.getTextField().setText("" + team.getTeamNumber());
            teamClassInput.getTextField().setText(team.getTeamClass());
            boxInput.getTextField().setText("" + team.getBoxNumber());
            teamnameInput.getTextField().setText(team.getTeamName());
            sponsorInput.getTextField().setText(team.getSponsor());
            groupInput.getTextField().setText(team.getGroup());
        } else {
            // Neues Team
            teamNumberInput.getTextField().setText("" + team.getNextTeamNumber());
            teamClassInput.getTextField().setText("");
            boxInput.getTextField().setText("0");
            teamnameInput.getTextField().setText("");
            sponsorInput.getTextField().setText("");
            groupInput.getTextField().setText("");
        }
    } // fillFields()


    // --- Fragt Teilnehmer ab
    protected void queryParties() throws Exception {
        // Builds one PartyPanel per party of the copied team, each given the save button.
        for (int i=0; i<team.getParties().size(); i++) {
            partyPanels.add(new PartyPanel(saveButton, team.getParties().get(i)));
        }
    }
    
    
    // --- Baut Reiter für Teilnehmer.
    protected JMyTabbedPane createPartyPane() throws Exception {
        String fn, ln, title;

        queryParties();

        partyTab = new JMyTabbedPane(true);

        // i is declared outside the loop because its final value, size+1, becomes the number of
        // the extra tab.
        int i = 1; // Wird nachher unten noch gebraucht.

        for (i=1; i <= partyPanels.size(); i++) {
            fn = partyPanels.get(i-1).getFirstNameInput().getTextField().getText().trim();
            ln = partyPanels.get(i-1).getLastNameInput().getTextField().getText().trim();
            fn = Nvl.nvl(fn,  "");
            ln = Nvl.nvl(ln, "");
            // Title example: first name anna and last name Berg give "A. Berg". A last name alone
            // is used as it is; otherwise the tab gets Teilnehmer and its number.
            if (!fn.isEmpty() && !ln.isEmpty()) {
                title = fn.substring(0,1).toUpperCase() + ". " + ln;
            } else if (!ln.isEmpty()) {
                title = ln;
            } else {
                title = "Teilnehmer " + i;
            }
            partyTab.addTab(title, partyPanels.get(i-1));
        }

        // Aktuelle Anzahl Reiter: i. Es wird nun der nächste Reiter angehängt
        partyPanels.add(new PartyPanel(saveButton, 0, i));
        partyTab.addTab("Teilnehmer " + i, partyPanels.get(i-1));

        return partyTab;

    } // createPartyPane

    
    // ---
    public void handleSave() {
        // Nothing happens unless checkForm accepts the form.
        if (checkForm()) {
                try { 
                    // The target race is set before super.handleSave, so the copy is saved under
                    // the chosen race.
                    team.setRaceID(raceComboBox.getRaceID());
                    super.handleSave();
                    // Each transponder of each party is then moved to the team's race and saved
                    // separately.
                    for (Party party : team.getParties()) {
                        for (Transponder transponder : party.getTransponders()) {
                            transponder.setRaceID(team.getRaceID());
                            transponder.saveData();
                        }
                    }
                    Globals globals = Globals.getInstance();
                    // The chosen race becomes the current race, which other dialogs such as the
                    // box editors read through getCurrentRaceID.
                    globals.setCurrentRaceID(raceComboBox.getRaceID());
                    // Selektieren hinzufügen, nachdem evt. ein neuer Lauf angelegt wurde:
                    if (parent != null) {
                        // Only a TeamList parent gets the saved team selected, by its ID.
                        if (parent instanceof TeamList) {
                            TeamList teamList = (TeamList)parent;
                            teamList.setSelectedParameter(JxTableParameter.createSimple(team.getTeamID()));
                        }
                    }
                    globals.resetAllLastBookings(true, true);
                } catch (Exception e) {
                    // A failure after super.handleSave leaves whatever was already saved in place
                    // and only reports the error.
                    logger.error(e.getMessage());
                    e.printStackTrace();
                    JOptionPane.showMessageDialog(
                        this, 
                        "Fehler beim Speichern des Teams: " + e.getMessage(), 
                        "Fehler",
                        JOptionPane.ERROR_MESSAGE
                    );
                }
        }
    }

} // Klasse CopyRaceTeamEditor
