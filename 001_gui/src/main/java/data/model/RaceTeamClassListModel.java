/*
 * Lists each team class entered in one race once, in ascending order, by grouping on team_class
 * with the race id bound to the query's single placeholder.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class RaceTeamClassListModel extends JDBCTableModel
{
	public static final String COL_TEAM_CLASS = "team_class";

	public RaceTeamClassListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}

	protected void initQuery()
	{
		query = "select team_class as team_class\n" + 
				"from teams\n" +
				"where race_id = ?\n" + 
				"group by team_class\n" + 
				"order by team_class";
	}

	protected void initColumns()
	{
		addColumn(COL_TEAM_CLASS, "Klasse");
	}
}
