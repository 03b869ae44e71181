/*
 * Loads a semicolon-separated signup list into a newly created database table, then turns each
 * .xls spreadsheet in the import folder into a race with box 0, teams, parties, transponders and
 * terminal bookings. importXCC must run before importFiles, because createTeams matches member
 * numbers through the table and prepared statements built by createXCCTable. A race's start and
 * end come from the "Bandiera Verde" and "Bandiera Stop gara" rows of the "Einzel" sheet, and
 * bookings are the rows between those two markers. Every progress message goes to the manager and
 * is appended to last.log in the import folder.
 */
package importing;

import data.Box;
import data.Party;
import data.Race;
import data.Team;
import data.TerminalBooking;
import data.Transponder;
import data.exception.BoxExistsException;

import gui.manager.ImportManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;

import util.Format;
import util.Nvl;
import util.ReaderFactory;

public class ICCImporter extends Importer {
   public static final String   PATH = "./Import/ICC/";
   public static final String   XCC_FILE = "./Einschreibung/xcc.csv";
   /**
    * Pattern for the timestamps read from column 14 of the "Einzel" sheet, used for both the flag
    * rows and the booking rows.
    */
   public static final String   TIMESTAMP_FORMAT = "dd/MM/yyyy - HH:mm:ss.SSS";
   public static final String   LINE0 = "";
   public static final String   LINE1 = "===========================================================================";
   public static final String   LINE2 = "---------------------------------------------------------------------------";


   private ImportManager         manager;

   /**
    * These three statements are prepared by createXCCTable and reused for every row; they stay
    * null until importXCC has run.
    */
   private PreparedStatement     pstmtXCCIns;
   private PreparedStatement     pstmtXCCMatch;
   private PreparedStatement     pstmtXCCMatchName;


   /**
    * Empties last.log, so the log of each importer instance starts blank.
    */
   public ICCImporter(ImportManager manager) {
      this.manager = manager;
      clearLog();
   }


   @Override
   public void importData() {
      setFinished(false);
      logger.debug("Starting ICC Data Import");
      isCancelled = false;
      // Order matters: the signup table must exist and be filled before team rows are matched
      // against it.
      try {
         importXCC();
         importFiles();
      } catch (Exception e) {
         println(e.getMessage());
         logger.error(e.getMessage(), e);
         return;
      } finally {
         globals.getDBConn().commit();
         setFinished(true);
      }
   }


   @Override
   protected int getMaxRows() {
      // Fixed at 100; progress is set to 50 after the signup list and raised by 25 for each
      // spreadsheet.
      return 100;
   }


   private void createXCCTable() throws Exception {
      String sql;

      println(LINE1);
      println("Erstelle Tabelle für Einschreibeliste ...");

      // Dropping the table first means each import starts from an empty signup list.
      globals.getDBConn().exec("drop table jexa.xcc if exists");

      sql = "create cached table jexa.xcc\n" + "(\n" 
          + " member_number varchar(30),\n" 
          + " team_class varchar(10),\n" 
          + " team_name varchar(200),\n"
          + " first_name varchar(200),\n" 
          + " last_name varchar(200),\n" 
          + " date_of_birth date,\n" 
          + " street varchar(200),\n"
          + " postal_code varchar(200),\n" 
          + " city varchar(200),\n" 
          + " vehicle_brand varchar(200),\n"
          + " vehicle_model varchar(200)\n" 
          + ")";

      globals.getDBConn().exec(sql);

      println("Tabelle für Einschreibeliste erfolgreich erstellt.");

      println("Indiziere Einschreibeliste ...");
      // Because of this unique index, a repeated member number in the CSV makes its insert fail,
      // which ends importXCC with an exception.
      globals.getDBConn().exec("create unique index jexa.xcc_u1 on jexa.xcc (member_number asc)");
      println("Einschreibeliste erfolreich indiziert.");

      sql = "insert into jexa.xcc\n"
          + "(member_number, team_class, team_name, first_name, last_name, date_of_birth, street, postal_code, city, vehicle_brand, vehicle_model)\n"
          + "values(?,?,?,?,?,?,?,?,?,?,?)";
      if (pstmtXCCIns != null) {
         pstmtXCCIns.close();
      }
      pstmtXCCIns = globals.getDBConn().getConn().prepareStatement(sql);

      // Parameters are the LIKE pattern, the class, then two names; a row matches if the soundex
      // of either given name equals the soundex of the stored first or last name.
      sql = "select member_number from jexa.xcc where member_number like ? and team_class=? and (soundex(upper(?)) in (soundex(upper(first_name)),soundex(upper(last_name))) or soundex(upper(?)) in (soundex(upper(first_name)),soundex(upper(last_name))))";
      if (pstmtXCCMatch != null) {
         pstmtXCCMatch.close();
      }
      pstmtXCCMatch = globals.getDBConn().getConn().prepareStatement(sql);

      // Exact case-insensitive match within the class: each given name must equal the stored first
      // or last name, in either order, and the member number is ignored.
      sql = "select member_number from jexa.xcc where team_class=? and upper(?) in (upper(first_name),upper(last_name)) and upper(?) in (upper(first_name),upper(last_name))";
      if (pstmtXCCMatchName != null) {
         pstmtXCCMatchName.close();
      }
      pstmtXCCMatchName = globals.getDBConn().getConn().prepareStatement(sql);

      println(LINE0);
   }


   private void importXCC() throws Exception {
      BufferedReader r = null;
      int            rows = 0;

      try {
         createXCCTable();

         println(LINE1);
         println("Importiere Einschreibeliste: " + XCC_FILE);
         File FileIn = new File(XCC_FILE);
         r = ReaderFactory.getReader(FileIn);
         String line;
         while ((line = r.readLine()) != null) {
            // StringTokenizer skips consecutive delimiters, so spaces are added around each
            // semicolon; for example "a;;b" becomes "a ;  ; b", whose tokens trim to "a", "" and
            // "b", keeping one entry per field.
            line = line.replaceAll(";", " ; ");
            StringTokenizer st = new StringTokenizer(line, ";", false);
            Vector<String> v = new Vector<String>();
            int i = 0;
            while (st.hasMoreElements()) {
               v.add(((String)st.nextElement()).trim());
               i++;
            }
            // Pads short lines to 27 entries, so every index read below, up to 26, exists.
            for (int j = i; j < 27; j++) {
               v.add("");
            }

            // Column 9 holds the member number; the header row carries "GCC_Nr" there and is
            // skipped.
            String memberNumber = v.get(9);
            if (memberNumber.equalsIgnoreCase("GCC_Nr")) {
               continue;
            }
            // Rows whose number has none of these five prefixes, including rows with an empty
            // number, are not imported.
            if (!memberNumber.startsWith("ACC") && !memberNumber.startsWith("CCC") && !memberNumber.startsWith("GCC")
                  && !memberNumber.startsWith("ICC") && !memberNumber.startsWith("WCS")) {
               continue;
            }
            String teamClass = matchClassXCC(memberNumber);

            int c = 0;
            // CSV columns used: 6 team name, 12 first name, 11 last name, 13 birth date, 14 to 16
            // street, postal code and city, 25 and 26 vehicle brand and model.
            pstmtXCCIns.setString(++c, memberNumber);
            pstmtXCCIns.setString(++c, teamClass);
            pstmtXCCIns.setString(++c, v.get(6));
            pstmtXCCIns.setString(++c, v.get(12));
            pstmtXCCIns.setString(++c, v.get(11));
            // The index is advanced here, not inside setDate, so the catch block can use the same
            // position 6 for setNull.
            c++;
            try {
               // An empty or unparsable birth date prints the parser message and stores NULL
               // instead of skipping the row.
               SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
               Date dateOfBirth = new Date(sdf.parse(v.get(13)).getTime());
               pstmtXCCIns.setDate(c, dateOfBirth);
            } catch (Exception e) {
               println(e.getMessage());
               pstmtXCCIns.setNull(c, Types.DATE);
            }
            pstmtXCCIns.setString(++c, v.get(14));
            pstmtXCCIns.setString(++c, v.get(15));
            pstmtXCCIns.setString(++c, v.get(16));
            pstmtXCCIns.setString(++c, v.get(25));
            pstmtXCCIns.setString(++c, v.get(26));
            pstmtXCCIns.execute();

            rows++;
         }
      } catch (Exception e) {
         throw new Exception("Fehler beim Importieren der Einschreibeliste: " + e.getMessage());
      } finally {
         globals.getDBConn().commit();
         println(rows + " Zeilen der Einschreibeliste importiert");
         println(LINE0);
         setProcessedCount(50);
         // r is still null if table creation or opening the reader failed; the resulting exception
         // from close is swallowed.
         try {
            r.close();
         } catch (Exception e) {
         }
      }
   }


   /**
    * Takes the class digits after the last hyphen: two characters if at least five follow it,
    * otherwise one. For example, "ICC-12-10123" has its hyphen at 6 with length 12, so 6 < 7 gives
    * "10", while "ICC-12-7123" gives 6 < 6 false and yields "7". Class "8" is stored as "7".
    */
   private String matchClassXCC(String memberNumber) {
      String match;

      int pos = memberNumber.lastIndexOf("-");
      // We do not have a fixed field width.
      if (pos < memberNumber.length() - 5) {
         match = memberNumber.substring(pos + 1, pos + 3);
      } else {
         match = memberNumber.substring(pos + 1, pos + 2);
      }

      if (match.equals("8")) {
         match = "7";
      }
      return match;
   }


   private void importFiles() throws Exception {
      File dir = new File(PATH);
      if (!dir.exists()) {
         throw new Exception("Importpfad (" + PATH + ") nicht vorhanden.");
      }
      if (!dir.isDirectory()) {
         throw new Exception("Importpfad (" + PATH + ") kein Verzeichnis.");
      }

      // Only names ending in ".xls", in any case, are imported; File.listFiles gives no guaranteed
      // order.
      File[] files = dir.listFiles();
      for (int i = 0; i < files.length; i++) {
         if (files[i].getName().toLowerCase().endsWith(".xls")) {
            importFile(files[i]);
            setProcessedCount(getProcessedCount() + 25);
         }
      }
   }


   private void importFile(File file) throws Exception {
      println(LINE1);
      println("Importiere Datei " + file.getName());
      POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
      HSSFWorkbook wb;
      wb = new HSSFWorkbook(fs);

      // The race number is the single digit at the second character of the file name; a non-digit
      // there throws and aborts the whole import.
      int raceNumber = Integer.parseInt(file.getName().substring(1, 2));
      createRace(wb, raceNumber);
      println(LINE0);
   }


   private void createRace(HSSFWorkbook wb, int raceNumber) throws Exception {
      java.util.Date startDate;
      java.util.Date endDate;
      HSSFSheet sheet;
      Race race;
      Box box;

      sheet = wb.getSheet("Einzel");

      println("Starte Anlage des Laufs " + raceNumber + " ...");
      println(LINE2);
      // The race starts at the green-flag time with its milliseconds dropped.
      startDate = roundRaceDate(findStartDate(sheet));
      java.util.Date stopDate = findEndDate(sheet);
      // Without a stop row no race is created for this file, and the remaining files are still
      // processed.
      if (stopDate == null) {
         println("Keine Zeile 'Bandiera Stop gara' gefunden, Lauf " + raceNumber + " wird übersprungen.");
         println(LINE0);
         return;
      }
      // End is the stop time cut to whole seconds plus one second, so it always lies after the
      // stop time; for example, a stop at 14:20:05.730 gives an end of 14:20:06.000.
      endDate = new java.util.Date(roundRaceDate(stopDate).getTime() + 1000);
      logger.debug("startDate: " + Format.format(startDate, "dd.MM.yyyy HH:mm:ss,SSS"));
      logger.debug("endDate: " + Format.format(endDate, "dd.MM.yyyy HH:mm:ss,SSS"));

      race = new Race();
      race.setEventID(globals.getCurrentEventID());
      race.setRaceNumber(raceNumber);
      race.setStartDate(new Timestamp(startDate.getTime()));
      println("Start: " + race.getStartDateDsp() + " " + race.getStartTimeDsp());
      race.setEndDate(new Timestamp(endDate.getTime()));
      println("Ende: " + race.getEndDateDsp() + " " + race.getEndTimeDsp());
      // Duration, lap minimum and lap profile are fixed values, not read from the sheet.
      race.setDurationString("02:20:00");
      race.setRoundMinimum("00:01:00");
      println("Rundenminimum: " + race.getRoundMinimum());
      race.setLapProfile("LAP");
      race.saveData(false);

      box = new Box();
      box.setRaceID(race.getRaceID());
      box.setBoxNumber(0);
      box.setOffset(0);
      // An already existing box 0 is reported and the race import continues.
      try {
         box.saveData(false);
         println(Box.getBoxFieldName() + " 0 für Lauf " + race.getRaceNumber() + " angelegt.");
      } catch (BoxExistsException bee) {
         println(Box.getBoxFieldName() + " 0 für Lauf " + race.getRaceNumber() + "  bereits vorhanden.");
      }

      // Teams are created before bookings; both use the race ID read after saveData.
      createTeams(wb, race);
      createBookings(wb, race);

      globals.getDBConn().commit();
      println(LINE0);
   }


   /**
    * Reads the "Klasse" sheet: a non-empty column 1 marks a team row, column 2 is the team number,
    * 3 the driver name, 4 the team name, 6 the vehicle brand, 7 the class, 9 the member number and
    * 11 the transponder.
    */
   private void createTeams(HSSFWorkbook wb, Race race) {
      HSSFSheet sheet = wb.getSheet("Klasse");
      Team      team;
      Party     party;
      String    partyName;
      String    memberNumber;
      String    transponderNumber;
      int       spacePos;
      int       teamCount = 0;
      String    teamNumberString;
      int       matchCount;
      String    memberNumberTmp;

      println("Starte Anlage der Teams für Lauf " + race.getRaceNumber() + " ...");
      println(LINE2);

      // iterate over all rows
      for (int rownum = 0; rownum <= sheet.getLastRowNum(); rownum++) {
         teamNumberString = getValueAt(sheet, rownum, 1);
         if (!teamNumberString.trim().isEmpty()) {
            // A failing row is reported and skipped; the team or party already saved for it stays.
            try {
               team = new Team();
               team.setRaceID(race.getRaceID());
               team.setBoxNumber(0);
               team.setTeamClass(getValueAt(sheet, rownum, 7));
               team.setTeamNumber(Integer.parseInt(getValueAt(sheet, rownum, 2)));
               team.setTeamName(getValueAt(sheet, rownum, 4));
               team.setSponsor("");          
               team.saveData(false);
   
               party = new Party();
               party.setTeamID(team.getTeamID());
               party.setPartyNumber(1);
               partyName = getValueAt(sheet, rownum, 3).trim();
               // Splits at the last space: everything before it is the last name and the final
               // word is the first name, so "De Rossi Marco" gives last name "De Rossi" and first
               // name "Marco".
               spacePos = partyName.lastIndexOf(' ');
               if (spacePos > -1) {
                  party.setLastName(partyName.substring(0, spacePos));
                  party.setFirstName(partyName.substring(spacePos + 1));
               } else {
                  party.setFirstName("");
                  party.setLastName(partyName);
               }
               party.setVehicleBrand(getValueAt(sheet, rownum, 6));
               memberNumber = getValueAt(sheet, rownum, 9).trim();
               // A member number of "0", as a numeric zero cell gives, counts as none.
               if (!Nvl.nvl(memberNumber, "0").equals("0")) {
                  party.setMemberNumber(memberNumber);
               } else {
                  party.setMemberNumber("");
               }
               if (!party.getMemberNumber().isEmpty()) {
                  // The pattern requires a three-letter code ending in "CC", a two-character part,
                  // then anything ending in the sheet number as returned by Format.lpad with '0'
                  // and 3, so "WCS" entries never match this query.
                  pstmtXCCMatch.setString(1, "_CC-__-%" + Format.lpad(party.getMemberNumber(), '0', 3));
                  pstmtXCCMatch.setString(2, team.getTeamClass());
                  pstmtXCCMatch.setString(3, party.getLastName());
                  pstmtXCCMatch.setString(4, party.getFirstName());
                  ResultSet rs = pstmtXCCMatch.executeQuery();
                  matchCount = 0;
                  memberNumberTmp = "";
                  while (rs.next()) {
                     matchCount++;
                     memberNumberTmp = rs.getString(1);
                  }
                  // Only if the soundex query found nothing, the list is searched by exact names
                  // alone.
                  if (matchCount == 0) {
                     // now try additonal simple text matching
                     pstmtXCCMatchName.setString(1, team.getTeamClass());
                     pstmtXCCMatchName.setString(2, party.getFirstName());
                     pstmtXCCMatchName.setString(3, party.getLastName());
                     rs = pstmtXCCMatchName.executeQuery();
                     memberNumberTmp = "";
                     while (rs.next()) {
                        matchCount++;
                        memberNumberTmp = rs.getString(1);
                     }
                  }

                  // With no match or several matches the sheet's own number is kept; only a single
                  // match replaces it with the number from the signup list.
                  if (matchCount == 0) {
                     println("Startnummer: " + team.getTeamNumber() + ": Zur ICC-Nummer " + party.getMemberNumber() + " wurde keine Einschreibung gefunden");
                  } else if (matchCount > 1) {
                     println("Startnummer: " + team.getTeamNumber() + ": Zur ICC-Nummer " + party.getMemberNumber() + " wurden mehrere Einschreibungen gefunden");
                  } else {
                     // just one match found
                     party.setMemberNumber(memberNumberTmp);
                     party.saveData(false);
                  }
               }
               // A lone "." or "-" in the number column is cleared, but only after matching has
               // been tried with it.
               if (party.getMemberNumber().equals(".") || party.getMemberNumber().equals("-")) {
                  party.setMemberNumber("");
               }
               party.saveData(false);
   
               // A transponder is created only when column 11 is not empty.
               transponderNumber = getValueAt(sheet, rownum, 11).trim();
               if (!Nvl.nvl(transponderNumber, "").isEmpty()) {
                  Transponder transponder = new Transponder();
                  transponder.setPartyID(party.getPartyID());
                  transponder.setTransponderNumber(transponderNumber);
                  transponder.saveData(false);
               }
   
               teamCount++;
            } catch (Exception e) {
               println("Fehler beim Anlegen des Teams, Startnummer " + teamNumberString);
               println(e.getMessage());
            }
         }
      }
      println(teamCount + " Team(s) angelegt.");
      println(LINE0);
   }


   private void createBookings(HSSFWorkbook wb, Race race) throws Exception {
      HSSFSheet sheet = wb.getSheet("Einzel");
      boolean   isBookingRow = false;
      int       bookingCount;
      long      bookingTime;

      println("Starte Anlage der Buchungen für Lauf " + race.getRaceNumber() + " ...");
      println(LINE2);

      bookingCount = 0;
      bookingTime = race.getStartDate().getTime();
      // The offset is the milliseconds dropped from the start, so every booking is shifted by the
      // same amount; for example, a green flag at 10:00:00.437 gives 437, and a passage at
      // 10:01:05.900 is booked at 10:01:05.463.
      long offset = findStartDate(sheet).getTime() - race.getStartDate().getTime();
      // iterate over all rows
      for (int rownum = 0; rownum <= sheet.getLastRowNum(); rownum++) {
         // Checking for the stop row before booking and for the green row after booking means only
         // rows strictly between the two flags become bookings.
         if (getValueAt(sheet, rownum, 3).startsWith("Bandiera Stop gara")) {
            isBookingRow = false;
         }

         if (isBookingRow) {
            bookingTime = Format.parseDate(getValueAt(sheet, rownum, 14), TIMESTAMP_FORMAT).getTime() - offset;
            TerminalBooking booking = new TerminalBooking();
            // Column 9 is passed through Format.lpad with '0' and 6 to form the token; every
            // booking uses address "1".
            booking.setToken(Format.lpad(getValueAt(sheet, rownum, 9), '0', 6));
            booking.setAddress("1");
            booking.setBookingTime(new Timestamp(bookingTime));
            booking.saveData(false);
            bookingCount++;
         }

         if (getValueAt(sheet, rownum, 3).startsWith("Bandiera Verde")) {
            isBookingRow = true;
         }
      }
      println(bookingCount + " Buchungen angelegt.");
      println(LINE0);
   }


   /**
    * Returns the column 14 time of the first row whose column 3 starts with matchCode, or null if
    * no row does; doBreak stops the scan at that first match.
    */
   private java.util.Date findRaceDate(HSSFSheet sheet, String matchCode) throws ParseException {
      java.util.Date date = null;
      boolean doBreak = false;

      // iterate over all rows
      for (int rownum = 0; rownum <= sheet.getLastRowNum() && !doBreak; rownum++) {
         if (getValueAt(sheet, rownum, 3).startsWith(matchCode)) {
            date = Format.parseDate(getValueAt(sheet, rownum, 14), TIMESTAMP_FORMAT);
            doBreak = true;
         }
      }
      return date;
   }


   // Drops the milliseconds of the given date.
   private java.util.Date roundRaceDate(java.util.Date date) {
      // Replaces the last three decimal digits of the epoch milliseconds with zeros; for example,
      // 1000123456789 becomes 1000123456000, which for positive times drops the milliseconds.
      String tmp = String.valueOf(date.getTime());
      tmp = tmp.substring(0, tmp.length() - 3) + "000";
      return new java.util.Date(Long.parseLong(tmp)); 
   }


   private java.util.Date findStartDate(HSSFSheet sheet) throws ParseException {
      return findRaceDate(sheet, "Bandiera Verde");
   }


   private java.util.Date findEndDate(HSSFSheet sheet) throws ParseException {
      return findRaceDate(sheet, "Bandiera Stop gara");
   }


   /***************************************************************************
    * Converts the content of the cell at the given row and column to String.
    * 
    * @param sheet
    * @param row
    * @param col
    * 
    * @return the cell's content, or an empty String for missing or other cells
    ***************************************************************************/
   private String getValueAt(HSSFSheet sheet, int row, int col) {
      // A missing row or cell raises NullPointerException, which is caught and returns "". Numeric
      // cells are cut to an int, so 12.9 gives "12", and cells of any other type give "".
      try {
         if (sheet.getRow(row).getCell((short)col).getCellType() == Cell.CELL_TYPE_STRING) {
            return sheet.getRow(row).getCell((short)col).getRichStringCellValue().getString();
         }
         if (sheet.getRow(row).getCell((short)col).getCellType() == Cell.CELL_TYPE_NUMERIC) {
            return new Double(sheet.getRow(row).getCell((short)col).getNumericCellValue()).intValue() + "";
         }
         return "";
      } catch (NullPointerException npe) {
         return "";
      }
   }


   /**
    * Each message goes to the manager and is also appended to the log file.
    */
   public void println(String s) {
      manager.println(s);
      printlog(s);
   }


   /**
    * Truncates last.log; a failure, such as a missing import folder, is only logged and does not
    * stop construction.
    */
   public void clearLog() {
      try {
         BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", false));
         w.write("");
         w.close();
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
   }


   /**
    * Opens the file in append mode and closes it for every message, so the log holds every line
    * written before an import stops.
    */
   public void printlog(String s) {
      try {
         BufferedWriter w = new BufferedWriter(new FileWriter(PATH + "last.log", true));
         w.write(s);
         w.write('\n');
         w.close();
      } catch (Exception e) {
         logger.error(e.getMessage(), e);
      }
   }

}
