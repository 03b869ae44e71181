/*
 * Labels a single JTextField that gets a gray line border with one pixel of padding, and exposes
 * its text, including an in-place trim.
 */
package gui.element;

import gui.element.common.LabeledTextInput;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;

public class LabeledTextField extends LabeledComponent implements LabeledTextInput {
	private JTextField textField;

	public LabeledTextField(String label, String value, int length, int LabelWidth) {
		super(label, new JTextField(value, length), LabelWidth);

		textField = (JTextField) super.getJComponent();
		
		textField.setBorder(BorderFactory.createCompoundBorder(LineBorder.createGrayLineBorder(),
				BorderFactory.createEmptyBorder(1, 1, 1, 1)));
	}

	/**
	 * Replaces only the reference used by the text methods; the field on screen stays the one
	 * built by the constructor.
	 */
	public void setTextField(JTextField textField) {
		this.textField = textField;
	}

	public void setText(String text) {
		textField.setText(text);
	}

	public JTextField getTextField() {
		return textField;
	}
	
	public String getText() {
		return textField.getText();
	}
	
	public void trim() {
		textField.setText(textField.getText().trim());
	}
}
