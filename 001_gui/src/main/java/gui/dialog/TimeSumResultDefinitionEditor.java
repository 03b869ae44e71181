/*
 * Dialog that creates or edits a time-sum result definition: a set of team classes plus three race
 * IDs. customize derives the definition ID from the table parameters. createForm builds a class
 * list for the current event and three race combo boxes, and fillFields loads the definition into
 * them when the ID is positive. handleSave requires at least one selected class, writes the
 * classes and race IDs into the definition and saves it. It then refreshes the global definition
 * list and the parent, and closes the dialog.
 */
package gui.dialog;

import data.TimeSumResultDefinition;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.RaceComboBox;
import gui.element.list.MXTeamClassList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.VerticalLayout;

import util.Nvl;

public class TimeSumResultDefinitionEditor extends Editor
{
    /**
     * -1 when opened without parameters; values <= 0 mean a new definition.
     */
    private int definitionID;

    // UI
    private MXTeamClassList teamClassList;
    private RaceComboBox raceComboBox1;
    private RaceComboBox raceComboBox2;
    private RaceComboBox raceComboBox3;

    /**
     * Shares its name with the data class. Java reads the name as this field in expressions and as
     * the class only after new, so a static call written as TimeSumResultDefinition.x would
     * resolve against this field.
     */
    private TimeSumResultDefinition TimeSumResultDefinition;
    private JxButton saveButton;

    /**
     * Width given to each race label so that the three rows line up.
     */
    private final int labelWidth = 120;

    public TimeSumResultDefinitionEditor()
    {
        super();
    }

    public TimeSumResultDefinitionEditor(Requeryable parent)
    {
        super(parent);
    }

    public TimeSumResultDefinitionEditor(Requeryable parent, JxTableParameter parameters)
    {
        super(parent, parameters);
    }

    public void customize()
    {
        if (parameters == null)
        {
            definitionID = -1;
        } else
        {
            definitionID = parameters.getSimpleInterValue();
        }

        setSize(270, 400);
        setLocation(150, 150);
        setResizable(false);

        // Zero and negative IDs both get the title for a new definition.
        if (definitionID <= 0)
        {
            setTitle("Neue Auswertungsdefintion");
        } else
        {
            setTitle("Auswertungsdefinition ändern");
        }

        // createForm comes first because fillFields sets values on the list and combo boxes it
        // creates.
        createForm();
        fillFields();
    }

    public void createForm()
    {
        setLayout(new BorderLayout());

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(0, 0));

        // class list
        JPanel teamClassPanel = new JPanel();
        teamClassPanel.setLayout(new GridLayout(1, 1));
        teamClassPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        teamClassList = new MXTeamClassList();
        // The class list is limited to the current event and loaded here, so fillFields can select
        // classes in it.
        teamClassList.setParameter(JxTableParameter.createSimple(globals.getCurrentEventID()));
        teamClassList.requery();
        teamClassPanel.add(teamClassList);
        // Wrapping the list in a JScrollPane makes the scroll pane its parent, because a Swing
        // component has only one. The panel's single grid cell ends up holding the scroll pane.
        teamClassPanel.add(new JScrollPane(teamClassList));
        mainPanel.add(teamClassPanel, BorderLayout.CENTER);

        // RaceCounters
        JPanel racePanel = new JPanel();
        racePanel.setLayout(new VerticalLayout(5));

        JPanel racePanel1 = new JPanel();
        racePanel1.setLayout(new VerticalLayout(5));
        racePanel1.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(10, 5, 5, 5),
                        BorderFactory.createEtchedBorder()),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        // The first combo uses the one-argument constructor and gets no explicit starting value,
        // unlike the other two.
        raceComboBox1 = new RaceComboBox(false);
        LabeledComponent race1 = new LabeledComponent("1. Wertungslauf:", raceComboBox1, labelWidth);
        racePanel1.add(race1);

        JPanel racePanel2 = new JPanel();
        // Panels 2 and 3 reuse panel 1's layout and border objects rather than building their own.
        racePanel2.setLayout(racePanel1.getLayout());
        racePanel2.setBorder(racePanel1.getBorder());
        raceComboBox2 = new RaceComboBox(false, true);
        // Starts at -1, the same value handleSave stores when a combo returns a null race ID.
        raceComboBox2.setRaceID(-1);
        LabeledComponent race2 = new LabeledComponent("2. Wertungslauf:", raceComboBox2, labelWidth);
        racePanel2.add(race2);

        JPanel racePanel3 = new JPanel();
        racePanel3.setLayout(racePanel1.getLayout());
        racePanel3.setBorder(racePanel1.getBorder());
        raceComboBox3 = new RaceComboBox(false, true);
        raceComboBox3.setRaceID(-1);
        LabeledComponent race3 = new LabeledComponent("3. Wertungslauf:", raceComboBox3, labelWidth);
        racePanel3.add(race3);

        racePanel.add(racePanel1);
        racePanel.add(racePanel2);
        racePanel.add(racePanel3);

        mainPanel.add(racePanel, BorderLayout.EAST);
        add(mainPanel, BorderLayout.CENTER);

        // Buttons
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout());

        saveButton = new JxButton("Speichern");
        JxButton cancelButton = new JxButton("Abbrechen");
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);

        buttonPanel.add(saveButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(helpButton);

        // Event-Listeners
        saveButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent event)
            {
                handleOk();
            }
        });
        cancelButton.addActionListener(new ActionListener()
        {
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
        try
        {
            TimeSumResultDefinition = new TimeSumResultDefinition(definitionID);
            // A new definition keeps the empty class selection and the combos' starting values.
            if (definitionID > 0)
            {
                teamClassList.setSelectedTeamClasses(TimeSumResultDefinition.getTeamClasses());
                raceComboBox1.setRaceID(TimeSumResultDefinition.getRaceID1());
                raceComboBox2.setRaceID(TimeSumResultDefinition.getRaceID2());
                raceComboBox3.setRaceID(TimeSumResultDefinition.getRaceID3());
            }
        } catch (Exception e)
        {
            logger.error(e.getMessage());
            // A load failure is logged and shown, and the dialog stays open.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void handleSave()
    {
        try
        {
            // At least one class is required. Race choices are optional, because a null race ID is
            // saved as -1.
            if (teamClassList.getSelectedTeamClasses().size() == 0)
            {
                throw new Exception("Bitte eine Klasse wählen");
            }
            TimeSumResultDefinition.setTeamClasses(teamClassList.getSelectedTeamClasses());
            TimeSumResultDefinition.setRaceID1(Nvl.nvl(raceComboBox1.getRaceID(), -1));
            TimeSumResultDefinition.setRaceID2(Nvl.nvl(raceComboBox2.getRaceID(), -1));
            TimeSumResultDefinition.setRaceID3(Nvl.nvl(raceComboBox3.getRaceID(), -1));
            TimeSumResultDefinition.saveData();

            // The global definition list is refreshed and reselected here, in addition to the
            // parent requery after dispose.
            globals.getTimeSumResultDefinitionList().requery();
            globals.getTimeSumResultDefinitionList().setSelection();

            dispose();
            requeryParent();
        } catch (Exception e)
        {
            logger.error(e.getMessage());
            // Besides logging, the stack trace is printed before the error dialog is shown; the
            // editor stays open.
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler beim Speichern der Definition: " + e.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
        }
    }

    public void handleCancel()
    {
        // Closes without saving; the definition object is dropped along with the dialog.
        dispose();
    }

    protected void setLogger()
    {
        logger = Logger.getLogger(getClass());
    }
}
