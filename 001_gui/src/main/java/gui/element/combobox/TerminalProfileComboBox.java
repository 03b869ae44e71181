/*
 * Lists the terminal profiles from the global register and tracks the code of the chosen profile.
 * requery rebuilds the model, then either reselects the previously held code or, on first load,
 * takes the code of whatever entry the new model selects. User selections go through setValue, so
 * each one also reaches the selection-by-code logic of JxComboBox.
 */
package gui.element.combobox;

import data.terminal.model.TerminalProfileModel;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.Globals;

public class TerminalProfileComboBox extends JxComboBox
{
	private String value;
	private Globals globals = Globals.getInstance();

	public TerminalProfileComboBox()
	{
		requery();

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					setValue(getSelectedItem().getValue());
				}
				catch (NullPointerException npe)
				{}
			}
		});

		setToolTipText("Auswahl der Lese-Einheit");
	}

	public void requery()
	{
		try
		{
			// The code is saved before the model is swapped so that the same profile can be
			// reselected in the new list.
			String save = value;
			removeAllItems();
			setModel(new TerminalProfileModel(globals.getTerminalProfileRegister()));
			// On first load value is still null, so the new model's initial selection is adopted;
			// if there is no selection, the NullPointerException is swallowed and value stays
			// null.
			if (save == null)
				value = getSelectedItem().getValue();
			else
				setValue(save);
		}
		catch (NullPointerException npe)
		{}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public void setSelection()
	{
		setSelectedItem(value);
	}
	
	public void setValue(String value)
	{
		this.value = value;
		setSelection();
	}

	public String getValue()
	{
		return value;
	}
}
