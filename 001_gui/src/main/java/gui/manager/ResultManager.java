/*
 * Builds the results window, where the user picks an event, a race and a result mode, selects team
 * classes, and then evaluates, prints or exports results. createForm puts the choosers in a top
 * row and the result list in the center, with a side menu built by menuPanel. Choosing a race sets
 * the mode to that race's default, and changing the mode swaps in a matching list subtype and
 * requeries it. handleExamine fills the "FINAL" laps for the chosen race and requeries the list
 * with the race ID and the selected classes; the print, export and party buttons follow whether
 * the list then has rows. The party actions read a team number range from two text fields, using
 * the two defaults on bad input, and dispose unregisters the combo boxes from the shared globals.
 */
package gui.manager;

import data.Laps;
import data.Race;
import data.model.RaceResultListModel;

import exporting.report.FastestLapResultReport;
import exporting.report.MixedResultReport;
import exporting.report.PartyResultReport;
import exporting.report.RaceResultReport;

import gui.dialog.PartyResultsExport;
import gui.dialog.ResultExport;
import gui.element.JxTitledBorder;
import gui.element.LabeledComponent;
import gui.element.button.JxButton;
import gui.element.combobox.EventComboBox;
import gui.element.combobox.RaceComboBox;
import gui.element.combobox.ResultModeComboBox;
import gui.element.list.FastestLapResultList;
import gui.element.list.MixedResultList;
import gui.element.list.RaceResultList;
import gui.element.list.RaceTeamClassList;
import gui.element.list.ResultList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

public class ResultManager extends Manager {

  /**
   * Lower bound used when the "from" field of the party range is empty or not an integer.
   */
  public static final int DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM = 0;
  
  /**
   * Upper bound used when the "to" field is empty or not an integer, so two empty fields give the
   * range 0 to 9999.
   */
  public static final int DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO = 9999;

  public static final String ACTION = "ResultManager";

  // Result list
  private ResultList resultList;

  // Scroll pane for the result list
  private JScrollPane resultListScrollPane;
  
  // Team class
  private RaceTeamClassList teamClassList;

  // Laps collection object
  private Laps laps;

  // Combo box with races
  private RaceComboBox raceComboBox;

  // Combo box with events
  private EventComboBox eventComboBox;

  // Combo box for determining the result mode
  private ResultModeComboBox resultModeComboBox;

  // Labeled components for the combo box
  private LabeledComponent eventChooser, resultModeChooser, raceChooser;

  // Flag for the official report mode
  private JCheckBox reportModeInput;

  // Flag for printing the vehicle on the report
  private JCheckBox showVehicleInput;

  // Panels, inputs and buttons
  private JPanel centerPanel = new JPanel();
  /**
   * Text of these two fields is parsed by buildPartyResultsTeamNumberRange; both start empty.
   */
  private JTextField partyResultsFromInput;
  private JTextField partyResultsToInput;
  /**
   * Print, export and the two party buttons are switched together by activateButtons and
   * deactivateButtons; plausiButton is not among them and keeps its state.
   */
  private JxButton printButton;
  private JxButton exportButton;
  private JxButton plausiButton;
  private JxButton partyLapsExportButton;
  private JxButton partyLapsPrintButton;

  // Check if the lap cache has to be updated
  private boolean clearCache = true;

  // Party result team number range
  private int teamNumberFrom, teamNumberTo;
  
  /**
   * Creates a new Manager.
   */
  public ResultManager() {
    super("Auswertung");
    setMinimumSize(new Dimension(700, 500));
    defaultPosX = 40;
    defaultPosY = 80;
    defaultWidth = 800;
    defaultHeight = 600;
  }

  /** {@inheritDoc} */
  public void createForm() {

    // Create the laps instance for the results
    try {
      // If this throws, the error is logged and shown but the form is still built with laps left
      // null, so the fillLaps call in handleExamine then ends in its catch block.
      laps = new Laps("FINAL");
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this, e.getMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }

    setPosition();

    JPanel mainPanel = new JPanel();
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    mainPanel.setLayout(new BorderLayout(10, 5));

    JPanel topPanel = new JPanel();
    topPanel.setLayout(new BorderLayout(0, 0));

    JPanel topLeftPanel = new JPanel();
    topLeftPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 30, 0));
    topLeftPanel.setBorder(BorderFactory.createEmptyBorder(0, -30, 0, 0));

    eventComboBox = new EventComboBox();
    eventChooser = new LabeledComponent("Veranstaltung:", eventComboBox, 90);
    topLeftPanel.add(eventChooser, BorderLayout.CENTER);

    resultModeComboBox = new ResultModeComboBox();
    // The mixed mode is offered only when the MixedResultModeEnabled config property is true.
    resultModeComboBox.setMixedModeEnabled(Boolean.valueOf(
        globals.getConfig().getBooleanProperty("MixedResultModeEnabled")).booleanValue());
    resultModeChooser = new LabeledComponent("Wertungsmodus:",
        resultModeComboBox, 105);
    // A mode change replaces resultList with the subtype for the new mode, gives it the current
    // race and class selection, requeries it and swaps it into centerPanel.
    resultModeComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          String value = resultModeComboBox.getSelectedItem().getValue();
          
          // The old list is unregistered from the race combo box before the field is overwritten;
          // afterwards no reference to it would be left to remove.
          raceComboBox.removeDependency(resultList);
          // Same three-way choice as in createForm: FASTEST_LAP and MIXED have their own lists,
          // and any other value gets the race result list.
          if (value.equals("FASTEST_LAP")) {
            resultList = new FastestLapResultList();
          } else if (value.equals("MIXED")) {
            resultList = new MixedResultList();
          } else {
            resultList = new RaceResultList();
          }
          raceComboBox.addDependency(resultList);
          
          // The parameter carries the race ID first and then the selected team classes, the same
          // shape handleExamine builds.
          JxTableParameter parameter = JxTableParameter.createSimple(raceComboBox.getRaceID());
          parameter.add(teamClassList.getSelectedTeamClasses());
          resultList.setParameter(parameter);
          resultList.requery();
          // Both the old scroll pane and the old list are removed, whichever of them is still a
          // child of centerPanel.
          centerPanel.remove(resultListScrollPane);
          centerPanel.remove(resultList);
          centerPanel.add(resultList, BorderLayout.CENTER);
          resultListScrollPane = new JScrollPane(resultList);
          // With no constraint, BorderLayout places the scroll pane in CENTER.
          centerPanel.add(resultListScrollPane);
          // The component tree changed after layout, so revalidate and repaint are needed for the
          // new list to appear.
          centerPanel.revalidate();
          centerPanel.repaint();
          
          // Print and export become available only if the new list found rows for the current
          // selection.
          if (resultList.getRowCount() > 0) {
            activateButtons();
          } else {
            deactivateButtons();
          }
        } catch (NullPointerException e) {
        }
      }
    });
    topLeftPanel.add(resultModeChooser, BorderLayout.CENTER);
    
    reportModeInput = new JCheckBox();
    reportModeInput.setText("Offizielles Ergebnis");
    // The checkbox starts from the global official report flag, and its listener writes every
    // change straight back to globals.
    reportModeInput.setSelected(globals.isOfficialReportMode());
    reportModeInput.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        globals.setOfficialReportMode(reportModeInput.isSelected());
      }
    });
    topLeftPanel.add(reportModeInput, BorderLayout.CENTER);

    showVehicleInput = new JCheckBox();
    showVehicleInput.setText("Fahrzeug eindrucken");
    // Defaults to true when the config has no showVehicleOnReport entry; each toggle is saved to
    // the config at once.
    showVehicleInput.setSelected(globals.getConfig().getBooleanProperty("showVehicleOnReport", true));
    showVehicleInput.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        globals.getConfig().setBooleanProperty("showVehicleOnReport", showVehicleInput.isSelected());
        globals.getConfig().saveConfig();
      }
    });
    topLeftPanel.add(showVehicleInput, BorderLayout.EAST);

    topPanel.add(topLeftPanel);

    raceComboBox = new RaceComboBox();
    // Picking a race loads that race by its numeric ID and selects its default result mode in the
    // mode combo box.
    raceComboBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          resultModeComboBox.setValue(
              new Race(
                  Integer.parseInt(raceComboBox.getSelectedItem().getValue())).getDefaultResultMode());
        } catch (Exception e) {
          // Any failure, including a selected value that is not an integer, is only printed and
          // leaves the mode unchanged.
          e.printStackTrace();
        }
      } 
    });
    raceChooser = new LabeledComponent("Lauf:", raceComboBox, 40);
    topPanel.add(raceChooser, BorderLayout.EAST);

    mainPanel.add(topPanel, BorderLayout.NORTH);

    centerPanel.setLayout(new BorderLayout(5, 0));

    // The initial list type follows the mode the combo box holds at this point, with the same rule
    // as the mode listener.
    if (resultModeComboBox.getValue().equals("FASTEST_LAP")) {
      resultList = new FastestLapResultList();
    } else if (resultModeComboBox.getValue().equals("MIXED")) {
      resultList = new MixedResultList();
    } else {
      resultList = new RaceResultList();
    }
    raceComboBox.addDependency(resultList);
    
    centerPanel.add(resultList, BorderLayout.CENTER);
    
    resultListScrollPane = new JScrollPane(resultList);
    centerPanel.add(resultListScrollPane);

    // menuPanel needs raceComboBox, because it registers the team class list with it, so it has to
    // run after the race chooser is built.
    centerPanel.add(menuPanel(), BorderLayout.EAST);

    mainPanel.add(centerPanel, BorderLayout.CENTER);

    add(mainPanel);

    // Races are loaded only after resultList and teamClassList exist, since the race and mode
    // listeners use both.
    raceComboBox.requery();

    setVisible(true);
  }

  /**
   * Builds the side panel: the team class list for the current event on top, driven by the race
   * combo box, and a column of buttons below it.
   */
  private JPanel menuPanel() {
    JPanel menuPanel = new JPanel();
    menuPanel.setLayout(new BorderLayout(5, 0));
    menuPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, -4, 0));
    
    // Team class list
    teamClassList = new RaceTeamClassList();
    teamClassList.setParameter(JxTableParameter.createSimple(globals.getCurrentEventID()));
    raceComboBox.addDependency(teamClassList);
    
    menuPanel.add(teamClassList, BorderLayout.CENTER);
    menuPanel.add(new JScrollPane(teamClassList));
    
    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new VerticalLayout(5));
    buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 1));

    JxButton examineButton = new JxButton("Auswerten");
    examineButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleExamine();
      }
    });
    buttonPanel.add(examineButton);

    plausiButton = new JxButton("Plausi");
    plausiButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handlePlausi();
      }
    });
    buttonPanel.add(plausiButton);

    printButton = new JxButton("Drucken");
    printButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handlePrint();
      }
    });
    buttonPanel.add(printButton);

    exportButton = new JxButton("Exportieren");
    buttonPanel.add(exportButton);
    exportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleExport();
      }
    });

    // The party panel must be added before deactivateButtons runs, because that method needs the
    // two party buttons it creates.
    buttonPanel.add(getPartyResultPanel());

    JxButton helpButton = new JxButton("Hilfe");
    // The help button is created disabled and has no listener.
    helpButton.setEnabled(false);
    buttonPanel.add(helpButton);
    JxButton closeButton = new JxButton("Schlie\u00dfen");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handleCancel();
      }
    });

    buttonPanel.add(closeButton);

    menuPanel.add(buttonPanel, BorderLayout.SOUTH);

    // Print, export and the party buttons start disabled until an evaluation produces rows.
    deactivateButtons();

    return menuPanel;
  }

  /**
   * Builds the "from - to" team number inputs and the party print and export buttons inside a
   * titled border.
   */
  private JPanel getPartyResultPanel() {
    JPanel panel = new JPanel();
    panel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(0, -2, 0, -3),
        BorderFactory.createCompoundBorder(
            new JxTitledBorder("Einzelauswertung"), BorderFactory.createEmptyBorder(5, 2, -10, 2))));
    panel.setLayout(new VerticalLayout(10));
    
    JPanel inputPanel = new JPanel();
    inputPanel.setLayout(new BorderLayout(5, 0));
    partyResultsFromInput = new JTextField("", 3);
    inputPanel.add(partyResultsFromInput, BorderLayout.WEST);
    JLabel label = new JLabel(" - ");
    label.setFont(new Font(label.getFont().getFontName(), Font.BOLD, 14));
    inputPanel.add(label, BorderLayout.CENTER);
    partyResultsToInput = new JTextField("", 3);  
    inputPanel.add(partyResultsToInput, BorderLayout.EAST);
    panel.add(inputPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new VerticalLayout(5));

    partyLapsPrintButton = new JxButton("Einzeldruck");    
    partyLapsPrintButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handlePartyResultsPrint();
      }
    });
    buttonPanel.add(partyLapsPrintButton);

    partyLapsExportButton = new JxButton("Einzelexport");
    partyLapsExportButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        handlePartyResultsExport();
      }
    });
    buttonPanel.add(partyLapsExportButton);

    panel.add(buttonPanel);

    return panel;
  }

  public void handleCancel() {
    dispose();
  }

  /**
   * Shows a warning when no team class is selected, but the evaluation still runs with the empty
   * selection.
   */
  public void handleExamine() {
    if (teamClassList.getSelectedTeamClasses().size() == 0) {
      JOptionPane.showMessageDialog(this,
          "Bitte eine Klasse ausw\u00e4hlen.",
          "Achtung", JOptionPane.WARNING_MESSAGE);
    }
    
    try {
      // The booking cache is reset only on the first evaluation in this window; clearCache stays
      // true if the reset throws, so the next press tries again.
      if (clearCache) {

        // Clear the cache if this button was never pressed before
        globals.resetAllLastBookings(true, true);
        clearCache = false;
      }
      // Laps are filled for the race in the combo box before the list is requeried, so the list
      // reads freshly computed laps.
      laps.fillLaps(raceComboBox.getRaceID());
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
    }

    JxTableParameter parameter = JxTableParameter.createSimple(raceComboBox.getRaceID());
    parameter.add(teamClassList.getSelectedTeamClasses());
    resultList.setParameter(parameter);
    resultList.requery();
    // Row count decides whether print, export and party output may be used.
    if (resultList.getModel().getRowCount() > 0) {
      activateButtons();
    } else {
      deactivateButtons();
    }
  }

  /**
   * Picks the report type from the result mode; the report constructors get no arguments, and any
   * failure is logged and shown.
   */
  public void handlePrint() {
    try {
      if (resultModeComboBox.getValue().equals("FASTEST_LAP")) {
        new FastestLapResultReport();
      } else if (resultModeComboBox.getValue().equals("MIXED")) {
        new MixedResultReport();
      } else {
        new RaceResultReport();
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public void handleExport() {
    // The export dialog receives only the current result mode value.
    new ResultExport(resultModeComboBox.getValue());
  }

  /**
   * Fills the "PARTY_LAP" laps for the global current race, not the combo box race, then prints a
   * party report for the chosen team number range.
   */
  public void handlePartyResultsPrint() {
    try {
      new Laps("PARTY_LAP").fillLaps(globals.getCurrentRaceID());
      buildPartyResultsTeamNumberRange();
      // Parameters are passed as alternating name and value strings; with fields "12" and empty,
      // teamNumberFrom is "12" and teamNumberTo is "9999".
      new PartyResultReport(
          new String[] {
              "raceID", String.valueOf(globals.getCurrentRaceID()),
              "teamClasses", RaceResultListModel.getTeamClasses(teamClassList.getSelectedTeamClasses()),
              "resultMode",  resultModeComboBox.getValue(),
              "teamNumberFrom", String.valueOf(teamNumberFrom),
              "teamNumberTo", String.valueOf(teamNumberTo)
          }
      );
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Same preparation as party printing, but the values go to the party export dialog as separate
   * arguments.
   */
  public void handlePartyResultsExport() {
    try {
      new Laps("PARTY_LAP").fillLaps(globals.getCurrentRaceID());
      buildPartyResultsTeamNumberRange();
      new PartyResultsExport(globals.getCurrentRaceID(),
          RaceResultListModel.getTeamClasses(teamClassList.getSelectedTeamClasses()),
          resultModeComboBox.getValue(),
          teamNumberFrom, teamNumberTo);
      
    } catch (Exception e) {
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getLocalizedMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public void handlePlausi() {
    globals.getMainMenu().openPlausiManager();
  }

  /**
   * Parses each range field on its own; an unparsable field gets its default, which is also
   * written back into the field so the user sees it.
   */
  private void buildPartyResultsTeamNumberRange() {
    // The two bounds are not compared, so "50" to "10" is passed on as entered, as are negative
    // numbers.
    try {
      teamNumberFrom = Integer.parseInt(partyResultsFromInput.getText());
      Integer.parseInt(partyResultsFromInput.getText());
    } catch (Exception e) {
      teamNumberFrom = DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM;
      partyResultsFromInput.setText(String.valueOf(DEFAULT_PARTY_RESULT_TEAM_NUMBER_FROM));
    }
    try {
      teamNumberTo = Integer.parseInt(partyResultsToInput.getText());
      Integer.parseInt(partyResultsToInput.getText());
    } catch (Exception e) {
      teamNumberTo = DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO;
      partyResultsToInput.setText(String.valueOf(DEFAULT_PARTY_RESULT_TEAM_NUMBER_TO));
    }
  }
  
  /**
   * Enables the four output buttons after a query that found rows.
   */
  private void activateButtons() {
    printButton.setEnabled(true);
    exportButton.setEnabled(true);
    partyLapsPrintButton.setEnabled(true);
    partyLapsExportButton.setEnabled(true);
  }

  private void deactivateButtons() {
    printButton.setEnabled(false);
    exportButton.setEnabled(false);
    partyLapsPrintButton.setEnabled(false);
    partyLapsExportButton.setEnabled(false);
  }

  /**
   * Removes the dependency to the combo boxes.
   */
  public void dispose() {
    // Removes both combo boxes from the shared registries and clears the global team class list
    // before the window is released.
    globals.getEventComboBoxes().removeEventComboBox(eventComboBox);
    eventComboBox = null;
    globals.getRaceComboBoxes().removeRaceComboBox(raceComboBox);
    raceComboBox = null;
    globals.setRaceTeamClassList(null);
    super.dispose();
  }

}
