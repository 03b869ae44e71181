/*
 * Editable table of boxes backed by BoxListModel on the shared database connection and keyed by
 * the hidden box_id column. The context menu opens BoxEditor for rows and adds an entry that
 * launches BoxAutoEditor for automatic creation. The new and automatic entries are disabled while
 * no race is selected (race id 0). Deletion goes through the Box data object and then reloads the
 * table.
 */
package gui.element.list;

import data.Box;
import data.model.BoxListModel;

import gui.common.Deleteable;
import gui.dialog.BoxAutoEditor;
import gui.dialog.BoxEditor;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

public class BoxList extends JxTable implements Deleteable
{
	public static final String AUTO = "AUTO";

	protected Globals globals=Globals.getInstance();
	/**
	 * Konstruktor
	 */
	public BoxList()
	{
		super();
		setJxModel(new BoxListModel(globals.getDBConn()));

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSortable(true);
		initHeader();

		ListSelectionModel rowSM = getSelectionModel();
		rowSM.addListSelectionListener(new DefaultSelectionListener());

		menu = new DefaultPopupMenu(this, "box_id", BoxEditor.class)
		{
			protected void showContextMenu(int posx, int posy)
			{
				if (globals.getCurrentRaceID()==0)
				{
					disableMenuEntry("INSERT");
					disableMenuEntry(AUTO);
				}
				else
				{
					enableMenuEntry("INSERT");
					enableMenuEntry(AUTO);
				}
				super.showContextMenu(posx, posy);
			}
		};
		menu.addSeparator();
		JMenuItem auto = menu.CreateMenuItem(AUTO, "Autom. erstellen", ' ', null, null);
		auto.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				autoBox();
			}
		});
	}

	public void setSelection()
	{
	}

	private void autoBox()
	{
		// The editor receives this list as its argument; nothing more happens here once it is
		// constructed.
		BoxAutoEditor boxAuto = new BoxAutoEditor(this);
	}

	public void handleDelete()
	{
		try
		{
			int id = getPrimaryIntegerValue();
			// An id of 0 or below means no usable selection, so nothing is deleted. Any exception
			// is logged and shown in an error dialog, and the table is then not requeried.
			if (id>0)
			{
				Box b = new Box(id);
				b.deleteData();
				requery();
			}
		}
		catch (Exception ex)
		{
			logger.error(ex.getMessage());
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Fehler", JOptionPane.ERROR_MESSAGE);
		}
	}


	protected void initSortOrder()
	{
		setDefaultSortedColumn("box_number", SortOrder.ASCENDING);
	}
	protected void initHeader()
	{
		hideColumn("box_id");
		addPrimaryColumn("box_id");

		getColumn("box_number").setPreferredWidth(20);
		getColumn("box_number").setCellRenderer(new NumberRenderer());
	}

} // end of class BoxList
