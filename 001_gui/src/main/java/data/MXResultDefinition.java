/*
 * Maps one row of mx_result_definitions: the team classes, up to three race ids each with a
 * weighting factor, and a point type, tied to an event. Team classes are held twice, as the
 * comma-separated text that is stored and as a trimmed list, and both setters keep the two in
 * step. Saving also touches shared state in globals: a new id becomes the current race id and an
 * update resets the last bookings. A delete sets the current race id to 0.
 */
package data;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;

import util.Nvl;

public class MXResultDefinition extends Data {

	public static final String SEQUENCE = "mx_result_definitions_s";

	private int definitionID;
	private String teamClassesString;
	private ArrayList<String> teamClasses;

	private int eventID;
	/**
	 * -1 is the value for a race slot that a new definition has not filled; the factors start at
	 * 1.0.
	 */
	private int raceID1 = -1;
	private int raceID2 = -1;
	private int raceID3 = -1;

	private double factor1 = 1.0;
	private double factor2 = 1.0;
	private double factor3 = 1.0;
	private int pointTypeID;

	public MXResultDefinition() throws Exception {
		this(0);

		this.raceID1 = -1;
		this.raceID2 = -1;
		this.raceID3 = -1;

		this.factor1 = 1.0;
		this.factor2 = 1.0;
		this.factor3 = 1.0;
	}

	public MXResultDefinition(int ResultDefinitionID) throws Exception {
		this.definitionID = ResultDefinitionID;

		// A new definition belongs to the event current in globals; requery replaces this with the
		// stored event_id.
		this.eventID = globals.getCurrentEventID();

		if (this.definitionID > 0)
			requery();
	}

	@Override
	public void prepareStatements() throws Exception {
		setQueryStatement(getConn().prepareStatement(
			"select event_id, team_classes, race_id1, race_id2, race_id3, factor1, factor2, factor3, point_type_id from mx_result_definitions where definition_id = ?"));

		setUpdateStatement(getConn().prepareStatement(
			"update mx_result_definitions set team_classes=?, race_id1 = ?, race_id2= ?, race_id3 = ?, factor1 = ?, factor2=?, factor3 = ?, point_type_id =? where definition_id = ?"));

		setInsertStatement(getConn().prepareStatement(
			"insert into mx_result_definitions (definition_id, event_id, team_classes, race_id1, race_id2, race_id3, factor1, factor2, factor3, point_type_id) values (?,?,?,?,?,?,?,?,?,?)"));

		setDeleteStatement(getConn().prepareStatement("delete from mx_result_definitions where definition_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		getQueryStatement().setInt(1, this.definitionID);
		ResultSet rs = getQueryStatement().executeQuery();
		if (rs.next()) {
			this.eventID = rs.getInt("event_id");
			// Goes through the setter so that the list form is rebuilt from the loaded text.
			setTeamClassesString(rs.getString("team_classes"));

			// getInt returns 0 for an SQL NULL, so a loaded empty race column becomes 0 rather
			// than the -1 a new object starts with.
			this.raceID1 = rs.getInt("race_id1");
			this.raceID2 = rs.getInt("race_id2");
			this.raceID3 = rs.getInt("race_id3");

			this.factor1 = rs.getDouble("factor1");
			this.factor2 = rs.getDouble("factor2");
			this.factor3 = rs.getDouble("factor3");
			this.pointTypeID = rs.getInt("point_type_id");
		}

	}

	/**
	 * No uniqueness rule exists here, so the checkExists calls in saveData never abort a write.
	 */
	@Override
	public void checkExists() {}

	@Override
	public void saveData() throws Exception {
		saveData(true);
	}

	@Override
	public void saveData(boolean commit) throws Exception {

		if (this.definitionID > 0) {
			// event_id is absent from the update, so a stored definition stays with the event it
			// was inserted for.
			getUpdateStatement().setString(1,
				this.teamClassesString);

			getUpdateStatement().setInt(2, this.raceID1);
			getUpdateStatement().setInt(3, this.raceID2);
			getUpdateStatement().setInt(4, this.raceID3);

			getUpdateStatement().setDouble(5, this.factor1);
			getUpdateStatement().setDouble(6, this.factor2);
			getUpdateStatement().setDouble(7, this.factor3);

			getUpdateStatement().setInt(8, this.pointTypeID);

			getUpdateStatement().setInt(9, this.definitionID);

			checkExists();

			getUpdateStatement().executeUpdate();

			// Runs with the same commit flag after the update; the insert branch does not call it.
			globals.resetAllLastBookings(commit, true);
		}
		else {
			// setDefinitionID also makes the new id the current race id in globals, before the
			// insert has run.
			setDefinitionID(getDBConn().getNextSequenceValue(MXResultDefinition.SEQUENCE));

			getInsertStatement().setInt(1, this.definitionID);
			getInsertStatement().setInt(2, this.eventID);
			getInsertStatement().setString(3,
				this.teamClassesString);

			getInsertStatement().setInt(4, this.raceID1);
			getInsertStatement().setInt(5, this.raceID2);
			getInsertStatement().setInt(6, this.raceID3);

			getInsertStatement().setDouble(7, this.factor1);
			getInsertStatement().setDouble(8, this.factor2);
			getInsertStatement().setDouble(9, this.factor3);

			getInsertStatement().setInt(10, this.pointTypeID);

			checkExists();

			getInsertStatement().executeUpdate();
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
		getDeleteStatement().setInt(1, this.definitionID);
		getDeleteStatement().executeUpdate();

		if (commit)
			getDBConn().commit();

		this.globals.setCurrentRaceID(0);
	}

	public void setDefinitionID(int RaceID) {
		this.definitionID = RaceID;

		this.globals.setCurrentRaceID(this.definitionID);
	}

	public int getDefinitionID() {
		return this.definitionID;
	}

	public void setEventID(int eventID) {
		this.eventID = eventID;
	}

	public int getEventID() {
		return this.eventID;
	}

	public void setRaceID1(int raceId1) {
		this.raceID1 = raceId1;
	}

	public int getRaceID1() {
		return this.raceID1;
	}

	public void setRaceID2(int raceId2) {
		this.raceID2 = raceId2;
	}

	public int getRaceID2() {
		return this.raceID2;
	}

	public void setRaceID3(int raceId3) {
		this.raceID3 = raceId3;
	}

	public int getRaceID3() {
		return this.raceID3;
	}

	public void setPointTypeID(int pointTypeID) {
		this.pointTypeID = pointTypeID;
	}

	public int getPointTypeID() {
		return this.pointTypeID;
	}

	/**
	 * A null input is treated as empty; tokens are trimmed and blank ones dropped, so " MX1, ,MX2
	 * " gives [MX1, MX2].
	 */
	private static ArrayList<String> convertStringToList(String input, String delim) {

		ArrayList<String> v = new ArrayList<String>();
		StringTokenizer st = new StringTokenizer(Nvl.nvl(input, ""), delim, false);
		String cl;
		while (st.hasMoreElements()) {
			cl = Nvl.nvl((String) st.nextElement(), "").trim();
			if (!cl.isEmpty())
				v.add(cl);
		}
		return v;

	}

	/**
	 * Joins without a trailing delimiter: [MX1, MX2] gives "MX1,MX2" and an empty list gives an
	 * empty string; the list must not be null.
	 */
	private static String convertListToString(ArrayList<String> v, String delim) {

		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < v.size(); i++) {
			sb.append(v.get(i));
			if (i < v.size() - 1)
				sb.append(delim);
		}

		return sb.toString();
	}

	public void setTeamClassesString(String teamClasses) {
		// The raw text is kept unchanged and is what saveData writes, so " MX1, ,MX2 " is stored
		// as given while the list holds only the two cleaned names.
		this.teamClassesString = teamClasses;
		this.teamClasses = convertStringToList(teamClasses, ",");
	}

	public String getTeamClassesString() {
		return this.teamClassesString;
	}

	public void setTeamClasses(ArrayList<String> teamClasses) {
		// The caller's list object is kept and the text is computed once here, so later changes to
		// that list are not reflected in what is saved.
		this.teamClasses = teamClasses;
		this.teamClassesString = convertListToString(teamClasses, ",");
	}

	/**
	 * Null until one of the team-class setters or requery has run.
	 */
	public ArrayList<String> getTeamClasses() {
		return this.teamClasses;
	}

	public void setFactor1(double factor1) {
		this.factor1 = factor1;
	}

	public double getFactor1() {
		return this.factor1;
	}

	public void setFactor2(double factor2) {
		this.factor2 = factor2;
	}

	public double getFactor2() {
		return this.factor2;
	}

	public void setFactor3(double factor3) {
		this.factor3 = factor3;
	}

	public double getFactor3() {
		return this.factor3;
	}

}
