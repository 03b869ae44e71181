/*
 * Base for result tables: it defines the column keys the subclasses' queries use and keeps the
 * race read from the first parameter. requery reloads the race, has the subclass rebuild its query
 * text, drops the prepared statement, runs the base requery and then calls the subclass's
 * fillDeficit. Team classes passed as a list in the second parameter are turned into a quoted SQL
 * list for inlining.
 */
package data.model;

import data.Race;
import data.TeamClass;
import data.model.common.JDBCTableModel;

import java.util.ArrayList;

import util.JDBCConnection;
import util.Nvl;

public abstract class ResultListModel extends JDBCTableModel
{
	public static final String COL_TEAM_ID = "team_id";
	public static final String COL_PLACE = "place";
	public static final String COL_TEAM_NUMBER = "team_number";
	public static final String COL_TEAM_CLASS = "team_class";
	public static final String COL_NATION = "nation";
	public static final String COL_PARTY_NAME = "party_name";
	public static final String COL_TEAMNAME = "teamname";
	public static final String COL_LAPS = "laps";
	public static final String COL_LAPS_IN = "laps_in";
	public static final String COL_RACING_TIME = "racing_time";
	public static final String COL_DEFICIT = "deficit";
	public static final String COL_FINISHED = "finished_flag";
	public static final String COL_PENALTY = "penalty";
	public static final String COL_OUT = "out_flag";
	public static final String COL_MEMBERSHIP_FLAG = "membership_flag";
	public static final String COL_FASTEST_LAP = "fastest_lap_time";
	public static final String COL_LAP_TIME = "lap_time";
	
	protected Race race;	
	
	public ResultListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}
	
	/**
	 * Reads the class list from parameter index 1; with fewer than two parameters, null is passed
	 * on.
	 */
	protected String getTeamClasses()
	{
		ArrayList<String> teamClasses = null;
		if ((parameter != null) && (parameter.size() >= 2))
		{
			teamClasses = (ArrayList<String>) parameter.get(1);
		}
		return getTeamClasses(teamClasses);
	}

	protected String getTeamClassLapClause()
	{
		return TeamClass.getTeamClassLapClause(dbConn, getTeamClasses());
	}
	
	@Override
	public void requery()
	{
		try
		{
			if ((parameter != null) && (parameter.size() >= 1))
			{
				race = new Race(parameter.getSimpleInterValue());
			}
			initQuery();
			// The statement prepared for the previous query text is discarded, since initQuery may
			// have produced different SQL.
			pStmt = null;
			super.requery();
			fillDeficit();
		}
		catch (NullPointerException npe)
		{
			// Only the case of no race selected yet is tolerated.
			if (race != null)
			{
				throw npe;
			}
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
		
	/**
	 * Wraps each class in single quotes, doubles any quote inside it and joins the items with
	 * commas; ["A", "O'B"] becomes 'A','O''B'.
	 */
	public static String getTeamClasses(ArrayList<String> teamClasses)
	{
		StringBuilder sb = new StringBuilder("");
		if (teamClasses != null)
		{
			for (int i=0; i<teamClasses.size(); i++)
			{
				if (i > 0)
				{
					sb.append(",");
				}
				sb.append("'");
				// escape quotes, the result is embedded in SQL literals
				sb.append(String.valueOf(teamClasses.get(i)).replace("'", "''"));
				sb.append("'");
			}
		}
		return Nvl.nvl(sb.toString(),"'0'");
	}

	protected abstract void fillDeficit();
}
