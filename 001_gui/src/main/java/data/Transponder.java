/*
 * Stores a transponder number for a party under a sequence-drawn transponder ID, and keeps the
 * race of the party's team so a number can be checked for uniqueness within that race. Numbers are
 * cut to their right six characters in the setter and left-padded with zeros to six in SQL.
 * saveData updates a known ID, or inserts a new row unless the party already holds that number.
 * After each save or delete the party's transponder with the smallest ID is flagged primary and
 * globals.resetAllLastBookings runs; setting the party ID reads the race ID again from the
 * database.
 */
package data;

import data.exception.TransponderExistsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import util.DBConnection;

public class Transponder extends Data {

    /**
     * A value of 0 or less means not yet stored, and saveData then inserts.
     */
    private int transponderID;
    private String transponderNumber;
    private int partyID = -1;
    private int raceID = -1;
    public static final String SEQUENCE = "transponders_s";
    /**
     * Matches the six-character padding used in the SQL and the cut in setTransponderNumber.
     */
    public static final int DEFAULT_LENGTH = 6;
    public static final int DEFAULT_FULL_LENGTH = 26;

    public Transponder() throws Exception {
        this(-1);
    }

    public Transponder(int id) throws Exception {

        this.transponderID = id;

        // Only a positive ID is loaded; -1 marks a new transponder.
        if (this.transponderID > 0) {
            requery();
        }
    }

    @Override
    public void prepareStatements() throws Exception {
        setQueryStatement(getConn().prepareStatement("select transponder_number,party_id from transponders where transponder_id = ?"));
        // Excludes this transponder's own ID and compares with the padded number, limited to teams
        // of the same race, so input 42 clashes with a stored 000042 of another party in that
        // race.
        setExistsStatement(getConn().prepareStatement("select 1 from transponders tr, parties p, teams t where tr.party_id = p.party_id and p.team_id = t.team_id and tr.transponder_id <> ? and tr.transponder_number = lpad(?,6,'0') and t.race_id = ?"));
        setUpdateStatement(getConn().prepareStatement("update transponders set transponder_number=lpad(?,6,'0') where transponder_id = ?"));
        // New rows start with primary_flag N; setNewPrimary then sets Y on the party's lowest ID.
        setInsertStatement(getConn().prepareStatement("insert into transponders (transponder_id,transponder_number,party_id, primary_flag) values (?,lpad(?,6,'0'),?,'N')"));
        setDeleteStatement(getConn().prepareStatement("delete from transponders where transponder_id = ?"));

    }

    @Override
    public void requery() throws Exception {
        getQueryStatement().setInt(1, transponderID);

        ResultSet rs = getQueryStatement().executeQuery();

        if (rs.next()) {
            transponderNumber = rs.getString("transponder_number");
            partyID = rs.getInt("party_id");
        }

        // Runs even when no row was found, using whatever partyID the object holds.
        queryRaceID();
    }

    @Override
    public void saveData() throws Exception {
        saveData(true);
    }

    @Override
    public void saveData(boolean commit) throws Exception {
        // The update path checks uniqueness first, so a clash throws before anything is written.
        if (transponderID > 0) {
            // Update
            checkExists();
            getUpdateStatement().setString(1, transponderNumber.trim());
            getUpdateStatement().setInt(2, transponderID);
            getUpdateStatement().executeUpdate();
        } else {
            // Insert
            if (partyID == -1) {
                throw new Exception("Das Feld \"PARTY_ID\" ist nicht gesetzt.");
            } else if (!isHeldByParty()) {
                // A number the party already holds (a party imported again) is kept as it is.
                // The ID is drawn before the check. On failure it goes back to -1 so a retry takes
                // the insert path again, and the drawn sequence value is not reused.
                transponderID = getDBConn().getNextSequenceValue(SEQUENCE);
                try {
                    checkExists();
                } catch (Exception e) {
                    transponderID = -1;
                    throw e;
                }
                getInsertStatement().setInt(1, transponderID);
                getInsertStatement().setString(2, transponderNumber.trim());
                getInsertStatement().setInt(3, partyID);
                getInsertStatement().executeUpdate();
            }
        }

        // Runs on every path, including when the insert was skipped because the party already held
        // the number.
        setNewPrimary();

        if (commit) {
            getDBConn().commit();
        }
        // Called with the commit flag, after the optional commit.
        globals.resetAllLastBookings(commit, true);
    }

    private boolean isHeldByParty() throws Exception {
        // Compares with the padded number, so input 42 finds a party's stored 000042; the
        // statement is prepared per call and closed here.
        PreparedStatement held = getConn().prepareStatement("select 1 from transponders where party_id = ? and transponder_number = lpad(?,6,'0')");
        held.setInt(1, partyID);
        held.setString(2, transponderNumber.trim());
        boolean isHeld = held.executeQuery().next();
        held.close();
        return isHeld;
    }

    @Override
    public void checkExists() throws TransponderExistsException, Exception {
        getExistsStatement().setInt(1, transponderID);
        getExistsStatement().setString(2, transponderNumber.trim());
        // raceID comes from queryRaceID, which requery and setPartyID call.
        getExistsStatement().setInt(3, raceID);
        ResultSet rs = getExistsStatement().executeQuery();
        if (rs.next()) {
            // Exists!
            throw new TransponderExistsException();
        }
    }

    @Override
    public void deleteData() throws Exception {
        deleteData(true);
    }

    @Override
    public void deleteData(boolean commit) throws Exception {
        // ungebuchte Laps löschen
        globals.getDBConn().exec("delete from laps where booking_id = 0");
        // Verknüpfung der Rundenzeiten zum Team der Party dieses
        // Transponders wieder entfernen
        globals.getDBConn().exec("update laps set team_id = 0 where team_id = " + new Party(getPartyID()).getTeamID());

        // The row is deleted only after unbooked laps are removed and the laps of this party's
        // team are detached, which needs partyID to be set.
        getDeleteStatement().setInt(1, transponderID);
        getDeleteStatement().executeUpdate();
        // Flags the party's lowest remaining ID, since the deleted row may have been the primary
        // one.
        setNewPrimary();

        if (commit) {
            getDBConn().commit();
        }
        globals.resetAllLastBookings(commit, true);
    }

    /**
     * Returns the object to the state of a new, unsaved transponder, so a following saveData
     * inserts.
     */
    public void clear() {
        this.transponderID = -1;
        this.transponderNumber = null;
        this.partyID = -1;
        this.raceID = -1;
    }

    public void setTransponderID(int TransponderID) {
        this.transponderID = TransponderID;
    }

    public int getTransponderID() {
        return this.transponderID;
    }

    public void setTransponderNumber(String TransponderNumber) {
        // Keeps only the right six characters, so 0012345678 becomes 345678; shorter values stay
        // as given and are padded in SQL, and a null argument throws NullPointerException.
        if (TransponderNumber.length() > 6) {
            this.transponderNumber = TransponderNumber.substring(TransponderNumber.length() - 6); // Rechte 6 Stellen nutzen
        } else {
            this.transponderNumber = TransponderNumber;
        }
    }

    public String getTransponderNumber() {
        return this.transponderNumber;
    }

    public void setPartyID(int partyID) {
        this.partyID = partyID;
        // Also refreshes raceID, which checkExists uses.
        queryRaceID();
    }

    public int getPartyID() {
        return this.partyID;
    }

    /**
     * Setzt einen neuen "Primary-Transponder" für die Party, welcher der
     * Transponder mit der kleinsten verwendeten id ist
     */
    private void setNewPrimary() {
        try {
            // Sets Y only on the party's smallest transponder ID and leaves other rows' flags as
            // they are; errors are logged, not thrown, so saves and deletes carry on.
            getDBConn().exec("update transponders set primary_flag='Y' where transponder_id = (select min(transponder_id) from transponders where party_id = " + this.partyID + ")");
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
    }

    private int queryRaceID() {
        try {
            ResultSet rs = getDBConn().execResultSet("select t.race_id from parties p, teams t where p.team_id = t.team_id and p.party_id = " + partyID);
            if (rs.next()) {
                // If the party has no team row, raceID keeps its previous value.
                raceID = rs.getInt(1);
            }
            DBConnection.closeResultSet(rs, true);
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
        }
        return raceID;
    }

    public void setRaceID(int raceID) {
        this.raceID = raceID;
    }

    public int getRaceID() {
        return this.raceID;
    }

    @Override
    public Transponder clone() {
        Transponder transponderClone = null;

        try {
            // Built with ID -1 so no database read runs, then fields are copied directly rather
            // than through setPartyID, so no race lookup happens; on failure the error is logged
            // and null is returned.
            transponderClone = new Transponder();
            transponderClone.transponderID = this.transponderID;
            transponderClone.transponderNumber = this.transponderNumber;
            transponderClone.partyID = this.partyID;
            transponderClone.raceID = this.raceID;
        } catch (Exception e) {
            logger.error("Fehler beim Kopieren eines Transponders", e);
        }

        return transponderClone;

    }

}
