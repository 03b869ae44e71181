/*
 * Table of one race's laps sorted by ascending lap time, showing start number, booking time and
 * lap time. Only laps with start_flag N and status_flag A count; laps join teams on both team and
 * race id, and the SQL goes to initList in the constructor.
 */
package data.model;

public class FastestLapListModel extends ListTableModel {

	public static final String COL_TEAM_NUMBER = "Start-Nr.";
	public static final String COL_BOOKING_TIME = "Buchungszeit";
	public static final String COL_LAP_TIME = "Rundenzeit";

	public FastestLapListModel(int raceID) throws Exception {

        addColumn(COL_TEAM_NUMBER);
        addColumn(COL_BOOKING_TIME);
        addColumn(COL_LAP_TIME);

        String sql =
                "select t.team_number, l.booking_time, l.lap_time " +
                      "from jexa.laps l " +
                      "join jexa.teams t on l.team_id = t.team_id and l.race_id = t.race_id " +
                      "where l.start_flag = 'N' " +
                      "  and l.status_flag = 'A' " +
                      "  and l.race_id = " + raceID + " " +
                      "order by lap_time";

        initList(sql);
    }

}
