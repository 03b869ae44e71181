/*
 * Asks for a CSV target path and exports the individual results of one race through CSVExporter
 * and PartyResultExportProfile. The race, the team classes string, the result mode and the team
 * number range come from the constructor and are passed unchanged to the profile. The path field
 * is prefilled from the result output directory, an "Einzel/" subfolder and a file name built from
 * the globally selected team classes. handleOk creates missing parent directories, exports, and
 * closes the dialog only when no exception occurs.
 */
package gui.dialog;

import exporting.CSVExporter;
import exporting.profile.PartyResultExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.swingx.VerticalLayout;

import util.Nvl;

/**
 * Einzelauswertung exportieren
 */
public class PartyResultsExport extends JxDialog {

  private JxButton OkButton = new JxButton ("Exportieren");

  private JTextField FileNameInput;
  private int raceID;
  /**
   * Passed as given to the export profile; the proposed file name is built from the global team
   * class selection instead, not from this string.
   */
  private String teamClasses;
  private String resultMode = "";
  private int teamNumberFrom;
  private int teamNumberTo;

 
  public PartyResultsExport (int raceID, String teamClasses, String resultMode, int teamNumberFrom, int teamNumberTo) {
    super ("Einzelauswertung exportieren");
    this.raceID = raceID;
    this.teamClasses = teamClasses;
    this.resultMode = resultMode;
    this.teamNumberFrom = teamNumberFrom;
    this.teamNumberTo = teamNumberTo;
    setSize (425,160);
    setLocation (150,150);
    setResizable (false);
    // The form must exist before the dialog is shown; focus goes to the path field only after
    // setVisible.
    createForm ();
    setVisible (true);
    setFocus (FileNameInput);
  }

  //-- Methoden -----------------

  public void createForm () {
    setLayout (new BorderLayout (10,10));

    JPanel MainPanel = new JPanel ();
    MainPanel.setLayout (new GridLayout (1,1));
    MainPanel.setBorder (BorderFactory.createCompoundBorder (
        BorderFactory.createCompoundBorder (
          BorderFactory.createEmptyBorder (10,5,5,5), BorderFactory.createEtchedBorder()),
          BorderFactory.createEmptyBorder (5,5,5,5)));
  
    // Dateiname Input
    JPanel FileNamePanel = new JPanel ();
    FileNamePanel.setLayout (new VerticalLayout (10));
    
    // For example, with classes "A" and "B" selected, the field holds the result output directory,
    // then "Einzel/", then "A_B.csv".
    FileNameInput = new JTextField (globals.getResultOutputDirectory () + "Einzel/" + getFileNameProposal(),30);
    FileNamePanel.add (new JLabel ("Exportieren in Datei"));
    FileNamePanel.add (FileNameInput);
  
    // FilePanel in Haupt-Panel einbinden
    MainPanel.add (FileNamePanel);

    // Haupt-Panel in Fenster einbinden
    add (MainPanel,BorderLayout.CENTER);

    // --------------- Buttons -----------------------

    JPanel ButtonPanel = new DefaultButtonPanel ();
    ButtonPanel.setLayout (new FlowLayout ());
    JxButton CancelButton = new JxButton ("Abbrechen");
    JxButton HelpButton = new JxButton ("Hilfe");
    HelpButton.setEnabled (false);
    ButtonPanel.add (OkButton);
    ButtonPanel.add (CancelButton);
    ButtonPanel.add (HelpButton);

    OkButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent event) {
        handleOk ();
      }
    });

    CancelButton.addActionListener (new ActionListener () {
      public void actionPerformed (ActionEvent event) {
        handleCancel ();
      }
    });

    add (ButtonPanel,BorderLayout.SOUTH);
  }

  public String getFileNameProposal () {
    // Joins the selected class names with "_" and appends ".csv" after the last one only:
    // ["A","B"] gives "A_B.csv" and ["A"] gives "A.csv". An empty selection appends nothing, not
    // even the extension.
    ArrayList<String> teamClasses = globals.getRaceTeamClassList ().getSelectedTeamClasses ();
    StringBuffer sb = new StringBuffer ("");
    for (int i=0; i<teamClasses.size (); i++) {
      if (i>0) sb.append ("_");
      sb.append (teamClasses.get (i));
      if (i == teamClasses.size () - 1)
        sb.append (".csv");
    }
    return Nvl.nvl (sb.toString (),"");
  }

  public void handleOk () {
    try {
      CSVExporter exp = new CSVExporter ();
      File exportFile = new File (FileNameInput.getText ());
      File dir = exportFile.getParentFile ();
      // a plain file name has no parent directory
      if (dir != null && !dir.exists ()) dir.mkdirs ();
      exp.setOutputFile (exportFile);
      PartyResultExportProfile profile = 
          new PartyResultExportProfile (raceID,teamClasses,resultMode,teamNumberFrom,teamNumberTo);
      exp.setProfile (profile);
      exp.exportData ();
      
      dispose ();
    }
    catch (FileNotFoundException e) {
      // A FileNotFoundException is shown with a fixed invalid-file message; other exceptions show
      // their own message, and in both cases the dialog stays open.
      logger.warn (e.getMessage ());
      JOptionPane.showMessageDialog (
          this,
          "Keine gültige Exportdatei",
          "Fehler beim Exportieren der Einzelauswertung",
          JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception e) {
      logger.error (e.getMessage ());
      e.printStackTrace ();
      JOptionPane.showMessageDialog (
          this,
          e.getMessage (),
          "Fehler beim Exportieren der Einzelauswertung",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  public void handleCancel () {
    this.dispose ();
  }

}
