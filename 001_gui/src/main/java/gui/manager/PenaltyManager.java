/*
 * Assigns penalty types to teams. The race combo box drives the team list, the team list drives
 * the list of assigned penalties, and the penalty type list supplies the type to assign. Pressing
 * Enter in the team list or clicking the assign button copies the type ID from the selected type
 * row into PenaltyTypeID, then calls assignPenalty, which saves a Penalty for the selected team
 * and requeries the team list. Focus listeners keep returning keyboard focus to the team list, so
 * a user can pick a team and press Enter again and again.
 */
package gui.manager;

import data.Penalty;

import gui.Layout;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.ListNavigator;
import gui.element.list.PenaltyList;
import gui.element.list.PenaltyTeamList;
import gui.element.list.PenaltyTypeList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class PenaltyManager extends Manager {
    private RaceComboBox raceComboBox;
    private EventComboBox eventComboBox;
    private LabeledComponent eventChooser;
    private LabeledComponent raceChooser;
    private PenaltyTeamList penaltyTeamList;
    private PenaltyTypeList penaltyTypeList;
    private PenaltyList penaltyList;
    /**
     * Type ID of the penalty to assign. Both callers write it from column 0 of the selected type
     * row just before calling assignPenalty, which reads it.
     */
    private int PenaltyTypeID;

    public static final String ACTION = "PenaltyManager";

    /**
     * Sets the title and the default geometry that setPosition uses at the start of createForm.
     */
    public PenaltyManager() {
        super("Strafen zuordnen");
        setMinimumSize(new Dimension(650, 600));
        defaultPosX = 20;
        defaultPosY = 50;
        defaultWidth = 650;
        defaultHeight = 650;
    }

    public void createForm() {
        setPosition();
        setLayout(new GridLayout(1, 1));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(5, 5));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(5, 0));
        topPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));

        eventComboBox = new EventComboBox();
        // Any change in either combo box sends focus back to the team list, so the next Enter goes
        // there.
        eventComboBox.addActionListener(new TeamFocusActionListener());
        eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 120);
        topPanel.add(eventChooser, BorderLayout.CENTER);

        raceComboBox = new RaceComboBox();
        raceComboBox.addActionListener(new TeamFocusActionListener());
        raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
        topPanel.add(raceChooser, BorderLayout.EAST);
        mainPanel.add(topPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        centerPanel.setLayout(new GridLayout(1, 2, 10, 0));

        JPanel teamListPanel = new JPanel();
        teamListPanel.setLayout(new BorderLayout(0, 0));
        teamListPanel.setBorder(Layout.createListBorder());

        // The team list is built inside try. If construction fails, an error dialog appears and
        // penaltyTeamList stays null, which is why the listeners and the penalty list wiring below
        // check it for null.
        try {
            ListNavigator listNavigator = new ListNavigator();
            penaltyTeamList = new PenaltyTeamList(listNavigator);
            // Registers the team list as a dependency of the race combo box. This is the first
            // link of the chain race, teams, assigned penalties.
            raceComboBox.addDependency(penaltyTeamList);
            penaltyTeamList.addKeyListener(new KeyListener() {
                public void keyReleased(KeyEvent event) {
                }

                public void keyTyped(KeyEvent event) {
                }

                public void keyPressed(KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                        // Reads column 0 of the selected type row as the ID, the same two steps as
                        // the assign button. Enter in the team list therefore assigns the
                        // currently selected type to the currently selected team.
                        PenaltyTypeID = penaltyTypeList.getIntegerValueAt(penaltyTypeList.getSelectedRow(), 0);
                        assignPenalty();
                    }
                }
            });
            listNavigator.addScrollPane();
            teamListPanel.add(listNavigator);
        } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler in Teamliste: " + e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }

        centerPanel.add(teamListPanel);

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new BorderLayout(0, 5));

        JPanel choosePanel = new JPanel();
        choosePanel.setLayout(new BorderLayout(0, 5));
        choosePanel.setBorder(Layout.createListBorder());

        JPanel penaltyTypePanel = new JPanel();
        penaltyTypePanel.setLayout(new BorderLayout(0, 5));

        try {
            penaltyTypeList = new PenaltyTypeList();
            // After a type is chosen, focus returns to the team list while the type row stays
            // selected, so that type is the one used by the next Enter.
            penaltyTypeList.getSelectionModel().addListSelectionListener(new TeamFocusSelectionListener());
            penaltyTypeList.requery();
            penaltyTypePanel.add(penaltyTypeList, BorderLayout.CENTER);
            // The scroll pane is the last component added to CENTER and takes the list as its
            // child, so the list is shown inside the scroll pane.
            penaltyTypePanel.add(new JScrollPane(penaltyTypeList), BorderLayout.CENTER);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, "Fehler in Straftypenliste: " + e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }

        JxButton assignButton = new JxButton("Strafe zuorden");
        assignButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                PenaltyTypeID = penaltyTypeList.getIntegerValueAt(penaltyTypeList.getSelectedRow(), 0);
                assignPenalty();
            }
        });
        penaltyTypePanel.add(assignButton, BorderLayout.SOUTH);

        choosePanel.add(penaltyTypePanel, BorderLayout.NORTH);

        JPanel penaltyPanel = new JPanel();
        penaltyPanel.setLayout(new GridLayout(1, 1));
        try {
            penaltyList = new PenaltyList();
            penaltyList.getSelectionModel().addListSelectionListener(new TeamFocusSelectionListener());
            // The penalty list is linked to the team list only if that list was built; otherwise
            // it stays unlinked and is never driven by a team choice.
            if (penaltyTeamList != null) {
                penaltyTeamList.addDependency(penaltyList);
            }
            penaltyPanel.add(penaltyList);
            penaltyPanel.add(new JScrollPane(penaltyList));
        } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, "Fehler in Zuordnungsliste" + e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
        choosePanel.add(penaltyPanel, BorderLayout.CENTER);

        rightPanel.add(choosePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        helpButton.addActionListener(new TeamFocusActionListener());
        buttonPanel.add(helpButton);

        JxButton closeButton = new JxButton("Schließen");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleCancel();
            }
        });
        buttonPanel.add(closeButton);

        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        centerPanel.add(rightPanel);
        mainPanel.add(centerPanel, BorderLayout.CENTER);

        add(mainPanel);

        this.addComponentListener(new ComponentListener() {
            public void componentHidden(ComponentEvent e) {
            }

            public void componentMoved(ComponentEvent e) {
            }

            public void componentResized(ComponentEvent e) {
            }

            // Each time the window is shown, focus goes to the team list so keyboard navigation
            // and Enter work at once.
            public void componentShown(ComponentEvent e) {
                if (penaltyTeamList != null) {
                    penaltyTeamList.requestFocus();
                }
            }
        });

        // Loads the race choices before the window becomes visible.
        raceComboBox.requery();
        setVisible(true);
    }

    /**
     * Fokus auf Liste der Teams nach einer Aktion
     */
    private class TeamFocusActionListener implements ActionListener {
        public void actionPerformed(ActionEvent event) {
            if (penaltyTeamList != null) {
                penaltyTeamList.requestFocus();
            }
        }
    }

    /**
     * Fokus auf Liste der Teams nach abgeschlossener Listenauswahl
     */
    private class TeamFocusSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent event) {
            // Events fired while the selection is still changing are ignored, so focus moves once
            // per finished choice rather than on every intermediate step.
            if (!event.getValueIsAdjusting() && penaltyTeamList != null) {
                penaltyTeamList.requestFocus();
            }
        }
    }

    public void handleCancel() {
        this.dispose();
    }

    /**
     * Builds a Penalty from the stored type ID and the primary value of the selected team row,
     * saves it and requeries the team list. On failure the message is shown in a dialog and the
     * method returns. The finally block runs either way, so focus goes back to the team list after
     * success and after error.
     */
    public void assignPenalty() {
        try {
            Penalty penalty = new Penalty();
            penalty.setPenaltyTypeID(this.PenaltyTypeID);
            penalty.setTeamID(penaltyTeamList.getPrimaryIntegerValue());
            penalty.saveData(true);
            penaltyTeamList.requery();
        } catch (Exception e) {
            logger.error(e.getMessage());
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler in Zuordnung",
                    JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            penaltyTeamList.requestFocus();
        }
    }

    /**
     * Unregisters both combo boxes from the global registries and clears the fields before the
     * frame itself is disposed.
     */
    public void dispose() {
        globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
        eventComboBox = null;
        globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
        raceComboBox = null;
        super.dispose();
    }

    public PenaltyTeamList getPenaltyTeamList() {
        return penaltyTeamList;
    }
}
