/*
 * Imports team registrations from a semicolon-separated file, where each row describes one team
 * with up to two parties and their transponders. importData prepares the lookup statement and
 * creates reusable team, party and transponder objects. It feeds every line to importRow, then
 * commits and closes the reader and the statement. importRow saves the box, the team, the parties
 * and the transponders in that order, because each later record needs the ID of the one before it.
 * Existing parties are recognised by race, team number and name, and their IDs are reused.
 */
package importing;

import data.Box;
import data.Party;
import data.Race;
import data.Team;
import data.Transponder;
import data.exception.BoxExistsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

import util.Nvl;

public class CCAPartyImporter extends Importer {
    private Team team;
    private Party party1;
    private Party party2;
    private Transponder transponder1;
    private Transponder transponder2;
    /**
     * It is prepared once per run in prepareStatements and closed in importData's finally block,
     * and checkExistsTeamNumberName needs it open.
     */
    private PreparedStatement pstmtExistsTeamNumberName;

    @Override
    public void importData() {
        logger.debug("Starting Data Import");
        BufferedReader r = null;
        isCancelled = false;
        try {
            prepareStatements();
            getErrorLog().clearList();
            okCount = 0;
            errorCount = 0;
            // In the loop below, rowCount ends as the number of lines read, header lines included.
            rowCount = getMaxRows();
            File file = getInputFile();
            r = new BufferedReader(new FileReader(file));
            String line;
            team = new Team();
            party1 = new Party();
            party2 = new Party();
            transponder1 = new Transponder();
            transponder2 = new Transponder();
            rowCount = 0;
            while ((line = r.readLine()) != null) {
                rowCount++;
                importRow(rowCount, line);
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
            e.printStackTrace();
            addError("-1","Keine Informationen verfügbar",e.getLocalizedMessage());
        } finally {
            finished = true;
            // This commit runs even when the run failed, after each row has already committed in
            // importRow.
            globals.getDBConn().commit();
            try {
                r.close();
            } catch (Exception e) {
            }
            try {
                if (pstmtExistsTeamNumberName != null) {
                    pstmtExistsTeamNumberName.close();
                }
            } catch (Exception e) {
            }
        }
    }

    private void prepareStatements() throws Exception {
        // Names are compared upper-cased, so matching ignores case; a stored null name is replaced
        // by a fixed marker and so matches no ordinary name.
        String sql = "select p.party_id, t.team_id\n"+
                                       "from teams t join parties p on t.team_id = p.team_id\n"+
                                       "where t.race_id = ?\n"+
                                       "  and t.team_number = ?\n"+
                                       "  and nvl(upper(p.first_name),'!!NULL!!') = upper(?)\n"+
                                       "  and nvl(upper(p.last_name),'!!NULL!!') = upper(?)\n";

        pstmtExistsTeamNumberName = globals.getDBConn().getConn().prepareStatement(sql);
    }

    private PartyMatch checkExistsTeamNumberName(int raceID, int teamNumber, String firstName, String lastName) throws Exception {
        // The parameters are race ID, team number, first name and last name, in that order. Only
        // the first result row is used, and null means no stored party matched.
        pstmtExistsTeamNumberName.setInt(1, raceID);
        pstmtExistsTeamNumberName.setInt(2, teamNumber);
        pstmtExistsTeamNumberName.setString(3, firstName);
        pstmtExistsTeamNumberName.setString(4, lastName);
        ResultSet rs = pstmtExistsTeamNumberName.executeQuery();
        if (rs.next()) {
            System.out.println("Matching ");
            return new PartyMatch(rs.getInt(1),rs.getInt(2));
        }
        return null;
    }

    public void importRow(int rownum, String Line) {
        // header lines are skipped
        if (Line.toUpperCase().startsWith("KLASSE") || Line.toUpperCase().startsWith("CLASS") || Line.toUpperCase().startsWith("CATEGORY")) {
            // Header rows return before the try, so they change neither okCount, errorCount nor
            // processedCount.
            return;
        }
        try {
            if (isCancelled) {
                throw new Exception("Abbbruch");
            }
            // Spacing the semicolons keeps empty fields as tokens, and the vector is padded so
            // indices 0 to 24 always exist.
            String line = Line.replaceAll(";", " ; ");
            StringTokenizer st = new StringTokenizer(line, ";", false);
            Vector<String> v = new Vector<String>();
            int i = 0;
            String last_race_number = "";
            String current_race_number = "";
            Race race = new Race();
            while (st.hasMoreElements()) {
                v.add(((String) st.nextElement()).trim());
                i++;
            }
            for (int a = i; a < 25; a++) {
                v.add("");
            }
            PartyMatch partyMatch1;
            PartyMatch partyMatch2;
            // Column 1 names the race, with 1 as the Nvl default.
            current_race_number = Nvl.nvl(v.get(1), "1");
            if (!current_race_number.equals(last_race_number)) {
                race = new Race(current_race_number);
            }
            String TeamNumber = Nvl.nvl(v.get(2), "");
            // An empty team number in column 2 fails the row before any shared object is cleared
            // or saved.
            if (TeamNumber.isEmpty()) {
                throw new Exception("Startnummer fehlt");
            }
            // The shared objects are reset for each row so no values carry over from the previous
            // line.
            team.clear();
            party1.clear();
            party2.clear();
            transponder1.clear();
            transponder2.clear();
            // Party 1 is looked up by first name in column 10 and last name in column 9; on a
            // match, the team takes the matched team ID.
            partyMatch1 = checkExistsTeamNumberName(race.getRaceID(),Integer.parseInt(TeamNumber),Nvl.nvl(v.get(10),""),Nvl.nvl(v.get(9),""));
            if (partyMatch1 != null) {
                team.setTeamID(partyMatch1.getTeamID());
            }
            team.setRaceID(race.getRaceID());
            try {
                team.setTeamNumber(Integer.parseInt(TeamNumber));
            } catch (Exception e) {
                throw new Exception("Startnummer ist keine Zahl.");
            }
            team.setTeamClass(Nvl.nvl(v.get(0), ""));
            // Column 3 is the box number, 0 when empty. The box is saved with an offset equal to
            // that number, and BoxExistsException is ignored so an already stored box does not
            // fail the row.
            team.setBoxNumber(Integer.parseInt(Nvl.nvl(v.get(3),"0")));
            Box box = new Box(0);
            box.setRaceID(race.getRaceID());
            box.setBoxNumber(team.getBoxNumber());
            box.setOffset(team.getBoxNumber());
            try {
                box.saveData();
            } catch (BoxExistsException bexe) {}
            team.setTeamName(v.get(5));
            team.setSponsor(v.get(6));
            // The team is saved before the parties because each party then takes team.getTeamID().
            team.saveData(false);
            if (partyMatch1 != null) {
                party1.setPartyID(partyMatch1.getPartyID());
            }
            party1.setTeamID(team.getTeamID());
            party1.setPartyNumber(1);
            try {
                // An unparsable date of birth in column 11 is ignored rather than failing the row.
                party1.setDateOfBirth(Nvl.nvl(v.get(11), ""));
            } catch (Exception e) {
            }
            party1.setFirstName(Nvl.nvl(v.get(10), ""));
            party1.setLastName(Nvl.nvl(v.get(9), ""));
            party1.setStreet(Nvl.nvl(v.get(12), ""));
            party1.setPostalCode(Nvl.nvl(v.get(13), ""));
            party1.setCity(Nvl.nvl(v.get(14), ""));
            party1.setMemberNumber(Nvl.nvl(v.get(8), ""));
            // Vehicle brand and model, in columns 23 and 24, are set for party 1 only.
            party1.setVehicleBrand(Nvl.nvl(v.get(23), ""));
            party1.setVehicleModel(Nvl.nvl(v.get(24), ""));
            // A party is saved only when its first or last name is non-empty, so blank names store
            // nothing.
            if (!(party1.getFirstName() + party1.getLastName()).isEmpty()) {
                party1.saveData(false);
                // Column 7 holds comma-separated transponder numbers: for example, 123, 0000, 456
                // saves 123 and 456, since empty entries and 0000 are skipped. Each transponder
                // uses the party ID set by the save above.
                String transponderNumbers = Nvl.nvl(v.get(7),"");
                StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
                while (tokenizer.hasMoreElements()) {
                    String transponderNumber = ((String) tokenizer.nextElement()).trim();
                    if (!transponderNumber.isEmpty() && !transponderNumber.equals("0000")) {
                        transponder1 = new Transponder();
                        transponder1.setTransponderNumber(transponderNumber);
                        transponder1.setPartyID(party1.getPartyID());
                        transponder1.saveData(false);
                    }
                }
            }
            // Party 2 uses columns 15 to 22 in the same layout as party 1; a match here sets only
            // the party ID.
            partyMatch2 = checkExistsTeamNumberName(race.getRaceID(),Integer.parseInt(TeamNumber),Nvl.nvl(v.get(18),""),Nvl.nvl(v.get(17),""));
            if (partyMatch2 != null) {
                party2.setPartyID(partyMatch2.getPartyID());
            }
            party2.setTeamID(team.getTeamID());
            party2.setPartyNumber(2);
            try {
                party2.setDateOfBirth(Nvl.nvl(v.get(19), ""));
            } catch (Exception e) {
            }
            party2.setFirstName(Nvl.nvl(v.get(18), ""));
            party2.setLastName(Nvl.nvl(v.get(17), ""));
            party2.setStreet(Nvl.nvl(v.get(20), ""));
            party2.setPostalCode(Nvl.nvl(v.get(21), ""));
            party2.setCity(Nvl.nvl(v.get(22), ""));
            party2.setMemberNumber(Nvl.nvl(v.get(16), ""));
            if (!(party2.getFirstName() + party2.getLastName()).isEmpty()) {
                party2.saveData(false);
                String transponderNumbers = Nvl.nvl(v.get(15),"");
                StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
                while (tokenizer.hasMoreElements()) {
                    String transponderNumber = ((String) tokenizer.nextElement()).trim();
                    if (!transponderNumber.isEmpty() && !transponderNumber.equals("0000")) {
                        transponder2 = new Transponder();
                        transponder2.setTransponderNumber(transponderNumber);
                        transponder2.setPartyID(party2.getPartyID());
                        transponder2.saveData(false);
                    }
                }
            }
            okCount++;
        } catch (Exception e) {
            errorCount++;
            addError(rownum + "", Line,e.getLocalizedMessage());
        } finally {
            // This commit runs whether the row succeeded or failed, and no rollback is issued for
            // a failed row.
            globals.getDBConn().commit();
            processedCount++;
        }
    }

    /**
     * Holds the party and team IDs from the first matching row of the lookup query.
     */
    private class PartyMatch {
        private int partyID;
        private int teamID;

        public PartyMatch(int partyID,int teamID) {
            this.partyID = partyID;
            this.teamID = teamID;
        }

        public int getPartyID() {
            return partyID;
        }

        public int getTeamID() {
            return teamID;
        }
    }
}
