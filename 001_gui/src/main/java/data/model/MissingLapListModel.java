/*
 * Lists the laps of the current race whose lap time is at least 1.6 times the team's average lap
 * time, sorted by team number and then lap time. The constructor registers the column titles,
 * builds the SQL with the factor and the current race ID written into the text, and passes it to
 * initList.
 */
package data.model;

/**
 * Diese Klasse erstellt die Tabelle für fehlende Runden (= Runde die wahrscheinlich vergessen wurde)
 */

public class MissingLapListModel extends ListTableModel
{
    public final static String COL_BOOKING_ID = "BOOKING_ID";
    public final static String COL_TEAM_NUMBER = "Start-Nr.";
    public final static String COL_LAP_TIME = "Rundenzeit";
    public final static String COL_AVG_LAP_TIME = "Schnitt";

    /**
     * Liste der fehlenden Rundenzeiten
     * @throws Exception
     */
    public MissingLapListModel() throws Exception
    {
        // Columns are added in the same order as the select list (booking_id, team_number,
        // avg_lap_time, lap_time), so the average comes before the single lap time.
        addColumn(COL_BOOKING_ID);
        addColumn(COL_TEAM_NUMBER);
        addColumn(COL_AVG_LAP_TIME);
        addColumn(COL_LAP_TIME);
        // The factor is spliced into the SQL as text: a team average of 60000 lists every lap of
        // 96000 or more.
        final String missingLapSeq = "1.60";
        // The subquery averages only non-START laps with status 'A', per team and race; the outer
        // query keeps only non-START laps of the current race.
        String sql = "select  l.booking_id, t.team_number, l_avg.avg_lap_time, l.lap_time\n" +
                                                      "from laps l join teams t on l.team_id = t.team_id and status_flag='A'\n" +
                                                      "join \n" +
                                                      "(\n" +
                                                      "  select l_avg.team_id, l_avg.race_id, avg(l_avg.lap_time) as avg_lap_time\n" +
                                                      "  from laps l_avg\n" +
                                                      "  where l_avg.booking_type <> 'START'\n" +
                                                      "    and l_avg.status_flag = 'A'\n" +
                                                      "  group by l_avg.team_id, l_avg.race_id\n" +
                                                      ") l_avg on l.team_id = l_avg.team_id and l.lap_time >= (l_avg.avg_lap_time*" + missingLapSeq + ")\n" +
                                                      "where l.booking_type <> 'START'\n" +
                                                      "  and l.race_id = " + globals.getCurrentRaceID() + "\n" +
                                                      "order by t.team_number, l.lap_time";
        initList(sql);
    }
}
