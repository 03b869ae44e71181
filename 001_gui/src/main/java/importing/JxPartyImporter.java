/*
 * Imports semicolon-separated rows from a text file into a team with up to four parties, their
 * transponders, a box and an optional out-of-ranking penalty. importData prepares the lookup
 * statement, then reads the file line by line and hands each line to importRow. importRow reuses
 * the shared Team, Party and Transponder fields and clears them at the start of each data row.
 * Before each party is filled, checkExistsTeamNumberName looks it up by race, team number and
 * name, so a matched row carries its existing team and party IDs into saveData. Each row is
 * committed in importRow's finally block, whether it succeeded or failed.
 */
package importing;

import data.Box;
import data.Party;
import data.Penalty;
import data.PenaltyType;
import data.Race;
import data.Team;
import data.Transponder;
import data.exception.BoxExistsException;
import data.exception.PenaltyExistsException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.StringTokenizer;
import java.util.Vector;

public class JxPartyImporter extends Importer {

	private Team team;
	private Party party;
	private Party party2;
	private Party party3;
	private Party party4;
	private Transponder transponder;
	private Transponder transponder2;
	private Transponder transponder3;
	private Transponder transponder4;
	/**
	 * Prepared by prepareStatements at the start of every importData run; importRow depends on it
	 * being prepared first.
	 */
	private PreparedStatement pstmtExistsTeamNumberName;

	@Override
	public void importData() {
		logger.debug("Starting Data Import");
		isCancelled = false;
		BufferedReader r = null;
		try {
			prepareStatements();
			getErrorLog().clearList();
			okCount = 0;
			errorCount = 0;
			rowCount = getMaxRows();

			File file = this.getInputFile();
			r = new BufferedReader(new FileReader(file));
			team = new Team();
			party = new Party();
			party2 = new Party();
			party3 = new Party();
			party4 = new Party();
			transponder = new Transponder();
			transponder2 = new Transponder();
			transponder3 = new Transponder();
			transponder4 = new Transponder();

			String line;
			// From here rowCount counts the lines read, so each importRow call gets the 1-based
			// line number used in its error entry.
			rowCount = 0;
			while ((line = r.readLine()) != null) {
				rowCount++;
				importRow(rowCount, line);
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage());
			e.printStackTrace();
			addError("-1", "Keine Informationen verfügbar", e.getLocalizedMessage());
		} finally {
			finished = true;
			globals.getDBConn().commit();
			try {
				// If opening the file failed, r is still null, and the resulting exception is
				// swallowed by the empty catch.
				r.close();
			} catch (Exception e2) {
				// do nothing;
			}
		}
	}
	
	private void prepareStatements() throws Exception {
		// Names are compared case-insensitively; nvl turns a null stored name into a marker
		// string, so the null column is compared as that marker.
		String sql = "select p.party_id, t.team_id\n" + 
				"from teams t join parties p on t.team_id = p.team_id\n" + 
				"where t.race_id = ?\n" + 
				"  and t.team_number = ?\n" + 
				"  and nvl(upper(p.first_name),'!!NULL!!') = upper(?)\n" + 
				"  and nvl(upper(p.last_name),'!!NULL!!') = upper(?)\n"; 
		// Closing the earlier statement keeps only one open statement when importData runs more
		// than once on the same importer.
		if (pstmtExistsTeamNumberName != null)
			pstmtExistsTeamNumberName.close();
		pstmtExistsTeamNumberName = globals.getDBConn().getConn().prepareStatement(sql);
	}

	/**
	 * Returns the party and team IDs from the first result row, or null when nothing matches; with
	 * no ORDER BY, which row comes first among several matches is not fixed.
	 */
	private PartyMatch checkExistsTeamNumberName(int raceID, int teamNumber, String firstName, String lastName) throws Exception {
		pstmtExistsTeamNumberName.setInt(	1,	raceID	);
		pstmtExistsTeamNumberName.setInt(	2,	teamNumber	);
		pstmtExistsTeamNumberName.setString(3,	firstName	);
		pstmtExistsTeamNumberName.setString(4,	lastName	);
		ResultSet rs = pstmtExistsTeamNumberName.executeQuery();
		if (rs.next()) {
		System.out.println("Matching ");
			return new PartyMatch(rs.getInt(1), rs.getInt(2));
		} else
			return null;
	}

	/**
	 * Pairs the IDs found by checkExistsTeamNumberName so both can be returned from one query.
	 */
	private class PartyMatch {
		private int partyID;
		private int teamID;
		
		public PartyMatch(int partyID, int teamID) {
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
	
	public void importRow(int rownum, String Line) {
		// Header lines beginning with EINGANG or RECEIPT, in any case, return before the try
		// block, so they count as neither ok, error nor processed.
		if (Line.toUpperCase().startsWith("EINGANG") || Line.toUpperCase().startsWith("RECEIPT"))
			return;
		try {
			if (isCancelled)
				throw new Exception("Abbbruch");

			// Padding each separator makes StringTokenizer return empty fields instead of merging
			// adjacent separators: "a;;b" becomes "a ; ; b", which yields "a", "" and "b" after
			// trim, so later columns keep their positions.
			String line=Line.replaceAll(";", " ; ");
			StringTokenizer st = new StringTokenizer(line, ";", false);
			Vector<String> v = new Vector<String>();
			int i = 0;
			String last_race_number = "";
			String current_race_number = "";
			Race race = new Race();
			while (st.hasMoreElements()) {
				v.add(st.nextElement().toString().trim());
				i++;
			}
			// Pad to 54 columns so missing trailing fields read as empty
			for (int a = i; a <= 53; a++) {
				v.add("");
			}
			// Column 1 holds the race number; Nvl supplies "1" in its place.
			current_race_number = util.Nvl.nvl(v.get(1), "1");
			if (!current_race_number.equals(last_race_number)) {
				race = new Race(current_race_number);
			}

			String TeamNumber = util.Nvl.nvl(v.get(3),"");
			// A missing or non-numeric team number in column 3 rejects the row before any shared
			// object is cleared or saved.
			if (TeamNumber.isEmpty())
				throw new Exception("Startnummer fehlt");
			try {
				Integer.parseInt(TeamNumber);
			} catch (Exception e1) {
				throw new Exception("Startnummer ist keine Zahl.");
			}

			// Clearing the reused objects stops values from the previous row from leaking into
			// this one.
			team.clear();
			party.clear();
			party2.clear();
			party3.clear();
			party4.clear();
			transponder.clear();
			transponder2.clear();
			transponder3.clear();
			transponder4.clear();

			// Columns 12 and 11 hold the first and last name of the first party.
			PartyMatch partyMatch = checkExistsTeamNumberName(race.getRaceID(), Integer.parseInt(TeamNumber), util.Nvl.nvl(v.get(12), ""), util.Nvl.nvl(v.get(11), "")); 
			if (partyMatch != null) {
				team.setTeamID(partyMatch.getTeamID());
			}
			team.setRaceID(race.getRaceID());
			team.setTeamNumber(Integer.parseInt(TeamNumber));
			team.setTeamClass(util.Nvl.nvl(v.get(2),""));
			// Column 4 is the box number; a non-numeric value throws and fails the row before
			// anything is saved.
			team.setBoxNumber(Integer.parseInt(util.Nvl.nvl(v.get(4),"0")));

			// The box offset is set to the box number; BoxExistsException is ignored, so several
			// teams can share one box number.
			Box box = new Box(0);
			box.setRaceID(race.getRaceID());
			box.setBoxNumber(team.getBoxNumber());
			box.setOffset(team.getBoxNumber());
			try {
				box.saveData();
			} catch (BoxExistsException bexe) {
				// do nothing
			} 

			
			team.setTeamName(v.get(6));
			team.setSponsor(v.get(7));
			// Column 53, the last one, holds the group; the padding guarantees it exists.
			team.setGroup(v.get(53));

			// The team is saved before the penalty and the parties because both use
			// team.getTeamID().
			team.saveData(false);

			// Column 5 is the out-of-ranking flag: "N" or "0" means none, and "Y" or "1" becomes
			// "Außer Wertung"; any other text is used as the penalty type description as it
			// stands.
			String adw = util.Nvl.nvl(v.get(5),"");
			if (adw.equals("N") || adw.equals("0")) {
				adw = "";
			}
			if (adw.equals("Y") || adw.equals("1")) {
				adw = "Außer Wertung";
			}
			if (!adw.isEmpty()) {
				PenaltyType penaltyType = PenaltyType.getByDescription(adw);
				// An unknown description creates a new penalty type with its out flag set.
				if (penaltyType == null) {
					penaltyType = new PenaltyType();
					penaltyType.setDescription(adw);
					penaltyType.setOutFlagBoolean(true);
					penaltyType.saveData(false);					
				}
				// PenaltyExistsException is ignored, so importing the same row again does not fail
				// it.
				try {
					Penalty penalty = new Penalty();
					penalty.setTeamID(team.getTeamID());
					penalty.setPenaltyTypeID(penaltyType.getPenaltyTypeID());
					
					penalty.saveData(false);
				} catch (PenaltyExistsException pee) {
					// do nothing
				}
			}

			// Each party block is 11 columns starting at 9 + 11 * (n - 1): member number,
			// transponders, last name, first name, birth date, street, postal code, city, country,
			// vehicle brand and model. Party 1 uses 9 to 19, party 2 uses 20 to 30, party 3 uses
			// 31 to 41 and party 4 uses 42 to 52.
			if (partyMatch != null) {
				party.setPartyID(partyMatch.getPartyID());
			}
			party.setTeamID(team.getTeamID());
			party.setPartyNumber(1);
			// A birth date that cannot be converted is skipped, and the party is still saved
			// without it.
			try {
				party.setDateOfBirth(util.Nvl.nvl(v.get(13),""));
			} catch (Exception e) {
				// Ignore failed conversion on date of birth
			}
			party.setFirstName(util.Nvl.nvl(v.get(12),""));
			party.setLastName(util.Nvl.nvl(v.get(11),""));
			party.setStreet(util.Nvl.nvl(v.get(14),""));
			party.setPostalCode(util.Nvl.nvl(v.get(15),""));
			party.setCity(util.Nvl.nvl(v.get(16),""));
			party.setCountryCode(util.Nvl.nvl(v.get(17),""));
			party.setMemberNumber(util.Nvl.nvl(v.get(9),""));
			party.setVehicleBrand(util.Nvl.nvl(v.get(18),""));
			party.setVehicleModel(util.Nvl.nvl(v.get(19),""));

			// Import party, only if name is filled
			if (!(party.getFirstName()+party.getLastName()).isEmpty()) {
				party.saveData(false);

				// Column 10 holds comma-separated transponder numbers; blank entries and "0000"
				// are skipped. For example, "123, 0000,456" saves transponders 123 and 456 for
				// this party.
				String transponderNumbers = util.Nvl.nvl(v.get(10), "");
				StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
				while (tokenizer.hasMoreElements()) {
					String transponderNumber = ((String)tokenizer.nextElement()).trim();
					if (! transponderNumber.isEmpty() && ! transponderNumber.equals("0000")) {
						transponder = new Transponder();
						transponder.setTransponderNumber(transponderNumber);
						transponder.setPartyID(party.getPartyID());
						transponder.saveData(false);					
					}
				}
			}

			// Party 2 repeats the same steps with columns 20 to 30.
			PartyMatch partyMatch2 = checkExistsTeamNumberName(race.getRaceID(), Integer.parseInt(TeamNumber),
					util.Nvl.nvl(v.get(23), ""), util.Nvl.nvl(v.get(22), ""));
			if (partyMatch2 != null) {
				party2.setPartyID(partyMatch2.getPartyID());
			}
			party2.setTeamID(team.getTeamID());
			party2.setPartyNumber(2);
			try {
				party2.setDateOfBirth(util.Nvl.nvl(v.get(24),""));
			} catch (Exception e) {
				// Ignore failed conversion on date of birth
			}
			party2.setFirstName(util.Nvl.nvl(v.get(23),""));
			party2.setLastName(util.Nvl.nvl(v.get(22),""));
			party2.setStreet(util.Nvl.nvl(v.get(25),""));
			party2.setPostalCode(util.Nvl.nvl(v.get(26),""));
			party2.setCity(util.Nvl.nvl(v.get(27),""));
			party2.setCountryCode(util.Nvl.nvl(v.get(28),""));
			party2.setMemberNumber(util.Nvl.nvl(v.get(20),""));
			party2.setVehicleBrand(util.Nvl.nvl(v.get(29),""));
			party2.setVehicleModel(util.Nvl.nvl(v.get(30),""));

			// Import party, only if name is filled
			if (!(party2.getFirstName()+party2.getLastName()).isEmpty()) {
				party2.saveData(false);

				String transponderNumbers = util.Nvl.nvl(v.get(21), "");
				StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
				while (tokenizer.hasMoreElements()) {
					String transponderNumber = ((String)tokenizer.nextElement()).trim();
					if (! transponderNumber.isEmpty() && ! transponderNumber.equals("0000")) {
						transponder2 = new Transponder();
						transponder2.setTransponderNumber(transponderNumber);
						transponder2.setPartyID(party2.getPartyID());
						transponder2.saveData(false);					
					}
				}
			}

			// Party 3 repeats the same steps with columns 31 to 41.
			PartyMatch partyMatch3 = checkExistsTeamNumberName(race.getRaceID(), Integer.parseInt(TeamNumber),
					util.Nvl.nvl(v.get(34), ""), util.Nvl.nvl(v.get(33), ""));
			if (partyMatch3 != null) {
				party3.setPartyID(partyMatch3.getPartyID());
			}
			party3.setTeamID(team.getTeamID());
			party3.setPartyNumber(3);
			try {
				party3.setDateOfBirth(util.Nvl.nvl(v.get(35),""));
			} catch (Exception e) {
				// Ignore failed conversion on date of birth
			}
			party3.setFirstName(util.Nvl.nvl(v.get(34),""));
			party3.setLastName(util.Nvl.nvl(v.get(33),""));
			party3.setStreet(util.Nvl.nvl(v.get(36),""));
			party3.setPostalCode(util.Nvl.nvl(v.get(37),""));
			party3.setCity(util.Nvl.nvl(v.get(38),""));
			party3.setCountryCode(util.Nvl.nvl(v.get(39),""));
			party3.setMemberNumber(util.Nvl.nvl(v.get(31),""));
			party3.setVehicleBrand(util.Nvl.nvl(v.get(40),""));
			party3.setVehicleModel(util.Nvl.nvl(v.get(41),""));

			// Import party, only if name is filled
			if (!(party3.getFirstName()+party3.getLastName()).isEmpty()) {
				party3.saveData(false);

				String transponderNumbers = util.Nvl.nvl(v.get(32), "");
				StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
				while (tokenizer.hasMoreElements()) {
					String transponderNumber = ((String)tokenizer.nextElement()).trim();
					if (! transponderNumber.isEmpty() && ! transponderNumber.equals("0000")) {
						transponder3 = new Transponder();
						transponder3.setTransponderNumber(transponderNumber);
						transponder3.setPartyID(party3.getPartyID());
						transponder3.saveData(false);					
					}
				}
			}

			// Party 4 repeats the same steps with columns 42 to 52.
			PartyMatch partyMatch4 = checkExistsTeamNumberName(race.getRaceID(), Integer.parseInt(TeamNumber),
					util.Nvl.nvl(v.get(45), ""), util.Nvl.nvl(v.get(44), ""));
			if (partyMatch4 != null) {
				party4.setPartyID(partyMatch4.getPartyID());
			}
			party4.setTeamID(team.getTeamID());
			party4.setPartyNumber(4);
			try {
				party4.setDateOfBirth(util.Nvl.nvl(v.get(46),""));
			} catch (Exception e) {
				// Ignore failed conversion on date of birth
			}
			party4.setFirstName(util.Nvl.nvl(v.get(45),""));
			party4.setLastName(util.Nvl.nvl(v.get(44),""));
			party4.setStreet(util.Nvl.nvl(v.get(47),""));
			party4.setPostalCode(util.Nvl.nvl(v.get(48),""));
			party4.setCity(util.Nvl.nvl(v.get(49),""));
			party4.setCountryCode(util.Nvl.nvl(v.get(50),""));
			party4.setMemberNumber(util.Nvl.nvl(v.get(42),""));
			party4.setVehicleBrand(util.Nvl.nvl(v.get(51),""));
			party4.setVehicleModel(util.Nvl.nvl(v.get(52),""));

			// Import party, only if name is filled
			if (!(party4.getFirstName()+party4.getLastName()).isEmpty()) {
				party4.saveData(false);

				String transponderNumbers = util.Nvl.nvl(v.get(43), "");
				StringTokenizer tokenizer = new StringTokenizer(transponderNumbers, ",", false);
				while (tokenizer.hasMoreElements()) {
					String transponderNumber = ((String)tokenizer.nextElement()).trim();
					if (! transponderNumber.isEmpty() && ! transponderNumber.equals("0000")) {
						transponder4 = new Transponder();
						transponder4.setTransponderNumber(transponderNumber);
						transponder4.setPartyID(party4.getPartyID());
						transponder4.saveData(false);					
					}
				}
			}

			// Reached only when the team and all four party blocks went through without an
			// exception.
			okCount++;
		} catch (Exception e) {
			errorCount++;
			// Only the first two failing rows print a stack trace; every failure still gets an
			// error entry.
			if (errorCount<3) e.printStackTrace();
			addError(rownum + "", Line, e.getLocalizedMessage());
		} finally {
			// The commit runs after a failure too, so anything saved before the failing step, such
			// as the team, stays stored.
			globals.getDBConn().commit();
			processedCount++;
		}
	}

}
