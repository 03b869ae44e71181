package data.model;

import data.model.common.JDBCTableModel;

import java.sql.SQLException;

import util.JDBCConnection;
import util.Nvl;

/**
 * Diese Klasse erstellt die Tabelle zur Anzeige der manuellen Buchungen
 */

public class ManualBookingModel extends JDBCTableModel
{
    /**
     * These names must match the column names in the select list of initQuery.
     */
    public static final String COL_BOOKING_ID = "booking_id";
    public static final String COL_BOOKING_NUMBER = "booking_number";
    public static final String COL_TOKEN = "token";
    public static final String COL_TIME = "booking_time";
    public static final String COL_START_FLAG = "start_flag";
    public static final String COL_STATUS = "status";

    private String queryFilter = "";
    private String queryFull = "";

    public ManualBookingModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    /**
     * Rebuilds both query texts. queryFull ends in a newline, so the where clause can be appended
     * directly.
     */
    protected void initQuery()
    {
        queryFull =
                "select booking_id,\n" +
                "       booking_number,\n" +
                "       token,\n" +
                "       booking_time,\n" +
                "       start_flag,\n" +
                "       status\n" +
                "from man_bookings b\n"
        ;
        queryFilter = queryFull + "where token like ?";
        query = queryFull;
    }

    protected void initColumns()
    {
        addColumn(COL_BOOKING_ID, "booking_id");
        addColumn(COL_BOOKING_NUMBER, "ID");
        addColumn(COL_TOKEN, "Start-Nr.");
        addColumn(COL_TIME, "Datum/Zeit");
        addColumn(COL_START_FLAG, "Start");
        addColumn(COL_STATUS, "Status");
    }

    /**
     * A missing, null or empty search value lists all manual bookings; any other value switches to the
     * "token like ?" query. initQuery runs first, so both strings are set even on the first call.
     */
    public void requery()
    {
        initQuery();
        if (this.parameter == null || Nvl.nvl(this.parameter.getSimpleStringValue(),"").isEmpty()) {
            query = queryFull;
        } else {
            query = queryFilter;
        }
        try {
            prepareQuery();
        } catch (SQLException exQuery) {
            // This method declares no checked exceptions, so a failure while preparing is rethrown
            // unchecked.
            throw(new RuntimeException(exQuery));
        }
        super.requery();
    }
}
