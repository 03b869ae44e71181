/*
 * Table of database files with their schema version, used to pick a database for patching or
 * deletion. The popup menu's update entry is relabelled and delegates to the database patch
 * manager, and the insert entry is hidden. handleDelete removes a database folder from disk and
 * then the matching row from the model. It refuses to delete the active database.
 */
package gui.element.list;

import data.model.DatabasePatchListModel;

import gui.common.Deleteable;
import gui.dialog.DatabaseEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.FileUtil;
import util.Globals;
import util.Nvl;

public class DatabasePatchList extends JxTable implements Deleteable
{
	protected Globals globals=Globals.getInstance();
	/**
	 * Konstruktor
	 */
	public DatabasePatchList()
	{
		super();
		setJxModel(new DatabasePatchListModel());

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initHeader();

		menu = new DefaultPopupMenu(this, "id", DatabaseEditor.class)
		{
			public void handleUpdate()
			{
				System.out.println("Patching Database...");
				globals.getDatabasePatchManager().handlePatch();
			}
		};
		menu.hideMenuEntry("INSERT");
		menu.getMenuEntry("UPDATE").setText("Datenbank patchen");
	}

	public void setSelection(String name)
	{
		for (int i=0; i<getRowCount(); i++)
		{
			logger.debug(getValueAt(i,"id"));
			// Matches on the hidden id column, whereas DatabaseList checks column 0.
			if (getValueAt(i,"id").equals(name))
			{
				logger.debug("Matched");
				setSelectedRow(i);
				i=getRowCount();
			}
		}
	}

	public void setSelection()
	{
	}

	public void handleDelete()
	{
		String id=(String) getValueAt(getSelectedRow(),"id");
		String path = (String) getValueAt(getSelectedRow(),"path");
		String active = (String) getValueAt(getSelectedRow(),"active");
		// The active database, marked Y, cannot be deleted. An empty path also leads to no action.
		if (active.equals("Y")) {
		JOptionPane.showMessageDialog(this, "Diese Datenbank ist momentan aktiv und kann nicht gelöscht werden.", "Achtung", JOptionPane.WARNING_MESSAGE);
		}else {
		if (!(Nvl.nvl(path, "").isEmpty()))
		{
			if (JOptionPane.showConfirmDialog(getRootPane(), "Diese Datenbank wirklich unwideruflich löschen?.", "Achtung", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
			{
				//check if ends with '/db' then strip
				if (path.endsWith("/db")) {
					// Removes the trailing three characters, so data/race/db becomes data/race and
					// the whole folder containing db is deleted.
					path=path.substring(0,path.length()-3);
				}
				System.out.println("Path: "+path);

				File dir = new File(path);
				// If the folder does not exist or is not a directory, nothing is deleted and the
				// row stays in the table.
				if (dir.exists() && dir.isDirectory()) {
					try {

						FileUtil.deleteFolderRecursive(dir);
						// The row is found by id through the model index of the id column, so the
						// lookup holds even when the view is sorted or its columns are moved.
						getJxModel().removeRow(getJxModel().findRowByValue(getColumn("id").getModelIndex(),id));
					} catch (Exception e) {
						JOptionPane.showMessageDialog(this,"Die Datenbank konnte nicht gelöscht werden: "+e.getMessage(),"Fehler",JOptionPane.ERROR_MESSAGE);
					}
				}

			}
		}
		}
	}

	protected void initSortOrder()
	{
		setSortable(true); setDefaultSortedColumn("name", SortOrder.ASCENDING);
	}

	protected void initHeader()
	{
		hideColumn("id");
		addPrimaryColumn("id");

		getColumn("name").setMinWidth(80);
		getColumn("path").setMinWidth(200);
		getColumn("version").setMinWidth(40);
		getColumn("version").setMaxWidth(60);
		getColumn("version").setCellRenderer(new DBVersionRenderer());

		getColumn("active").setMinWidth(40);
		getColumn("active").setMaxWidth(60);
		getColumn("active").setCellRenderer(new CheckBoxRenderer("Y"));

	}
} // end of class DatabasePatchList
