/*
 * Swing window for putting the teams of the current race into boxes. At the top are event, race
 * and box combo boxes. Below them sit a table of teams without a box, a column of shift buttons
 * and a table of the teams in the chosen box. Every shift handler creates a Team for each affected
 * row, sets or replaces its box number and calls saveData(false). It then commits once on the
 * connection from globals and requeries both tables, so their counter labels refresh. The race
 * combo box drives both tables, the box combo box drives the assigned table, and dispose
 * unregisters the combo boxes from globals.
 */
package gui.manager;

import data.Box;
import data.Team;
import data.model.common.JxComboBoxModelValue;

import exporting.report.StarterReport;

import gui.Layout;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.BoxComboBox;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.BoxAssignedList;
import gui.element.list.BoxUnassignedList;
import gui.element.list.common.JxTableParameter;
import gui.util.IntegerVerifier;
import gui.util.PercentLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.VerticalLayout;

/**
 * Manager window; createForm must run after construction to build the content, because the
 * constructor only sets the title and default bounds.
 */
public class BoxAssignManager extends Manager
{
	/**
	 * The three combo boxes are removed from their global registries in dispose, so each reference
	 * has to stay set until then.
	 */
	private EventComboBox eventComboBox;
    private RaceComboBox raceComboBox;
    private BoxComboBox boxComboBox;

    private LabeledComponent eventChooser;
    private LabeledComponent raceChooser;
    private LabeledComponent boxChooser;

    private BoxUnassignedList boxUnassignedList;
    private BoxAssignedList boxAssignedList;

    /**
     * Counter labels filled by the setModel overrides of the two tables with "Anzahl: " plus the
     * row count.
     */
    private JLabel unassignedCountLabel;
    private JLabel assignedCountLabel;

    /**
     * Number of teams per box for automatic filling; starts at "15" and is parsed in
     * handleAddAuto.
     */
    private JTextField autoSizeInput;
    /**
     * Created at field initialisation rather than in getActionButtonPanel, because that method
     * hands it to the IntegerVerifier of autoSizeInput before adding it to the panel.
     */
    private JxButton autoSizeButton = new JxButton("Auto >>");

    public static final String ACTION = "BoxAssignManager";

    /**
     * The title uses the configurable box field name; the default position and size go into the
     * inherited fields that setPosition reads in createForm.
     */
    public BoxAssignManager()
    {
        super(Box.getBoxFieldName() + " zuweisen");
        setMinimumSize(new Dimension(790, 500));
        this.defaultPosX = 30;
        this.defaultPosY = 60;
        this.defaultWidth = 790;
        this.defaultHeight = 600;
    }

    /**
     * The layout is a top row of choosers, then a percent layout of 45/10/45 between the
     * unassigned table, the buttons and the assigned table, then a print button bar. If either
     * table fails to build, its error is shown in a dialog and the rest of the form is still
     * built.
     */
    public void createForm()
    {
        setPosition();

        // The labels must exist before the tables are created, because the anonymous setModel
        // overrides below write into them as soon as a model is set.
        unassignedCountLabel = initCounterLabel();
        assignedCountLabel = initCounterLabel();

        // build main panel
        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout(10, 5));

        // build top panel with comboBoxes
        JPanel topPanel = new JPanel();
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        topPanel.setLayout(new BorderLayout(10, 10));

        eventComboBox = new EventComboBox();
        eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 100);
        topPanel.add(eventChooser, BorderLayout.WEST);

        raceComboBox = new RaceComboBox();
        raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
        topPanel.add(raceChooser, BorderLayout.CENTER);

        boxComboBox = new BoxComboBox();
        boxChooser = new LabeledComponent(Box.getBoxFieldName() + ":", boxComboBox, 50);
        topPanel.add(boxChooser, BorderLayout.EAST);

        // add top panel to main panel
        mainPanel.add(topPanel, BorderLayout.NORTH);

        JPanel boxShiftPanel = new JPanel();
        boxShiftPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
        PercentLayout pl = new PercentLayout();
        boxShiftPanel.setLayout(pl);

        JPanel unassignedBoxPanel = new JPanel();
        unassignedBoxPanel.setLayout(new BorderLayout());
        unassignedBoxPanel.setBorder(Layout.createListBorder());

        try
        {
            // Overriding setModel keeps the counter label in step with every model the table
            // receives.
            boxUnassignedList = new BoxUnassignedList()
            {
                public void setModel(TableModel dataModel)
                {
                    super.setModel(dataModel);
                    unassignedCountLabel.setText("Anzahl: " + this.getRowCount());
                }
            };
            // The only query parameter is the race ID that globals holds at the time the form is
            // built.
            boxUnassignedList.setParameter(JxTableParameter.createSimple(globals.getCurrentRaceID()));
            // add double-click listener
            boxUnassignedList.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    // A left double press moves the selected team into the current box.
                    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
                        handleAdd();
                }
            });
            // add popup-menu listener
            boxUnassignedList.getAddMenuItem().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    handleAdd();
                }
            });
            boxUnassignedList.getAddAllMenuItem().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    handleAddAll();
                }
            });

            boxUnassignedList.requery();
            unassignedBoxPanel.add(unassignedCountLabel, BorderLayout.NORTH);
            unassignedBoxPanel.add(boxUnassignedList, BorderLayout.CENTER);
            unassignedBoxPanel.add(new JScrollPane(boxUnassignedList), BorderLayout.CENTER);
            // Changing the race then also requeries this table.
            raceComboBox.addDependency(boxUnassignedList);  // add dependency for race combo-box-change listener
            boxUnassignedList.requery();
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this,
                    "Fehler in Tabelle der nicht zugeordneten Teilnehmer: " + ex.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }

        // The three horizontal shares add up to 100 percent.
        GridBagConstraints gbc = pl.makeHorizontal(45.0);
        pl.setConstraints(unassignedBoxPanel, gbc);
        boxShiftPanel.add(unassignedBoxPanel);

        JPanel actionButtonPanel = getActionButtonPanel();
        gbc = pl.makeHorizontal(10.0);
        pl.setConstraints(actionButtonPanel, gbc);
        boxShiftPanel.add(actionButtonPanel);
        boxShiftPanel.setLayout(pl);

        JPanel assignedBoxPanel = new JPanel();
        assignedBoxPanel.setLayout(new BorderLayout());
        assignedBoxPanel.setBorder(Layout.createListBorder());

        try
        {
            // Same counter-label pattern as the unassigned table, but for the teams of the
            // selected box.
            boxAssignedList = new BoxAssignedList()
            {
                public void setModel(TableModel dataModel)
                {
                    super.setModel(dataModel);
                    assignedCountLabel.setText("Anzahl: " + this.getRowCount());
                }
            };
            // initialize list without event ID
            JxTableParameter boxAssignedParameter = new JxTableParameter();
            // Parameter 0 is the value of the selected box item, parsed as an int. If no item is
            // selected or the value is not numeric, the exception lands in the catch below. The
            // handlers instead write the item's description as the box number.
            boxAssignedParameter.add(Integer.valueOf(Integer.parseInt(boxComboBox.getSelectedItem().getValue())));
            // Parameter 1 is the current race ID, in the slot that the race dependency below
            // updates.
            boxAssignedParameter.add(Integer.valueOf(globals.getCurrentRaceID()));
            boxAssignedList.setParameter(boxAssignedParameter);
            // add double-click listener
            boxAssignedList.addMouseListener(new MouseAdapter()
            {
                public void mousePressed(MouseEvent e)
                {
                    if (SwingUtilities.isLeftMouseButton(e) && (e.getClickCount() == 2))
                        handleRemove();
                }
            });

            boxAssignedList.getRemoveMenuItem().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    handleRemove();
                }
            });
            boxAssignedList.getRemoveAllMenuItem().addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    handleRemoveAll();
                }
            });

            assignedBoxPanel.add(assignedCountLabel, BorderLayout.NORTH);
            assignedBoxPanel.add(boxAssignedList, BorderLayout.CENTER);
            assignedBoxPanel.add(new JScrollPane(boxAssignedList));

            // race combo box feeds parameter 1, box combo box feeds parameter 0
            raceComboBox.addDependency(boxAssignedList, 1);
            boxComboBox.addDependency(boxAssignedList, 0);
            boxAssignedList.requery();
        }
        catch (Exception ex)
        {
            logger.error(ex.getMessage(), ex);
            JOptionPane.showMessageDialog(this,
                    "Fehler in Tabelle der zugeordneten Teilnehmer: " + ex.getMessage(),
                    "Fehler", JOptionPane.ERROR_MESSAGE);
        }
        gbc = pl.makeHorizontal(45.0);
        pl.setConstraints(assignedBoxPanel, gbc);
        boxShiftPanel.add(assignedBoxPanel);

        // Add boxShiftPanel to main panel
        mainPanel.add(boxShiftPanel, BorderLayout.CENTER);

        // Add button panel to main panel
        mainPanel.add(getButtonPanel(), BorderLayout.SOUTH);

        // Finally, add main panel to the manager
        this.add(mainPanel);

        // The window is only shown once all panels are added.
        this.setVisible(true);
    }

    /**
     * Builds the middle column: four shift buttons, the per-box count field and the auto button,
     * stacked with a 10 pixel gap. It is placed at NORTH so the stack stays at the top.
     */
    private JPanel getActionButtonPanel()
    {
        JPanel actionPanel = new JPanel();
        actionPanel.setLayout(new BorderLayout());
        actionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new VerticalLayout(10));

        JxButton addButton = new JxButton(">");
        JxButton removeButton = new JxButton("<");
        JxButton addAllButton = new JxButton(">>");
        JxButton removeAllButton = new JxButton("<<");

        addButton.setToolTipText("Zur aktuellen Box hinzufügen");
        removeButton.setToolTipText("Von aktueller Box entfernen");
        addAllButton.setToolTipText("Alle zur aktuellen Box hinzufügen");
        removeAllButton.setToolTipText("Alle von aktueller Box entfernen");
        autoSizeButton.setToolTipText("Boxen automatisch füllen");

        autoSizeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAddAuto();
            }
        });
        addButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAdd();
            }
        });
        removeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRemove();
            }
        });
        addAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleAddAll();
            }
        });
        removeAllButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handleRemoveAll();
            }
        });

        buttonPanel.add(addButton);
        buttonPanel.add(removeButton);
        buttonPanel.add(addAllButton);
        buttonPanel.add(removeAllButton);
        autoSizeInput = new JTextField();
        autoSizeInput.setText("15");
        autoSizeInput.setHorizontalAlignment(JTextField.RIGHT);
        // The count field is checked by IntegerVerifier, which is also given the auto button.
        autoSizeInput.setInputVerifier(new IntegerVerifier(autoSizeButton));
        autoSizeInput.setFont(new Font(autoSizeInput.getFont().getName(),
                Font.BOLD, autoSizeInput.getFont().getSize()));
        autoSizeInput.setToolTipText("Anzahl Boxen für automatische Zuordnung");
        buttonPanel.add(autoSizeInput);
        buttonPanel.add(autoSizeButton);

        actionPanel.add(buttonPanel, BorderLayout.NORTH);
        return actionPanel;
    }

    /**
     * Footer bar whose only action prints the starter report.
     */
    private JPanel getButtonPanel()
    {
        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        JxButton printButton = new JxButton("Startaufstellung drucken");
        printButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                handlePrintStarterReport();
            }
        });
        buttonPanel.add(printButton);

        return buttonPanel;
    }

    /**
     * Takes the team ID from column 0 of the selected row. Only IDs greater than zero are saved.
     * The new box number is the selected box item's description parsed as an int, and each add is
     * committed on its own.
     */
    private void handleAdd()
    {
        try
        {
            int newTeamID = boxUnassignedList.getIntegerValueAt(
                    boxUnassignedList.getSelectedRow(), 0);
            if (newTeamID > 0)
            {
                Team team = new Team(newTeamID);
                team.setBoxNumber(Integer.parseInt(boxComboBox.getSelectedItem().getDescription()));
                team.saveData(false);
                team = null;
                globals.getDBConn().commit();
                // Requerying both tables moves the team visibly from left to right and updates
                // both counters.
                boxUnassignedList.requery();
                boxAssignedList.requery();
            }
        } catch (Exception e2)
        {
            JOptionPane.showMessageDialog(this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Saves every unassigned row into the selected box, then commits once. The ID column comes
     * from getSimplePrimaryColumnIndex rather than the fixed column 0 used by handleAdd.
     */
    private void handleAddAll()
    {
        try
        {
            // Row indices stay valid through the loop because the table is only requeried after
            // it. If a save throws, the commit is skipped and the error is shown.
            for (int i = 0; i < boxUnassignedList.getRowCount(); i++)
            {
                int newTeamID = boxUnassignedList.getIntegerValueAt(i, boxUnassignedList.getSimplePrimaryColumnIndex());
                Team team = new Team(newTeamID);
                team.setBoxNumber(Integer.parseInt(boxComboBox.getSelectedItem().getDescription()));
                team.saveData(false);
                team = null;
            }
            globals.getDBConn().commit();
            boxUnassignedList.requery();
            boxAssignedList.requery();
        } catch (Exception e2)
        {
            JOptionPane.showMessageDialog(this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Takes the team ID from column 0 of the selected assigned row and writes box number 999 in
     * place of its current box, then commits and requeries like handleAdd.
     */
    private void handleRemove()
    {
        try
        {
            int newTeamID = boxAssignedList.getIntegerValueAt(
                    boxAssignedList.getSelectedRow(), 0);
            if (newTeamID > 0)
            {
                Team team = new Team(newTeamID);
                team.setBoxNumber(999);
                team.saveData(false);
                team = null;
                globals.getDBConn().commit();
                boxUnassignedList.requery();
                boxAssignedList.requery();
            }
        } catch (Exception e2)
        {
            JOptionPane.showMessageDialog(this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Writes 999 into every row of the assigned table and commits once after the loop, so a
     * failure part-way through leaves the commit out.
     */
    private void handleRemoveAll()
    {
        try
        {
            for (int i = 0; i < boxAssignedList.getRowCount(); i++)
            {
                int newTeamID = boxAssignedList.getIntegerValueAt(i, boxAssignedList.getSimplePrimaryColumnIndex());
                Team team = new Team(newTeamID);
                team.setBoxNumber(999);
                team.saveData(false);
                team = null;
            }
            globals.getDBConn().commit();
            boxUnassignedList.requery();
            boxAssignedList.requery();
        } catch (Exception e2)
        {
            JOptionPane.showMessageDialog(this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Spreads the unassigned teams over the boxes in combo box order, autoSize teams per box. A
     * non-numeric count ends in a NumberFormatException and a count of 0 in division by zero; both
     * are caught and shown in the dialog.
     */
    private void handleAddAuto()
    {
        try
        {
            int autoSize = Integer.parseInt(autoSizeInput.getText());
            int allCount = boxUnassignedList.getRowCount();
            // number of boxes needed, rounded up
            for (int b = 0; b < (allCount + autoSize - 1) / autoSize; b++)
            {
                logger.debug("b: " + b);
                // If more boxes are needed than the combo box offers, the teams past the last
                // offered box stay unassigned.
                if (b < boxComboBox.getModel().getSize())
                {
                    // Box b takes rows b*autoSize up to (b+1)*autoSize - 1, cut off at allCount.
                    // With the example, box 0 gets rows 0 to 14, box 1 gets rows 15 to 29 and box
                    // 2 gets rows 30 to 39.
                    for (int i = b * autoSize; i < (b + 1) * autoSize && i < allCount; i++)
                    {
                        logger.debug("i: " + i);
                        int newTeamID = boxUnassignedList.getIntegerValueAt(i, boxUnassignedList.getSimplePrimaryColumnIndex());
                        Team team = new Team(newTeamID);
                        // The box number is the description of the b-th combo box element, not the
                        // currently selected item.
                        team.setBoxNumber(Integer.parseInt(((JxComboBoxModelValue) boxComboBox.getModel().getElementAt(b)).getDescription()));
                        team.saveData(false);
                        team = null;
                    }
                }
            }
            // One commit covers all boxes, and the requery comes after the loop so the row indices
            // read above were taken from a single, unchanged table.
            globals.getDBConn().commit();
            boxUnassignedList.requery();
            boxAssignedList.requery();
        } catch (Exception e2)
        {
            JOptionPane.showMessageDialog(this, e2.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
            logger.error(e2.getMessage(), e2);
        }
    }

    /**
     * Right-aligned bold label shared by both counters.
     */
    private JLabel initCounterLabel()
    {
        JLabel label = new JLabel();
        label.setHorizontalAlignment(JLabel.RIGHT);
        label.setFont(new Font(label.getFont().getName(), Font.BOLD,
                label.getFont().getSize()));
        return label;
    }

    /**
     * Removes this window's combo boxes from the global registries and clears the global table
     * references before the window itself is disposed.
     */
    public void dispose()
    {
        globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
        eventComboBox = null;
        globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
        raceComboBox = null;
        globals.getBoxComboBoxes().removeBoxComboBox(boxComboBox);
        boxComboBox = null;
        globals.setBoxAssignedList(null);
        globals.setBoxUnassignedList(null);
        super.dispose();
    }

    /**
     * Creating a StarterReport is the whole print action. Any exception is logged at debug level
     * and its localized message is shown in an error dialog.
     */
    public void handlePrintStarterReport()
    {
    	try
    	{
    	    new StarterReport();
    	}
    	catch (Exception e)
    	{
    		logger.debug("Fehler bei Druck der Startaufstellung", e);
    		JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
    	}
    }
}
