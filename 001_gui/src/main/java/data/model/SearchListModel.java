/*
 * Full-text search for teams of an event. initQuery takes the event id from parameter 0, or the
 * global current event otherwise, and the keyword from parameter 1. createResultSet binds keyword
 * and event id only when the keyword is non-empty. requery closes the old statement and rebuilds
 * the query first, because the SQL text differs between the two cases.
 */
package data.model;

import data.model.common.JDBCTableModel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.StringTokenizer;

import util.Globals;
import util.JDBCConnection;
import util.Nvl;

public class SearchListModel extends JDBCTableModel
{
	public static final String COL_TEAM_ID = "team_id";
	public static final String COL_RACE_ID = "race_id";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_CLASS = "team_class";
	public static final String COL_RACE_NUMBER = "race_number";
	public static final String COL_PARTY_NAME = "party_name";

	private String keyword = "";
	private int eventID = -1;
	
	public SearchListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}

	protected void initQuery()
	{
		if ((parameter != null) && (parameter.size() >= 1))
		{
			eventID = (Integer) parameter.get(0);
		}
		else
		{
			eventID = Globals.getInstance().getCurrentEventID();
		}

		if ((parameter != null) && (parameter.size() >= 2))
		{
			keyword = Nvl.nvl((String) parameter.get(1),"");
		}
		else
		{
			keyword = "";
		}

		if (keyword.isEmpty())
		{
			// With no keyword, a condition that can never hold keeps the same columns while
			// returning no rows.
			query = "select team_id,race_id,team_number,team_class,null as race_number,party_name\n" +
					"from teams_list t\n" +
			        "where 1=2";
		}
		else
		{
			// Hits come from two full-text searches: one on TEAMS rows, and one on PARTIES rows
			// mapped to their team, with keys[0] taken as the row id. union all keeps both, so a
			// team found through its own row and through a party row appears twice.
			query = "select tl.team_id,s.race_id,tl.team_number,tl.team_class,s.race_number,tl.party_name\n" +
					"from\n" +
					"(\n" +
					"select t.team_id,r.race_id,r.race_number\n" +
					"from FTL_SEARCH_DATA(?, 0, 0) ft, teams t, races r\n" +
					"where t.race_id = r.race_id\n" +
					"and r.event_id = ?\n" +
					"and ft.table = 'TEAMS'\n" +
					"and t.team_id = ft.keys[0]\n" +
					"union all\n" +
					"select t.team_id,r.race_id,r.race_number\n" +
					"from FTL_SEARCH_DATA(?, 0, 0) ft, teams t, races r, parties p\n" +
					"where t.race_id = r.race_id\n" +
					"and r.event_id = ?\n" +
					"and ft.table = 'PARTIES'\n" +
					"and p.party_id = ft.keys[0]\n" +
					"and p.team_id = t.team_id\n" +
			        ") s\n" +
			        "join teams_list tl on s.team_id = tl.team_id";			
		}
	}
	
	protected ResultSet createResultSet() throws SQLException
	{
		pStmt.clearParameters();
		
		if (!keyword.isEmpty())
		{
			// Placeholders alternate keyword and event id, matching the two halves of the union.
			pStmt.setString(1,formatKeyword());
			pStmt.setInt(2,eventID);
			pStmt.setString(3,formatKeyword());
			pStmt.setInt(4,eventID);
		}
		
	    return pStmt.executeQuery();
	}

	@Override
	protected void initColumns()
	{
		addColumn(COL_TEAM_ID, "team_id");		
		addColumn(COL_RACE_ID, "race_id");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_CLASS, "Kl.");
		addColumn(COL_RACE_NUMBER, "Lauf");
		addColumn(COL_PARTY_NAME, "Teilnehmer");
	}

	@Override
	public void requery()
	{
		initQuery();
		if (pStmt != null)
		{
			try
			{
				pStmt.close();
			}
			catch (SQLException e)
			{
			}
		}
		pStmt = null;
		super.requery();
	}
	
	/**
	 * Prefixes every space-separated word with '+', first dropping one leading '+' the user typed
	 * so it is not doubled; '  smith +42 ' becomes '+smith +42'.
	 */
	private String formatKeyword()
	{
		String ftKeyword = Nvl.nvl(keyword, "").trim();

		StringTokenizer st = new StringTokenizer(ftKeyword, " ", false);
		StringBuffer sb = new StringBuffer();
		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();
			if (tmp.startsWith("+"))
			{
				tmp = tmp.substring(1);
			}
			sb.append(" ");
			sb.append("+");
			sb.append(tmp);
		}
		return sb.toString().trim();
	}
}
