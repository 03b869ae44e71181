/*
 * Maps one row of the events table, holding title, location, address, export path, event code and
 * logo. A positive ID loads the row; saveData updates it or inserts it under a new sequence ID.
 * setEventID also publishes the ID to Globals as the current event, and a committed delete resets
 * that to 0.
 */
package data;

import data.exception.EventExistsException;

import java.sql.ResultSet;

public class Event extends Data {
	public static final String DEFAULT_LOGO = "./images/logo.jpg";
	public static final String DEFAULT_EXPORT_PATH = "./Ergebnisse";
	public static final String SEQUENCE = "events_s";
	
	private int		EventID;
	private String 	Title;
	private String 	Location;
	private String 	Address;
	private String 	ExportPath;
	private String 	EventCode;
	private String 	Logo;
	
	
	public Event() throws Exception {
		this(0);
	}
	
	public Event(int EventID) throws Exception {
		// The field is set directly rather than through setEventID, so loading an event does not
		// change the current event in Globals.
		this.EventID = EventID;
		if (this.EventID > 0)
			requery();
	}
	
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement("select title, location, address, export_path, event_code, logo " +
													 "from events " +
													 "where event_id = ?"));
		setUpdateStatement(getConn().prepareStatement("update events set title = ?, location= ?, address = ?, export_path = ?, event_code = ?, logo = ? where event_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into events (event_id,title,location,address,export_path,event_code,logo) values (?,?,?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from events where event_id = ?"));
	}
	
	public void requery() throws Exception {
		getQueryStatement().setInt(1, EventID);
		ResultSet rs = getQueryStatement().executeQuery();
		try {
			// With no matching row the fields keep their current values; the result set is closed
			// in either case.
			if (rs.next()){
				Title 		= rs.getString("title");
				Location 	= rs.getString("location");
				Address		= rs.getString("address");
				ExportPath 	= rs.getString("export_path");
				EventCode	= rs.getString("event_code");
				Logo		= rs.getString("logo");
			}
		} finally {
			rs.close();
		}
	}
	
	public void saveData() throws Exception {
		saveData(true);
	}
	
	public void saveData(boolean commit) throws Exception {
		if (EventID > 0){
			getUpdateStatement().setString(1, Title);
			getUpdateStatement().setString(2, Location);
			getUpdateStatement().setString(3, Address);
			getUpdateStatement().setString(4, ExportPath);
			getUpdateStatement().setString(5, EventCode);
			getUpdateStatement().setString(6, Logo);
			getUpdateStatement().setInt(7, EventID);
			checkExists();
			getUpdateStatement().executeUpdate();
		} else {
			// This makes the new ID the current event before the insert runs; if the insert fails
			// the object keeps that ID and the next save takes the update path.
			setEventID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, EventID);
			getInsertStatement().setString(2, Title);
			getInsertStatement().setString(3, Location);
			getInsertStatement().setString(4, Address);
			getInsertStatement().setString(5, ExportPath);
			getInsertStatement().setString(6, EventCode);
			getInsertStatement().setString(7, Logo);
			checkExists();
			getInsertStatement().executeUpdate();
		}
		// With commit false the caller must commit.
		if (commit){
			getDBConn().commit();
		}
	}
	
	public void checkExists() throws EventExistsException, Exception {
		//TODO: Prüfung!
	}
		
	public void deleteData() throws Exception {
		deleteData(true);
	}
	
	/**
	 * With commit the delete is committed and the current event is reset to 0.
	 */
	public void deleteData(boolean commit) throws Exception {
		getDeleteStatement().setInt(1, EventID);
		getDeleteStatement().executeUpdate();
		
		// The current event is reset only together with the commit; without it Globals still holds
		// the deleted ID.
		if (commit){
			getDBConn().commit();
			globals.setCurrentEventID(0);
		}
	}

	public void setEventID(int EventID) {
		this.EventID = EventID;
		globals.setCurrentEventID(this.EventID);
	}

	public int getEventID() {
		return EventID;
	}

	public void setLocation(String location) {
		Location = location;
	}

	public String getLocation() {
		return Location;
	}

	public void setExportPath(String exportPath) {
		ExportPath = exportPath;
		// A non-empty path gets a trailing slash, so ./Ergebnisse becomes ./Ergebnisse/; an empty
		// path stays empty, and null is not accepted because its length is read.
		if (ExportPath.length() > 0 && !ExportPath.endsWith("/"))
			ExportPath = ExportPath +"/";
	}

	public String getExportPath() {
		return ExportPath;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getTitle() {
		return Title;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getAddress() {
		return Address;
	}

	public void setEventCode(String eventCode) {
		EventCode = eventCode;
	}

	public String getEventCode() {
		return EventCode;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public String getLogo() {
		return Logo;
	}
}
