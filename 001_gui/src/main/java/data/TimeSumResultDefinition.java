/*
 * Holds a time-sum result definition: its ID, event, up to three race IDs and a comma-separated
 * list of team classes kept both as text and as a list. requery loads a stored definition by ID;
 * saveData updates when the ID is positive and otherwise draws a new ID from the
 * tsum_result_definitions_s sequence and inserts. setDefinitionID also writes the ID into globals
 * as the current race ID, and deleteData sets that back to 0, so these objects change state that
 * other code reads from globals.
 */
package data;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.StringTokenizer;

import util.Nvl;

public class TimeSumResultDefinition extends Data {

    private int definitionID;
    /**
     * Kept in step with teamClasses by the two setters; each setter rebuilds the other form.
     */
    private String teamClassesString;
    private ArrayList<String> teamClasses;
    private int eventID;
    /**
     * -1 marks a race slot as unset until it is assigned or loaded.
     */
    private int raceID1 = -1;
    private int raceID2 = -1;
    private int raceID3 = -1;

    public TimeSumResultDefinition() throws Exception {
        this(0);
        raceID1 = -1;
        raceID2 = -1;
        raceID3 = -1;
    }

    public TimeSumResultDefinition(int definitionID) throws Exception {
        this.definitionID = definitionID;
        // New objects take the current event from globals; requery replaces it with the stored
        // event.
        eventID = globals.getCurrentEventID();
        // Only a positive ID is looked up; 0 means the definition has not been saved yet.
        if (this.definitionID > 0) {
            requery();
        }
    }

    @Override
    public void prepareStatements() throws Exception {
        setQueryStatement(getConn().prepareStatement("select event_id, team_classes, race_id1, race_id2, race_id3 from tsum_result_definitions where definition_id = ?"));
        setUpdateStatement(getConn().prepareStatement("update tsum_result_definitions set team_classes=?, race_id1 = ?, race_id2= ?, race_id3 = ? where definition_id = ?"));
        setInsertStatement(getConn().prepareStatement("insert into tsum_result_definitions (definition_id, event_id, team_classes, race_id1, race_id2, race_id3) values (?,?,?,?,?,?)"));
        setDeleteStatement(getConn().prepareStatement("delete from tsum_result_definitions where definition_id = ?"));
    }

    @Override
    public void requery() throws Exception {
        getQueryStatement().setInt(1, definitionID);
        ResultSet rs = getQueryStatement().executeQuery();
        // If no row matches, all fields keep their values; a NULL race column reads as 0 through
        // getInt, not -1.
        if (rs.next()) {
            eventID = rs.getInt("event_id");
            // Goes through the setter so the list form is rebuilt; a NULL column becomes an empty
            // list.
            setTeamClassesString(Nvl.nvl(rs.getString("team_classes"), ""));
            raceID1 = rs.getInt("race_id1");
            raceID2 = rs.getInt("race_id2");
            raceID3 = rs.getInt("race_id3");
        }
    }

    @Override
    public void checkExists() {
    }

    @Override
    public void saveData() throws Exception {
        saveData(true);
    }

    @Override
    public void saveData(boolean commit) throws Exception {
        // A positive ID means the row exists; a fresh object with ID 0 takes the insert path.
        if (definitionID > 0) {
            // UPDATE existing TimeSumResultDefinition
            getUpdateStatement().setString(1, teamClassesString);
            getUpdateStatement().setInt(2, raceID1);
            getUpdateStatement().setInt(3, raceID2);
            getUpdateStatement().setInt(4, raceID3);
            getUpdateStatement().setInt(5, definitionID);
            checkExists();
            getUpdateStatement().executeUpdate();
            // After an update, globals.resetAllLastBookings is called with the commit flag; the
            // insert path does not call it.
            globals.resetAllLastBookings(commit, true);
        } else {
            // INSERT new TimeSumResultDefinition
            setDefinitionID(getDBConn().getNextSequenceValue(SEQUENCE));
            getInsertStatement().setInt(1, definitionID);
            getInsertStatement().setInt(2, eventID);
            getInsertStatement().setString(3, teamClassesString);
            getInsertStatement().setInt(4, raceID1);
            getInsertStatement().setInt(5, raceID2);
            getInsertStatement().setInt(6, raceID3);
            checkExists();
            getInsertStatement().executeUpdate();
        }
        if (commit) {
            getDBConn().commit();
        }
    }

    @Override
    public void deleteData() throws Exception {
        deleteData(true);
    }

    @Override
    public void deleteData(boolean commit) throws Exception {
        getDeleteStatement().setInt(1, definitionID);
        getDeleteStatement().executeUpdate();

        if (commit) {
            getDBConn().commit();
        }

        // Nach dem Löschen current race=0 setzen
        globals.setCurrentRaceID(0);
    }

    /**
     * Besides storing the ID, makes it the current race ID in globals.
     */
    public void setDefinitionID(int RaceID) {
        this.definitionID = RaceID;
        globals.setCurrentRaceID(definitionID);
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

    /**
     * @param input Kommaseparierte Klassenliste als String
     * @return Klassen als ArrayList
     */
    private static ArrayList<String> convertStringToList(String input, String delim) {
        ArrayList<String> v = new ArrayList<>();
        // StringTokenizer skips empty tokens between adjacent commas, and blank tokens are dropped
        // after trimming, so "A, ,B," yields [A, B].
        StringTokenizer st = new StringTokenizer(input, delim, false);
        while (st.hasMoreElements()) {
            String cl = Nvl.nvl((String) st.nextElement(), "").trim();
            if (!cl.isEmpty()) {
                v.add(cl);
            }
        }
        return v;
    }

    /**
     * @param v Klassenliste als ArrayList
     * @return Kommaseparierte Klassenliste als String
     */
    private static String convertListToString(ArrayList<String> v, String delim) {
        StringBuilder sb = new StringBuilder();
        // Joins without a trailing delimiter, so [A, B] gives A,B and an empty list gives an empty
        // string.
        for (int i = 0; i < v.size(); i++) {
            sb.append(v.get(i));
            if (i < v.size() - 1) {
                sb.append(delim);
            }
        }
        return sb.toString();
    }

    public void setTeamClassesString(String teamClasses) {
        this.teamClassesString = teamClasses;
        // The text is kept as given, while the list is trimmed and without empty entries, so the
        // two forms can differ in spacing.
        this.teamClasses = convertStringToList(teamClasses, ",");
    }

    public String getTeamClassesString() {
        return this.teamClassesString;
    }

    public void setTeamClasses(ArrayList<String> teamClasses) {
        // The list is kept by reference and the text is built once here, so later changes to the
        // list do not reach teamClassesString.
        this.teamClasses = teamClasses;
        this.teamClassesString = convertListToString(teamClasses, ",");
    }

    public ArrayList<String> getTeamClasses() {
        return this.teamClasses;
    }

    public static final String SEQUENCE = "tsum_result_definitions_s";
}
