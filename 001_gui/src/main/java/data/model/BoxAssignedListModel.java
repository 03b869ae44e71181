/*
 * Table model of one race's teams whose box value equals the number of one chosen box, with id,
 * start number, class and party name. The box id fills the placeholder inside the join and the
 * race id the one in the where clause.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class BoxAssignedListModel extends JDBCTableModel {

	public static final String COL_TEAM_ID = "team_id";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_CLASS = "team_class";
	public static final String COL_PARTY_NAME = "party_name";

	/**
	 * Positions of the two placeholders, in the order the ? marks appear in the query.
	 */
	public static final int PARAMETER_INDEX_BOX_ID = 0;
	public static final int PARAMETER_INDEX_RACE_ID = 1;

	public BoxAssignedListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		query =
			"select t.team_id,\n" +
			"       t.team_number,\n" +
			"       t.team_class,\n" +
			"       t.party_name\n" +
			"from   teams_list t\n" +
			"join   boxes b on  t.box = b.box_number\n" +
			"               and b.box_id = ?\n" +
			"where t.race_id = ?"
		;
	}

	@Override
	protected void initColumns() {

		this.addColumn(COL_TEAM_ID, COL_TEAM_ID);
		this.addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		this.addColumn(COL_CLASS, "Kl.");
		this.addColumn(COL_PARTY_NAME, "Teilnehmer");

	}

}
