/*
 * Titled border whose constructor ends by calling customize, an empty overridable hook.
 */
package gui.element;

import javax.swing.border.TitledBorder;

public class JxTitledBorder extends TitledBorder

{
	public JxTitledBorder(String title)

	{
		super(title);
		customize();
	}

	protected void customize() {}
}
