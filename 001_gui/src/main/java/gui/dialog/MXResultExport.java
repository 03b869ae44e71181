/*
 * Exports the evaluation of one MX result definition to a CSV file. The constructor loads the
 * definition by ID before building the form, because the proposed file name is built from its team
 * classes. If loading fails, the constructor throws and no dialog is shown. The proposed path
 * joins the global result output directory, a "Gesamt/" subfolder and the class names. handleOk
 * creates any missing parent folders, runs a CSVExporter with an MXResultExportProfile for the
 * definition, and closes the dialog only when the export succeeds.
 */
package gui.dialog;

import data.MXResultDefinition;

import exporting.CSVExporter;
import exporting.profile.MXResultExportProfile;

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

public class MXResultExport extends JxDialog {
  
  private JxButton okButton;

  private JTextField fileNameInput;
  
  private MXResultDefinition mxResultDefinition;

  public MXResultExport(int mxResultDefinitionID) throws Exception {
    super("MX Auswertung exportieren");

    this.mxResultDefinition = new MXResultDefinition(mxResultDefinitionID);
    
    setSize(425, 160);
    setLocation(150, 150);
    setResizable(false);

    createForm();
    
    // The dialog is made visible before focus is requested for the file name field.
    setVisible(true);    
    
    setFocus(fileNameInput);
  }
  
  
  public void createForm() {
    setLayout(new BorderLayout(10, 10));

    // MAIN PANEL
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new GridLayout(1, 1));
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createCompoundBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5),
            BorderFactory.createEtchedBorder()), BorderFactory
            .createEmptyBorder(5, 5, 5, 5)));

    // Datei
    JPanel fileNamePanel = new JPanel();
    fileNamePanel.setLayout(new VerticalLayout(10));

    // The output directory and "Gesamt/" are joined without an added separator, so the path is
    // only well formed if the configured directory string ends with one.
    fileNameInput = new JTextField(this.globals.getResultOutputDirectory() + 
        "Gesamt/" + this.getFileNameProposal(), 30);
    fileNamePanel.add(new JLabel("Exportieren in Datei"));
    fileNamePanel.add(fileNameInput);
    
    mainPanel.add(fileNamePanel);

    add(mainPanel, BorderLayout.CENTER);

    // BUTTON PANEL
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    
    okButton = new JxButton("Exportieren");
    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton = new JxButton("Hilfe");
    helpButton.setEnabled(false);
    
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    buttonPanel.add(helpButton);

    // Button Actions
    okButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleOk();
      }
    });
    
    cancelButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        handleCancel();
      }
    });
    
    add(buttonPanel, BorderLayout.SOUTH);
  }
  
  
  /**
   * Liefert den Vorschlag für den Dateinamen der Exportdatei
   * @return Dateiname aus den Klassen der Auswertungsdefinition
   */
  public String getFileNameProposal() {
    ArrayList<String> teamClasses;
    try {
      // If the classes cannot be read, an empty list is used and the proposal becomes "".
      teamClasses = this.mxResultDefinition.getTeamClasses();
    } catch (Exception e) {
      teamClasses = new ArrayList<String>();
    }
    
    StringBuilder sb = new StringBuilder("");
    // Names are joined with "_", and ".csv" is appended after the last one only. For example,
    // classes "MX1" and "MX2" give "MX1_MX2.csv", while no classes give "" with no extension.
    for (int i=0;i<teamClasses.size();i++) {
      if (i>0) sb.append("_");
      sb.append(teamClasses.get(i));
      if (i == teamClasses.size()-1) sb.append(".csv");
    }
    
    return Nvl.nvl(sb.toString() ,"");
  }

  /**
   * handle Ok
   */
  @Override
  public void handleOk() {
    
    try {
      CSVExporter exp = new CSVExporter();
      // The apostrophe cleaning option comes from the "CleanApostrophe" config property.
      exp.setCleanApostrophe(this.globals.getConfig().getBooleanProperty("CleanApostrophe"));

      File exportFile = new File(fileNameInput.getText());
      // getParentFile returns null for a bare file name; then no folder is created and the path is
      // resolved against the working directory.
      File dir = exportFile.getParentFile();
      if (dir != null && !(dir.exists())) {
        dir.mkdirs();
      }
      exp.setOutputFile(exportFile);

      MXResultExportProfile profile = new MXResultExportProfile(
          this.mxResultDefinition);
      exp.setProfile(profile);
      exp.exportData();
      dispose();
    } catch (FileNotFoundException e1) {
      logger.warn(e1.getMessage());
      JOptionPane.showMessageDialog(this, "Keine gültige Exportdatei",
          "Fehler beim Exportieren der MX Auswertung", JOptionPane.ERROR_MESSAGE);
    } catch (Exception e) {
      // Any other failure shows the exception's own message, and the dialog also stays open.
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this, e.getMessage(),
          "Fehler beim Exportieren der MX Auswertung", JOptionPane.ERROR_MESSAGE);
    }
  }
  

  /**
   * handle Cancel
   */
  @Override
  public void handleCancel() {
    dispose();
  }
}
