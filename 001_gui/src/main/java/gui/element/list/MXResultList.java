/*
 * Displays a single-selection results table backed by an MXResultListModel on the shared database
 * connection. The constructor installs the model, configures the columns, adds the default
 * selection listener and builds a context menu keyed on team_id. Sorting and the selection hook
 * are switched off, so rows keep the model's order.
 */
package gui.element.list;

import data.model.MXResultListModel;

import gui.element.JxPopupMenu;
import gui.element.common.DefaultPopupMenu;
import gui.element.list.common.JxTable;

import javax.swing.ListSelectionModel;

import util.Globals;

public class MXResultList extends JxTable {

	protected Globals globals = Globals.getInstance();
	
	public MXResultList() {
		
		// Modell erzeugen
		setJxModel(new MXResultListModel(globals.getDBConn()));			
		// Single Selection
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		// Header initialisieren
		initHeader();
		
		// Selection Listener hinzufuegen
		getSelectionModel().addListSelectionListener(new JxTable.DefaultSelectionListener());
		
		// Kontextmenue erzeugen
		menu = new DefaultPopupMenu(this, "team_id");

	}

	/**
	 * Overrides the base sort setup; turning sorting off keeps the rows in the order the model
	 * returns them.
	 */
	@Override
	protected void initSortOrder() {
		// Standardsortierung aus
		setSortable(false);
	}	
	
	@Override
	public void setSelection() {
		// wird überschrieben und deaktiviert!

	}	

	/* 
	 * Init Tabellenkopf
	 */
	@Override
	protected void initHeader() {
		
		// team_id stays in the model even though it is hidden, so it can still serve as the
		// primary column and as the context menu key.
		hideColumn("team_id"); 
		
		addPrimaryColumn("team_id"); 
		
		// Fixed columns get equal min and max widths, e.g. 40 pixels for place. Only party_name
		// and teamname, which have just a preferred width, change size when the table is resized.
		getColumn("place").setMinWidth(40);
		getColumn("place").setMaxWidth(40);
		getColumn("place").setCellRenderer(new SequenceRenderer(true));
		
		getColumn("team_number").setMinWidth(55);
		getColumn("team_number").setMaxWidth(55);
		getColumn("team_number").setCellRenderer(new NumberRenderer());

		getColumn("team_class").setMinWidth(25);
		getColumn("team_class").setMaxWidth(25);
		getColumn("team_class").setCellRenderer(new AlignCenterRenderer());

		getColumn("nation").setMinWidth(25);
		getColumn("nation").setMaxWidth(25);
		getColumn("nation").setCellRenderer(new NationRenderer());

		getColumn("party_name").setPreferredWidth(150);
		
		getColumn("teamname").setPreferredWidth(150);
		
		getColumn("points1").setMinWidth(50);
		getColumn("points1").setMaxWidth(50);
		getColumn("points1").setCellRenderer(new NumberRenderer());
		getColumn("points2").setMinWidth(50);
		getColumn("points2").setMaxWidth(50);
		getColumn("points2").setCellRenderer(new NumberRenderer());
		getColumn("points3").setMinWidth(50);
		getColumn("points3").setMaxWidth(50);
		getColumn("points3").setCellRenderer(new NumberRenderer());

		getColumn("points_all").setMinWidth(70);
		getColumn("points_all").setMaxWidth(70);
		getColumn("points_all").setCellRenderer(new NumberRenderer());
	}
	


	private JxPopupMenu showContextMenu(int posx, int posy) {
		// Kontextmenue anzeigen
		menu.show(this, posx, posy);
		return menu;
	}

}
