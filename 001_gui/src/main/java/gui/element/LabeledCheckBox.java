/*
 * Pairs a label with a check box through LabeledComponent and keeps a typed reference to the box.
 */
package gui.element;

import javax.swing.JCheckBox;

public class LabeledCheckBox extends LabeledComponent
{
	private JCheckBox checkBox; 
	
	public LabeledCheckBox(String label, boolean selected, int LabelWidth) {
		// For a check box, the label column is made four pixels narrower than requested.
		super(label, new JCheckBox("", selected), LabelWidth-4); // fuer checkbox reduziert er die labelbreite
		
		checkBox = (JCheckBox) super.getJComponent();
	}
	
	public void setCheckBox(JCheckBox checkBox) {
		this.checkBox = checkBox;
	}
	
	public JCheckBox getCheckBox() {
		return checkBox;
	}
	
}
