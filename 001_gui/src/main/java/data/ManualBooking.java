/*
 * Booking of kind "MAN" that starts with an empty address and numbers itself from its own database
 * sequence.
 */
package data;

public class ManualBooking extends Booking {

	public static final String SEQUENCE = "man_bookings_s";

	public ManualBooking() throws Exception {
		this(-1);
	}

	public ManualBooking(int BookingID) throws Exception {
		super(BookingID, "MAN");

		setAddress("");
	}

	@Override
	public int getNextBookingNumber() {
		return getDBConn().getNextSequenceValue(SEQUENCE);
	}

}
