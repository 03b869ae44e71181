/*
 * Loads race header data once, at construction, from the first row of the headers table and
 * exposes it through getters. The read goes through the static DBConnection, so the connection
 * must be open before a Headers is built. Nothing is reloaded afterwards, and only showLaps can be
 * changed, in memory only.
 */
package util;

import java.sql.ResultSet;
import java.sql.Timestamp;

public class Headers
{
	/**
	 * Result mode constants; RACE_MODE is used when the headers table has no row.
	 */
	public static final String FASTEST_LAP_MODE = "FASTEST_LAP";
	public static final String RACE_MODE = "RACE";
	public static final String MIXED_MODE = "MIXED";
	
	private int raceNumber;
	private int showLaps;
	private String eventDescription;
	private String runningTime;
	private String resultMode;
	private Timestamp startDate;
	private boolean fastestLapSupported;
	private boolean lastLapSupported;
	
	public Headers()
	{
		refresh();
	}
	
	private void refresh()
	{
		ResultSet rs;
		
		try
		{
			Globals.getDBConnection();
			rs = DBConnection.execResultSet("select * from headers");
			
			// Only the first row is read; any further rows are ignored.
			if (rs.next())
			{	
				raceNumber = rs.getInt("race_number");
				eventDescription = rs.getString("event_description");
				runningTime = rs.getString("running_time");
				resultMode = rs.getString("result_mode");
				startDate = rs.getTimestamp("start_date");
				// A null flag column counts as not supported.
				fastestLapSupported = "Y".equalsIgnoreCase(rs.getString("fastest_lap_flag"));
				lastLapSupported = "Y".equalsIgnoreCase(rs.getString("last_lap_flag"));
				showLaps = rs.getInt("show_laps");
			}
			else 
			{
				// An empty headers table yields these placeholder values, with the start time at
				// the epoch.
				raceNumber = 0;
				eventDescription = "Keine Veranstaltung vorhanden";
				runningTime = "00:00:00,000";
				resultMode = RACE_MODE;
				startDate = new Timestamp(0);
				fastestLapSupported = false;
				lastLapSupported = false;
				showLaps = 0;
			}
		}
		catch (Exception e)
		{
			// On a failed query the error is only printed, and fields not yet assigned keep their
			// Java defaults of 0, null or false.
			e.printStackTrace();
		}
	}
	
	public int getRaceNumber()
	{
		return raceNumber;
	}
	
	public String getEventDescription()
	{
		return eventDescription;
	}
	
	public String getRunningTime()
	{
		return runningTime;
	}
	
	public String getResultMode()
	{
		return resultMode;
	}
	
	public Timestamp getStartDate()
	{
		return startDate;
	}
	
	public boolean isFastestLapSupported()
	{
		return fastestLapSupported;
	}
	
	public boolean isLastLapSupported()
	{
		return lastLapSupported;
	}
	
	public String getStartDateDsp()
	{
		// A null start_date column yields an empty string; the epoch placeholder is formatted like
		// any other timestamp.
		if (startDate == null)
		{
			return "";
		}
		else
		{
			return Format.formatDateTime(startDate);
		}
	}
	
	/**
	 * Changes only this object; nothing is written back to the database.
	 */
	public void setShowLaps(int showLaps)
	{
		this.showLaps = showLaps;
	}
	
	public int getShowLaps()
	{
		return showLaps;
	}
}
