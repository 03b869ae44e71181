/*
 * Lists the 20 manual bookings with the highest booking_id, newest first, showing each booking's
 * ID and token.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liefert die Tabelle der letzten manuellen Buchungen
 */

public class ManualInputListModel extends JDBCTableModel
{
    public static final String COL_BOOKING_ID = "booking_id";
    public static final String COL_TOKEN = "token";

    public ManualInputListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // The rows are ordered by booking_id, not by booking_time, so the 20 highest IDs appear
        // even if their times differ in order.
        query = "select top 20 booking_id as booking_id,\n" +
                             "token as token\n" +
                "from man_bookings\n" +
                "order by booking_id desc";
    }

    protected void initColumns()
    {
        addColumn(COL_BOOKING_ID, "booking_id");
        addColumn(COL_TOKEN, "Start-Nr.");
    }
}
