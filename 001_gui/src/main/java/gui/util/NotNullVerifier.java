/*
 * Enables a linked button only while a text field holds non-blank text.
 */
package gui.util;

import gui.element.button.JxButton;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

import util.Nvl;

public class NotNullVerifier extends InputVerifier {
    private JxButton Button;

    public NotNullVerifier(JxButton button) {
        this.Button = button;
    }

    @Override
    public boolean verify(JComponent input) {
        JTextField tf = (JTextField) input;
        String check = Nvl.nvl(tf.getText(),"").trim();
        if (!check.isEmpty()) {
            setButtonEnabled(true);
            return true;
        }
        else {
            setButtonEnabled(false);
            return true;
        }
    }

    private void setButtonEnabled(boolean enabled) {
        try {
            Button.setEnabled(enabled);
        } catch (NullPointerException e) {}
    }

}
