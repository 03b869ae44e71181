/*
 * Labels a TimeField, which is itself a JTextField, so getTextField can return it directly to
 * satisfy LabeledTextInput.
 */
package gui.element;

import gui.element.common.LabeledTextInput;

import javax.swing.JTextField;

public class LabeledTimeField extends LabeledComponent implements LabeledTextInput {
	private TimeField timeField;
	
	public LabeledTimeField(String label, String value, int length, int LabelWidth) {
		super(label, new TimeField(value, length), LabelWidth);
		
		timeField = (TimeField) super.getJComponent();
	}
	
	public TimeField getTimeField() {
		return timeField;
	}

	public String getText() {
		return timeField.getText();
	}
	
	public JTextField getTextField() {
		return timeField;
	}
}
