/*
 * Shows the laps of one team in one race. The user picks a race in the combo box, types a start
 * number and presses Enter or the search button. handleSearch then passes both numbers to the
 * PartyLapList and requeries it. A second button fills a Laps set for the race held in globals and
 * opens the LapExport dialog. createForm builds every component the handlers use, so it must run
 * before any of them, and dispose unregisters the two combo boxes from the shared globals before
 * closing.
 */
package gui.manager;

import data.Laps;

import gui.dialog.LapExport;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.PartyLapList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import util.Nvl;

public class PartyLapManager extends Manager {
    public static final String ACTION = "PartyLapManager";
    private Laps laps;
    private LabeledTextField teamNumberInput;
    private RaceComboBox raceComboBox;
    private EventComboBox eventComboBox;
    private LabeledComponent raceChooser;

    private gui.element.list.PartyLapList partyLapList;

    /**
     * Passes the window title up and sets the minimum size and the default position and size
     * fields, so they are in place before createForm, whose first step is setPosition.
     */
    public PartyLapManager() {
        super("Einzelrunden");
        setMinimumSize(new Dimension(420, 200));
        defaultPosX = 100;
        defaultPosY = 40;
        defaultWidth = 420;
        defaultHeight = 600;
    }

    public void createForm() {
        setPosition();
        setLayout(new GridLayout(1, 1));

        JPanel mainPanel = new JPanel();
        mainPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mainPanel.setLayout(new BorderLayout());

        JPanel filterPanel = new JPanel();
        filterPanel.setLayout(new BorderLayout());
        filterPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        eventComboBox = new EventComboBox();
        filterPanel.add(eventComboBox, BorderLayout.NORTH);

        JPanel filterPanel2 = new JPanel();
        filterPanel2.setLayout(new BorderLayout(10, 0));
        filterPanel2.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));

        raceComboBox = new RaceComboBox();
        raceComboBox.setFont(new Font("Arial", Font.BOLD, 12));
        raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
        filterPanel2.add(raceChooser, BorderLayout.WEST);

        teamNumberInput = new LabeledTextField("Startnummer: ", "", 3, 88);
        teamNumberInput.getTextField().setFont(new Font("Arial", Font.BOLD, 14));
        teamNumberInput.getTextField().setMargin(new Insets(2, 2, 2, 2));
        teamNumberInput.getTextField().addKeyListener(new KeyListener() {
            public void keyReleased(KeyEvent event) {
            }

            public void keyTyped(KeyEvent event) {
            }

            // Enter in the start number field runs the same search as the button, so a number can
            // be typed and confirmed without the mouse.
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    handleSearch();
                }
            }
        });
        filterPanel2.add(teamNumberInput, BorderLayout.CENTER);
        SmallButton searchButton = new SmallButton("Anzeigen");
        searchButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleSearch();
            }
        });
        searchButton.setFont(new Font("Arial", Font.BOLD, 11));
        searchButton.setMargin(new Insets(0, 5, 0, 5));
        filterPanel2.add(searchButton, BorderLayout.EAST);
        filterPanel.add(filterPanel2, BorderLayout.CENTER);
        mainPanel.add(filterPanel, BorderLayout.NORTH);

        JPanel listPanel = new JPanel();
        listPanel.setLayout(new GridLayout(1, 1));
        listPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 9));
        partyLapList = new PartyLapList(0, 0);
        listPanel.add(partyLapList);
        // A Swing component has only one parent, so adding the list to the scroll pane moves it
        // out of listPanel, which ends up holding just the scrolling view.
        listPanel.add(new JScrollPane(partyLapList));
        mainPanel.add(listPanel, BorderLayout.CENTER);

        JPanel buttonPanel = new DefaultButtonPanel();
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));

        JxButton helpButton = new JxButton("Hilfe");
        helpButton.setEnabled(false);
        buttonPanel.add(helpButton);
        JxButton lapExportButton = new JxButton("Rundenzeiten-Export (Lauf)");
        lapExportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleLapExport();
            }
        });
        buttonPanel.add(lapExportButton);

        JxButton closeButton = new JxButton("Schließen");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                handleCancel();
            }
        });
        buttonPanel.add(closeButton);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);

        add(mainPanel);
        setVisible(true);
    }

    public void handleCancel() {
        this.dispose();
    }

    /**
     * Both values are parsed as integers. Any failure is swallowed silently, such as a non-numeric
     * start number like "12a", a missing race selection or a requery error, and the list keeps its
     * previous rows. The race ID is set before the start number is parsed, so a bad start number
     * still leaves the new race ID on the list without a requery.
     */
    public void handleSearch() {
        try {
            partyLapList.setRaceID(Integer.parseInt(Nvl.nvl(raceComboBox.getSelectedItem().getValue(), "")));
            partyLapList.setTeamNumber(Integer.parseInt(teamNumberInput.getTextField().getText()));
            partyLapList.requery();
        } catch (Exception e) {
        }
    }

    public void setTeamNumberInput(LabeledTextField teamNumberInput) {
        this.teamNumberInput = teamNumberInput;
    }

    public LabeledTextField getTeamNumberInput() {
        return teamNumberInput;
    }

    /**
     * Removes this window's combo boxes from the global registries and clears the fields before
     * the frame is disposed, so the registries no longer hold boxes of a closed window.
     */
    public void dispose() {
        globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
        eventComboBox = null;
        globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
        raceComboBox = null;
        super.dispose();
    }

    /**
     * Resets the last bookings, then fills a FINAL lap set for the race held in globals rather
     * than the one chosen in this window's combo box. Errors are only logged, and the LapExport
     * dialog is created after the try block, so it opens even when filling failed.
     */
    public void handleLapExport() {
        try {
            globals.resetAllLastBookings(true, true);
            laps = new Laps("FINAL");
            laps.fillLaps(globals.getCurrentRaceID());
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        new LapExport();
    }

    public RaceComboBox getRaceComboBox() {
        return raceComboBox;
    }
}
