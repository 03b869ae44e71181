/*
 * Shows mixed results from a MixedResultListModel on the shared database connection, with sorting
 * off so rows keep the model's order. The column setup hides team_id while keeping it as the
 * primary key, fixes the width of most columns and renders times, counts, decimal lap values and Y
 * flags.
 */
package gui.element.list;

import data.model.MixedResultListModel;

public class MixedResultList extends ResultList {

	public MixedResultList() {
		
		// Modell erzeugen
		setJxModel(new MixedResultListModel(globals.getDBConn()));
		
		// Initialisieren der Liste
		init();
		
		// Standardsortierung aus
		setSortable(false);		
	}
	
	@Override
	protected void initSortOrder() {
		// Sortierung aus
		setSortable(false);
	}

	/* 
	 * Init Tabellenkopf
	 */
	@Override
	protected void initHeader() {
		
		hideColumn("team_id"); 
		
		addPrimaryColumn("team_id"); 
		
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
		
		// Most columns get equal min and max widths. party_name and teamname have only a preferred
		// width, and penalty has no maximum, so these take up any extra space when the table is
		// resized.
		getColumn("fastest_lap_time").setMinWidth(90);
		getColumn("fastest_lap_time").setMaxWidth(90);
		getColumn("fastest_lap_time").setCellRenderer(new TimeRenderer());
		
		getColumn("laps").setMinWidth(50);
		getColumn("laps").setMaxWidth(50);
		getColumn("laps").setCellRenderer(new NumberRenderer());
		
		getColumn("laps_in").setMinWidth(50);
		getColumn("laps_in").setMaxWidth(50);
		getColumn("laps_in").setCellRenderer(new DecimalRenderer());

		// The three flag columns use a CheckBoxRenderer constructed with "Y", the same value
		// ManualBookingList uses for start_flag.
		getColumn("finished_flag").setMinWidth(35);
		getColumn("finished_flag").setMaxWidth(35);
		getColumn("finished_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		
		getColumn("penalty").setMinWidth(40);
		getColumn("penalty").setPreferredWidth(40);
		
		getColumn("out_flag").setMinWidth(35);
		getColumn("out_flag").setMaxWidth(35);
		getColumn("out_flag").setCellRenderer(new CheckBoxRenderer("Y"));
		
		getColumn("membership_flag").setMinWidth(25);
		getColumn("membership_flag").setMaxWidth(25);
		getColumn("membership_flag").setCellRenderer(new CheckBoxRenderer("Y"));
	}
}
