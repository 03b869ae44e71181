/*
 * A small dialog for setting the start of an existing race and adjusting its end. customize takes
 * the race id from the table parameters, then createForm builds the inputs and fillFields loads
 * the race into them. Race number, start date and start time are shown read-only; only the end
 * date and end time are typed in. The Starten button puts the current moment into the start fields
 * on screen only. handleSave checks that all four fields are filled, that the end is not before
 * the start and that no race overlaps, and only then stores the race and refreshes the parent.
 */
package gui.dialog;

import data.Race;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledDateField;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.common.JxTableParameter;
import gui.util.DateVerifier;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Format;
import util.Nvl;

public class RaceStartEditor
    extends Editor
{
    private Race race;
    /**
     * -1 when opened without parameters. fillFields builds the Race from this id in every case.
     */
    private int raceID;
    private LabeledDateField startDateInput;
    private LabeledDateField endDateInput;
    private LabeledTextField startTimeInput;
    private LabeledTextField endTimeInput;
    private LabeledTextField raceNumberInput;
    private JxButton saveButton;
    /**
     * Shared label width for all rows; it is narrower than in RaceEditor because this form is
     * smaller.
     */
    private final int labelWidth = 70;


    public RaceStartEditor()
    {
    }


    public RaceStartEditor(Requeryable parent)
    {
        super(parent);
    }


    public RaceStartEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }


    @Override
    public void customize()
    {
        // Without parameters the id falls back to -1, the same marker RaceEditor uses.
        if (parameters == null) {
            raceID = -1;
        }
        else {
            raceID = parameters.getSimpleInterValue();
        }

        setSize(270, 230);
        setLocation(150, 150);
        setTitle("Lauf starten");

        createForm();
        fillFields();

        // Focus lands on the race number even though that field cannot be edited.
        setFocus(this.raceNumberInput.getTextField());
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
        // Display only: handleSave never reads the race number back.
        raceNumberInput.getTextField().setEditable(false);
        mainPanel.add(raceNumberInput);

        JPanel startDatePanel = new JPanel();
        startDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        // The negative left inset offsets the 20-pixel gap of the FlowLayout, so this row lines up
        // with the race number row. The other three rows repeat this.
        startDatePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));

        startDateInput = new LabeledDateField("Startdatum:", null, 6, labelWidth);
        // The start fields are locked against typing; handleStart is the way to change them.
        startDateInput.setEditable(false);
        startDatePanel.add(startDateInput);
        mainPanel.add(startDatePanel);

        JPanel startTimePanel = new JPanel();
        startTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        startTimePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));

        startTimeInput = new LabeledTextField("Startzeit:", "", 6, labelWidth);
        startTimeInput.getTextField().setEditable(false);
        startTimePanel.add(startTimeInput);
        mainPanel.add(startTimePanel);

        JPanel endDatePanel = new JPanel();
        endDatePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        endDatePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));

        endDateInput = new LabeledDateField("Enddatum:", null, 6, labelWidth);
        endDatePanel.add(endDateInput);
        mainPanel.add(endDatePanel);

        JPanel endTimePanel = new JPanel();
        endTimePanel.setLayout(new FlowLayout(FlowLayout.LEFT, 20, 0));
        endTimePanel.setBorder(BorderFactory.createEmptyBorder(0, -20, 0, 0));

        endTimeInput = new LabeledTextField("Endzeit:", "", 6, labelWidth);
        // The end time is the only input here with a verifier, and that verifier gets the save
        // button.
        endTimeInput.getTextField().setInputVerifier(new DateVerifier("HH:mm:ss", saveButton));
        endTimePanel.add(endTimeInput);
        mainPanel.add(endTimePanel);

        add(mainPanel);

        JPanel ButtonPanel = new DefaultButtonPanel();
        ButtonPanel.setLayout(new FlowLayout());

        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton startButton = new JxButton("Starten");
        startButton.setToolTipText("Setzt das Startzeit des Laufs auf die aktuelle Uhrzeit");
        JxButton HelpButton = new JxButton("Hilfe");
        HelpButton.setEnabled(false);

        ButtonPanel.add(startButton);
        ButtonPanel.add(saveButton);
        ButtonPanel.add(cancelButton);
        ButtonPanel.add(HelpButton);

        saveButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handleSave();
            }
        });

        // Starting only fills the start fields; nothing is stored until Speichern is pressed.
        startButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handleStart();
            }
        });

        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                handleCancel();
            }
        });

        add(ButtonPanel, BorderLayout.SOUTH);
    }


    @Override
    protected void fillFields()
    {
        try {
            // Unlike RaceEditor, all fields are loaded from the race for any id, including -1.
            this.race = new Race(raceID);

            raceNumberInput.getTextField().setText("" + race.getRaceNumber());
            startDateInput.setDate(race.getStartDate());
            startTimeInput.getTextField().setText(race.getStartTimeDsp());
            endDateInput.setDate(race.getEndDate());
            endTimeInput.getTextField().setText(race.getEndTimeDsp());
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }


    @Override
    public void handleSave()
    {
        try {
            // The four presence checks run in field order and stop at the first empty field. That
            // field's message appears in the error dialog.
            if (Nvl.nvl(startDateInput.getText(), "").isEmpty())
                throw new Exception("Startdatum muss angegeben werden");

            if (Nvl.nvl(startTimeInput.getTextField().getText(), "").isEmpty())
                throw new Exception("Startzeit muss angegeben werden");

            if (Nvl.nvl(endDateInput.getText(), "").isEmpty())
                throw new Exception("Enddatum muss angegeben werden");

            if (Nvl.nvl(endTimeInput.getTextField().getText(), "").isEmpty())
                throw new Exception("Endzeit muss angegeben werden");

            race.setStartDate(startDateInput.getText() + " " + startTimeInput.getTextField().getText());
            race.setEndDate(endDateInput.getText() + " " + endTimeInput.getTextField().getText());

            // An end equal to the start passes; only an end strictly earlier is rejected.
            if (race.getEndDate().getTime() < race.getStartDate().getTime())
                throw new Exception("Enddatum muss nach Startdatum liegen");

            // A nonzero result is the overlapping race, reported in the message.
            int ovelap = race.isRaceOverlap();
            if (ovelap != 0)
                throw new Exception("Laufüberschneidung mit Lauf " + ovelap);

            // The race is stored only after every check above has passed.
            race.saveData();

            dispose();

            requeryParent();
        }
        catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern des Laufs: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }


    public void handleStart()
    {
        // One Date feeds both fields, so the date and the time come from the same moment. The time
        // is written in HH:mm:ss, the pattern used for the end-time verifier.
        Date startDate = new Date();

        startDateInput.setDate(startDate);
        startTimeInput.getTextField().setText(Format.format(startDate, "HH:mm:ss"));
    }


    @Override
    public void handleCancel()
    {
        dispose();
    }


    @Override
    protected void setLogger()
    {
        // Sets a logger named after the runtime class for the error logging in this dialog.
        Logger logger = this.logger;
        this.logger = Logger.getLogger(getClass());
    }
}
