/*
 * Terminal booking that passes the type code TERM to Booking and numbers its bookings from the
 * term_bookings_s sequence.
 */
package data;

public class TerminalBooking extends Booking {

    public TerminalBooking() throws Exception {
        this(-1);
    }

    public TerminalBooking(int bookingID) throws Exception {
        super(bookingID, "TERM");
    }

    @Override
    public int getNextBookingNumber() {
        return getDBConn().getNextSequenceValue(SEQUENCE);
    }

    public static final String SEQUENCE = "term_bookings_s";

}
