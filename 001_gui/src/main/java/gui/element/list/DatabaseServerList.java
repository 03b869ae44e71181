/*
 * Table of databases on servers, with its own popup menu for refreshing the list and creating a
 * new database. requery interrupts the previous model and replaces it with a fresh
 * DatabaseServerListModel. It then reapplies the column setup and the previous selection index.
 * Right-click selects the row under the pointer and shows the menu with that row's ID. A left
 * double-click hands off to the global database manager's handleOpen. colName tracks the view
 * position of one column across user column moves.
 */
package gui.element.list;

import data.model.DatabaseServerListModel;

import gui.dialog.DatabaseEditor;
import gui.element.JxPopupMenu;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TableColumnModelEvent;

public class DatabaseServerList extends ListTable
{
	private JxPopupMenu menu  = new JxPopupMenu();
	/**
	 * View index of the tracked column; it starts at 1 and columnMoved keeps it current.
	 */
	private int colName = 1;

	public DatabaseServerList()
	{
		super();
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		requery();

		addMouseListener(new MouseAdapter()
		{
			public void mousePressed(MouseEvent evt)
			{
				// If the pointer is below the last row, the exception is
				// swallowed and no menu appears.
				if (SwingUtilities.isRightMouseButton(evt))
				{
					Point p = evt.getPoint();
					int row = rowAtPoint(p);
					String newID = "";

					try
					{
						newID = (String) getValueAt(row, 0);
						//Activate or Desactivate depending on Active
						DatabaseServerList.this.addRowSelectionInterval(row, row);
						showContextMenu(evt.getX(), evt.getY(), newID);
					}
					catch (Exception ex)
					{
					}
				}
				if (SwingUtilities.isLeftMouseButton(evt))
				{
					if (evt.getClickCount()==2)
					{
						String newID = "";
						try
						{
							newID = (String) getValueAt(getSelectedRow(), 0);
						}
						catch (Exception ex)
						{
						}
						// Opening is delegated to the global database manager's handleOpen.
						globals.getDatabaseManager().handleOpen();
					}
				}
			}
		});

		
		addKeyListener(new KeyListener(){
			public void keyReleased(KeyEvent e) {
			}
			public void keyTyped(KeyEvent e) {
			}
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==KeyEvent.VK_DELETE)
				{
					deleteDatabase();
				}
			}
		});

		
		JMenuItem refresh = menu.CreateMenuItem("REFRESH", "Aktualisieren", ' ', null, null);
		menu.addSeparator();
		JMenuItem add = menu.CreateMenuItem("INS", "Neue Datenbank", ' ', null, null);

		refresh.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				requery();
			}});
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt)
			{
				createDatabase();
			}});
	}

	public void requery()
	{
		// The selected index is captured before the model swap and restored afterwards by index.
		// If the rows changed, it may then point to a different database.
		int selrow = getSelectedRow();
		try
		{

			// the current model may not be a DatabaseServerListModel yet
			try {
		    	((DatabaseServerListModel)getModel()).interrupt();
		    } catch (ClassCastException cce) {
		    }

			// setModel rebuilds the table columns, so the hiding and sizing below must run after
			// it.
			setModel(new DatabaseServerListModel());
		}
		catch (Exception ex)
		{
			// A failing swap is retried once. Only if the retry also fails is the original
			// exception logged and shown.
			try
			{
			    try {
			    	((DatabaseServerListModel)getModel()).interrupt();
			    } catch (ClassCastException cce) {
			    }

				setModel(new DatabaseServerListModel());
			}
			catch (Exception ex1)
			{
				logger.error(ex.getMessage(), ex);
				JOptionPane.showMessageDialog(this, ex.getMessage(),
					"Fehler", JOptionPane.ERROR_MESSAGE);
			}
		}
		hideColumn("ID");

		getColumn("Datenbank").setMinWidth(80);

		getColumn("Server").setMinWidth(200);
		setSelectedRow(selrow);
		setSelection();
	}

	/**
	 * Show the context menu for the given database id
	 */
	private JxPopupMenu showContextMenu(int posx, int posy, String dbID)
	{
		// An empty ID disables the UPD and DEL entries. The ID is stored on the menu as its
		// primary key before the menu is shown.
		if (dbID.isEmpty())
		{
			menu.disableMenuEntry("UPD");
			menu.disableMenuEntry("DEL");
		}
		else
		{
			menu.enableMenuEntry("UPD");
			menu.enableMenuEntry("DEL");
		}
		menu.setPrimaryKeyString(dbID);
		menu.show(this, posx, posy);
		return menu;
	}

	public void setSelection(String name)
	{
		for (int i=0; i<getRowCount(); i++)
		{

			if (getValueAt(i,0).equals(name))
			{

				setSelectedRow(i);
				i=getRowCount();
			}
		}
	}

	public void columnMoved(TableColumnModelEvent e) {
		super.columnMoved(e);
		// Events where the from-index equals the to-index are ignored. A move starting at colName
		// takes it along; a move across it shifts it by one.
		if (e.getFromIndex() != e.getToIndex())
		{
	 	    // Example with colName 1: moving 1 to 4 gives 4, moving 0 to 3 gives 0, moving 3 to 0
	 	    // gives 2, and moving 2 to 3 leaves it at 1.
	 	    if (e.getFromIndex()==colName) {
			colName = e.getToIndex();
		    } else if (e.getFromIndex() < colName && e.getToIndex() >= colName) {
			colName--;
		    } else if (e.getFromIndex() > colName && e.getToIndex() <= colName) {
			colName++;
		    }
		}
	}

	public void setSelection()
	{
	}

	public void updateDatabase()
	{
	}
	public void deleteDatabase()
	{
	}

	public void createDatabase()
	{
		DatabaseEditor databaseEditor = new DatabaseEditor();
	}

	public void setColName (int name)
	{
		this.colName=name;
	}

	public int getColName()
	{
		return this.colName;
	}

} // end of class DatabaseServerList
