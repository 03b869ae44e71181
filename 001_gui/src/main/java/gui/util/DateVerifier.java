/*
 * Checks a text field's date or time text when it loses focus and enables or disables a linked
 * button to match the result. The two known formats are first completed through Format, then the
 * text is parsed. An empty value can be allowed as an option.
 */
package gui.util;

import gui.element.button.JxButton;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import util.Format;
import util.Nvl;

public class DateVerifier extends InputVerifier {
    private JxButton Button;
    private String DateFormat;
    private boolean NotNull;
    private boolean DateofBirthCorrection;

    /**
     * By default, empty input is rejected and the date-of-birth flag passed to completeDate is
     * off.
     */
    public DateVerifier(String DateFormat, JxButton button) {
        this.Button = button;
        this.DateFormat = DateFormat;
        this.NotNull = true;
        this.DateofBirthCorrection = false;
    }

    public DateVerifier(String DateFormat, JxButton button,boolean NotNull) {
        this.Button = button;
        this.DateFormat = DateFormat;
        this.NotNull = NotNull;
        this.DateofBirthCorrection = false;
    }

    public DateVerifier(String DateFormat, JxButton button,boolean NotNull,boolean DateofBirthCorrection) {
        this.Button = button;
        this.DateFormat = DateFormat;
        this.NotNull = NotNull;
        this.DateofBirthCorrection = DateofBirthCorrection;
    }

    @Override
    public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        try {
            if (DateFormat.equals("dd.MM.yyyy")) {
                tf.setText(Format.completeDate(tf.getText(),DateofBirthCorrection));
            }
            else if (DateFormat.equals("HH:mm:ss")) {
                tf.setText(Format.completeTime(tf.getText()));
            }
            Format.parseDate(tf.getText(), DateFormat);
            setButtonEnabled(true);
        } catch (Exception e) {
            // Any failure lands here, whether from completion or from parsing; a blank field still
            // passes, and enables the button, only when NotNull is false.
            if (Nvl.nvl(tf.getText().trim(),"").isEmpty() && !NotNull) {
                setButtonEnabled(true);
                return true;
            }
            setButtonEnabled(false);
            return false;
        }
        return true;
    }

    /**
     * A null Button makes setEnabled throw, which is swallowed, so the verifier also works without
     * a button.
     */
    private void setButtonEnabled(boolean enabled) {
        try {
            Button.setEnabled(enabled);
        } catch (NullPointerException e) {}
    }

}
