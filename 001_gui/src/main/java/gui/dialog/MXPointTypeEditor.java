/*
 * Edits a single point scheme record (MXPointType) that has only a title. customize takes the
 * record ID from the table parameters, or -1 when there are none, then sizes and titles the
 * window. It then calls createForm before fillFields, because fillFields writes into the text
 * field that createForm creates. fillFields loads the record into mxPointType, and handleSave
 * later writes the typed title into that same object and saves it. After a successful save the
 * dialog closes and the parent is requeried; a new record is also selected in the parent list.
 */
package gui.dialog;

import data.MXPointType;

import gui.common.Requeryable;
import gui.dialog.common.Editor;
import gui.element.DefaultButtonPanel;
import gui.element.LabeledTextField;
import gui.element.button.JxButton;
import gui.element.list.MXPointTypeList;
import gui.element.list.common.JxTableParameter;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;

public class MXPointTypeEditor extends Editor
{
  
  
  private LabeledTextField titleInput;
  
  /**
   * Record ID from the table parameters; -1 stands for a new record, and any value up to 0 gets
   * the "new" window title.
   */
  private int mxPointTypeID;
  private MXPointType mxPointType;
  
  private JxButton saveButton;
  
  
  private final int labelWidth = 100;

  public MXPointTypeEditor() {
    super();
  }

  public MXPointTypeEditor(Requeryable parent) {
    super(parent);
  }

  public MXPointTypeEditor(Requeryable parent,
      JxTableParameter parameters) {
    super(parent,parameters);
  }

  @Override
  public void customize() {
    if (this.parameters == null) {
      this.mxPointTypeID = -1;
    } else {
      this.mxPointTypeID = this.parameters.getSimpleInterValue();
    }
    
    setSize(260, 140);
    setLocation(150, 150);
    setResizable(false);
    if (this.mxPointTypeID <= 0) {
      setTitle("Neues Punkteschema");
    } else {
      setTitle("Punkteschema ändern");
    }
    
    createForm();
    fillFields();
    setFocus(titleInput.getTextField());
  }

  @Override
  public void createForm() {
    setLayout(new BorderLayout());
    
    // MAIN PANEL
    JPanel mainPanel = new JPanel();
    mainPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
    mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
        .createCompoundBorder(BorderFactory
            .createEmptyBorder(10, 5, 5, 5), BorderFactory
            .createEtchedBorder()), BorderFactory.createEmptyBorder(
        5, 5, 5, 5)));
    
    // Bezeichnung
    titleInput = new LabeledTextField("Bezeichnung:", "" , 10, labelWidth);
    mainPanel.add(titleInput);
    
    //FertigStellung des Hauptpanels
    add(mainPanel , BorderLayout.CENTER);

    // Button Panel
    JPanel buttonPanel = new DefaultButtonPanel();
    buttonPanel.setLayout(new FlowLayout());
    
    saveButton = new JxButton("Speichern");
    JxButton cancelButton = new JxButton("Abbrechen");
    JxButton helpButton = new JxButton("Hilfe");
    // The help button has no listener attached, so disabling it keeps it inert.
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
      // The object is built even for ID -1, and its title, whatever that constructor sets, fills
      // the text field.
      this.mxPointType = new MXPointType(mxPointTypeID);
      
      titleInput.getTextField().setText(this.mxPointType.getTitle());
      
    } catch (Exception e) {
      logger.error(e.getMessage());
      JOptionPane.showMessageDialog(this,
          "Fehler in Anzeige des Punkteschemas: " + e.getMessage(), "Fehler",
          JOptionPane.ERROR_MESSAGE);
    }    
  }

  /**
   * Save
   */
  @Override
  public void handleSave() {
    try {      
      // Titel
      this.mxPointType.setTitle(titleInput.getTextField().getText());
      
      // Datensatz speichern
      this.mxPointType.saveData();

      // Dialog schließen
      dispose();
      // The dialog is disposed before the parent is requeried, so the parent shows the saved
      // state.
      requeryParent();
      
      // Runs only when the dialog was opened without parameters and the parent is the point type
      // list. It selects the new row by the ID that mxPointType holds after saveData.
      if (this.mxPointTypeID == -1 && this.parent instanceof MXPointTypeList) {
        ((MXPointTypeList) this.parent).setSelectedParameter(JxTableParameter.createSimple(this.mxPointType.getPointTypeID()));
      }
      
    } catch (Exception e) {
      // Every step before dispose throws into this block, so a failed save leaves the dialog open
      // with its input intact.
      logger.error(e.getMessage());
      e.printStackTrace();
      JOptionPane.showMessageDialog(this,
          "Fehler beim Speichern des Punkteschemas" + e.getMessage(),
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
