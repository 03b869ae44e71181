/*
 * Date input panel built around a JFormattedTextField that parses and displays dd.MM.yyyy. The
 * field is either placed in the panel directly or used as the editor of a JXDatePicker. With the
 * picker, getDate reads the picker on each call; without it, getDate returns the last value given
 * to the constructor or setDate. Calling setDate with null rebuilds the inner components from
 * scratch through initDateField.
 */
package gui.element;

import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.InputVerifier;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

import org.jdesktop.swingx.JXDatePicker;

import util.Format;

public class DateField extends JPanel {
  public static final int DEFAULT_COLS = 6;
  public static final boolean DEFAULT_DATE_PICKER_SHOWN  = true;
  
  /**
   * Fixed at construction; it decides whether datePicker exists, so every access to the picker is
   * guarded by this flag.
   */
  private boolean isDatePickerUsed = false;
  private JFormattedTextField dateField = null;
  private JXDatePicker datePicker;
  /**
   * The last known date; it is refreshed from the picker in getDate and never parsed from the text
   * field.
   */
  private Date date = null;
  private int columns = DEFAULT_COLS;

  public DateField(){
    this(null, DEFAULT_COLS, DEFAULT_DATE_PICKER_SHOWN);
  }

  public DateField(boolean isDatePickerUsed){
    this(null, DEFAULT_COLS, isDatePickerUsed);
  }

  public DateField(int columns){
    this(null, columns, DEFAULT_DATE_PICKER_SHOWN);
  }

  public DateField(Date date){
    this(date, DEFAULT_COLS, DEFAULT_DATE_PICKER_SHOWN);
  }

  /**
   * initDateField runs before date is stored, so the picker first receives null and is set here
   * only when a date was given.
   */
  public DateField(Date date, int columns, boolean isDatePickerUsed){
    this.isDatePickerUsed = isDatePickerUsed;
    setLayout(new FlowLayout(FlowLayout.LEFT, 0,0));
    this.columns = columns;
    initDateField();
    this.date = date;
    if (this.date != null  && isDatePickerUsed && datePicker!=null) 
      datePicker.setDate(this.date);
  }

  /**
   * Each call creates a fresh text field and, if the picker is used, a fresh picker. The field
   * serves only as the picker's editor, so just one of the two is added to the panel.
   */
  private void initDateField(){
    SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
    // use the format for the field
    dateField = new JFormattedTextField(format);

    dateField.setBorder(BorderFactory.createCompoundBorder(LineBorder.createGrayLineBorder(),BorderFactory.createEmptyBorder(1,1,1,1)));

    dateField.setColumns(columns);
    if (isDatePickerUsed){
      datePicker = new JXDatePicker();
      datePicker.setEditor(dateField);
      datePicker.setDate(date);
      add(datePicker);
    } else
      add(dateField);
  }

  /**
   * Changes only the text field's state; the panel's own enabled flag is left alone, and isEnabled
   * reports the field's state.
   */
  public void setEnabled(boolean enabled){
    dateField.setEnabled(enabled);
  }

  public boolean isEnabled(){
    return dateField.isEnabled();
  }

  public void setEditable( boolean editable ) {
    if (isDatePickerUsed)
      datePicker.setEditable(editable);
    dateField.setEditable( editable );
  }

  public boolean isEditable(){
    return dateField.isEditable();
  }

  /**
   * A non-null date is written to the picker and, through Format.formatDate, to the text. A null
   * date leaves the picker untouched and replaces both inner components, so the input verifier and
   * the editable and enabled state must be applied again afterwards.
   */
  public void setDate( Date date ) {
    this.date = date;
    if (isDatePickerUsed && this.date!=null)
      datePicker.setDate(date);
    
    //At least update the texfield
    if (dateField != null){
      if(this.date != null) 
        dateField.setText( Format.formatDate(date) );
      else {
        //Reset the field to update the style
        this.removeAll();
        initDateField();
      }
    }
  }

  /**
   * Without the picker, typed text is not reflected in this value; getText returns the raw text.
   */
  public Date getDate(){
    if (isDatePickerUsed)
      date = datePicker.getDate();
    return date;
  }

  public void setInputVerifier( InputVerifier inputVerifier ) {
    dateField.setInputVerifier( inputVerifier );
  }

  public String getText() {
    return dateField.getText();
  }

  public JFormattedTextField getTextField() {
    return dateField;
  }
}
