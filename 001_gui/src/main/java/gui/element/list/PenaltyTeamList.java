/*
 * Lists teams with their penalty status from PenaltyTeamListModel, using a single selection and a
 * default popup menu. The constructor links a ListNavigator that searches the team_number column.
 * initSortOrder makes team_number sort with a numeric comparator and ascending by default, and
 * initHeader hides team_id and sizes the columns.
 */
package gui.element.list;

import data.model.PenaltyTeamListModel;

import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;

import util.Globals;

/**
 * Listet die Mannschaften mit ihrem Strafstatus.
 * 
 */
public class PenaltyTeamList extends JxTable{
	protected Globals globals=Globals.getInstance();

	public PenaltyTeamList(ListNavigator navigator) throws Exception {
		this.setJxModel(new PenaltyTeamListModel(globals.getDBConn()));
		
		this.setNavigator(navigator);
		// The search column is given as a model index taken from the JxModel, not as a view
		// position.
		navigator.setSearchColumn(getJxModel().getColumnIndex("team_number"));

		//Einzelselektion
		this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.getSelectionModel().addListSelectionListener(new DefaultSelectionListener());
		
		// Anlegen des Popup-Menüs
		menu = new DefaultPopupMenu(this);
	}


	@Override
	public void setSelection() {}


	@Override
	protected void initSortOrder() {
		// The sorter's comparators are keyed by model column, so the view column's model index is
		// used.
		this.sorter.setComparator(this.getColumn("team_number").getModelIndex(), new NumericComparator());
		this.setDefaultSortedColumn("team_number", SortOrder.ASCENDING);
	}

	@Override
	protected void initHeader() {
		// Ausblenden der id
		this.hideColumn("team_id");
		// Primärschlüsselspalte setzen
		addPrimaryColumn("team_id");

		this.getColumn("team_number").setMinWidth(50);
		this.getColumn("team_number").setPreferredWidth(50);
		this.getColumn("team_number").setCellRenderer(new NumberRenderer());

		this.getColumn("penalty").setMinWidth(50);
		this.getColumn("penalty").setPreferredWidth(50);
		this.getColumn("penalty").setCellRenderer(new CheckBoxRenderer("Y"));

		// This large preferred width lets party_name take most of the table's width next to the
		// 50-wide columns.
		this.getColumn("party_name").setPreferredWidth(2000);
	}

}
