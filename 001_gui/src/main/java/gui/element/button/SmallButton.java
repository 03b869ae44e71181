/*
 * JxButton with a plain 11-point Arial font in place of the inherited bold one.
 */
package gui.element.button;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;

public class SmallButton extends JxButton {

	public SmallButton() {
		super();
	}

	public SmallButton(Action a) {
		super(a);
	}

	public SmallButton(Icon icon) {
		super(icon);
	}

	public SmallButton(String text) {
		super(text);
		customize();
	}

	public SmallButton(String text, Icon icon) {
		super(text, icon);
		customize();
	}
	
	/**
	 * Also runs from the JxButton constructor through dynamic dispatch, so every SmallButton
	 * constructor ends with the small font. super.customize() keeps the inherited border.
	 */
	@Override
	protected void customize() {
		super.customize();
		setFont(new Font("Arial", Font.PLAIN, 11));
	} 
}
