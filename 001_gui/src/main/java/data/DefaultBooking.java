package data;

/**
 * The UNKNOWN type makes requery take the type from the stored row.
 */
public class DefaultBooking extends Booking {
	public static final String SEQUENCE = "term_bookings_s";

	public DefaultBooking(int BookingID) throws Exception {
		super(BookingID, UNKNOWN);
	}
	
	/**
	 * Default-Buchungen vergeben keine eigene Buchungsnummer.
	 * 
	 *  @return int immer 0
	 */
	public int getNextBookingNumber(){return 0;}	 
}
