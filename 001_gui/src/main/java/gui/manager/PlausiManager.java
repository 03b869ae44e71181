/*
 * Shows plausibility check results in two tabs, a general PlausiList and a MissingLapList, and
 * keeps both current with a background thread. The constructor creates the thread on this
 * Runnable, createForm builds the lists and only then starts it, and run requeries both lists
 * every 30 seconds until dispose clears doRun and interrupts the thread. Event and race combo
 * boxes sit above the tabs and are unregistered from globals on dispose.
 */
package gui.manager;

import data.Laps;

import gui.element.LabeledComponent;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.list.MissingLapList;
import gui.element.list.PlausiList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import projet.util.TabbedPane.JMyTabbedPane;

public class PlausiManager extends Manager implements Runnable {
    public static final String ACTION = "PlausiManager";
    private RaceComboBox raceComboBox;
    private EventComboBox eventComboBox;
    private LabeledComponent eventChooser;
    private LabeledComponent raceChooser;
    private PlausiList plausiList;
    private MissingLapList missingLapList;
    private Thread thread;
    /**
     * Loop flag for run. Only dispose sets it to false, which ends the loop at its next check.
     */
    private boolean doRun = true;
    private JMyTabbedPane plausiTab;

    public PlausiManager() {
        super("Plausibilitätsprüfung");
        setMinimumSize(new Dimension(400, 200));
        defaultPosX = 30;
        defaultPosY = 60;
        defaultWidth = 400;
        defaultHeight = 600;
        thread = new Thread(this);
    }

    @Override
    public void createForm() {
        setPosition();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout(10, 10));
        mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel topPanel = new JPanel();
        topPanel.setLayout(new BorderLayout(5, 0));

        eventComboBox = new EventComboBox();
        eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 120);
        topPanel.add(eventChooser, BorderLayout.CENTER);

        raceComboBox = new RaceComboBox();
        raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
        topPanel.add(raceChooser, BorderLayout.EAST);

        mainPanel.add(topPanel, BorderLayout.NORTH);

        JPanel centerPanel = new JPanel();
        centerPanel.setLayout(new GridLayout(1, 1));
        plausiTab = new JMyTabbedPane(true);
        plausiTab.addTab("Allgemein", buildCommonPanel());
        plausiTab.addTab("Vermisste Runden", buildMissingLapPanel());
        centerPanel.add(plausiTab);

        mainPanel.add(centerPanel, BorderLayout.CENTER);
        add(mainPanel);
        setVisible(true);
        // Started last so both lists exist before run's first requery. Calling createForm a second
        // time would throw, because a Java thread can be started only once.
        thread.start();
    }

    private JPanel buildCommonPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1));
        try {
            plausiList = new PlausiList();
            panel.add(plausiList);
            panel.add(new JScrollPane(plausiList));
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
        return panel;
    }

    private JPanel buildMissingLapPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(1, 1));
        try {
            // The lap set for the race held in globals is filled before the list is created. If
            // filling throws, missingLapList stays null and its requery in the refresh loop fails
            // on every pass, where the error is caught.
            Laps missingLaps = new Laps("FINAL");
            missingLaps.fillLaps(globals.getCurrentRaceID());
            missingLapList = new MissingLapList();
            panel.add(missingLapList);
            panel.add(new JScrollPane(missingLapList));
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
                    JOptionPane.ERROR_MESSAGE);
        }
        return panel;
    }

    @Override
    public void dispose() {
        logger.debug("dispose...");
        globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
        eventComboBox = null;
        globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
        raceComboBox = null;
        globals.setPlausiList(null);
        try {
            // Clearing the flag and then interrupting wakes the thread from its sleep. The sleep's
            // exception is swallowed, and the now false loop condition ends the loop.
            doRun = false;
            thread.interrupt();
            thread = null;
        } catch (Exception e) {
        }
        super.dispose();
    }

    @Override
    public void run() {
        while (doRun) {
            try {
                // Errors in either requery are ignored so one failed refresh does not stop the
                // loop. If plausiList fails, missingLapList is skipped for that pass.
                plausiList.requery();
                missingLapList.requery();
            } catch (Exception e) {
            }
            try {
                // 30 * 1000 milliseconds gives a 30-second pause between refreshes. sleep is
                // static, so it pauses the thread running this loop.
                thread.sleep(30 * 1000);
            } catch (Exception e) {
            }
        }
    }
}
