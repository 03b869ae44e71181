/*
 * Lets the user pick one or more races from a RaceSelectList, choose one of two CSV export formats
 * and enter a target path, then writes the participants of the chosen races through CSVExporter.
 * The constructor builds the form, shows the dialog and puts focus on the file name field. The two
 * selection buttons and the race list itself all send focus back to that field. On OK, handleOk
 * rejects an empty race selection and asks before overwriting an existing file. It then maps the
 * combo box key to an export profile built from getRaceSelection, runs the export and closes the
 * dialog only if no exception was thrown.
 */
package gui.dialog;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import exporting.CSVExporter;
import exporting.profile.CCAPartyExportProfile;
import exporting.profile.PartyExportProfile;

import gui.dialog.common.JxDialog;
import gui.element.DefaultButtonPanel;
import gui.element.button.JxButton;
import gui.element.button.SmallButton;
import gui.element.combobox.common.JxComboBox;
import gui.element.list.RaceSelectList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.jdesktop.swingx.VerticalLayout;

public class PartyExport extends JxDialog {

  /**
   * Created when the field is initialised, so the button already exists when createForm adds it to
   * the button panel and attaches its listener.
   */
  private JxButton OkButton = new JxButton ("Exportieren");

  private RaceSelectList raceSelectList;

  /**
   * Holds JxComboBoxModelValue entries whose keys, not their labels, are what handleOk compares to
   * pick the export profile.
   */
  private JxComboBox ProfileComboBox;

  /**
   * Holds the full target path, not just a file name; handleOk turns its text directly into a
   * File.
   */
  private JTextField FileNameInput;

	//-- Konstruktor -----------------

  public PartyExport () {
    super ("Teilnehmer exportieren");
    setSize (424,243);
    setResizable (false);
    setLocation (150,150);
    // The form is built before setVisible so the dialog appears complete, and focus is set only
    // afterwards, once the window is showing.
    createForm ();
    setVisible (true);
    setFocus (FileNameInput);
  }

  //-- Methoden -----------------

  public void createForm () {
    setLayout (new BorderLayout ());

    JPanel MainPanel = new JPanel ();
    MainPanel.setLayout (new GridLayout (1,1));
    MainPanel.setBorder (BorderFactory.createCompoundBorder (
        BorderFactory.createCompoundBorder (
          BorderFactory.createEmptyBorder (10,5,5,5), BorderFactory.createEtchedBorder()),
          BorderFactory.createEmptyBorder (5,5,5,5)));
  
    JPanel OptionPanel = new JPanel ();
    OptionPanel.setBorder (BorderFactory.createEmptyBorder (0,0,0,0));
    OptionPanel.setLayout (new BorderLayout ());

    try {
      raceSelectList = new RaceSelectList ();
      // Rows are loaded before the current race is preselected, so the dialog opens with the
      // active race already selected.
      raceSelectList.requery ();
      raceSelectList.setSelectedParameter (JxTableParameter.createSimple (globals.getCurrentRaceID ()));
      // Whenever the list gains focus, focus moves straight on to the file name field, so typing
      // always goes into the path input.
      raceSelectList.addFocusListener (new FocusListener () {
        public void focusGained (FocusEvent e) {
          FileNameInput.requestFocusInWindow ();
        }
        public void focusLost (FocusEvent e) {}
      });
      OptionPanel.add (raceSelectList,BorderLayout.WEST);
      OptionPanel.add (new JScrollPane (raceSelectList));

      // ---- FileNamePanel ----

      JPanel FileNamePanel = new JPanel ();
      FileNamePanel.setLayout (new VerticalLayout ());
      FileNamePanel.setBorder (BorderFactory.createEmptyBorder (0,10,0,0));

      // Alle Läufe wählen
      JPanel AllRacePanel = new JPanel ();
      AllRacePanel.setLayout (new GridLayout (1,1));
      AllRacePanel.setBorder (BorderFactory.createEmptyBorder (0,0,10,0));
      SmallButton AllRaceButton = new SmallButton ("Alle Läufe auswählen");
      AllRaceButton.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent event) {
          chooseAllRaces ();
        }
      });
      AllRacePanel.add (AllRaceButton);
      FileNamePanel.add (AllRacePanel);

      // Alle Läufe abwählen
      JPanel NoRacePanel = new JPanel ();
      NoRacePanel.setLayout (new GridLayout (1,1));
      NoRacePanel.setBorder (BorderFactory.createEmptyBorder (0,0,13,0));
      SmallButton NoRaceButton = new SmallButton ("Alle Läufe abwählen");
      NoRaceButton.addActionListener (new ActionListener () {
        public void actionPerformed (ActionEvent event) {
          chooseNoRace ();
        }
      });
      NoRacePanel.add (NoRaceButton);
      FileNamePanel.add (NoRacePanel);

      // Auswahl Profil
      JxComboBoxModel profilModel = new JxComboBoxModel ();
      // The first argument is the key matched in handleOk; the second is the text the user sees.
      profilModel.addElement (new JxComboBoxModelValue ("DRIVERS_CSV","1-4 Fahrer, CSV (Standard)"));
      profilModel.addElement (new JxComboBoxModelValue ("2_DRIVERS_CCA_CSV","1/2 Fahrer, CSV (CCA/IGE)"));
      ProfileComboBox = new JxComboBox (profilModel);
      FileNamePanel.add (new JLabel ("Export-Format"));
      FileNamePanel.add (ProfileComboBox);
      
      // Dateiname Input
      FileNameInput = new JTextField (globals.getOutputDirectory (),30);
      FileNamePanel.add (new JLabel ("Exportieren in Datei"));
      FileNamePanel.add (FileNameInput);
  
      // FilePanel in Haupt-Panel einbinden
      OptionPanel.add (FileNamePanel,BorderLayout.EAST);
    }
    catch (Exception e) {
      logger.error (e.getMessage ());
      JOptionPane.showMessageDialog (this,"Fehler in Laufauswahl: " + e.getMessage (),
          "Fehler", JOptionPane.ERROR_MESSAGE);
    }

    // Options-Panel in Haupt-Panel einbinden
    MainPanel.add (OptionPanel);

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

  private void chooseAllRaces () {
	    ListSelectionModel model = raceSelectList.getSelectionModel ();
	    // Selects every row from the first to the last; for example, with 5 races the interval is
	    // 0 to 4.
	    model.setSelectionInterval (0,raceSelectList.getModel ().getRowCount () -1);
	    FileNameInput.requestFocusInWindow ();
  }

  private void chooseNoRace () {
	    ListSelectionModel model = raceSelectList.getSelectionModel ();
	    // Leaves no race selected; pressing OK afterwards is then rejected by handleOk.
	    model.clearSelection ();
	    FileNameInput.requestFocusInWindow ();
	}


  public void handleOk () {
    try {
      
      // Prüfen ob mindestens ein Lauf gewählt ist
      if (raceSelectList.getSelectionModel ().isSelectionEmpty ())
        throw new Exception ("Kein Lauf gewählt");

      File file = new File (FileNameInput.getText ());
      // Starts as YES so a path with no existing file exports without asking. For an existing
      // regular file, OK returns 0, which equals YES_OPTION, while Cancel or closing the prompt
      // skips the export and keeps the dialog open.
      int check = JOptionPane.YES_OPTION;
      if (file.exists () && file.isFile ())
        check = JOptionPane.showConfirmDialog (getRootPane (),
            "Die Datei ist bereits vorhanden. Soll diese überschrieben werden?","Achtung",JOptionPane.OK_CANCEL_OPTION);
      if (check == JOptionPane.YES_OPTION) {
        CSVExporter exp = new CSVExporter ();
        exp.setOutputFile (file);

        // The two keys match the two combo box entries built in createForm, so one of the branches
        // picks the profile.
        if (ProfileComboBox.getSelectedItem ().getValue ().equals ("DRIVERS_CSV")) {
          exp.setProfile (new PartyExportProfile (getRaceSelection ()));
        }
        else if (ProfileComboBox.getSelectedItem ().getValue ().equals ("2_DRIVERS_CCA_CSV")) {
        	exp.setProfile (new CCAPartyExportProfile (getRaceSelection ()));
        }
 
        exp.exportData ();
        // Reached only when exportData returns normally; any exception skips it and leaves the
        // dialog open for a correction.
        dispose ();
      }
    }
    catch (FileNotFoundException e) {
      // A FileNotFoundException is reported with a fixed invalid-file message rather than its raw
      // text.
      logger.warn (e.getMessage ());
      JOptionPane.showMessageDialog (
          this,
          "Keine gültige Exportdatei",
          "Fehler beim Exportieren der Teilnehmer",
          JOptionPane.ERROR_MESSAGE);
    }
    catch (Exception e) {
      logger.error (e.getMessage ());
      e.printStackTrace ();
      JOptionPane.showMessageDialog (
          this,
          e.getMessage (),
          "Fehler beim Exportieren der Teilnehmer",
          JOptionPane.ERROR_MESSAGE);
    }
  }

  private Vector getRaceSelection () {
	  // Collects the value in column 0 of each selected row, in row order; for example, with rows
	  // 1 and 3 selected the result holds two values, row 1 first. With no selection it is empty,
	  // a case handleOk rejects beforehand.
	  Vector v = new Vector ();
	  ListSelectionModel model = raceSelectList.getSelectionModel ();
	  for (int i=0; i < raceSelectList.getRowCount (); i++) {
		  if (model.isSelectedIndex (i))
			  v.add (raceSelectList.getValueAt (i,0));
	  }
	  return v;
  }

  public void handleCancel () {
    this.dispose ();
  }

  private void setSelection () {
    // Adds each row whose race_id equals the current race to the selection without clearing rows
    // that are already selected.
    for (int i = 0; i < raceSelectList.getRowCount (); i++) {
      if (raceSelectList.getJxModel ().getIntegerValueAt (i,"race_id") == globals.getCurrentRaceID ())
        raceSelectList.addRowSelectionInterval (i,i);
    }
  }
}
