/*
 * Labels a password input that can be toggled between a masked JPasswordField and a plain
 * JTextField. Each toggle reads the current text and enabled state, builds a new field of the
 * stored column count, and rebuilds the panel through createComponent. setPassword and getPassword
 * check the concrete field type, so they work in either mode.
 */
package gui.element;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class LabeledPasswordField extends LabeledComponent
{
	/**
	 * Column count kept so that replacement fields get the same width.
	 */
	int length = 0;
	public LabeledPasswordField(String label, String value, int length, int labelWidth) {
		super(label, new JPasswordField(value, length), labelWidth);
		this.length = length;
		setPassFieldBorder();
	}
	
	private void setPassFieldBorder () {
		super.getJComponent().setBorder(BorderFactory.createCompoundBorder(LineBorder.createGrayLineBorder(),
				BorderFactory.createEmptyBorder(1,1,1,1)));
	}
	
	public void showPassword() {
		String password = getPassword();
		boolean enabled = getJComponent().isEnabled();
		JTextField passField = new JTextField(password, length);
		passField.setEnabled(enabled);
		this.setJComponent(passField);
		createComponent();
		updateUI();
	}
	
	public void hidePassword() {
		String password = getPassword();
		boolean enabled = getJComponent().isEnabled();
		JPasswordField passField = new JPasswordField(password, length);
		passField.setEnabled(enabled);
		this.setJComponent(passField);
		createComponent();
		updateUI();
	}
	
	public void setPassword(String password) {
		// JPasswordField is a subclass of JTextField, so it has to be tested first.
		if (getJComponent() instanceof JPasswordField) {
			JPasswordField passField = (JPasswordField) getJComponent();
			passField.setText(password);
		}
		else if (getJComponent() instanceof JTextField) {
			JTextField passField = (JTextField) getJComponent();
			passField.setText(password);
		}
	}
	
	public String getPassword() {
		// The masked field is read through getPassword, which returns a char array turned into a
		// String here.
		if (getJComponent() instanceof JPasswordField) {
			JPasswordField passField = (JPasswordField) getJComponent();
			return new String(passField.getPassword());
		}
		else if (getJComponent() instanceof JTextField) {
			JTextField passField = (JTextField) getJComponent();
			return passField.getText();
		}
		// Reached only when the component is neither kind of text field.
		return "";
	}
}
