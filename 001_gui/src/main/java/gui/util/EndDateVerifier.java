/*
 * Validates an end date and time against a start date and time, shading the end fields when the
 * end falls before the start. The verifier completes the text of the field it is attached to. It
 * can ask once whether to copy the start date into the end date. It then compares the two combined
 * timestamps.
 */
package gui.util;

import gui.element.DateField;

import java.awt.Color;
import java.text.ParseException;
import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import util.Format;

public class EndDateVerifier extends InputVerifier {
    private DateField startDateField;
    private DateField endDateField;
    private JTextField startTimeField;
    private JTextField endTimeField;
    private String dateFormat;
    private boolean askEndDate;

    public EndDateVerifier(DateField startDateField,JTextField startTimeField,DateField endDateField,JTextField endTimeField,String dateFormat,boolean askEndDate) {
        this.startDateField = startDateField;
        this.startTimeField = startTimeField;
        this.endDateField = endDateField;
        this.endTimeField = endTimeField;
        this.dateFormat = dateFormat;
        this.askEndDate = askEndDate;
    }

    /**
     * Always returns true, so focus is never held and the outcome shows only as background colour.
     * A ParseException at any step skips the rest and leaves the colours unchanged.
     */
    @Override
    public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        try {
            if (dateFormat.equals("dd.MM.yyyy")) {
                tf.setText(Format.completeDate(tf.getText()));
            }
            else if (dateFormat.equals("HH:mm:ss")) {
                tf.setText(Format.completeTime(tf.getText()));
            }
            // When the dates differ, the user is asked whether to copy the start date. OK copies
            // the start date, keeping the end time field's text. Cancel clears askEndDate, so the
            // question is not asked again on later focus changes.
            if (askEndDate) {
                if (!startDateField.getText().equals(endDateField.getText())) {
                    if (JOptionPane.showConfirmDialog(input, "Enddatum wie Startdatum setzen?", "Achtung", JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {
                        endDateField.setDate(Format.parseDate(startDateField.getText() + " " + endTimeField.getText(), "dd.MM.yyyy HH:mm:ss"));
                        startTimeField.requestFocus();
                    }
                    else {
                        askEndDate = false;
                    }
                }
            }
            Date StartDate = Format.parseDate(startDateField.getText() + " " + startTimeField.getText(),"dd.MM.yyyy HH:mm:ss");
            Date EndDate = Format.parseDate(endDateField.getText() + " " + endTimeField.getText(),"dd.MM.yyyy HH:mm:ss");
            // Example: on the same day, a start of 10:00:00 and an end of 09:59:59 put the end one
            // second earlier, so both end fields turn light red. Equal times count as valid.
            if (EndDate.getTime() < StartDate.getTime()) {
                Color red = new Color(250, 205, 205);
                endDateField.setBackground(red);
                endTimeField.setBackground(red);
            }
            else {
                Color white = new Color(255, 255, 255);
                endDateField.setBackground(white);
                endTimeField.setBackground(white);
            }
        } catch (ParseException e) {
        }
        return true;
    }
}
