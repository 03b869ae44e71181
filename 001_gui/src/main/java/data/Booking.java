/*
 * Maps one row of the bookings table to an object and keeps it in step with the database through
 * prepared statements for lookup, load, insert, update and delete. The constructor prepares the
 * statements for the given type and, for a positive ID, loads the row. saveData then updates when
 * the ID is positive and inserts with a sequence ID otherwise. For terminal bookings the SQL
 * left-pads token to 6 and token_full to 26 characters with zeros. Saving an existing booking and
 * deleting one also touch the laps rows with the same booking_id, and subclasses supply the
 * booking number through getNextBookingNumber.
 */
package data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

import util.Format;
import util.Nvl;

public abstract class Booking extends Data {
	public static final String SEQUENCE = "bookings_s";
	
	private int 		BookingID;
	private int			BookingNumber;
	private String 		BookingType = "UNKNOWN";
	private Timestamp 	BookingTime;
	private String 		Status 		= "A";
	private String		Token;
	private String		TokenFull 	= "";
	private String 		Address 	= "";
	private String 		StartFlag 	= "N";
	
	public static final String TERMINAL = "TERM";
	public static final String MANUAL = "MAN";
	public static final String UNKNOWN = "UNKNOWN";

	private PreparedStatement delLapStmt;
	
	public Booking(int BookingID, String BookingType) throws Exception {
		this.BookingID = BookingID;
		this.BookingType = BookingType;
		prepareStatements();
		if (this.BookingID > 0)
			requery();
	}
	
	public void prepareStatements() throws Exception {
		// Data's constructor calls this before Booking's field initializers and constructor body
		// run, so BookingType is still null then and nothing is prepared; the Booking constructor
		// sets the type and calls this again.
		if (BookingType != null){
			setExistsStatement(getConn().prepareStatement("select count(1) check " +
														  "from bookings " +
														  "where booking_type = ? " +
														  "and booking_time = ? " +
														  "and token = ?"));
			
			setQueryStatement(getConn().prepareStatement("select booking_id, booking_type, booking_number, booking_time, status, token, token_full, address, start_flag " +
														 " from bookings where booking_id = ?"));
			
			// The statement set is picked from BookingType as it stands when this runs;
			// lpad(?,6,'0') stores a token of 123 as 000123.
			if (TERMINAL.equals(BookingType)){
				setUpdateStatement(getConn().prepareStatement("update bookings " +
							   								  "set booking_time = ?, status=?, token = lpad(?,6,'0'), token_full = lpad(?,26,'0'), address = ?, start_flag = ? " +
					   										  "where booking_id = ?"));
				setInsertStatement(getConn().prepareStatement("insert into bookings " +
							   								  "(booking_id, booking_number, booking_type, booking_time, status, token, token_full, address, start_flag) " +
					   										  "values (?,?,?,?,?,lpad(?,6,'0'),lpad(?,26,'0'),?,?)"));
			} else {
				setUpdateStatement(getConn().prepareStatement("update bookings " +
							   								  "set booking_time = ?, status=?, token = ?, token_full = ?, address = ?, start_flag = ? " +
					   										  "where booking_id = ?"));
				setInsertStatement(getConn().prepareStatement("insert into bookings " +
							   								  "(booking_id, booking_number, booking_type, booking_time, status, token, token_full, address, start_flag) " +
					   										  "values (?,?,?,?,?,?,?,?,?)"));
			}
			setDeleteStatement(getConn().prepareStatement("delete from bookings where booking_id = ?"));
			// Kept apart from the Data statements because deleteData removes the laps of a booking
			// together with the booking itself.
			delLapStmt = getConn().prepareStatement("delete from laps where booking_id = ?");
		}
		
	}
	
	public void requery() throws Exception {
		getQueryStatement().setInt(1, BookingID);
		ResultSet rs = getQueryStatement().executeQuery();
		// When no row matches, every field keeps its current value; the stored type replaces the
		// field only when the object was built as UNKNOWN, as DefaultBooking does, while a type
		// given to the constructor is kept.
		if (rs.next()){
			if (BookingType.equals(UNKNOWN))
				BookingType = rs.getString("booking_type");
			BookingNumber	= rs.getInt("booking_number");
			BookingTime 	= rs.getTimestamp("booking_time");
			Status 			= rs.getString("status");
			Token 			= rs.getString("token");
			TokenFull 		= rs.getString("token_full");
			Address 		= rs.getString("address");
			StartFlag		= rs.getString("start_flag");
		}
	}
	
	public void saveData() throws Exception {
		saveData(true);
	}
	
	public void saveData(boolean commit) throws Exception {
		// A positive ID means the row exists; after clear() the ID is 0, so the next save inserts
		// a new row.
		if (BookingID > 0){
			System.out.println("update...");
			getUpdateStatement().setTimestamp(1, BookingTime);
			getUpdateStatement().setString(2, Status);
			getUpdateStatement().setString(3, Token.trim());
			getUpdateStatement().setString(4, TokenFull.trim());
			getUpdateStatement().setString(5, Address);
			getUpdateStatement().setString(6, StartFlag);
			getUpdateStatement().setInt(7, BookingID);
			getUpdateStatement().executeUpdate();
			
			// Teamzuordnung aller Läufe dieser Buchung zurücksetzen
			getDBConn().exec("update laps set team_id = 0 where booking_id = " + BookingID);
			// Reached on the update path only; an insert does not call it.
			globals.resetAllLastBookings(commit, true);
		} else {
			// The new ID is set on the object only after the insert runs, so after a failed insert
			// the next call inserts again.
			int newBookingID = getDBConn().getNextSequenceValue(SEQUENCE);
			// The number comes from the subclass right before the insert; DefaultBooking always
			// gives 0.
			setBookingNumber(getNextBookingNumber());
			getInsertStatement().setInt(1, newBookingID);
			getInsertStatement().setInt(2, BookingNumber);
			getInsertStatement().setString(3, BookingType);
			getInsertStatement().setTimestamp(4, BookingTime);
			getInsertStatement().setString(5, Status);
			getInsertStatement().setString(6, Token.trim());
			getInsertStatement().setString(7, TokenFull.trim());
			getInsertStatement().setString(8, Address);
			getInsertStatement().setString(9, StartFlag);
			getInsertStatement().executeUpdate();
			setBookingID(newBookingID);
		}
		// With commit false the changes stay open in the connection's transaction and the caller
		// must commit them.
		if (commit){
			getDBConn().commit();
		}
		
	}
	
	public abstract int getNextBookingNumber();	 
	
	public void deleteData() throws Exception {
		deleteData(true);
	}
	
	/**
	 * The booking row and its laps rows fall into the same transaction, committed together when
	 * commit is true; resetAllLastBookings is called whether or not a commit took place.
	 */
	public void deleteData (boolean commit) throws Exception {
		getDeleteStatement().setInt(1, BookingID);
		getDeleteStatement().executeUpdate();
		
		delLapStmt.setInt(1, BookingID);
		delLapStmt.executeUpdate();
		if (commit){
			getDBConn().commit();
		}
		globals.resetAllLastBookings(commit, true);
	}

	/**
	 * BookingType is kept; TokenFull is emptied, so a following setToken on a terminal booking
	 * fills it again.
	 */
	public void clear(){
		BookingID 		= 0;
		BookingNumber	= 0;
		BookingTime		= null;
		Status 			= "A";
		// Token and Address become null, so setToken must run before saveData, which trims Token.
		Token 			= null;
		TokenFull		= "";
		Address 		= null;
		StartFlag		= "N";
	}
	
	public void checkExists() {}
	/**
	 * Counts rows with the same type, time and token; any failure is logged and reported as false,
	 * so false alone does not prove the booking is absent.
	 */
	public boolean exists(){
		try {
			getExistsStatement().setString(1, BookingType);
			getExistsStatement().setTimestamp(2, BookingTime);
			// For terminal bookings the token is passed through Format.lpad with '0' and 6 so it
			// is compared at the width the terminal insert stores; other types compare the token
			// as held.
			getExistsStatement().setString(3, TERMINAL.equals(BookingType) && Token != null ? Format.lpad(Token.trim(), '0', 6) : Token);

			ResultSet rs = getExistsStatement().executeQuery();
			rs.next();
			if (rs.getInt(1) > 0){
				return true;
			} else {
				return false;
			}
		} catch (Exception e){
			logger.error(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	
	public void setBookingID(int BookingID) {
		this.BookingID = BookingID;
	}

	public int getBookingID() {
		return BookingID;
	}

	public void setBookingType(String bookingType) {
		BookingType = bookingType;
	}

	public String getBookingType() {
		return BookingType;
	}

	public void setBookingTime(Timestamp bookingTime) {
		BookingTime = bookingTime;
	}
	
	public void setBookingTime(String bookingTime) throws Exception {
		// The text must follow the pattern dd.MM.yyyy HH:mm:ss,SSS, with milliseconds after a
		// comma.
		BookingTime = new Timestamp(Format.parseDate(bookingTime, "dd.MM.yyyy HH:mm:ss,SSS").getTime());
	}

	public Timestamp getBookingTime() {
		return BookingTime;
	}

	public String getBookingDateDsp() {
		return Format.formatTimestamp(BookingTime, "dd.MM.yyyy");
	}
	
	public String getBookingTimeDsp() {
		return Format.formatTimestamp(BookingTime, "HH:mm:ss,SSS");
	}
	
	public void setStatus(String status) {
		Status = status;
	}

	public String getStatus() {
		return Status;
	}

	public void setToken(String token) {
		// TokenFull takes the first token given after it was emptied; later calls leave it alone
		// until clear or setTokenFull.
		if (TERMINAL.equals(BookingType) && Nvl.nvl(TokenFull, "").isEmpty()){
			TokenFull = token;
		}
		// A terminal token longer than 6 keeps only its last 6 characters, so 12345678 becomes
		// 345678; for terminal bookings the token must not be null because its length is read.
		if (TERMINAL.equals(BookingType) && token.length() > 6){
			Token = token.substring(token.length()-6);
		} else {
			Token = token;
		}
	}

	public String getToken() {
		return Token;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAddress() {
		return Address;
	}

	public void setBookingNumber(int bookingNumber) {
		BookingNumber = bookingNumber;
	}

	public int getBookingNumber() {
		return BookingNumber;
	}

	public boolean isStartBooking() {
		// Only Y or y count as a start booking; N or any other flag gives false.
		if (StartFlag.equalsIgnoreCase("Y")){
			return true;
		} else {
			return false;
		}
	}

	public void setStartBooking(boolean isStartBooking) {
		if (isStartBooking){
			this.StartFlag = "Y";
		} else {
			this.StartFlag = "N";
		}
	}
	/**
	 * @param startFlag the startFlag to set
	 */
	public void setStartFlag(String startFlag) {
		StartFlag = startFlag;
	}

	/**
	 * @return the startFlag
	 */
	public String getStartFlag() {
		return StartFlag;
	}

	/**
	 * @param tokenFull the tokenFull to set
	 */
	public void setTokenFull(String tokenFull) {
		TokenFull = tokenFull;
	}

	/**
	 * @return the tokenFull
	 */
	public String getTokenFull() {
		return TokenFull;
	}
}
