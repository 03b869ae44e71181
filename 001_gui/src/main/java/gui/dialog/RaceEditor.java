/*
 * A Swing dialog for creating a new race or changing a stored one. customize takes the race id
 * from the table parameters, then calls createForm to build the inputs and fillFields to load
 * either the stored race or fixed defaults into them. The lap-profile and finish-mode boxes drive
 * switchLapProfile and handleAutoFinish, which lock or unlock the dependent inputs; fillFields
 * also calls both once at its end. Pressing Speichern runs checkForm and then handleSave.
 * handleSave copies every input into the Race, rejects a bad number, a reversed period or an
 * overlap, stores the race and then refreshes the parent and the global race boxes.
 */
package gui.dialog;

import data.Race;
import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.LabeledTimeField;
import gui.element.button.JxButton;
import gui.element.combobox.LabeledComboBox;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.RaceList;
import gui.element.list.common.JxTableParameter;
import gui.util.DateVerifier;
import gui.util.EndDateVerifier;
import gui.util.IntegerVerifier;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Globals;

public class RaceEditor
    extends Editor
{
    /**
     * Id of the race being edited. It is -1 when the dialog is opened without parameters;
     * fillFields loads stored values only when the id is above 0.
     */
    private int raceID;
    /**
     * Built in fillFields from raceID and changed field by field in handleSave before saveData
     * stores it.
     */
    private Race race;
    /**
     * Runs checkForm and then handleSave when pressed. The field verifiers also receive it as an
     * argument.
     */
    private JxButton saveButton;
    private LabeledTextField raceNumberInput;
    private LabeledDateField startDateInput;
    private LabeledDateField endDateInput;
    private LabeledTimeField startTimeInput;
    private LabeledTimeField endTimeInput;
    private LabeledTimeField durationInput;
    private LabeledTimeField roundMinimumInput;
    private LabeledComboBox lapProfileInput;
    private ResultModeComboBox defaultResultModeComboBox;
    /**
     * Holds defaultResultModeComboBox beside its label. Values are read and written through the
     * inner box, not this wrapper.
     */
    private LabeledComponent defaultResultModeChooser;
    private LabeledComboBox autoFinishModeComboBox;
    private LabeledComboBox autoFinishLapOffsetComboBox;
    private LabeledComboBox disableLapAfterMinutesComboBox;
    private LabeledTextField raceNameInput;
    /**
     * Shared label width, so every labelled row in the form lines up in one column.
     */
    private final int labelWidth = 115;


    public RaceEditor()
    {
    }


    public RaceEditor(Requeryable parent)
    {
        super(parent);
    }


    public RaceEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }


    @Override
    public void customize()
    {
        // Without parameters the dialog is for a new race, marked by -1. The title and handleSave
        // both test for that value.
        if (parameters == null) {
            raceID = -1;
        }
        else {
            raceID = parameters.getSimpleInterValue();
        }

        setSize(350, 405);
        setLocation(150, 150);

        if (raceID == -1) {
            setTitle("Neuer Lauf");
        }
        else {
            setTitle("Lauf ändern");
        }

        // The order matters: fillFields writes into the inputs that createForm creates, so calling
        // it first would hit null fields.
        createForm();
        fillFields();

        setFocus(raceNumberInput.getTextField());
    }


    @Override
    public void createForm()
    {
        // The save button exists before the field verifiers that enable and disable it.
        saveButton = new JxButton("Speichern");
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new VerticalLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5), BorderFactory.createEtchedBorder()), BorderFactory.createEmptyBorder(10, 10, 10, 10)));

        raceNumberInput = new LabeledTextField("Lauf:", "", 2, labelWidth);
        // The verifier gets the save button as well as the field. handleSave still parses the text
        // itself and rejects numbers of 0 or below.
        raceNumberInput.getTextField().setInputVerifier(new IntegerVerifier(saveButton));
        mainPanel.add(raceNumberInput);

        raceNameInput = new LabeledTextField("Name (Druck):", "", 17, labelWidth);
        mainPanel.add(raceNameInput);

        startDateInput = new LabeledDateField("Startdatum:", null, 6, labelWidth);
        mainPanel.add(startDateInput);

        startTimeInput = new LabeledTimeField("Startzeit:", "", 6, labelWidth);
        mainPanel.add(startTimeInput);

        endDateInput = new LabeledDateField("Enddatum:", null, 6, labelWidth);
        mainPanel.add(endDateInput);

        endTimeInput = new LabeledTimeField("Endzeit:", "", 6, labelWidth);
        // The EndDateVerifier set further down replaces this one, because a Swing component holds
        // only one input verifier.
        endTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
        mainPanel.add(endTimeInput);

        roundMinimumInput = new LabeledTimeField("Minimum/Runde:", "", 6, labelWidth);
        // The lap minimum is entered as a time of day in HH:mm:ss, as in the default 00:01:00.
        roundMinimumInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
        mainPanel.add(roundMinimumInput);

        JxComboBoxModel lapProfileModel = new JxComboBoxModel();
        // Each entry pairs a stored value with its German label. fillFields selects entries by
        // these value strings, and handleSave stores the value, such as LAP.
        lapProfileModel.addElement(new JxComboBoxModelValue("LAP", "Runden"));
        lapProfileModel.addElement(new JxComboBoxModelValue("START_FINISH", "Start-Ziel"));

        lapProfileInput = new LabeledComboBox("Rundenprofil:", lapProfileModel, labelWidth);
        // Each change of profile runs switchLapProfile again, which can force the finish mode to
        // NONE and lock it.
        lapProfileInput.getComboBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                switchLapProfile();
            }
        });
        mainPanel.add(lapProfileInput);


        defaultResultModeComboBox = new ResultModeComboBox();
        // The MixedResultModeEnabled config property decides whether the mixed result mode is
        // offered.
        defaultResultModeComboBox.setMixedModeEnabled(globals.getConfig().getBooleanProperty("MixedResultModeEnabled"));
        // Only the width is fixed, at 194 pixels; the height stays the box's own preferred height.
        defaultResultModeComboBox.setPreferredSize(new Dimension(194, defaultResultModeComboBox.getPreferredSize().height));

        defaultResultModeChooser = new LabeledComponent("Wertungsmodus:", defaultResultModeComboBox, labelWidth);
        mainPanel.add(defaultResultModeChooser);


        JxComboBoxModel autoFinishModel = new JxComboBoxModel();
        autoFinishModel.addElement(new JxComboBoxModelValue("NONE", "Ohne"));
        autoFinishModel.addElement(new JxComboBoxModelValue("LEADER", "Führender nach Fahrzeit"));
        autoFinishModel.addElement(new JxComboBoxModelValue("TIME", "Strikt nach Fahrzeit"));

        autoFinishModeComboBox = new LabeledComboBox("Ziel Modus:", autoFinishModel, labelWidth);
        // Each change of finish mode runs handleAutoFinish again, so the duration, lap offset and
        // lap cutoff inputs follow the chosen mode.
        autoFinishModeComboBox.getComboBox().addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handleAutoFinish();
            }
        });
        mainPanel.add(autoFinishModeComboBox);


        durationInput = new LabeledTimeField("Nach Fahrzeit:", "", 6, labelWidth);
        mainPanel.add(durationInput);


        JxComboBoxModel autoFinishLapOffsetModel = new JxComboBoxModel();
        // Values are extra laps kept as strings. handleSave parses them with Integer.parseInt, so
        // choosing "+2 Runden" stores an offset of 2.
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("0", "Sofort"));
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("1", "+1 Runde"));
        autoFinishLapOffsetModel.addElement(new JxComboBoxModelValue("2", "+2 Runden"));

        autoFinishLapOffsetComboBox = new LabeledComboBox("Abwinken:", autoFinishLapOffsetModel, labelWidth);
        mainPanel.add(autoFinishLapOffsetComboBox);


        JxComboBoxModel disableLapAfterMinutesModel = new JxComboBoxModel();
        // The values are minutes as strings and are parsed in handleSave. -1 is the entry labelled
        // as unlimited until the race ends.
        disableLapAfterMinutesModel.addElement(new JxComboBoxModelValue("-1", "Unbegrenzt bis Ende des Laufs"));
        disableLapAfterMinutesModel.addElement(new JxComboBoxModelValue("5", "Bis 5 Minuten nach Führenden"));

        disableLapAfterMinutesComboBox = new LabeledComboBox("Runden werten:", disableLapAfterMinutesModel, labelWidth);
        disableLapAfterMinutesComboBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
        mainPanel.add(disableLapAfterMinutesComboBox);


        // All four date and time inputs get an EndDateVerifier over the same four components. They
        // differ only in the pattern and the last flag, which is true only for the start date.
        startDateInput.setInputVerifier(new EndDateVerifier(startDateInput.getDateField(), startTimeInput.getTextField(), endDateInput.getDateField(), endTimeInput.getTextField(), "dd.MM.yyyy", true));
        startTimeInput.getTextField().setInputVerifier(new EndDateVerifier(startDateInput.getDateField(), startTimeInput.getTextField(), endDateInput.getDateField(), endTimeInput.getTextField(), "HH:mm:ss", false));
        endDateInput.setInputVerifier(new EndDateVerifier(startDateInput.getDateField(), startTimeInput.getTextField(), endDateInput.getDateField(), endTimeInput.getTextField(), "dd.MM.yyyy", false));
        endTimeInput.getTextField().setInputVerifier(new EndDateVerifier(startDateInput.getDateField(), startTimeInput.getTextField(), endDateInput.getDateField(), endTimeInput.getTextField(), "HH:mm:ss", false));

        add(mainPanel);

        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());

        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                // handleSave runs only if checkForm passes. A failed check returns without
                // touching the race.
                if (checkForm())
                    handleSave();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });

        add(buttonPanel, BorderLayout.SOUTH);
    }


    @Override
    protected void fillFields()
    {
        try {
            // The Race is built from the id in both cases. With -1, only getNextRaceNumber is read
            // from it before the fixed defaults are set.
            this.race = new Race(raceID);
            // Only a positive id loads stored values; -1 takes the else branch.
            if (raceID > 0) {
                raceNumberInput.getTextField().setText("" + race.getRaceNumber());
                raceNameInput.getTextField().setText(race.getRaceName());
                startDateInput.setDate(race.getStartDate());
                startTimeInput.getTextField().setText(race.getStartTimeDsp());
                endDateInput.setDate(race.getEndDate());
                endTimeInput.getTextField().setText(race.getEndTimeDsp());
                roundMinimumInput.getTextField().setText(race.getRoundMinimum());
                lapProfileInput.getComboBox().setSelectedItem(race.getLapProfile());
                defaultResultModeComboBox.setValue(race.getDefaultResultMode());
                autoFinishModeComboBox.getComboBox().setSelectedItem(race.getAutoFinishMode());
                // The race keeps offset and minutes as ints, but the models hold strings.
                // String.valueOf turns 0 into "0" so that it matches an entry.
                autoFinishLapOffsetComboBox.getComboBox().setSelectedItem(String.valueOf(race.getAutoFinishLapOffset()));
                disableLapAfterMinutesComboBox.getComboBox().setSelectedItem(String.valueOf(race.getDisableLapAfterMinutes()));
                durationInput.getTextField().setText(race.getDurationString());
            }
            else {
                // Defaults for a new race: today for both dates, 10:00:00 to 12:20:00, a
                // one-minute lap minimum, profile LAP, result mode RACE, no auto finish, offset 0,
                // no lap cutoff and a 02:00:00 duration.
                raceNumberInput.getTextField().setText("" + race.getNextRaceNumber());
                startDateInput.setDate(new Date());
                startTimeInput.getTextField().setText("10:00:00");
                endDateInput.setDate(new Date());
                endTimeInput.getTextField().setText("12:20:00");
                roundMinimumInput.getTextField().setText("00:01:00");
                lapProfileInput.getComboBox().setSelectedItem("LAP");
                defaultResultModeComboBox.setValue("RACE");
                autoFinishModeComboBox.getComboBox().setSelectedItem("NONE");
                autoFinishLapOffsetComboBox.getComboBox().setSelectedItem("0");
                disableLapAfterMinutesComboBox.getComboBox().setSelectedItem("-1");
                durationInput.getTextField().setText("02:00:00");
            }

            // This runs after all values are set, so the enabled state matches the loaded profile
            // and mode. With START_FINISH the finish mode is forced to NONE here, even for a
            // stored race.
            switchLapProfile();

            handleAutoFinish();
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Befüllen der Laufdaten: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }


    public boolean checkForm()
    {
        // The checks run in order and stop at the first empty field. For example, with an empty
        // start time, neither end field is checked.
        boolean isOk = true;

        if (isOk)
            isOk = checkFieldMandatory(startDateInput);
        if (isOk)
            isOk = checkFieldMandatory(startTimeInput);
        if (isOk)
            isOk = checkFieldMandatory(endDateInput);
        if (isOk)
            isOk = checkFieldMandatory(endTimeInput);

        return isOk;
    }


    @Override
    public void handleSave()
    {
        try {
            // Integer.parseInt throws on empty or non-numeric text. That ends in the catch below
            // with the error dialog, like the explicit checks that follow.
            race.setRaceNumber(Integer.parseInt(raceNumberInput.getTextField().getText()));

            if (race.getRaceNumber() <= 0)
                throw new Exception("Laufnummer muss größer 0 sein.");

            // Start and end are each passed as the date text and the time text joined by one
            // space.
            race.setStartDate(startDateInput.getText() + " " + startTimeInput.getTextField().getText());
            race.setEndDate(endDateInput.getText() + " " + endTimeInput.getTextField().getText());

            // An end equal to the start passes; only an end strictly before the start is rejected.
            if (race.getEndDate().getTime() < race.getStartDate().getTime())
                throw new Exception("Enddatum muss nach Startdatum liegen");

            race.setRoundMinimum(roundMinimumInput.getTextField().getText());
            // Selections are stored by value, not label; for example, Start-Ziel is stored as
            // START_FINISH.
            race.setLapProfile(lapProfileInput.getComboBox().getSelectedItem().getValue());
            race.setDefaultResultMode(defaultResultModeComboBox.getValue());
            race.setRaceName(raceNameInput.getTextField().getText());
            race.setAutoFinishMode(autoFinishModeComboBox.getComboBox().getSelectedItem().getValue());
            race.setAutoFinishLapOffset(Integer.parseInt(autoFinishLapOffsetComboBox.getComboBox().getSelectedItem().getValue()));
            race.setDisableLapAfterMinutes(Integer.parseInt(disableLapAfterMinutesComboBox.getComboBox().getSelectedItem().getValue()));
            race.setDurationString(durationInput.getTextField().getText());

            // A result of 0 means no overlap. Any other result is reported in the message as the
            // conflicting race.
            int ovelap = race.isRaceOverlap();
            if (ovelap != 0)
                throw new Exception("Laufüberschneidung mit Lauf " + ovelap);

            // Nothing is stored before all checks pass. A throw before this point leaves the
            // dialog open, but setters already called have changed the race object.
            race.saveData();

            dispose();

            requeryParent();

            // Only a new race opened from a RaceList gets selected there, using the id read after
            // saveData.
            if (raceID == -1 && parent instanceof RaceList)
                ((RaceList) parent).setSelectedParameter(JxTableParameter.createSimple(race.getRaceID()));

            // The saved race becomes the current race, for new and edited races alike; the race
            // boxes are refilled so that they offer a new race.
            Globals.getInstance().setCurrentRaceID(race.getRaceID());
            Globals.getInstance().getRaceComboBoxes().requery();
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Anlegen des Laufs: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }


    @Override
    public void handleCancel()
    {
        dispose();
    }


    private void switchLapProfile()
    {
        // START_FINISH forces the finish mode to NONE and locks the box. The inputs that depend on
        // the mode are updated by handleAutoFinish.
        if (lapProfileInput.getComboBox().getSelectedItem().getValue().equals("START_FINISH")) {
            autoFinishModeComboBox.getComboBox().setSelectedItem("NONE");
            autoFinishModeComboBox.getComboBox().setEnabled(false);
        }
        else {
            // Other profiles only unlock the box; the current finish mode is kept.
            autoFinishModeComboBox.getComboBox().setEnabled(true);
        }
    }


    private void handleAutoFinish()
    {
        // Duration and lap cutoff apply to both LEADER and TIME, so either mode enables them. NONE
        // disables them. Case is ignored in the comparison.
        boolean enable = autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER") || autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("TIME");

        durationInput.getTextField().setEditable(enable);
        durationInput.getTextField().setEnabled(enable);

        disableLapAfterMinutesComboBox.getComboBox().setEnabled(enable);

        // The lap offset applies only to LEADER. Any other mode disables it and resets it to "0",
        // so handleSave then stores an offset of 0.
        enable = autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER");
        autoFinishLapOffsetComboBox.getComboBox().setEnabled(enable);

        if (!autoFinishModeComboBox.getComboBox().getSelectedItem().getValue().equalsIgnoreCase("LEADER"))
            autoFinishLapOffsetComboBox.getComboBox().setSelectedItem("0");
    }


    @Override
    protected void setLogger()
    {
        Logger logger = this.logger;
        // Replaces the logger with one named after the runtime class, so output is grouped under
        // this dialog's class.
        this.logger = Logger.getLogger(getClass());
    }
}
