/*
 * Variant of JxButton for icons. It keeps the parent styling and removes the margin so the icon
 * sits tight against the border.
 */
package gui.element.button;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;

public class JxIconButton extends JxButton {

	public JxIconButton() {
		super();
		customize();
	}

	public JxIconButton(Action a) {
		super(a);
		customize();
	}

	public JxIconButton(Icon icon) {
		super(icon);
		customize();
	}

	public JxIconButton(String text) {
		super(text);
		customize();
	}

	public JxIconButton(String text, Icon icon) {
		super(text, icon);
		customize();
	}
	
	/**
	 * Calls super.customize() first so the bold font and border stay, then sets all four margin
	 * insets to zero.
	 */
	@Override
	protected void customize() {
		super.customize();
		setFocusPainted(false); 
		setMargin(new Insets(0,0,0,0));
	} 
}
