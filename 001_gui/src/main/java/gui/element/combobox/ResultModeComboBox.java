/*
 * Offers a choice of result mode (race, fastest lap and, when enabled, a mixed mode) and keeps the
 * chosen code in a field that outlives model rebuilds. The action listener copies the selected
 * entry's code into that field, and setValue goes the other way by selecting the entry whose code
 * matches. The inner model reads the mixed-mode flag while it is being built, so the flag has to
 * be set before requery rebuilds the entries.
 */
package gui.element.combobox;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.element.combobox.common.JxComboBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import util.Globals;
import util.Nvl;

public class ResultModeComboBox extends JxComboBox
{
	public static final String RACE_MODE = "RACE";
	public static final String FASTEST_LAP_MODE = "FASTEST_LAP";
	public static final String MIXED_MODE = "MIXED";

	private String value;
	private boolean mixedModeEnabled = false;

	public ResultModeComboBox()
	{
		// The model is built before value is assigned, so the combo box starts with the race code
		// as its value.
		requery();
		value = RACE_MODE;

		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				try
				{
					// When nothing is selected, for example while the entries are being removed,
					// the NullPointerException is swallowed and value keeps its previous code.
					value = getSelectedItem().getValue();
				}
				catch (NullPointerException npe)
				{}
			}
		});
	}

	public void requery()
	{
		try
		{
			removeAllItems();
			setModel(new ResultModeComboBoxModel());
		}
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

	public void setMixedModeEnabled(boolean mixedModeEnabled)
	{
		this.mixedModeEnabled = mixedModeEnabled;

		// the mixed mode entry disappears when disabled, so fall back to the race mode
		if (!this.mixedModeEnabled && MIXED_MODE.equals(value))
			value = RACE_MODE;

		// Rebuilding the model is what makes the mixed entry appear or disappear, because the
		// model reads the flag only in its constructor.
		requery();
	}

	public boolean isMixedModeEnabled()
	{
		return mixedModeEnabled;
	}

	public class ResultModeComboBoxModel extends JxComboBoxModel
	{
		public ResultModeComboBoxModel()
		{
			super();

			addElement(new JxComboBoxModelValue("RACE", Nvl.nvl(Globals.getInstance().getConfig().getProperty("RaceResultModeName"), "Rennen (Standard)")));
			addElement(new JxComboBoxModelValue("FASTEST_LAP", "Schnellste Runde"));

			// This reads the enclosing box's flag as it stands when the model is constructed, not
			// when it is displayed.
			if (mixedModeEnabled)
			{
				addElement(new JxComboBoxModelValue("MIXED", "Enduro Lichtenberg"));
			}
		}
	}
}
