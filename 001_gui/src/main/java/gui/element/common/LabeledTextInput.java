package gui.element.common;

import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * Contract for components that pair a label with a text field and expose its text.
 */
public interface LabeledTextInput
{
	public String getText();
	public JTextField getTextField();
	public JLabel getLabel();
}
