/*
 * Labelled row holding a JxComboBox built around the given model. A one-cell grid stretches the
 * box over the whole input panel.
 */
package gui.element.combobox;

import gui.element.LabeledComponent;
import gui.element.combobox.common.JxComboBox;

import java.awt.GridLayout;

import javax.swing.ComboBoxModel;

public class LabeledComboBox extends LabeledComponent {
	
	private JxComboBox comboBox;
		
	public LabeledComboBox(String label, ComboBoxModel aModel, int LabelWidth) {
		super(label, new JxComboBox(aModel), LabelWidth);
		comboBox = (JxComboBox)super.getJComponent();
		getInputPanel().setLayout(new GridLayout(1, 1));
	}
	
	/**
	 * Replaces only the reference that getComboBox returns; the box shown in the panel is
	 * unchanged.
	 */
	public void setComboBox(JxComboBox comboBox) {
		this.comboBox = comboBox;
	}

	public JxComboBox getComboBox(){
		return this.comboBox;
	}

}
