/*
 * Builds the race result table. One query counts each team's lap bookings per race, applies lap
 * and second penalties, and orders the teams so that the race leader comes first.
 * ResultListModel.requery calls initQuery, runs the base requery and then fillDeficit. fillDeficit
 * walks the sorted rows and writes each team's gap to the leader into the blank deficit column.
 * Team classes from the second parameter are inlined into the SQL as a quoted list.
 */
package data.model;

import util.JDBCConnection;
import util.JxMath;

public class RaceResultListModel extends ResultListModel
{
	public RaceResultListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}

	/**
	 * Rebuilds the query on every requery, because the class list and lap clause depend on the
	 * current parameters. The innermost select counts each team's laps that are not start bookings
	 * and have status 'A', and sums their lap times. It also looks up the out flag ('N' when
	 * absent) and the penalty seconds and laps (zero when absent). Ordering puts teams not marked
	 * out first, then laps_in descending, then racing_time ascending. So 40 laps ranks above 39
	 * whatever the times, and row 0 is the leader.
	 */
	protected void initQuery()
	{
		// Quoted, comma-separated class list taken from parameter index 1 and inlined into the in
		// (...) filter; the lap clause for those classes follows it.
		String teamClassesString = getTeamClasses();
		
		// The middle select sets laps_in to laps minus penalty laps and adds penalty seconds times
		// 1000 to racing_time, so 30 penalty seconds add 30000. The penalty text joins a lap part,
		// with its decimal point turned into a comma, and a seconds part; no penalty laps and 30
		// seconds give ' 30sec ', trimmed to '30sec'. The outer select sets place to 999 for out
		// teams and 0 otherwise and casts laps_in to double for fillDeficit. It leaves deficit
		// blank and makes membership_flag 'N' only when all four member numbers are null or blank.
		query = "select team_id,\n" + 
		        "       case when out_flag = 'Y' then 999 else 0 end as place,\n" +
		        "       team_number,\n" +
				"       team_class,\n" +
		        "       country_code1 as nation,\n" + 
		        "       party_name,\n" +
				"       teamname,\n" +
		        "       laps,\n" +
		        "       cast(laps_in as double) as laps_in,\n" +
		        "       racing_time,\n" + 
		        "       ' ' as deficit,\n" + 
		        "       finished_flag,\n" +
				"       penalty,\n" +
		        "       out_flag,\n" +
				"       case when trim(ifnull(member_number1,'')) = ''" +
				"              and trim(ifnull(member_number2,'')) = ''" +
				"              and trim(ifnull(member_number3,'')) = ''" +
				"              and trim(ifnull(member_number4,'')) = '' then 'N' else 'Y' end membership_flag\n" +
		        "from ( \n" +
		        "select\n" + 
		        "       a.team_id,\n" + 
				"       a.team_number,\n" +
				"       a.team_class,\n" +
				"       a.party_name,\n" +
				"       a.teamname,\n" +
		        "       a.sponsor,\n" +
		        "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n" +
				"       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n" +
				"       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n" +
				"       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n" +
		        "       a.laps,\n" +
		        "       a.laps - a.penalty_laps laps_in,\n" +
		        "       a.racing_time + a.penalty_sec*1000 racing_time,\n" + 
		        "       a.fastest_lap_time,\n" +
		        "       a.avg_lap_time,\n" +
		        "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end " +
		                      "|| case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
		        "       a.penalty_sec,\n" +
				"       a.finished_flag,\n" +
		        "       a.group_code,\n" +
		        "       a.out_flag,\n" +
		        "       a.event_id,\n" +
		        "       a.race_id\n" + 		         
		        "from\n" +
		        "(\n" +
		        "  select t.team_id,\n" +
		        "         t.team_number,\n" +
				"         t.team_class,\n" +
		        "         tl.party_name,\n" +
		        "         t.teamname,\n" +
		        "         t.sponsor,\n" +
				"         t.member_number1,\n" +
				"         t.first_name1,\n" +
				"         t.last_name1,\n" +
				"         t.street1,\n" +
				"         t.postal_code1,\n" +
				"         t.city1,\n" +
		        "         t.country_code1,\n" + 
				"         t.vehicle_brand1,\n" + 
				"         t.vehicle_model1,\n" + 
				"         t.member_number2,\n" +
				"         t.first_name2,\n" +
				"         t.last_name2,\n" +
				"         t.street2,\n" +
				"         t.postal_code2,\n" +
				"         t.city2,\n" +
		        "         t.country_code2,\n" + 
				"         t.vehicle_brand2,\n" + 
				"         t.vehicle_model2,\n" + 
				"         t.member_number3,\n" +
				"         t.first_name3,\n" +
				"         t.last_name3,\n" +
				"         t.street3,\n" +
				"         t.postal_code3,\n" +
				"         t.city3,\n" +
		        "         t.country_code3,\n" + 
				"         t.vehicle_brand3,\n" + 
				"         t.vehicle_model3,\n" + 
				"         t.member_number4,\n" +
				"         t.first_name4,\n" +
				"         t.last_name4,\n" +
				"         t.street4,\n" +
				"         t.postal_code4,\n" +
				"         t.city4,\n" +
		        "         t.country_code4,\n" + 
				"         t.vehicle_brand4,\n" + 
				"         t.vehicle_model4,\n" + 
		        "         t.box_offset,\n" + 
				"         t.finished_flag,\n" + 
				"         t.group_code,\n" +
				"         count(1) laps,\n" +
				"         max(l.booking_time) last_booking,\n" + 
				"         min(l.lap_time) fastest_lap_time,\n" + 
				"         avg(l.lap_time) avg_lap_time,\n" +
		        "         l.event_id,\n" + 
		        "         l.race_id,\n" +
		        "         sum(l.lap_time) racing_time,\n" + 
        		"         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out po where po.team_id = t.team_id),'N') out_flag,\n" +
        		"         nvl((select sum(nvl(ps.seconds,0)) from jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec,\n" +
                "         nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = t.team_id),0.0) penalty_laps\n" +
		        "  from jexa.laps l\n" +
		        "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l.start_flag = 'N' and l.status_flag='A'\n" +
				"  join jexa.teams_list tl on t.team_id = tl.team_id\n" +
		        "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n" +
				"           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.vehicle_brand1,t.vehicle_model1,\n" +
				"           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.vehicle_brand2,t.vehicle_model2,\n" +
		        "           t.box_offset, l.event_id,l.race_id\n" +
		        ") a)\n" +
		        "where race_id = ?\n" +
		        "  and team_class in (" + teamClassesString + ")\n" +
		        getTeamClassLapClause() +
		        "order by nvl(out_flag,'N'), laps_in desc, racing_time";
	}
	
	/**
	 * Registers each query column key with its German display heading, in the same order as the
	 * select list.
	 */
	protected void initColumns()
	{
		addColumn(COL_TEAM_ID, "team_id");		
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
		addColumn(COL_FINISHED, "Ziel");
		addColumn(COL_PENALTY, "Strafe");
		addColumn(COL_OUT, "AdW");
		addColumn(COL_MEMBERSHIP_FLAG, "M");		
	}

    /**
     * Compares every row with row 0, which the query's ordering makes the leader; the leader's own
     * deficit is an empty string. The gap text comes from JxMath.calcDeficit, which also receives
     * whether the race is still running.
     */
    protected void fillDeficit()
	{
        // Nothing is written when the result is empty or no race with a positive id is loaded, so
        // the query's blank deficits remain.
        if ((getRowCount() > 0) && (race != null) && (race.getRaceID() > 0))
        {
        	// Columns are found by their query keys; laps_in and racing_time already include the
        	// penalties.
        	int colIdDeficit = getColumnIndex("deficit");
            int colIdLaps = getColumnIndex("laps_in");
            int colIdRunningTime = getColumnIndex("racing_time");
            
            double lapsCurrent = 0.0;
            double lapsLeader = 0.0;
            long runningTimeCurrent = 0;
            long runningTimeLeader = 0;

            String deficit = "";

            for (int row=0; row<getRowCount(); row++)
            {
                // Row 0 supplies the leader's laps and time, read once and reused for every later
                // row.
                if (row == 0)
                {
                    lapsLeader = getDoubleValueAt(row, colIdLaps);
                    runningTimeLeader = getLongValueAt(row, colIdRunningTime);
                    deficit = "";
                }
                else
                {
                    lapsCurrent = getDoubleValueAt(row, colIdLaps);
                    runningTimeCurrent = getLongValueAt(row, colIdRunningTime);

                    deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent, lapsLeader, runningTimeLeader, race.isRunning());
                }

                setValueAt(deficit, row, colIdDeficit);
                    
            }
        }
    }

 }
