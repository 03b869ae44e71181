/*
 * Base combo box whose entries are JxComboBoxModelValue objects selected by their string code, and
 * which acts as a master for dependent Requeryable components. Selecting by code writes the new
 * code into each dependent's parameter at its registered index and then asks that dependent to
 * requery. Dependencies are kept in a vector in registration order and are removed by object
 * identity.
 */
package gui.element.combobox.common;

import data.model.common.JxComboBoxModel;
import data.model.common.JxComboBoxModelValue;

import gui.common.Dependency;
import gui.common.Master;
import gui.common.Requeryable;
import gui.element.list.common.JxTableParameter;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.apache.log4j.Logger;

import util.Nvl;

public class JxComboBox extends JComboBox implements Master
{
	private Logger logger = Logger.getLogger(getClass());
	private Vector<Dependency> dependencies = new Vector<Dependency>();

	public JxComboBox()
	{
		super();
		customize();
	}

	public JxComboBox(ComboBoxModel aModel)
	{
		super(aModel);
		customize();
	}

	public JxComboBox(Object[] items)
	{
		super(items);
		customize();
	}

	public JxComboBox(Vector items)
	{
		super(items);
		customize();
	}

	/**
	 * Every constructor applies the same white background and 11-point Arial font.
	 */
	private void customize()
	{
		setBackground(new Color(255, 255, 255));
		setFont(new Font("Arial", 0, 11));
	}

	// Rückgabeobjekt ändern
	@Override
	public JxComboBoxModelValue getSelectedItem()
	{
		// The cast assumes every entry in the model is a JxComboBoxModelValue; any other object
		// here throws ClassCastException.
		return (JxComboBoxModelValue) super.getSelectedItem();
	}

	public void setSelectedItem(String value)
	{
		// A null code is passed through Nvl.nvl with "" as the fallback before it is compared with
		// the entry codes.
		value = Nvl.nvl(value, "");
		JxComboBoxModel cbm = (JxComboBoxModel) getModel();

		// All entries are scanned. Each match selects that entry and requeries the dependencies,
		// so with duplicate codes the last match stays selected and the dependents requery once
		// per match. With no match, neither the selection nor the dependents change.
		for (int i = 0; i < cbm.getSize(); i++)
		{
			if (((JxComboBoxModelValue) cbm.getElementAt(i)).getValue().equals(value))
			{
				super.setSelectedItem(cbm.getElementAt(i));
				requeryDependencies();
			}
		}
	}

	public void addDependency(Dependency dependency)
	{
		dependencies.add(dependency);
	}

	public void addDependency(Requeryable requeryable, int dependencyParameterIndex)
	{
		dependencies.add(new Dependency(requeryable, dependencyParameterIndex));
	}

	public void addDependency(Requeryable requeryable)
	{
		// Without an explicit index, the code is written to parameter slot 0.
		addDependency(requeryable, 0);
	}

	public void removeDependency(Requeryable requeryable)
	{
		// The loop runs backwards so that a removal does not shift entries that have not been
		// checked yet, and every entry holding this same instance is removed.
		for (int d = dependencies.size() - 1; d >= 0; d--)
		{
			if (dependencies.get(d).getRequeryable() == requeryable)
				dependencies.remove(d);
		}
	}

	public void removeAllDependencies()
	{
		dependencies.clear();
	}

	public void requeryDependencies()
	{
		logger.debug("requeryDependencies() called");
		logger.debug("dependencies.size:" + dependencies.size());
		for (int d = 0; d < dependencies.size(); d++)
		{
			// A dependent that has no parameter yet gets a simple one built from the current code,
			// so the indexed write below has a target.
			if (dependencies.get(d).getRequeryable().getParameter() == null)
				dependencies.get(d).getRequeryable().setParameter(JxTableParameter.createSimple(getSelectedItem().getValue()));

			try
			{
				logger.debug("dependencies.get(" + d + ").getParameterIndex(): " + dependencies.get(d).getParameterIndex());
				logger.debug("dependencies.get(" + d + ").getRequeryable(): " + dependencies.get(d).getRequeryable());
				// A NullPointerException here, for example when nothing is selected, is logged and
				// the loop continues with the next dependency.
				dependencies.get(d).getRequeryable().getParameter().setValue(dependencies.get(d).getParameterIndex(), getSelectedItem().getValue());
				dependencies.get(d).getRequeryable().requery();
			}
			catch (NullPointerException npe)
			{
				logger.error(npe);
			}
		}
	}
}
