/*
 * Builds the live standings for one race and a class pattern. initQuery supplies SQL that sums
 * each team's valid laps, applies lap and second penalties and sorts the field. initColumns gives
 * each selected alias a German label. fillDeficit then writes the overall and per-class gaps into
 * the rows that the inherited requery has just loaded. The query returns deficit and class_deficit
 * as blank strings, so both columns exist in the row data before fillDeficit overwrites them.
 */
package data.model;

import data.LeaderInfo;

import java.util.Hashtable;

import util.JDBCConnection;
import util.JxMath;

public class IMRaceResultListModel extends IMResultListModel
{
	public IMRaceResultListModel(JDBCConnection jdbcConn)
	{
		super(jdbcConn);
	}

	protected void initQuery()
	{
	   // Only laps with start_flag 'N' and status_flag 'A' count, both in the join and in the
	   // last-lap subquery. laps_in is the lap count minus penalty laps, so 20 laps with a 1.5-lap
	   // penalty rank on 18.5. racing_time adds penalty seconds times 1000 to the summed lap
	   // times. out_flag becomes 'Y' if any penalties_out row says 'Y', since max ranks 'Y' above
	   // 'N'. Those teams get place 999 and sort after all 'N' teams. The rest sort by more
	   // laps_in, then lower racing_time. The penalty text joins both kinds, e.g. 1.5 laps and 30
	   // seconds give '1,5Rnd. 30sec'.
	   query =  "select team_id as team_id,\n"
	            + "     case when out_flag = 'Y' then 999 else 0 end as place,\n"
	            + "     team_number as team_number,\n"
	            + "     team_class as team_class,\n"
	            + "     country_code as nation,\n"
	            + "     party_name as party_name,\n"
	            + "     teamname as teamname,\n"
	            + "     laps laps,\n"
	            + "     cast(laps_in as double) laps_in,\n"
	            + "     racing_time racing_time,\n"
	            + "     ' ' as deficit,\n"
	            + "       ' ' as class_deficit,\n"
	            + "     last_lap_time as last_lap,\n"
	            + "     fastest_lap_time as fastest_lap,\n"
	            + "     avg_lap_time as avg_lap,\n"
	            + "     finished_flag as finished_flag,\n"
	            + "     penalty as penalty\n"
	            + ",     out_flag as out_flag\n"
	            + "from ( \n"
	            + "select\n"
	            + "       a.team_id,\n"
	            + "       a.team_number,\n"
	            + "       a.team_class,\n"
	            + "       a.party_name,\n"
	            + "       a.teamname,\n"
	            + "       a.country_code,\n"
	            + "       a.laps,\n"
	            + "       a.laps - a.penalty_laps laps_in,\n"
	            + "       a.racing_time + a.penalty_sec*1000 racing_time,\n"
	            + "       a.last_booking,\n"
	            + "       r.start_date,\n"
	            + "       a.last_lap_time,\n"
	            + "       a.fastest_lap_time,\n"
	            + "       a.avg_lap_time,\n"
	            + "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"
	            + "       a.finished_flag,\n"
	            + "       a.out_flag,\n"
	            + "       a.event_id,\n"
	            + "       a.race_id\n"
	            + "from\n"
	            + "(\n"
	            + "  select t.team_id,\n"
	            + "         t.team_number,\n"
	            + "         t.team_class,\n"
	            + "         tl.party_name,\n"
	            + "         t.teamname,\n"
	            + "         tl.country_code,\n"
	            + "         tl.box_offset,\n"
	            + "         count(1) laps,\n"
	            + "         max(l.booking_time) last_booking,\n"
	            + "         (\n"
	            + "           select top 1 lap_time\n"
	            + "           from im_laps l1\n"
	            + "           where l1.start_flag = 'N'\n"
	            + "             and l1.status_flag='A'\n"
	            + "             and l1.race_id = l.race_id\n"
	            + "             and l1.team_id = l.team_id\n"
	            + "          order by l1.booking_time desc\n"
	            + "         ) last_lap_time,\n"
	            + "         min(l.lap_time) fastest_lap_time,\n"
	            + "         avg(l.lap_time) avg_lap_time,\n"
	            + "         l.event_id,\n"
	            + "         l.race_id,\n"
	            + "         sum(l.lap_time) racing_time,\n"
	            + "         t.finished_flag,\n"
	            + "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n"
	            + "         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n"
	            + "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n"
	            + "  from jexa.im_laps l\n"
	            + "  join jexa.teams t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n"
	            + "  join jexa.teams_list tl on t.team_id = tl.team_id\n"
	            + "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,tl.box_offset,l.event_id,l.race_id\n"
	            + ") a join jexa.races r on a.race_id = r.race_id\n"
	            + ")\n"
	            + "where race_id = ?\n"
	            + "  and team_class like ?\n"
	            + "order by out_flag, laps_in desc, racing_time";
	}

	/**
	 * Each column key equals an alias in the select list of initQuery; the second argument is the
	 * German label.
	 */
	protected void initColumns()
	{
		addColumn(COL_TEAM_ID, COL_TEAM_ID);
		addColumn(COL_PLACE, "Platz");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
		addColumn(COL_TEAM_CLASS, "Kl.");
		addColumn(COL_NATION, "Nat.");
		addColumn(COL_PARTY_NAME, "Teilnehmer");
		addColumn(COL_TEAMNAME, "Team");
		addColumn(COL_LAPS, "Rnd.");
		addColumn(COL_LAPS_IN, "gew.");
		addColumn(COL_RACING_TIME, "Zeit");
		addColumn(COL_DEFICIT, "Rückstand");
		addColumn(COL_CLASS_DEFICIT, "Rückstand Klasse");
		addColumn(COL_LAST_LAP, "letzte Rnd.");
		addColumn(COL_FASTEST_LAP, "beste Rnd.");
		addColumn(COL_AVG_LAP, "Schnitt");
		addColumn(COL_FINISHED, "Ziel");
		addColumn(COL_PENALTY, "Strafe");
		addColumn(COL_OUT, "AdW");
	}

	/**
	 * Relies on the query order of the loaded rows: the first row seen for a class is that class's
	 * leader, and row 0 is the overall leader. Nothing is written when there are no rows or no
	 * race with a positive id.
	 */
	protected void fillDeficit()
	{
		if ((getRowCount() > 0) &&
	  		 		   (race != null) &&
	  		 		   (race.getRaceID() > 0))
	  		{
	  			// Maps each team class to the laps and time of its first row; the overall leader
	  			// is kept in the same table under the key ALL.
	  			Hashtable<String,LeaderInfo> leaderInfos = new Hashtable<String,LeaderInfo>();
	  			int colIdDeficit = getColumnIndex(COL_DEFICIT);
	  			int colIdClassDeficit = getColumnIndex(COL_CLASS_DEFICIT);
	  			int colIdLaps = getColumnIndex(COL_LAPS_IN);
	  			int colIdTeamClass = getColumnIndex(COL_TEAM_CLASS);
	  			int colIdRunningTime = getColumnIndex(COL_RACING_TIME);
	  			double lapsCurrent = 0;
	  			long runningTimeCurrent = 0;
	  			String deficit = "";
	  			String classDeficit = "";

	  			// Rows are visited top to bottom, so each leader is recorded before any team
	  			// behind it is compared with it.
	  			for (int row = 0; row < getRowCount(); row++)
	  			{
	  				String teamClass = (String)getValueAt(row,colIdTeamClass);
	  				if (!leaderInfos.containsKey(teamClass))
	  				{
	  					// A class leader's own class deficit stays empty.
	  					leaderInfos.put(teamClass,new LeaderInfo(teamClass, getDoubleValueAt(row,colIdLaps), getLongValueAt(row,colIdRunningTime)));
	  					classDeficit = "";
	  				}
	  				else
	  				{
	  					lapsCurrent = getDoubleValueAt(row,colIdLaps);
	  					runningTimeCurrent = getLongValueAt(row,colIdRunningTime);
		  				// Gap to the class leader. For example, a team on 9 laps_in in a class led
		  				// on 10 passes 9 and its own time, then 10 and the leader's time. The
		  				// race's running state goes along as the last argument.
		  				classDeficit = JxMath.calcDeficit(lapsCurrent,
		  			                               runningTimeCurrent,
		  			                               leaderInfos.get(teamClass).getLaps(),
		  			                               leaderInfos.get(teamClass).getRunningTime(),
		  			                               race.isRunning());
	  				}
	  				setValueAt(classDeficit,row,colIdClassDeficit);
	  				
	  				// Row 0 has no deficit and sets the overall reference; every later row is
	  				// measured against it, whatever its class.
	  				if (row == 0)
	  				{
	  					leaderInfos.put("ALL",new LeaderInfo("ALL", getDoubleValueAt(row,colIdLaps), getLongValueAt(row,colIdRunningTime)));
	  					deficit = "";
	  				}
	  				else
	  				{
		  				lapsCurrent = getDoubleValueAt(row,colIdLaps);
	  					runningTimeCurrent = getLongValueAt(row,colIdRunningTime);
		  			   deficit = JxMath.calcDeficit(lapsCurrent,
                           		 runningTimeCurrent,
                           		 leaderInfos.get("ALL").getLaps(),
                           		 leaderInfos.get("ALL").getRunningTime(),
                           		 race.isRunning());
	  				}
	  				setValueAt(deficit,row,colIdDeficit);
	  			}
	  		}

	}
}
