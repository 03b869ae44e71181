/*
 * Picks the team class to show, and the next one, in a round-robin over the team_class values in
 * results. getNextTeamClass steps to the smallest class greater than the current one and wraps to
 * the smallest overall after the last. It returns the current class unchanged when looping is off
 * in Globals or no class is found.
 */
package util;

import java.sql.ResultSet;

public class TeamClass
{
	/**
	 * A non-empty class is returned as given; otherwise the result is the smallest class in
	 * results, or "" on any error.
	 */
	public static String getTeamClass(String currentTeamClass)
	{
		try
		{
			String teamClass = Nvl.nvl(currentTeamClass, "");
	
			if (!teamClass.equals(""))
			{
				return teamClass;
			}
			else
			{
				Globals.getDBConnection();
				ResultSet rs = DBConnection.execResultSet("select min(team_class) as team_class from results");
				if (rs.next())
				{
					return rs.getString("team_class");
				}
				else
				{
					return "";
				}
			}
		}
		catch (Exception e)
		{
			return "";
		}
	}
	
	
	public static String getNextTeamClass(String currentTeamClass) throws Exception
	{
		if (! Globals.isLoopTeamClasses())
		{
			return currentTeamClass;
		}
		
		Globals.getDBConnection();
		// Single quotes are doubled inside the literal. With classes A, B and C, "B" gives "C";
		// "C" finds no larger class, so min returns a null value and the query below wraps to "A".
		ResultSet rs = DBConnection.execResultSet("select min(team_class) as team_class from results where team_class is not null and team_class > '"+ String.valueOf(currentTeamClass).replace("'", "''")+"'");
		
		if (rs.next())
		{
			if (! Nvl.nvl(rs.getString("team_class"),"").equals(""))
			{
				return rs.getString("team_class");
			}
			else
			{
				Globals.getDBConnection();
				rs = DBConnection.execResultSet("select min(team_class) as team_class from results");
				if (rs.next())
				{
					if (! Nvl.nvl(rs.getString("team_class"),"").equals(""))
					{
						return rs.getString("team_class");
					}
					else
					{
						return currentTeamClass;
					}
				}
				else
				{
					return currentTeamClass;
				}
			}
		}
		else
		{
			return currentTeamClass;
		}
	}
}
