package data.model;

/**
 * Diese Klasse liest alle Runden für einen Teilnehmer aus der Datenbank
 */

public class PartyLapListModel extends ListTableModel
{
    public final static String COL_BOOKING_ID = "BOOKING_ID";
    public final static String COL_LAP = "Runde";
    public final static String COL_BOOKING_TIME = "Zeit";
    public final static String COL_TOKEN = "Transponder";
    public final static String COL_LAP_TIME = "Rundenzeit";
    public final static String STATUS_FLAG = "STATUS_FLAG";

    /**
     * Liste der Runden für einen Teilnehmer
     * @param raceID
     * @param teamNumber
     * @throws Exception
     */
    public PartyLapListModel(int raceID, int teamNumber) throws Exception
    {
        // Without the flag, only active laps (status_flag 'A') are listed.
        this(raceID, teamNumber, true);
    }

    /**
     * Liste der Runden für einen Teilnehmer
     * @param raceID
     * @param teamNumber
     * @param filterLaps
     * @throws Exception
     */
    public PartyLapListModel(int raceID, int teamNumber, boolean filterLaps) throws Exception
    {
        addColumn(COL_BOOKING_ID);
        addColumn(COL_LAP);
        addColumn(COL_BOOKING_TIME);
        addColumn(COL_TOKEN);
        addColumn(COL_LAP_TIME);
        addColumn(STATUS_FLAG);
        String filterLapClause;
        if (filterLaps) {
            filterLapClause = " and status_flag = 'A'";
        } else {
            filterLapClause = "";
        }
        // The lap column holds 0 for active bookings and null for all others. Race ID and start
        // number are inserted as numbers into the SQL text. Rows follow booking time.
        initList("select booking_id,case when status_flag = 'A' then 0 else null end as lab,booking_time,token,lap_time, status_flag from party_laps " +
                 "where team_number = " + teamNumber + " and race_id = " + raceID + filterLapClause + " " +
                 "order by booking_time");
    }
}
