/*
 * Renders a team's most recent lap times, newest first by lap number and limited with a TOP
 * clause, as an HTML string separated by " | ", with any lap equal to the normalized best lap in
 * bold.
 */
package util;

import java.sql.ResultSet;

public class Laps
{
	public static String getLaps(int teamNumber, String bestLap)
	{
		return getLaps(teamNumber, bestLap, 10);
	}
	
	public static String getLaps(int teamNumber, String bestLap, int lapCount)
	{
		try
		{
			Globals.getDBConnection();
			ResultSet rs = DBConnection.execResultSet("select top " + lapCount + " lap_time from laps where team_number = " + teamNumber + " order by lap_number desc");

			StringBuffer sb = new StringBuffer();

			int i = 0;
			while (rs.next())
			{
				String lapTime = rs.getString("lap_time");

				// Führende Null-Stunden/-Minuten von bestLap entfernen,
				// damit es mit lap_time vergleichbar ist
				String bestLapformated = ("+" + bestLap).replaceAll("\\+00:", "\\+").replaceAll("\\+00:", "\\+").replaceAll("\\+0", "\\+").replaceAll("\\+", "");
				
				if (i > 0)
				{
					sb.append("&nbsp;|&nbsp;");
				}
				// With the normalization above, "00:01:23,456" goes to "+01:23,456", then
				// "+1:23,456", then "1:23,456", and "00:00:45,123" ends as "45,123", matching
				// lap_time's shorter style.
				if (bestLapformated.equals(lapTime))
				{
					sb.append("<b>");
				}
				sb.append(lapTime);
				if (bestLapformated.equals(lapTime))
				{
					sb.append("</b>");
				}

				i++;
			}
			// With no laps the buffer is empty, and nvl turns it into a non-breaking space.
			return Nvl.nvl(sb.toString(), "&nbsp;");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The exception message is returned in place of the lap list.
			return e.getMessage();
		}
	}

	
}
