/*
 * Represents a box of a race as one row of the boxes table, holding its number and offset. A box
 * is found either by ID or by race and number, where the race defaults to the current one, and a
 * positive ID then loads number and offset. saveData updates or inserts, and before either it
 * rejects a number already held by another box of the same race. Saving and deleting end with a
 * call that resets the last bookings in Globals.
 */
package data;

import data.exception.BoxExistsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import util.DBConnection;
import util.Globals;
import util.Nvl;

public class Box extends Data {
	public static final String SEQUENCE = "boxes_s";
	public static final int UNASSIGNED_BOX_NUMBER = 999;
	
	private int boxID, boxNumber, raceID, offset;
	private String boxFieldName;
		
	public Box() throws Exception {
		this(0);
	}
	
	public Box(int boxID) throws Exception {
		// Loading by ID reads only number and offset, so raceID stays 0 unless setRaceID is
		// called.
		raceID = 0;
		boxFieldName = getBoxFieldName();
		this.boxID = boxID;
		if (this.boxID > 0)
			requery();
	}
	
	public Box(String boxNumber) throws Exception {
		this(-1, boxNumber);
	}
	
	public Box(int raceID, String boxNumber) throws Exception {		
		boxFieldName = getBoxFieldName();
		// -1 stands for the current race from Globals; 0 skips the lookup and leaves an unsaved
		// box with ID 0.
		if (raceID == -1)
			raceID = globals.getCurrentRaceID();
		
		if (raceID == 0){
			boxID = 0;
		} else {
			PreparedStatement stmt = getConn().prepareStatement("select box_id from boxes where race_id = ? and box_number = ?");
			stmt.setInt(1, raceID);
			stmt.setString(2, boxNumber);
			ResultSet rs = stmt.executeQuery();
			// With no matching row, reading column 1 throws and the new message names the
			// configured field name and the number, e.g. Box 12 ist ungültig; the result set is
			// closed either way.
			try {
				rs.next();
				this.boxID = rs.getInt(1);
			} catch (Exception e){
				throw new Exception (boxFieldName + " " + boxNumber + " ist ungültig");
			} finally {
				DBConnection.closeResultSet(rs, true);
			}
		}
		this.raceID = raceID;
		
		if (this.boxID > 0)
			requery();
	}
	
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select box_number,offset from boxes where box_id = ?"));
		setExistsStatement(getConn().prepareStatement("select 1 from boxes where box_id <> ? and box_number = ? and race_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update boxes set box_number=?, offset=? where box_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into boxes (box_id,race_id,box_number,offset) values (?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from boxes where box_id = ?"));
	}
	
	public void requery() throws Exception {
		getQueryStatement().setInt(1, boxID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()){
			boxNumber	= rs.getInt("box_number");
			offset		= rs.getInt("offset");
		}
	}
	
	public int getNextBoxNumber(){
		int box = 0;
		try {
			// nvl turns the null maximum of a race without boxes into 0; a race whose highest
			// number is 7 yields 8, and any failure also yields 0.
			ResultSet rs = getDBConn().execResultSet("select nvl(max(box_number)+1,0) from boxes where race_id = " + globals.getCurrentRaceID());
			if (rs.next()){
				box = rs.getInt(1);
				DBConnection.closeResultSet(rs, true);
			}
		} catch (Exception e){}
		return box;
	}
	
	public void saveData() throws Exception {
		saveData(true);
	}
	
	public void saveData(boolean commit) throws Exception {
		if (boxID > 0){
			getUpdateStatement().setInt(1, boxNumber);
			getUpdateStatement().setInt(2, offset);
			getUpdateStatement().setInt(3, boxID);
			// Runs before the update, so a duplicate number raises BoxExistsException and nothing
			// is written.
			checkExists();
			getUpdateStatement().executeUpdate();
		} else {
			if (raceID == 0)
				setRaceID(globals.getCurrentRaceID());
			// Checked before the sequence is read, so a rejected number uses no ID; the ID is set
			// before the insert runs, so after a failed insert the next save takes the update
			// path.
			checkExists();
			setBoxID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, boxID);
			getInsertStatement().setInt(2, raceID);
			getInsertStatement().setInt(3, boxNumber);
			getInsertStatement().setInt(4, offset);
			getInsertStatement().executeUpdate();
		}
		if (commit){
			getDBConn().commit();
		}
		globals.resetAllLastBookings(commit, true);
	}
	
	public void checkExists() throws BoxExistsException, Exception {
		getExistsStatement().setInt(1, boxID);
		getExistsStatement().setInt(2, boxNumber);
		getExistsStatement().setInt(3, raceID);
		
		ResultSet rs = getExistsStatement().executeQuery();
		
		// A row means another box of the same race already has this number; a new box has ID 0, so
		// it is compared against every box of the race.
		if (rs.next()){
			throw new BoxExistsException();
		}
	}
	
	public void deleteData() throws Exception {
		deleteData(true);
	}
		
	public void deleteData(boolean commit) throws Exception {
		getDeleteStatement().setInt(1, boxID);
		getDeleteStatement().executeUpdate();
		if (commit){
			getDBConn().commit();
		}
		globals.resetAllLastBookings(commit, true);
	}

	public void setBoxID(int boxID) {
		this.boxID = boxID;
	}

	public int getBoxID() {
		return boxID;
	}

	public void setBoxNumber(int boxNumber) {
		this.boxNumber = boxNumber;
	}

	public int getBoxNumber() {
		return boxNumber;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public int getOffset() {
		return offset;
	}

	public void setRaceID(int raceID) {
		this.raceID = raceID;
	}

	public int getRaceID() {
		return raceID;
	}	
	
	public static final String getBoxFieldName(){
		return Nvl.nvl(Globals.getInstance().getConfig().getProperty("BoxFieldName"), "Box");
	}
	
	/**
	 * Builds a fresh Box with its own prepared statements rather than sharing this one's, then
	 * copies the fields; if that fails it logs and returns null.
	 */
	public Box clone(){
		Box boxClone = null;
		try {
			boxClone 		= new Box();
			boxClone.boxID 		= boxID;
			boxClone.boxNumber 	= boxNumber;
			boxClone.raceID		= raceID;
			boxClone.offset		= offset;
			boxClone.boxFieldName = boxFieldName;
		} catch (Exception e){
			logger.error("Fehler beim Kopieren einer Box", e);
		}
		return boxClone;
	}
}
