/*
 * Lists the races of one event, chosen by the single event_id parameter, with race number, start
 * date, end date and round minimum. initQuery holds the SQL and initColumns gives each column its
 * table title.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liest die gespeicherten Läufe in die Tabelle aus
 */

public class RaceListModel extends JDBCTableModel
{
    public static final String COL_RACE_ID = "race_id";
    public static final String COL_RACE_NUMBER = "race_number";
    public static final String COL_START_DATE = "start_date";
    public static final String COL_END_DATE = "end_date";
    public static final String COL_ROUND_MINIMUM = "round_minimum";

    public RaceListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // With no order by, races appear in the order the database returns them; the ? must be
        // bound to an event_id.
        query = "select r.race_id,\n" +
                "       r.race_number,\n" +
                "       r.start_date,\n" +
                "       r.end_date,\n" +
                "       r.round_minimum\n" +
                "from races r\n" +
                "where event_id = ?";
    }

    protected void initColumns()
    {
        // Only race_id keeps its own name as its title; the other columns get display titles.
        addColumn(COL_RACE_ID, "race_id");
        addColumn(COL_RACE_NUMBER, "Lauf");
        addColumn(COL_START_DATE, "Start");
        addColumn(COL_END_DATE, "Ende");
        addColumn(COL_ROUND_MINIMUM, "Rnd-Minimum");
    }
}
