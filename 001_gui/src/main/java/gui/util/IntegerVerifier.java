/*
 * Accepts a text field only when its whole text parses as a Java int, and enables or disables a
 * linked button to match.
 */
package gui.util;

import gui.element.button.JxButton;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class IntegerVerifier extends InputVerifier {
    private JxButton Button;

    public IntegerVerifier(JxButton button) {
        this.Button = button;
    }

    @Override
    public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        try {
            Integer.parseInt(tf.getText());
            setButtonEnabled(true);
            return true;
        } catch (Exception e) {
            setButtonEnabled(false);
            return false;
        }
    }

    private void setButtonEnabled(boolean enabled) {
        try {
            Button.setEnabled(enabled);
        } catch (NullPointerException e) {}
    }

}
