/*
 * Reads a result list for one race, limited to a set of team classes, ranked by counted laps and
 * then by fastest lap time with penalty seconds added. Afterwards, fillDeficit fills a deficit
 * column against the first row. initQuery builds one SQL statement whose only bound value is the
 * race ID. The class list and the extra lap clause are pasted in from getTeamClasses and
 * getTeamClassLapClause. initColumns gives each selected column its display title, and fillDeficit
 * works on the rows once they are loaded.
 */
package data.model;

import util.JDBCConnection;
import util.JxMath;

/**
 * Diese Klasse liest die Ergebnisliste/Punkteliste mit verschiedenen Klassen
 * <br>
 * Die Klasse baut auf dem Objekt ResultListModel auf
 */

public class MixedResultListModel extends ResultListModel
{
    /**
     * @param dbConn DB-Verbindungspool
     */
    public MixedResultListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    /**
     * The SQL has three layers. The inner layer groups the active non-start laps per team, event
     * and race, giving lap count, fastest, average and summed lap time. It adds out flag, penalty
     * seconds and penalty laps from the penalty tables, defaulting to 'N', 0 and 0.0. The middle
     * layer derives laps_in, the penalised racing time and the penalty text. The outer layer
     * filters and sorts.
     */
    protected void initQuery()
    {
        // The string is placed inside in (...) unchanged, so it must already be a valid SQL value
        // list.
        String teamClassesString = getTeamClasses();
        // The place column is 999 for out teams and 0 otherwise. fastest_lap_time adds
        // penalty_sec*1000, so 62000 with 5 penalty seconds becomes 67000. laps_in is laps minus
        // penalty laps, so 40 laps with 1.5 penalty laps gives 38.5. membership_flag is 'Y' once
        // any of the four member numbers is non-blank. Deficit starts as a blank placeholder. The
        // sort puts out teams last, then orders by laps_in descending and then by fastest_lap_time
        // ascending.
        query = "select team_id,\n" +
                "       case when out_flag = 'Y' then 999 else 0 end as place,\n" +
                "       team_number,\n" +
                "       team_class,\n" +
                "       country_code1 as nation,\n" +
                "       party_name,\n" +
                "       teamname,\n" +
                "       laps,\n" +
                "       cast(laps_in as double) as laps_in,\n" +
                "       (fastest_lap_time + penalty_sec*1000) fastest_lap_time,\n" +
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
                "       trim(case when a.penalty_laps <> 0 then replace(cast(a.penalty_laps as float),'.',',') || 'Rnd. ' else ' ' end || case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n" +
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
                "order by nvl(out_flag,'N'), laps_in desc, fastest_lap_time";
    }

    /**
     * The keys must equal the SQL aliases; fillDeficit looks up columns by the keys deficit,
     * laps_in and fastest_lap_time, so renaming them here breaks it.
     */
    protected void initColumns()
    {
        addColumn("team_id", "team_id");
        // The query only supplies 0 or 999 here.
        addColumn("place", "Platz");
        addColumn("team_number", "Start-Nr.");
        addColumn("team_class", "Kl.");
        addColumn("nation", "Nat.");
        addColumn("party_name", "Teilnehmer");
        addColumn("teamname", "Team");
        addColumn("laps", "Rnd.");
        addColumn("laps_in", "gew.");
        addColumn("fastest_lap_time", "Zeit");
        // This column holds the blank from the query until fillDeficit overwrites it.
        addColumn("deficit", "Rückstand");
        addColumn("finished_flag", "Ziel");
        addColumn("penalty", "Strafe");
        addColumn("out_flag", "AdW");
        addColumn("membership_flag", "M");
    }

    /**
     * Rückstand für Punktefahren
     */
    protected void fillDeficit()
    {
        // Nothing is written when no rows are loaded or no race with a positive ID is set.
        if ((getRowCount() > 0) && (race != null && race.getRaceID() > 0)) {
            // The deficit uses laps_in, which can be fractional because of penalty laps, and the
            // penalised fastest lap time, not the total racing time.
            int colIdDeficit = getColumnIndex("deficit");
            int colIdLaps = getColumnIndex("laps_in");
            int colIdRunningTime = getColumnIndex("fastest_lap_time");

            double lapsCurrent = 0;
            double lapsLeader = 0;
            long runningTimeCurrent = 0;
            long runningTimeLeader = 0;
            String deficit = "";

            // Row 0 is taken as the leader, so the result relies on the query's sort order.
            for (int row = 0; row < getRowCount(); row++) {
                if (row == 0) {
                    // current row is leader: set record properties
                    lapsLeader = getDoubleValueAt(row, colIdLaps);
                    runningTimeLeader = getLongValueAt(row, colIdRunningTime);
                    // The leader's cell becomes an empty string instead of the query's blank.
                    deficit = "";
                } else {
                    // current row is not leader: calculate deficit
                    lapsCurrent = getDoubleValueAt(row, colIdLaps);
                    runningTimeCurrent = getLongValueAt(row, colIdRunningTime);
                    // calcDeficit gets both teams' laps and times and whether the race is running;
                    // its text is stored unchanged.
                    deficit = JxMath.calcDeficit(lapsCurrent, runningTimeCurrent, lapsLeader, runningTimeLeader, race.isRunning());
                }
                // write deficit value to model
                this.setValueAt(deficit, row, colIdDeficit);
            }
        }
    }
}
