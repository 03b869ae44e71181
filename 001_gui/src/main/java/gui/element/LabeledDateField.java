/*
 * Labels a DateField and forwards date, text, input-verifier and enabled/editable calls to it, so
 * it can act as a LabeledTextInput. The extra constructor flag goes to the DateField unchanged,
 * and the shorter constructor passes true.
 */
package gui.element;

import gui.element.common.LabeledTextInput;

import java.util.Date;

import javax.swing.InputVerifier;
import javax.swing.JTextField;

public class LabeledDateField extends LabeledComponent implements LabeledTextInput {
	private DateField dateField;

	public LabeledDateField(String label, Date value, int length, int LabelWidth) {
		this(label, value, length, LabelWidth, true);
	}

	public LabeledDateField(String label, Date value, int length, int LabelWidth, boolean isDatePickerUsed) {
		super(label, new DateField(value, length, isDatePickerUsed), LabelWidth);

		dateField = (DateField) super.getJComponent();
	}

	@Override
	public void setInputVerifier(InputVerifier inputVerifier) {
		dateField.setInputVerifier(inputVerifier);
	}

	public void setDate(Date date) {
		dateField.setDate(date);
	}

	public Date getDate() {
		return dateField.getDate();
	}

	/**
	 * Unlike LabeledComponent.setEnabled, this switches only the date field; the label keeps its
	 * state.
	 */
	public void setEnabled(boolean enabled) {
		dateField.setEnabled(enabled);
	}

	public void setEditable(boolean editable) {
		dateField.setEditable(editable);
	}

	/**
	 * Reports the date field's state, not the panel's.
	 */
	public boolean isEnabled() {
		return dateField.isEnabled();
	}

	public boolean isEditable() {
		return dateField.isEditable();
	}
	
	public DateField getDateField() {
		return dateField;
	}
	
	public String getText() {
		return dateField.getText();
	}

	@Override
	public JTextField getTextField() {
		return dateField.getTextField();
	}
}
