/*
 * Table of available database files that lets the user switch the application to another database.
 * The popup menu relabels its update entry as Öffnen and routes it to handleOpen, and it adds a
 * copy entry when the menu is editable. handleOpen tears down the current session (managers,
 * global members, connection) and points the shared connection at the selected file. It then
 * reopens the connection, checks the schema version and shows the event manager. The mode given to
 * the constructor is passed to the connection on each open.
 */
package gui.element.list;

import data.model.DatabaseListModel;

import gui.dialog.DatabaseCopyEditor;
import gui.dialog.DatabaseEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.DBConnectionHandler;
import util.Globals;

public class DatabaseList extends JxTable
{
	protected Globals globals=Globals.getInstance();
	/**
	 * Connection mode passed to the connection on open; mode 0 also forces a localhost host.
	 */
	private int databaseMode;

	/**
	 * Konstruktor
	 */
	public DatabaseList(int dbMode)
	{
		super();
		this.databaseMode = dbMode;
		setJxModel(new DatabaseListModel());

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);
		initHeader();

		ListSelectionModel rowSM = getSelectionModel();
		rowSM.addListSelectionListener(new DefaultSelectionListener());

		menu = new DefaultPopupMenu(this, "id", DatabaseEditor.class)
		{
			public void handleUpdate()
			{
				handleOpen();
				System.out.println("handleUpdate()");
			}
		};
		menu.getMenuEntry("UPDATE").setText("Öffnen");
		if (menu.isEditable()) {
			menu.addSeparator();
			JMenuItem upd = menu.CreateMenuItem("COPY", "Kopieren", ' ', null, null);
			upd.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					copyDatabase();
				}});
		}
	}

	public void handleDelete()
	{
	}

	public void setSelection(String name)
	{
		for (int i=0; i<getRowCount(); i++)
		{
			logger.debug(getValueAt(i,0));
			// Compares against column 0 and selects the first match; setting i to the row count
			// ends the loop.
			if (getValueAt(i,0).equals(name))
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

	public void createDatabase()
	{
		DatabaseEditor databaseEditor = new DatabaseEditor(this);
	}

	protected void initSortOrder()
	{
		setDefaultSortedColumn("name", SortOrder.ASCENDING);
	}

	public void handleOpen(){
		handleOpen(false);

	}

	public void handleOpen(boolean noConfirm)
	{
		DBConnectionHandler dbConnectionHandler = new DBConnectionHandler();
		String dbFile = "";
		String dbName = "";

		// The file path comes from the selected row's primary parameter. An empty path turns the
		// whole method into a no-op.
		dbFile = getSelectedParameter().getSimpleStringValue();
		logger.debug("dbFile: "+ dbFile);

		dbName = (String) getValueAt(getSelectedRow(),"name");
		logger.debug("dbName: "+ dbName);
		if (!dbFile.isEmpty())
		{
			// close all managers and the current connection, then open the new one
			if (noConfirm || JOptionPane.showConfirmDialog(getRootPane(), "Diese Datenbank wirklich öffnen?\n Die bestehende Datenbankverbindung und alle Fenster werden geshlossen.", "Achtung", JOptionPane.OK_CANCEL_OPTION)==JOptionPane.OK_OPTION)
			{
				globals.getMain().closeManagers(getClass());
				globals.resetMembers();
				dbConnectionHandler.closeConnection();


				// These steps run before the try block, so if opening fails the previous
				// connection stays closed and the managers stay shut.
				globals.getDBConn().setDBFile(dbFile);
				//also set dbName
				globals.getDBConn().setDBName(dbName);

				try
				{
					// Mode 0 overrides the host with //localhost; other modes keep whatever host
					// the connection already holds.
					globals.getDBConn().setDBMode(databaseMode);
					if (databaseMode==0) {
						globals.getDBConn().setDBHost("//localhost");
					}

					dbConnectionHandler.openConnection();
					if (globals.getRaceComboBoxes()!=null) {
						globals.getRaceComboBoxes().requery();
					}
					double dbVersion = globals.getDBConn().getDBVersion();
					// Versions below 1.16 only produce a warning: 1.15 warns, while 1.16 reports
					// success. In both cases the event manager is opened afterwards.
					if (dbVersion < 1.16)
					{
						JOptionPane.showMessageDialog(this, "Die Datenbankdatei liegt in einer falschen Version vor.\n"
							+ "Gefunden: " + dbVersion + "\n"
							+ "Erwartet: " + 1.16 + "\n"
							+ "Die Datenbankdatei ist zur bestehenden Anwendung nicht vollständig kompatibel.\n"
							+ "Patchen Sie diese Datenbankdatei über \"Menü->Datei->Datenbank patchen\".",
							"Achtung", JOptionPane.WARNING_MESSAGE);
					}
					else
					{
						JOptionPane.showMessageDialog(this, "Die Datenbank wurde erfolgreich geöffnet", "Datenbank geöffnet", JOptionPane.INFORMATION_MESSAGE);
					}
					globals.getMainMenu().openEventManager();
				}
				catch (Exception ex6)
				{
					// On failure the error is logged and shown, and the event manager is not
					// opened.
					logger.error(ex6.getMessage());
					ex6.printStackTrace();
					JOptionPane.showMessageDialog(this, ex6.getMessage(), "Datenbankfehler", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
	public void copyDatabase() {
		DatabaseCopyEditor databaseEditor = new DatabaseCopyEditor(this);
	}

	protected void initHeader()
	{
		hideColumn("id");
		addPrimaryColumn("id");

		getColumn("name").setMinWidth(80);
		getColumn("path").setMinWidth(200);
		getColumn("active").setMinWidth(40);
		getColumn("active").setMaxWidth(60);
		getColumn("active").setCellRenderer(new CheckBoxRenderer("Y"));


	}
} // end of class DatabaseList
