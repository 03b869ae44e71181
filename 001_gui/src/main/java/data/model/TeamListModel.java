/*
 * Lists the teams of one race with start number, class, box and party name. A flag is 'Y' when at
 * least one party of the team has a non-blank member number and 'N' otherwise.
 */
package data.model;

import data.Box;
import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class TeamListModel extends JDBCTableModel
{
	public static final String COL_TEAM_ID = "team_id";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_CLASS = "team_class";
	public static final String COL_MEMBERSHIP_FLAG = "member_ship_flag";
	public static final String COL_BOX = "box";
	public static final String COL_PARTY_NAME = "party_name";
	
	public TeamListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}

	protected void initQuery()
	{
		// nullif turns an empty member number into null, and the <> '' test fails for null or
		// blank values, so only real member numbers count.
		query = "select t.team_id,\n" +
		        "       t.team_number,\n" +
		        "       t.team_class\n," +
				"       (select case when count(1) > 0 then 'Y' else 'N' end from parties p where p.team_id = t.team_id and trim(nullif(member_number,'')) <> '') as member_ship_flag,\n" +
		        "       t.box,\n" +
		        "       t.party_name\n" +
				"from teams_list t\n" +
		        "where race_id = ?";
	}

	protected void initColumns()
	{
		addColumn(COL_TEAM_ID, "team_id");		
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_CLASS, "Kl.");
		addColumn(COL_MEMBERSHIP_FLAG, "M");		
		addColumn(COL_BOX, Box.getBoxFieldName());
		addColumn(COL_PARTY_NAME, "Teilnehmer");
	}
}
