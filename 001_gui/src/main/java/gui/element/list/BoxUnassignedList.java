/*
 * Table of teams not yet assigned to a box, mirroring the assigned list but with Add and Add-all
 * entries instead of removal. Data comes from BoxUnassignedListModel on the shared connection,
 * sorted ascending by team number. team_id is hidden but used as the primary column. The owning
 * component reaches the two menu items through their getters to attach actions.
 */
package gui.element.list;

import data.model.BoxUnassignedListModel;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.JMenuItem;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

public class BoxUnassignedList extends JxTable
{
	public static final String ADD = "ADD";
	public static final String ADD_ALL = "ADD_ALL";
	
	protected Globals globals=Globals.getInstance();

	private JMenuItem addMenuItem;
	private JMenuItem addAllMenuItem;


	/**
	 * Konstruktor
	 */
	public BoxUnassignedList()
	{
		super();
		setJxModel(new BoxUnassignedListModel(globals.getDBConn()));

		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		initHeader();

		ListSelectionModel rowSM = getSelectionModel();
		rowSM.addListSelectionListener(new DefaultSelectionListener());

		menu = new DefaultPopupMenu(this)
		{
			protected void showContextMenu(int posx, int posy)
			{
				// Entries are enabled only when the current race id is above 0 and the selected
				// team_id is above 0. For example, race 3 with team 12 enables both, while race 0
				// disables both.
				if (globals.getCurrentRaceID()>0 && getIntegerValueAt(getSelectedRow(), "team_id")>0)
				{
					menu.enableMenuEntry(ADD);
					menu.enableMenuEntry(ADD_ALL);
				}
				else
				{
					menu.disableMenuEntry(ADD);
					menu.disableMenuEntry(ADD_ALL);
				}
				super.showContextMenu(posx, posy);
			}
		};

		menu.addSeparator();
		addMenuItem = menu.CreateMenuItem(ADD, "Hinzufügen", ' ', null, null);
		addAllMenuItem = menu.CreateMenuItem(ADD_ALL, "Alle Hinzufügen", ' ', null, null);

		setSortable(true);
		// Sorting is configured here after setSortable, which is why initSortOrder is left empty.
		setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
	}

	public void setSelection()
	{
	}

    public JMenuItem getAddMenuItem()
    {
    	return addMenuItem;
    }

    public JMenuItem getAddAllMenuItem()
    {
    	return addAllMenuItem;
    }

	protected void initSortOrder()
	{
		// sort order is set in the constructor
	}
	protected void initHeader()
	{
		hideColumn("team_id");
		addPrimaryColumn("team_id");
		getColumn("team_number").setPreferredWidth(20);
		getColumn("team_number").setCellRenderer(new NumberRenderer());

		getColumn("team_class").setPreferredWidth(10);
		getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

		getColumn("party_name").setPreferredWidth(200);

	}

} // end of class BoxUnassignedList
