/*
 * Styled SwingX button. Each of the five constructors passes its arguments to JXButton and then
 * calls customize, so every instance gets the same bold font, no focus ring and a grey line
 * border.
 */
package gui.element.button;

import java.awt.Color;
import java.awt.Font;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;

import org.jdesktop.swingx.JXButton;

public class JxButton extends JXButton {

	public JxButton() {
		super();
		customize();
	}

	public JxButton(Action a) {
		super(a);
		customize();
	}

	public JxButton(Icon icon) {
		super(icon);
		customize();
	}

	public JxButton(String text) {
		super(text);
		customize();
	}

	public JxButton(String text, Icon icon) {
		super(text, icon);
		customize();
	}
	
	/**
	 * Overridable styling hook. The empty inner border adds 3 pixels of padding above and below
	 * and 7 at each side inside the grey line.
	 */
	protected void customize() {
		setFont(getFont().deriveFont(Font.BOLD));
		setFocusPainted(false); 
		setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createLineBorder( new Color( 160, 164, 168)), BorderFactory.createEmptyBorder(3,7,3,7)
        )
    ); 
	} 
}
