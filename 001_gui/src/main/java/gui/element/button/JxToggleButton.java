/*
 * SwingX toggle button. Every constructor except the Action one funnels into the text, icon and
 * selected constructor, with missing text as an empty string, a missing icon as null and selection
 * as false. Each path then ends in customize.
 */
package gui.element.button;

import javax.swing.Action;
import javax.swing.Icon;

import org.jdesktop.swingx.JXToggleButton.JXToggleButton;

public class JxToggleButton extends JXToggleButton {

	public JxToggleButton() {
		this("", null, false);
	}

	public JxToggleButton(Action a) {
		super(a);
		customize();
	}

	public JxToggleButton(Icon icon) {
		this("", icon, false);
	}

	public JxToggleButton(Icon icon, boolean selected) {
		this("", icon, selected);
	}

	public JxToggleButton(String text) {
		this(text, null, false);
	}

	public JxToggleButton(String text, boolean selected) {
		this(text, null, selected);
	}

	public JxToggleButton(String text, Icon icon) {
		this(text, icon, false);
	}

	public JxToggleButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		customize();
	}
	
	/**
	 * Empty hook that subclasses override to style the button after construction.
	 */
	protected void customize() {
	}
}
