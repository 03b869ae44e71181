/*
 * Base for race result tables that recompute gaps after each load. requery derives the race from
 * the first parameter and defaults the second parameter to '%'. It then loads the rows through the
 * JDBC table model and calls the subclass's fillDeficit, which reads race.
 */
package data.model;

import data.Race;
import data.model.common.JDBCTableModel;

import util.JDBCConnection;
import util.Nvl;

public abstract class IMResultListModel extends JDBCTableModel
{
/*
 * Definition der Spalten
 */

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
	public static final String COL_CLASS_DEFICIT = "class_deficit";
	public static final String COL_LAST_LAP  = "last_lap";
	public static final String COL_FASTEST_LAP = "fastest_lap";
	public static final String COL_AVG_LAP = "avg_lap";
	public static final String COL_FINISHED = "finished_flag";
	public static final String COL_PENALTY = "penalty";
	public static final String COL_OUT = "out_flag";

	public static final String COL_LAP_TIME = "lap_time";

	/**
	 * Set by requery from the first parameter; it keeps the previous value when parameter is null.
	 */
	protected Race race;


	public IMResultListModel(JDBCConnection jdbcConn)
	{
		super(jdbcConn);
	}

	/**
	 * Erzeugt den SQL-String, liest Daten ein
	 * und berechnet Rückstand
	 */
	public void requery()
	{
		try {
	   		if ((parameter != null) && (parameter.size() >= 1))    
	   		{
	  	 		   race = new Race(parameter.getSimpleInterValue());
	   		}

   		   // A missing or empty second value becomes '%', which matches every class under a filter
   		   // such as team_class like ?.
   		   if ((parameter != null) &&
   		      ((parameter.size() <= 1) ||
   			  (Nvl.nvl((String)parameter.get(1),"").isEmpty())))
   		   {
   			   parameter.setValue(1,"%");
   		   }
	   		
	   		super.requery();

	   		// Must follow super.requery, because the deficits are written into the rows just
	   		// loaded.
	   		fillDeficit();
		}
		catch (Exception e) {
			// Any failure, including one from fillDeficit, reaches the caller unchecked.
			throw new RuntimeException(e);
		}
	}

    /**
     *  Berechnet und setzt bei jeder Berechnung von Platzierungen
     *  die anzuzeigenden Rückstände
     */
	abstract protected void fillDeficit();
}
