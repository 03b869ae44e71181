/*
 * Lays out a label and an input component side by side. The label sits in a fixed-width panel on
 * the left and the component in a left-aligned panel in the center. The constructor stores both
 * and builds the layout once. Subclasses that swap the component call createComponent again to
 * rebuild it.
 */
package gui.element;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LabeledComponent extends JPanel
{
	protected JLabel label;
	private JComponent jComponent;
	private JPanel inputPanel;
	protected int labelWidth;

	public LabeledComponent(String label, JComponent component, int labelWidth) {
		this.jComponent = component;
		this.labelWidth = labelWidth;
		this.label = new JLabel(label);
		createComponent();
	}
	
	public void createComponent() {
		setLayout(new BorderLayout(1,2));
		
		// Clearing first lets a rebuild after setJComponent replace the old panels instead of
		// adding a second set.
		if (this.getComponentCount()>0) {
			this.removeAll();
		}
		
		label.setLabelFor(jComponent);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,2));
		labelPanel.setPreferredSize(new Dimension(labelWidth, 10));
		labelPanel.add(label);
		
		add(labelPanel,BorderLayout.WEST);
		
		inputPanel = new JPanel();
		inputPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,2));
		inputPanel.add(jComponent);
		add(inputPanel,BorderLayout.CENTER);
	}

	public void setLabel(JLabel label) {
		this.label = label;
	}

	public JLabel getLabel() {
		return label;
	}

	/**
	 * Only stores the reference; call createComponent to put the new component on screen.
	 */
	public void setJComponent(JComponent jComponent) {
		this.jComponent = jComponent;
	}

	public JComponent getJComponent() {
		return jComponent;
	}
	
	public JPanel getInputPanel() {
		return inputPanel;
	}

	/**
	 * Switches the label and the component only; the panel's own enabled state is left as it is.
	 */
	public void setEnabled(boolean enabled) {
		label.setEnabled(enabled);
		jComponent.setEnabled(enabled);
	}
}
