/*
 * Extends the team editor so that an existing team can be moved to a different race. A race combo
 * box is added before the inherited form. Whenever the selected race changes, or a key is released
 * in the team class field, the next free team number for that race and class is proposed through
 * team.getNextTeamNumber. Saving first sets the chosen race ID on the team and then uses the
 * inherited save. After that it makes the target race current, selects the team in a TeamList
 * parent and recomputes the last bookings.
 */
package gui.dialog;

import gui.common.Requeryable;
import gui.element.LabeledComponent;
import gui.element.combobox.RaceComboBox;
import gui.element.list.TeamList;
import gui.element.list.common.JxTableParameter;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JOptionPane;

import util.Globals;

public class MoveRaceTeamEditor extends TeamEditor
{
    /**
     * Protected, so subclasses can read the selected race.
     */
    protected RaceComboBox raceComboBox;
    private LabeledComponent raceInput;

    public MoveRaceTeamEditor()
    {
    }

    public MoveRaceTeamEditor(Requeryable parent)
    {
        super(parent);
    }

    public MoveRaceTeamEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }

    public void customize()
    {
        // The inherited setup runs first, and its size and title are then overridden. The first
        // focus goes to the team class field.
        super.customize();
        setSize(380, 565);
        setLocation(150, 150);
        setTitle("Teilnehmer umnennen");
        setFocus(teamClassInput.getTextField());
    }

    public void createForm()
    {
        //Laufliste Für Drop-Down
        raceComboBox = new RaceComboBox(false);
        // Each race change parses the selected item's value as a race ID. A NullPointerException,
        // such as one from having no selected item, is swallowed and the number field is left
        // unchanged.
        raceComboBox.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                try
                {
                    int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
                    String teamClassCode = teamClassInput.getText();
                    teamNumberInput.getTextField().setText(
                            String.valueOf(team.getNextTeamNumber(raceID, teamClassCode)));
                }
                catch (NullPointerException ex)
                {
                    //nichts tun
                }
            }
        });
        // The race row is added to the panel before the inherited form is built.
        raceInput = new LabeledComponent("Neuer Lauf", raceComboBox, labelWidth);
        teamPanel.add(raceInput);
        //Andere Felder ergänzen
        super.createForm();

        //KeyListener für die Teamklasse
        teamClassInput.getTextField().addKeyListener(new KeyListener()
        {
            public void keyPressed(KeyEvent keyEvent)
            {
                //nichts tun
            }

            public void keyReleased(KeyEvent keyEvent)
            {
                // Enter and Tab are skipped so that confirming or moving focus does not overwrite
                // the number. Every other released key, including arrow keys, recomputes it.
                if (keyEvent.getKeyCode() != KeyEvent.VK_ENTER &&
                    keyEvent.getKeyCode() != KeyEvent.VK_TAB)
                {
                    try
                    {
                        int raceID = Integer.parseInt(raceComboBox.getSelectedItem().getValue());
                        String teamNumber = teamClassInput.getText();
                        teamNumberInput.getTextField().setText(
                                String.valueOf(team.getNextTeamNumber(raceID, teamNumber)));
                    }
                    catch (NullPointerException ex)
                    {
                        //nichts machen
                    }
                }
            }

            public void keyTyped(KeyEvent keyEvent)
            {
                //nichts tun
            }
        });
    }

    public void handleSave()
    {
        // If the inherited form check fails, nothing is saved and the dialog stays open.
        if (checkForm())
        {
            try
            {
                //Lauf-ID umsetzen, dann ansonsten normal handeln
                team.setRaceID(raceComboBox.getRaceID());
                // The race ID must be set before the inherited save, so the stored team carries
                // the new race.
                super.handleSave();

                //Neuer Lauf in der Laufauswahl auswählen
                Globals globals = Globals.getInstance();
                // The target race becomes the current race, so views that follow the current race
                // show the moved team.
                globals.setCurrentRaceID(raceComboBox.getRaceID());

                //Markiere nun das geänderte Team in der Teamliste.
                if (parent != null && parent instanceof TeamList)
                {
                    TeamList teamList = (TeamList) parent;
                    // Selects the moved team in the list by its team ID.
                    teamList.setSelectedParameter(JxTableParameter.createSimple(team.getTeamID()));
                }

                //Letzte Buchungen neu ermitteln
                globals.resetAllLastBookings(true, true);
            }
            catch (Exception e)
            {
                // Errors from any of these steps are logged and shown, and the dialog remains
                // open.
                logger.error(e.getMessage());
                e.printStackTrace();
                JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Teams: " + e.getMessage(),
                        "Fehler", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
}
