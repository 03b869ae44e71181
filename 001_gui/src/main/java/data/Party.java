/*
 * Holds one row of parties, a participant with team, number within the team, personal data and
 * vehicle, plus a list of Transponder objects. It reads and writes the row through the prepared
 * statements set in prepareStatements. Party numbers are kept dense per team: an insert without a
 * number takes the team's highest plus one, and a delete renumbers the team's remaining parties
 * from 1. A teamID of -1 marks an unset team, and insert refuses it. setPartyID copies each new id
 * into every transponder in the list.
 */
package data;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

import util.DBConnection;
import util.Format;
import util.Nvl;

public class Party extends Data {
	
	public static final String SEQUENCE = "parties_s";
	
	private int partyID;
	private int teamID = -1;
	private int partyNumber;

	private Timestamp dateOfBirth;
	private String firstName;
	private String lastName;
	private String street;
	private String postalCode;
	private String city;
	private String countryCode;
	private String memberNumber;
	private String vehicleBrand;
	private String vehicleModel;
	
	/**
	 * Not loaded by requery; filled by queryTransponders or setTransponders.
	 */
	private ArrayList<Transponder> transponders = new ArrayList<Transponder>();

	public Party() throws Exception {
		this(-1);
	}

	public Party(int partyID) throws Exception {
		this.partyID = partyID;

		if (this.partyID > 0)
			requery();
		
		// When no number was loaded, one is assigned right away from the team id held at this
		// point; a new party has no team yet and is numbered within its team on insert.
		if(this.partyNumber == 0 && this.teamID != -1)
			this.partyNumber = getNextPartyNumber();
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement(
			"select team_id, party_number, first_name, last_name, date_of_birth, street, postal_code, city, country_code, member_number, vehicle_brand, vehicle_model from parties where party_id = ?"));

		// team_id is not in the update, so changing teamID on a stored party is not written by
		// saveData.
		setUpdateStatement(getConn().prepareStatement(
			"update parties set party_number=?, first_name=?, last_name=?, date_of_birth=?, street=?, postal_code=?, city=?, country_code=?, member_number=?, vehicle_brand=?, vehicle_model=? where party_id = ?"));

		setInsertStatement(getConn().prepareStatement(
			"insert into parties (party_id, party_number, team_id, first_name, last_name, date_of_birth, street, postal_code, city, country_code, member_number, vehicle_brand, vehicle_model) values (?,?,?,?,?,?,?,?,?,?,?,?,?)"));

		setDeleteStatement(getConn().prepareStatement("delete from parties where party_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		getQueryStatement().setInt(1, this.partyID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			// Only a found row replaces the -1 team, so an unknown id leaves the constructor
			// without a number lookup.
			this.teamID = rs.getInt("team_id");
			this.partyNumber = rs.getInt("party_number");
			this.firstName = rs.getString("first_name");
			this.lastName = rs.getString("last_name");
			this.dateOfBirth = rs.getTimestamp("date_of_birth");
			this.street = rs.getString("street");
			this.postalCode = rs.getString("postal_code");
			this.city = rs.getString("city");
			this.countryCode = rs.getString("country_code");
			this.memberNumber = rs.getString("member_number");
			this.vehicleBrand = rs.getString("vehicle_brand");
			this.vehicleModel = rs.getString("vehicle_model");
		}
	}

	@Override
	public void checkExists() {}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {
		if (this.partyID > 0) {
			getUpdateStatement().setInt(1, this.partyNumber);
			getUpdateStatement().setString(2, this.firstName);
			getUpdateStatement().setString(3, this.lastName);
			getUpdateStatement().setTimestamp(4, this.dateOfBirth);
			getUpdateStatement().setString(5, this.street);
			getUpdateStatement().setString(6, this.postalCode);
			getUpdateStatement().setString(7, this.city);
			getUpdateStatement().setString(8, this.countryCode);
			getUpdateStatement().setString(9, this.memberNumber);
			getUpdateStatement().setString(10, this.vehicleBrand);
			getUpdateStatement().setString(11, this.vehicleModel);
			getUpdateStatement().setInt(12, this.partyID);

			getUpdateStatement().executeUpdate();
		}
		else {
			if (this.teamID == -1)
				throw new Exception("Das Feld \"TEAM_ID\" ist nicht gesetzt.");

			// The id is held locally and only assigned after the insert succeeds, so a failed
			// insert leaves the object new and the next save draws a fresh sequence value.
			int partyIDTmp = getDBConn().getNextSequenceValue(SEQUENCE);

			getInsertStatement().setInt(1, partyIDTmp);
			
			// A number of 0 means unassigned: with numbers 1, 2 and 3 already in the team this
			// becomes 4.
			if(this.partyNumber == 0)
				this.partyNumber = getNextPartyNumber();
			
			getInsertStatement().setInt(2, this.partyNumber);
			getInsertStatement().setInt(3, this.teamID);
			getInsertStatement().setString(4, this.firstName);
			getInsertStatement().setString(5, this.lastName);
			getInsertStatement().setTimestamp(6, this.dateOfBirth);
			getInsertStatement().setString(7, this.street);
			getInsertStatement().setString(8, this.postalCode);
			getInsertStatement().setString(9, this.city);
			getInsertStatement().setString(10, this.countryCode);
			getInsertStatement().setString(11, this.memberNumber);
			getInsertStatement().setString(12, this.vehicleBrand);
			getInsertStatement().setString(13, this.vehicleModel);

			getInsertStatement().executeUpdate();
			
			// Also passes the new id on to every transponder already in the list.
			setPartyID(partyIDTmp);
		}

		if (commit)
			getDBConn().commit();
	}

	@Override
	public void deleteData() throws Exception {
		deleteData(true);
	}

	@Override
	public void deleteData(boolean commit) throws Exception {
		getDeleteStatement().setInt(1, this.partyID);
		getDeleteStatement().executeUpdate();
		
		// Runs before the commit, with this object's teamID; its errors are only logged, so the
		// delete goes ahead and commits even if renumbering fails.
		renumberParties();

		if (commit)
			getDBConn().commit();
	}
	
	public void renumberParties() {
		try {
			// Ordering by the old numbers keeps the relative order: numbers 1, 3 and 4 left after
			// a delete become 1, 2 and 3.
			ResultSet rs = getDBConn().execResultSet("select party_id from parties where team_id = " + this.teamID + " order by party_number");
			
			int i = 1;
			while(rs.next()) {
				// One update per party, with the id and the number concatenated into the SQL text.
				getDBConn().exec("update parties set party_number = " + i + " where party_id = " + rs.getInt("party_id"));
				i++;
			}

			DBConnection.closeResultSet(rs, true);
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
	}
	
	public int getNextPartyNumber() {
		int partyNumber = 1;
		
		try {
			// nvl counts parties without a number as 0, so a team whose parties all lack numbers
			// yields 1.
			String sql = "select max(nvl(party_number,0))+1 as next_party_number from parties where team_id = " + this.teamID;
			
			ResultSet rs = getDBConn().execResultSet(sql);
			
			if(rs.next()) {
				partyNumber = rs.getInt("next_party_number");
				// max() over a team without parties is null: the first party gets 1
				if (rs.wasNull())
					partyNumber = 1;
			}

			DBConnection.closeResultSet(rs, true);
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		
		// Any query error is logged and the default 1 is returned.
		return partyNumber;
	}

	public void clear() {
		this.partyID = 0;
		// Resets the team to 0, not -1, and leaves the transponder list as it is.
		this.teamID = 0;
		this.partyNumber = 0;
		this.dateOfBirth = null;
		this.firstName = null;
		this.lastName = null;
		this.street = null;
		this.postalCode = null;
		this.city = null;
		this.countryCode = null;
		this.memberNumber = null;
		this.vehicleBrand = null;
		this.vehicleModel = null;
	}

	public void setPartyID(int PartyID) {
		this.partyID = PartyID;

		for (Transponder transponder : this.transponders)
			transponder.setPartyID(partyID);
	}

	public int getPartyID() {
		return this.partyID;
	}
	
	public void setPartyNumber(int partyNumber) {
		this.partyNumber = partyNumber;
	}

	public int getPartyNumber() {
		return this.partyNumber;
	}

	public void setTeamID(int teamID) {
		this.teamID = teamID;
	}

	public int getTeamID() {
		return this.teamID;
	}

	public void setDateOfBirth(Timestamp dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}
	
	public void setDateOfBirth(String dateOfBirth) throws Exception {
		// A NullPointerException from parsing is swallowed and leaves the previous date; other
		// parse errors reach the caller.
		try {
			// Null or empty text clears the date; otherwise the text must be in day.month.year
			// form, such as 24.12.1990.
			if(Nvl.nvl(dateOfBirth, "").isEmpty())
				this.dateOfBirth = null;
			else
				this.dateOfBirth = new Timestamp(Format.parseDate(dateOfBirth, "dd.MM.yyyy").getTime());
		}
		catch (NullPointerException e) {}
	}

	public Timestamp getDateOfBirth() {
		return this.dateOfBirth;
	}
	
	public String getDateOfBirthDsp() {
		// Formats the date in the same day.month.year pattern that the string setter accepts.
		return Format.formatTimestamp(this.dateOfBirth, "dd.MM.yyyy");
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getStreet() {
		return this.street;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPostalCode() {
		return this.postalCode;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCity() {
		return this.city;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public String getCountryCode() {
		return this.countryCode;
	}

	public void setMemberNumber(String memberNumber) {
		this.memberNumber = memberNumber;
	}

	public String getMemberNumber() {
		return this.memberNumber;
	}

	public void setVehicleBrand(String vehicleBrand) {
		this.vehicleBrand = vehicleBrand;
	}
	
	public String getVehicleBrand() {
		return this.vehicleBrand;
	}
	
	public void setVehicleModel(String vehicleModel) {
		this.vehicleModel = vehicleModel;
	}
	
	public String getVehicleModel() {
		return this.vehicleModel;
	}
	
	public ArrayList<Transponder> queryTransponders() throws Exception {
		String sql = "select t.transponder_id from transponders t where party_id = " + this.partyID + " order by t.transponder_id";
		
		ResultSet rs = globals.getDBConn().execResultSet(sql);
		
		// The same list object is cleared and refilled, so a list taken earlier from
		// getTransponders sees the new contents; the query uses the connection from globals.
		this.transponders.clear();
		
		while(rs.next())
			this.transponders.add(new Transponder(rs.getInt(1)));

		DBConnection.closeResultSet(rs, true);
		
		return this.transponders;
	}

	@Override
	public Party clone() {
		Party partyClone = null;

		try {
			// With id -1 and team -1 the constructor queries no row and looks up no number, so
			// only the copied fields matter.
			partyClone = new Party();

			partyClone.partyID = this.partyID;
			partyClone.teamID = this.teamID;
			partyClone.partyNumber = this.partyNumber;

			// Fields are copied by reference, so both objects share the same Timestamp;
			// transponders are not copied and the clone starts with an empty list.
			partyClone.dateOfBirth = this.dateOfBirth;
			partyClone.firstName = this.firstName;
			partyClone.lastName = this.lastName;
			partyClone.street = this.street;
			partyClone.postalCode = this.postalCode;
			partyClone.city = this.city;
			partyClone.countryCode = this.countryCode;
			partyClone.memberNumber = this.memberNumber;
			partyClone.vehicleBrand = this.vehicleBrand;
			partyClone.vehicleModel = this.vehicleModel;
		}
		catch (Exception e) {
			logger.error("Fehler beim Kopieren eines Teilnehmers", e);
		}

		// Null if building the copy threw.
		return partyClone;
	}
	
	public void setTransponders(ArrayList<Transponder> transponders) {
		// Replaces the list object; setPartyID later updates the transponders in this list.
		this.transponders = transponders;
	}
	
	public ArrayList<Transponder> getTransponders() {
		return this.transponders;
	}
}
