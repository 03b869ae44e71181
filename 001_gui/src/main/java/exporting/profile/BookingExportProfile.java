/*
 * Defines a semicolon-delimited CSV export, with no header row, of all bookings ordered by booking
 * ID. The booking time is printed to the millisecond.
 */
package exporting.profile;

public class BookingExportProfile extends CSVExportProfile {

    public BookingExportProfile() throws Exception{
        setDelim(";");
        setExportHeader(false);

        addColumn("BOOKING_ID");
        addColumn("BOOKING_NUMBER");
        addColumn("BOOKING_TYPE");

        addColumn("BOOKING_TIME");
        // Index 3 is BOOKING_TIME, the fourth column added, so reordering the addColumn calls
        // would move this renderer to another column.
        getColumn(3).setCellRenderer(new TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));

        addColumn("STATUS");
        addColumn("TOKEN");
        addColumn("ADDRESS");

        addColumn("START_FLAG");

        getModel().initList(prepareSQL());
    }

    public String prepareSQL(){
        String query;

        query = "select booking_id, booking_number, booking_type, booking_time, status, token, address, start_flag from bookings order by booking_id";

        return query;
    }
}
