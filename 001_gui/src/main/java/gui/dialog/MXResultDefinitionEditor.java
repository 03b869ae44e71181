/*
 * Edits an MX result definition: the team classes of the current event, up to three scoring races
 * each with a point factor, and a point scheme. customize takes the ID from the parameters, or -1
 * without them, then calls createForm before fillFields. createForm queries the class list for the
 * current event right away. fillFields loads the definition and copies its stored values into the
 * widgets only when the ID is positive. handleSave validates the input, copies it into the same
 * mxResultDefinition object and saves it. It then requeries the global definition list, closes the
 * dialog and requeries the parent.
 */
package gui.dialog;

import data.MXResultDefinition;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.JxTitledBorder;
import gui.element.LabeledComponent;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.combobox.MXPointTypeComboBox;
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

import util.Format;
import util.Nvl;

public class MXResultDefinitionEditor extends Editor
{
  
  
  /**
   * -1 when opened without parameters; values up to 0 count as new, both for the window title and
   * in fillFields.
   */
  private int definitionID;
  
  private MXTeamClassList teamClassList;

  private RaceComboBox raceComboBox1;
  private RaceComboBox raceComboBox2;
  private RaceComboBox raceComboBox3;
  
  private MXPointTypeComboBox pointTypeComboBox;
  
  private LabeledTextField factorInput1;
  private LabeledTextField factorInput2;
  private LabeledTextField factorInput3;
  
  private MXResultDefinition mxResultDefinition;
  
  private JxButton saveButton;
  
  
  /**
   * Shared label width, so the labels and inputs of all three race blocks line up.
   */
  private final int labelWidth = 120;

  public MXResultDefinitionEditor() {
    super();
  }

  public MXResultDefinitionEditor(Requeryable parent) {
    super(parent);
  }

  public MXResultDefinitionEditor(Requeryable parent,
      JxTableParameter parameters) {
    super(parent,parameters);
  }

  @Override
  public void customize() {
    if (this.parameters == null) {
      this.definitionID = -1;
    } else {
      this.definitionID = this.parameters.getSimpleInterValue();
    }
    
    setSize(270, 400);
    setLocation(150, 150);
    setResizable(false);
    if (this.definitionID <= 0) {
      setTitle("Neue Auswertungsdefintion");
    } else {
      setTitle("Auswertungsdefinition ändern");
    }
    
    createForm();
    fillFields();
    
  }

  @Override
  public void createForm() {
    setLayout(new BorderLayout());
    
    
    // Main Panel -------------------------------------------------------------

    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout(0, 0));
    
    //Linkes Panel
    JPanel teamClassPanel = new JPanel();
    teamClassPanel.setLayout(new GridLayout(1,1));
    teamClassPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    teamClassList = new MXTeamClassList();

    //Veranstaltung
    teamClassList.setParameter(JxTableParameter.createSimple
        (globals.getCurrentEventID()));
    // The list is queried here, before fillFields marks the stored classes in it.
    teamClassList.requery();
    teamClassPanel.add(teamClassList);

    //Klassenliste im Scroll Panel
    teamClassPanel.add(new JScrollPane(teamClassList));
    mainPanel.add(teamClassPanel, BorderLayout.CENTER);

    JPanel racePanel = new JPanel();
    racePanel.setLayout(new VerticalLayout(5));

    JPanel racePanel1 = new JPanel();
    racePanel1.setLayout(new VerticalLayout(5));
    racePanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createCompoundBorder(BorderFactory
            .createEmptyBorder(10, 5, 5, 5), BorderFactory
            .createEtchedBorder()), BorderFactory.createEmptyBorder(
        5, 5, 5, 5)));
    
    // Race 1
    this.raceComboBox1 = new RaceComboBox(false);
    LabeledComponent race1 = new LabeledComponent("1. Wertungslauf:", 
        this.raceComboBox1, this.labelWidth);
    racePanel1.add(race1);
    
    // Factor 1    
    factorInput1 = new LabeledTextField("Punktefaktor:", "1.0" , 3, this.labelWidth);
    racePanel1.add(factorInput1);
    
    racePanel.add(racePanel1);
    
    // Race 2
    JPanel racePanel2 = new JPanel();
    // Panels 2 and 3 take the very layout and border instances of panel 1, so all three blocks
    // look identical.
    racePanel2.setLayout(racePanel1.getLayout());
    racePanel2.setBorder(racePanel1.getBorder());

    this.raceComboBox2 = new RaceComboBox(false, true);
    this.raceComboBox2.setRaceID(-1);
    LabeledComponent race2 = new LabeledComponent("2. Wertungslauf:", 
        this.raceComboBox2, this.labelWidth);
    racePanel2.add(race2);
    
    // Factor 2    
    factorInput2 = new LabeledTextField("Punktefaktor:", "1.0" , 3, this.labelWidth);
    racePanel2.add(factorInput2);
    
    racePanel.add(racePanel2);
    
    // Race 3
    JPanel racePanel3 = new JPanel();
    racePanel3.setLayout(racePanel1.getLayout());
    racePanel3.setBorder(racePanel1.getBorder());
    
    this.raceComboBox3 = new RaceComboBox(false, true);
    this.raceComboBox3.setRaceID(-1);
    LabeledComponent race3 = new LabeledComponent("3. Wertungslauf:", 
        this.raceComboBox3, this.labelWidth);
    racePanel3.add(race3);
    
    // Factor 3 
    factorInput3 = new LabeledTextField("Punktefaktor:", "1.0" , 3, this.labelWidth);
    racePanel3.add(factorInput3);

    racePanel.add(racePanel3);
    
    
    // Punkteschema
    JPanel pointTypePanel = new JPanel();
    pointTypePanel.setLayout(new VerticalLayout(0));
    pointTypePanel.setBorder(new JxTitledBorder("Punkteschema"));
    this.pointTypeComboBox = new MXPointTypeComboBox();
    pointTypePanel.add(this.pointTypeComboBox);
    
    racePanel.add(pointTypePanel);
    
    mainPanel.add(racePanel, BorderLayout.EAST);
    
    //FertigStellung des Hauptpanels
    add(mainPanel , BorderLayout.CENTER);
    
    // Button Panel -----------------------------------------------------------
    
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    
    saveButton = new JxButton("Speichern");
    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);

    buttonPanel.add(saveButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);

    // Button Actions
    saveButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        handleOk();
      }
    });

    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        handleCancel();
      }
    });

    add(buttonPanel, BorderLayout.SOUTH);

  }

  @Override
  protected void fillFields() {
    try {      
      this.mxResultDefinition = new MXResultDefinition(this.definitionID);
      
      // For a new definition nothing is copied, so the widgets keep the defaults from createForm:
      // factors "1.0" and race boxes 2 and 3 at -1.
      if (this.definitionID > 0) {
        // Klassenliste
        teamClassList.setSelectedTeamClasses(mxResultDefinition
            .getTeamClasses());
        // Läufe
        raceComboBox1.setRaceID(mxResultDefinition.getRaceID1());
        raceComboBox2.setRaceID(mxResultDefinition.getRaceID2());
        raceComboBox3.setRaceID(mxResultDefinition.getRaceID3());
        // Faktoren
        factorInput1.getTextField().setText(Format.formatDecimal(
            mxResultDefinition.getFactor1()));
        factorInput2.getTextField().setText(Format.formatDecimal(
            mxResultDefinition.getFactor2()));
        factorInput3.getTextField().setText(Format.formatDecimal(
            mxResultDefinition.getFactor3()));
        // Punkteschema
        pointTypeComboBox.setMXPointTypeID(mxResultDefinition.getPointTypeID());
      }
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this,
          e.getMessage(),
          "Fehler", JOptionPane.ERROR_MESSAGE);
    }
  }

  /**
   * Save
   */
  @Override
  public void handleSave() {
    try {
      // Klassen
      if (teamClassList.getSelectedTeamClasses().size() == 0) {
        throw new Exception("Bitte eine Klasse wählen");
      }

      // Factoren
      double factor1 = 1.0;
      double factor2 = 1.0;
      double factor3 = 1.0;
      try {
        // Each factor is parsed in its own try so the error names the race. Text that Nvl.nvl
        // replaces falls back to "1", and any parse failure is rethrown as a message asking for
        // the 00000,000 form.
        factor1 = Format.parseDecimal(Nvl.nvl(factorInput1.getTextField().getText() , "1"));

      } catch (Exception e) {
        throw new Exception(
            "Bitte den Punktefaktor für den ersten Wertungslauf in Form 00000,000 angeben");
      }
      try {
        factor2 = Format.parseDecimal(Nvl.nvl(factorInput2.getTextField().getText() , "1"));

      } catch (Exception e) {
        throw new Exception(
            "Bitte den Punktefaktor für den zweiten Wertungslauf in Form 00000,000 angeben");
      }
      try {
        factor3 = Format.parseDecimal(Nvl.nvl(factorInput3.getTextField().getText() , "1"));

      } catch (Exception e) {
        throw new Exception(
            "Bitte den Punktefaktor für den dritten Wertungslauf in Form 00000,000 angeben");
      }
      // The upper limit 99999.999 matches the five integer and three fraction digits of the
      // requested form. Only the upper bound is checked, so 0 or a negative factor passes.
      if (factor1 > 99999.999) {
        throw new Exception("Der Punktefaktor für den ersten Wertungslauf darf maximal 99999,999 betragen.");
      }
      if (factor2 > 99999.999) {
        throw new Exception("Der Punktefaktor für den zweiten Wertungslauf darf maximal 99999,999 betragen.");
      }
      if (factor3 > 99999.999) {
        throw new Exception("Der Punktefaktor für den dritten Wertungslauf darf maximal 99999,999 betragen.");
      }
      
      // Punkteschema
      if (this.pointTypeComboBox.getMXPointTypeID() == -1) {
        throw new Exception("Bitte ein Punkteschema auswählen. " +
        		"Sollte noch kein Punkteshema vorhanden sein, können Sie dies in der MX Auswertungsansicht erstellen.");
      }

      // Speichern
      this.mxResultDefinition.setTeamClasses(teamClassList.getSelectedTeamClasses());
      // A null race ID from a box is stored as -1.
      this.mxResultDefinition.setRaceID1(Nvl.nvl(raceComboBox1.getRaceID(), -1));
      this.mxResultDefinition.setRaceID2(Nvl.nvl(raceComboBox2.getRaceID(), -1));
      this.mxResultDefinition.setRaceID3(Nvl.nvl(raceComboBox3.getRaceID(), -1));
      this.mxResultDefinition.setFactor1(factor1);
      this.mxResultDefinition.setFactor2(factor2);
      this.mxResultDefinition.setFactor3(factor3);
      // Only a positive ID is written; any other value besides -1, such as 0, leaves the
      // definition's current point type as it was.
      if (this.pointTypeComboBox.getMXPointTypeID() > 0) {
        this.mxResultDefinition.setPointTypeID(this.pointTypeComboBox.getMXPointTypeID());
      }
      
      // Datensatz speichern
      this.mxResultDefinition.saveData();
      
      // List requeryen
      this.globals.getMXResultDefinitionList().requery();
      this.globals.getMXResultDefinitionList().setSelection();

      // Dialog schließen
      dispose();
      requeryParent();
      
    } catch (Exception e) {
      // The message from any validation or save failure is shown behind the fixed prefix.
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
          "Fehler beim Speichern der Definition: " + e.getMessage(),
          "Fehler", JOptionPane.ERROR_MESSAGE);
    } 
  }

  /**
   * Cancel
   */
  @Override
  public void handleCancel() {
    dispose();
  }

  /**
   * set Logger
   */
  @Override
  protected void setLogger() {
    this.logger = Logger.getLogger(getClass());   
  }

}
