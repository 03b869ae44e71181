/*
 * Table of teams assigned to boxes, loaded from a BoxAssignedListModel on the shared database
 * connection and sorted by team number. The context menu gains Remove and Remove-all entries.
 * Their getters expose them so the owning component can attach the actions. Before each popup,
 * both entries are switched on or off together according to the current race and the selected
 * team.
 */
package gui.element.list;

import data.model.BoxAssignedListModel;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

public class BoxAssignedList extends JxTable
{
	public static final String REMOVE = "REMOVE";
	public static final String REMOVE_ALL = "REMOVE_ALL";

	protected Globals globals=Globals.getInstance();

	private JMenuItem removeMenuItem;
	private JMenuItem removeAllMenuItem;

	/**
	 * Konstruktor
	 */
	public BoxAssignedList()
	{
		super();
		setJxModel(new BoxAssignedListModel(globals.getDBConn()));

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initHeader();

		ListSelectionModel rowSM = getSelectionModel();
		rowSM.addListSelectionListener(new DefaultSelectionListener());

		menu = new DefaultPopupMenu(this)
		{
			protected void showContextMenu(int posx, int posy)
			{
				// Both conditions must hold: a race id above 0 and a selected row whose team_id is
				// above 0. Otherwise the entries stay visible but disabled.
				if (globals.getCurrentRaceID()>0 && getIntegerValueAt(getSelectedRow(), "team_id")>0)
				{
					menu.enableMenuEntry(REMOVE);
					menu.enableMenuEntry(REMOVE_ALL);
				}
				else
				{
					menu.disableMenuEntry(REMOVE);
					menu.disableMenuEntry(REMOVE_ALL);
				}
				super.showContextMenu(posx, posy);
			}
		};

		menu.addSeparator();
		removeMenuItem = menu.CreateMenuItem(REMOVE, "Entfernen", ' ', null, null);
		removeAllMenuItem = menu.CreateMenuItem(REMOVE_ALL, "Alle Entfernen", ' ', null, null);

		setSortable(true);
		setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
	}

	public void setSelection()
	{
	}

	public JMenuItem getRemoveMenuItem()
	{
		return removeMenuItem;
	}

	public JMenuItem getRemoveAllMenuItem()
	{
		return removeAllMenuItem;
	}

	protected void initSortOrder()
	{
		// sort order is set in the constructor
	}
	protected void initHeader()
	{
		// team_id stays in the model as the row key but is hidden from view. initHeader runs after
		// setJxModel because the columns come from that model.
		hideColumn("team_id");
		addPrimaryColumn("team_id");
		getColumn("team_number").setPreferredWidth(20);
		getColumn("team_number").setCellRenderer(new NumberRenderer());

		getColumn("team_class").setPreferredWidth(10);
		getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

		getColumn("party_name").setPreferredWidth(200);
	}

} // end of class BoxAssignedList
