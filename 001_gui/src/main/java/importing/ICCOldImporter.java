/*
 * Imports an ICC race weekend in two stages and reports progress to the ImportManager. First it
 * rebuilds the jexa.xcc table from the enrollment CSV in XCC_FILE. Then it turns each .xls
 * workbook in PATH into a race, a box, teams with one party each, and manual lap bookings. Both
 * stages share the prepared statements created by createXCCTable, so importXCC must run before
 * updateTeams uses pstmtXCCMatch. Every message goes through println, which sends it to the
 * manager and appends it to PATH/last.log.
 */
package importing;

import data.Box;
import data.ManualBooking;
import data.Party;
import data.Race;
import data.Team;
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
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;

import util.Format;
import util.JxMath;
import util.ReaderFactory;

public class ICCOldImporter extends Importer {

  /**
   * Directory that is scanned for .xls workbooks; it also holds last.log, so log writes fail when
   * it is missing.
   */
  public static final String PATH = "./Import/ICC/";
  /**
   * Semicolon-separated enrollment list that importXCC loads into jexa.xcc.
   */
  public static final String XCC_FILE = "./Einschreibung/xcc.csv";
  public static final String LINE0 = "";
  /**
   * Separator lines: LINE1 frames each major import step, LINE2 frames the sub-steps of a race.
   */
  public static final String LINE1 = "===========================================================================";
  public static final String LINE2 = "---------------------------------------------------------------------------";

  private ImportManager manager;

  /**
   * Both statements are prepared by createXCCTable against the freshly created table, and stay
   * null until it has run.
   */
  private PreparedStatement pstmtXCCIns;
  private PreparedStatement pstmtXCCMatch;

  /****************************************************************************
   * Konstruktor ICCOldImporter
   ***************************************************************************/
  public ICCOldImporter(ImportManager manager) {
    this.manager = manager;
    // Truncates last.log, so the log only ever holds messages from this importer instance onward.
    clearLog();

  }

  /****************************************************************************
   * Import der XLS-Dateien
   ***************************************************************************/
  @Override
  public void importData() {
    this.setFinished(false);
    logger.debug("Starting ICC Data Import");

    // Reset so that a cancel left over from an earlier run does not stop this one.
    this.isCancelled = false;

    // importXCC runs first because it prepares pstmtXCCMatch for updateTeams; if it throws,
    // importFiles is skipped, since both share one try block.
    try {
      importXCC();
      importFiles();
    } catch (Exception e) {
      println(e.getMessage());
      logger.error(e.getMessage(), e);
    } finally {
      // Commits whatever was written before any failure, and always marks the run finished so the
      // progress view can stop.
      globals.getDBConn().commit();
      this.setFinished(true);
    }
  }

  @Override
  protected int getMaxRows() {
    // Fixed progress scale: importXCC sets the count to 50, and each workbook adds 25, so two
    // workbooks reach exactly 100.
    return 100;
  }

  /****************************************************************************
   * Tabelle für Einschreibungen neu anlegen
   ***************************************************************************/
  private void createXCCTable() throws Exception {
    String sql;

    println(LINE1);
    println("Erstelle Tabelle für Einschreibeliste ...");

    // The table is rebuilt from scratch on every run, so enrollments from a previous import never
    // survive.
    globals.getDBConn().exec("drop table jexa.xcc if exists");

    sql = "create cached table jexa.xcc\n(\n" +
    " member_number varchar(30),\n" +
    " team_class varchar(10),\n" +
    " team_name varchar(200),\n" +
    " first_name varchar(200),\n" +
    " last_name varchar(200),\n" +
    " date_of_birth date,\n" +
    " street varchar(200),\n" +
    " postal_code varchar(200),\n" +
    " city varchar(200),\n" +
    " vehicle_brand varchar(200),\n" +
    " vehicle_model varchar(200)\n" +
    ")";

    globals.getDBConn().exec(sql);

    println("Tabelle für Einschreibeliste erfolgreich erstellt.");
    println("Indiziere Einschreibeliste ...");

    // Because the index is unique, a CSV that repeats a member number makes the insert fail, which
    // aborts the rest of the CSV import.
    globals.getDBConn().exec("create unique index jexa.xcc_u1 on jexa.xcc (" +
      "member_number asc)");

    println("Einschreibeliste erfolreich indiziert.");

    sql = "insert into jexa.xcc\n" +
    "(member_number, team_class, team_name, first_name, last_name, " +
    "date_of_birth, street, postal_code, city, vehicle_brand, vehicle_model)\n" +
    "values(?,?,?,?,?,?,?,?,?,?,?)";

    pstmtXCCIns = globals.getDBConn().getConn().prepareStatement(sql);

    // Matches a member-number LIKE pattern and an exact class, plus a soundex match of either
    // given name (parameters 3 and 4) against either name column, so swapped or slightly
    // misspelled first and last names still match.
    sql = "select member_number from jexa.xcc where " +
    "member_number like ? and team_class=? and " +
    "(soundex(upper(?)) in " +
    "(soundex(upper(first_name)),soundex(upper(last_name))) or " +
    "soundex(upper(?)) in " +
    "(soundex(upper(first_name)),soundex(upper(last_name))))";

    pstmtXCCMatch = globals.getDBConn().getConn().prepareStatement(sql);

    println("");
  }

  /****************************************************************************
   * Einschreibungen importieren
   ***************************************************************************/
  private void importXCC() throws Exception {
    String line, memberNumber, teamClass;
    BufferedReader r = null;
    int a, i, c;
    int rows = 0;

    // Any failure below ends the whole CSV import; rows inserted before it are kept by the commit
    // in finally.
    try {
      // Tabelle für Einschreibeliste neu anlegen
      createXCCTable();

      println(LINE1);
      println("Importiere Einschreibeliste: " + XCC_FILE);

      File FileIn = new File(XCC_FILE);
      r = ReaderFactory.getReader(FileIn);

      // Einlesen der Fahrerdaten
      while ((line = r.readLine()) != null) {
        // StringTokenizer drops empty fields between adjacent delimiters, which would shift the
        // column indices. Padding every ';' to ' ; ' keeps each empty field as a blank token that
        // trims to "". For example, "a;;b" yields "a", "", "b".
        line = line.replaceAll(";", " ; ");
        StringTokenizer st = new StringTokenizer(line, ";", false);

        Vector<String> v = new Vector<String>();
        i = 0;
        while (st.hasMoreElements()) {
          v.add(((String)st.nextElement()).trim());
          i++;
        }

        // Pads short lines to 27 fields so that the reads of indices up to 26 below never go out
        // of range.
        for (a = i; a < 27; a++) {
          v.add("");
        }

        memberNumber = (String)v.get(9);
        // Skips the header row, whose member-number column holds the literal "GCC_Nr"; rows with
        // any other prefix are ignored as well.
        if (!memberNumber.equalsIgnoreCase("GCC_Nr")) {
          if (memberNumber.startsWith("ACC") || memberNumber.startsWith("CCC") ||
            memberNumber.startsWith("GCC") || memberNumber.startsWith("ICC") ||
            memberNumber.startsWith("WCS")) {
            teamClass = matchClassXCC(memberNumber);

            c = 0;

            // CSV column mapping: 9 member number, 6 team name, 12 first name, 11 last name, 13
            // birth date, 14 street, 15 postal code, 16 city, 25 vehicle brand, 26 vehicle model.
            pstmtXCCIns.setString(++c, memberNumber);
            pstmtXCCIns.setString(++c, teamClass);
            pstmtXCCIns.setString(++c, (String)v.get(6));
            pstmtXCCIns.setString(++c, (String)v.get(12));
            pstmtXCCIns.setString(++c, (String)v.get(11));

            // The parameter index is advanced before the try, so both the date and the null
            // fallback bind position 6. An unparsable date is logged and stored as NULL instead of
            // rejecting the row.
            ++c;
            try {
              SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
              Date dateOfBirth = new Date(sdf.parse((String)v.get(13)).getTime());
              pstmtXCCIns.setDate(c, dateOfBirth);
            } catch (Exception e) {
              println(e.getMessage());
              pstmtXCCIns.setNull(c, Types.DATE);
            }

            pstmtXCCIns.setString(++c, (String)v.get(14));
            pstmtXCCIns.setString(++c, (String)v.get(15));
            pstmtXCCIns.setString(++c, (String)v.get(16));
            pstmtXCCIns.setString(++c, (String)v.get(25));
            pstmtXCCIns.setString(++c, (String)v.get(26));

            pstmtXCCIns.execute();

            rows++;
          }
        }
      }
    } catch (Exception e) {
      // Rewraps the cause with a German context prefix; importData prints only this message.
      throw new Exception("Fehler beim Importieren der Einschreibeliste: " +
        e.getMessage());
    } finally {
      globals.getDBConn().commit();
      println(rows + " Zeilen der Einschreibeliste importiert");
      println("");
      // Stage one counts as half of the 100-step progress scale, even when it fails.
      setProcessedCount(50);
      // Close errors, including a reader that was never opened, are ignored.
      try { r.close(); } catch (Exception e) {}
    }
  }

  private String matchClassXCC(String memberNumber) {
    String match;
    int pos;

    // Takes the class from the text after the last '-'. Two characters are taken if more than four
    // follow the dash, otherwise one. For example, "GCC-12345" (pos 3, length 9) gives "12", and
    // "ICC-8123" (pos 3, length 8) gives "8". With no dash, pos is -1 and the prefix itself is
    // used.
    pos = memberNumber.lastIndexOf("-");

    if (pos < (memberNumber.length() - 5)) {
      match = memberNumber.substring(pos+1, pos+3);
    } else {
      match = memberNumber.substring(pos+1, pos+2);
    }

    // Class 8 is folded into class 7, so both compare equal to a "7" header in the Klasse sheet.
    if (match.equals("8")) {
      match = "7";
    }

    return match;
  }

  /****************************************************************************
   * Import der XLS-Dateien
   ***************************************************************************/
  private void importFiles() throws Exception {
    File dir = new File(PATH);

    // Missing or non-directory paths raise an exception that importData reports; no workbook is
    // then read.
    if (!dir.exists()) {
      throw new Exception("Importpfad (" + PATH + ") nicht vorhanden.");
    }
    if (!dir.isDirectory()) {
      throw new Exception("Importpfad (" + PATH + ") kein Verzeichnis.");
    }

    File[] files = dir.listFiles();
    for (int i = 0; i < files.length; i++) {
      // Only .xls files are taken, matched case-insensitively; each completed file adds 25 to the
      // progress count.
      if (files[i].getName().toLowerCase().endsWith(".xls")) {
        importFile(files[i]);
        setProcessedCount(getProcessedCount()+25);
      }
    }
  }

  /****************************************************************************
   * Import der Daten aus der übergebenen XLS-Datei
   ***************************************************************************/
  private void importFile(File file) throws Exception {
    println(LINE1);
    println("Importiere Datei " + file.getName());

    POIFSFileSystem fs = new POIFSFileSystem(new FileInputStream(file));
    HSSFWorkbook wb = new HSSFWorkbook(fs);

    // The race number is the second character of the file name; for example, "L3_run.xls" gives
    // race 3. A non-digit there throws, which stops the remaining files.
    int raceNumber = Integer.parseInt(file.getName().substring(1, 2));

    createRace(wb, raceNumber);

    println("");
  }

  /****************************************************************************
   * Lauf, Teams und Buchungen anlegen
   ***************************************************************************/
  private void createRace(HSSFWorkbook wb, int raceNumber) throws Exception {
    // findRaceInfoRowNum locates the "Inizio" row, which splits the Einzel sheet: team rows lie
    // above it and lap-time blocks start two rows below it.
    HSSFSheet sheet = wb.getSheet("Einzel");

    String startDateString, endDateString;

    println("Starte Anlage des Laufs " + raceNumber + " ...");
    println(LINE2);

    // Position der Rennzeit-Info ermitteln
    int raceInfoRowNum = findRaceInfoRowNum(sheet);

    // Start- und Enddatum auslesen
    startDateString = getValueAt(sheet, raceInfoRowNum, 0).replaceAll("Inizio: ", "");
    // The start is read from column 0 and the end from column 1 of the info row, with their
    // Italian labels stripped. Both are then parsed as "dd/MM/yyyy HH.mm.ss".
    endDateString = getValueAt(sheet, raceInfoRowNum, 1).replaceAll("Fine: ", "");

    logger.debug("startDateString: " + startDateString);
    logger.debug("endDateString: " + endDateString);

    // Lauf anlegen
    Race race = new Race();

    race.setEventID(globals.getCurrentEventID());
    race.setRaceNumber(raceNumber);
    race.setStartDate(new Timestamp(Format.parseDate(startDateString, "dd/MM/yyyy HH.mm.ss").getTime()));
    println("Start: " + race.getStartDateDsp() + " " +
      race.getStartTimeDsp());
    race.setEndDate(new Timestamp(Format.parseDate(endDateString, "dd/MM/yyyy HH.mm.ss").getTime()));    
    println("Ende: " + race.getEndDateDsp() + " " +
      race.getEndTimeDsp());
    // Duration, minimum lap time and lap profile are fixed values, not taken from the workbook.
    race.setDurationString("02:20:00");
    race.setRoundMinimum("00:01:00");
    println("Rundenminimum: " + race.getRoundMinimum());
    race.setLapProfile("LAP");

    // The race must be saved first, because the box, teams and bookings all take its race ID.
    // After the box, teams are created, then classes and member numbers are assigned, then
    // bookings are added, and finally everything is committed.
    race.saveData(false);

    // Box 0 mit Ofsett 0 anlegen
    Box box = new Box();

    box.setRaceID(race.getRaceID());
    box.setBoxNumber(0);
    box.setOffset(0);

    // An existing box 0 is not an error; the import carries on with it.
    try {
      box.saveData(false);
      println(Box.getBoxFieldName() + " 0 für Lauf " +
        race.getRaceNumber() + " angelegt.");
    } catch (BoxExistsException bee) {
      println(Box.getBoxFieldName() + " 0 für Lauf " +
        race.getRaceNumber() + "  bereits vorhanden.");
    }

    // Teams anlegen
    createTeams(wb, raceInfoRowNum, race);

    // Team Klasse zuweisen und Einschreibenumemr suchen
    updateTeams(wb, raceInfoRowNum, race);

    // Buchungen anlegen
    createBookings(wb, raceInfoRowNum, race);

    // Commit
    globals.getDBConn().commit();

    println("");
  }

  /****************************************************************************
   * Teams in der Datenbank anlegen
   ***************************************************************************/
  private void createTeams(HSSFWorkbook wb, int raceInfoRowNum, Race race) {
    // Sheet "Einzel"
    HSSFSheet sheet = wb.getSheet("Einzel");
    int teamCount = 0;
    String teamNumberString, partyName, vehicleBrand, teamName;

    println("Starte Anlage der Teams für Lauf " + race.getRaceNumber() +
      " ...");
    println(LINE2);

    // Teams anlegen
    for (int rownum = 3; rownum < raceInfoRowNum; rownum++) {
      // Team rows run from row 3 up to, but not including, the race-info row. Rows with a blank
      // start number in column 1 are skipped.
      teamNumberString = getValueAt(sheet, rownum, 1);

      if (!teamNumberString.trim().isEmpty()) {
        try {
          // Team anlegen
          Team team = new Team();

          team.setRaceID(race.getRaceID());
          team.setBoxNumber(0);
          // Box 0 and class "0" are placeholders; updateTeams later sets the real class from the
          // Klasse sheet.
          team.setTeamClass("0");
          team.setTeamNumber(Integer.parseInt(getValueAt(sheet, rownum, 1)));
          // Column 4 combines a three-character brand prefix with the team name. For example,
          // "KTMTeam X" gives the team name "Team X" here and the vehicle brand "KTM" below.
          teamName = getValueAt(sheet, rownum, 4);
          if (teamName.length() > 3) {
            team.setTeamName(teamName.substring(3));
          }
          team.setSponsor("");

          team.saveData(false);

          // Fahrer anlegen
          Party party = new Party();

          party.setTeamID(team.getTeamID());
          party.setPartyNumber(1);
          
          partyName = getValueAt(sheet, rownum, 2);
          // Splits at the last space, with the text before it as the last name. For example, "DE
          // LUCA MARIO" gives last name "DE LUCA" and first name "MARIO"; a name with no space
          // becomes the last name only.
          int spacePos = partyName.lastIndexOf(' ');
          if (spacePos > -1) {
            party.setLastName(partyName.substring(0, spacePos));
            party.setFirstName(partyName.substring(spacePos + 1));
          } else {
            party.setFirstName("");
            party.setLastName(partyName);
          }          
          
          party.setMemberNumber(getValueAt(sheet, rownum, 3));
          vehicleBrand = getValueAt(sheet, rownum, 4);
          if (vehicleBrand.length() >= 3) {
            party.setVehicleBrand(vehicleBrand.substring(0, 3));
          }

          party.saveData(false);

          teamCount++; 
          
        } catch (Exception e) {
          // A failing row is reported and skipped without stopping the other teams; a team saved
          // before the party failed stays in place.
          println("Fehler beim Anlegen des Teams, Startnummer " + 
            teamNumberString);
          println(e.getMessage());
        }
      }
    }

    println(teamCount + " Team(s) angelegt.");
    println("");
  }

  /****************************************************************************
   * Team Klasse zuweisen und Einschreibenumemr suchen
   ***************************************************************************/
  private void updateTeams(HSSFWorkbook wb, int raceInfoRowNum, Race race)
      throws Exception {
    // Sheet "Klasse"
    HSSFSheet sheet = wb.getSheet("Klasse");
    // The class carries over from the most recent header row to every team row below it, and stays
    // "" until the first header.
    String teamClass = "";
    Party party;
    int teamCount = 0;

    println("Starte Zuordnung der Klassen und Einschreibenummern für Lauf " +
      race.getRaceNumber() + " ...");
    println(LINE2);

    // Teams aktualisieren
    for (int rownum = 4; rownum <= sheet.getLastRowNum();
        rownum++) {
      // A row with empty columns 0 and 1 is a class header whose column 2 holds the class for the
      // following team rows.
      if (getValueAt(sheet, rownum, 0).isEmpty() &&
          getValueAt(sheet, rownum, 1).isEmpty()) {
        teamClass = getValueAt(sheet, rownum, 2);
        logger.debug("teamClass: " + teamClass);
      } else {
        logger.debug("teamNumberUpd: " + getValueAt(sheet, rownum, 1));
        // Team bearbeiten
        Team team = new Team(
          Integer.parseInt(getValueAt(sheet, rownum, 1)),
          race.getRaceID());

        team.setTeamClass(teamClass);

        party = team.queryParty(1);

        if (!party.getMemberNumber().isEmpty()) {
          // The pattern is "_CC-__-%" followed by the party's number as returned by Format.lpad
          // with '0' and 3. For example, "_CC-__-%007" matches any ?CC prefix, a two-character
          // segment and then any text ending in 007.
          pstmtXCCMatch.setString(1, "_CC-__-%" +
            Format.lpad(party.getMemberNumber(), '0', 3));
          pstmtXCCMatch.setString(2, team.getTeamClass());
          pstmtXCCMatch.setString(3, party.getLastName());
          pstmtXCCMatch.setString(4, party.getFirstName());
          ResultSet rs = pstmtXCCMatch.executeQuery();

          int matchCount = 0;
          String memberNumber = "";
          // All matches are counted, and only the last number is kept, which is used only when the
          // count is exactly one.
          while (rs.next()) {
            matchCount++;
            memberNumber = rs.getString(1);
          }

          // With zero or several candidates, the party keeps its sheet member number and only a
          // message is printed.
          if (matchCount == 0) {
            println("Startnummer: " + team.getTeamNumber() + ": " +
              "Zur ICC-Nummer " + party.getMemberNumber() +
              " wurde keine Einschreibung gefunden");
          } else if (matchCount > 1) {
            println("Startnummer: " + team.getTeamNumber() + ": " +
              "Zur ICC-Nummer " + party.getMemberNumber() +
              " wurden mehrere Einschreibungen gefunden");
          } else {
            party.setMemberNumber(memberNumber);
            party.saveData(false);
          }
        }

        // The team is saved in every case, so the class is stored even when no enrollment matched.
        team.saveData(false);

        teamCount++;
      }
    }

    println("Zu " + teamCount + " Team(s) Klassen und Einschreibenummern " +
      "zugeordnet.");
    println("");
  }

  /****************************************************************************
   * Buchungen in der Datenbank anlegen
   ***************************************************************************/
  private void createBookings(HSSFWorkbook wb, int raceInfoRowNum, Race race)
      throws Exception {
    HSSFSheet sheet = wb.getSheet("Einzel");
    String teamNumber = "", lapTime;
    int bookingCount;
    long bookingTime;

    println("Starte Anlage der Buchungen für Lauf " + race.getRaceNumber() +
      " ...");
    println(LINE2);

    bookingCount = 0;
    // Lap times are cumulative: each booking time is the race start plus all of that team's laps
    // so far, and it restarts at every "Nr" row.
    bookingTime = race.getStartDate().getTime();

    for (int rownum = raceInfoRowNum + 2; rownum <= sheet.getLastRowNum();
      rownum++) {
      // A row starting with "Nr" opens a team block. Text from index 3 up to the colon is the
      // start number, used as the booking token; for example, "Nr 12: ..." gives "12".
      if (getValueAt(sheet, rownum, 0).startsWith("Nr")) {
        bookingTime = race.getStartDate().getTime();

        teamNumber = getValueAt(sheet, rownum, 0);
        teamNumber = teamNumber.substring(3, teamNumber.indexOf(":")).trim();
      } else {
        // Rundenzeiten
        for (int col = 1; col < 10; col += 2) {
          // Lap times sit in columns 1, 3, 5, 7 and 9. '*' marks are removed, 'm' becomes ':' and
          // 's' becomes ','. For example, "1m32s5" becomes "1:32,5" before conversion.
          lapTime = getValueAt(sheet, rownum, col).
            replaceAll("\\*", "").replace('m', ':').replace('s', ',').trim();

          if (!lapTime.isEmpty()) {
            ManualBooking booking = new ManualBooking();

            // Lap rows that appear before any "Nr" row are booked with the empty token "".
            booking.setToken(teamNumber);

            bookingTime += JxMath.convertTimeToMillis(lapTime);
            booking.setBookingTime(new Timestamp(bookingTime));

            booking.saveData(false);

            bookingCount++;
          }
        }
      }
    }

    println(bookingCount + " Buchungen angelegt.");

    println("");
  }

  private int findRaceInfoRowNum(HSSFSheet sheet) {
    // Returns the first row whose column 0 starts with "Inizio", or -1 when none exists; the loop
    // stops as soon as a row is found.
    int infoRownum = -1;

    for (int rownum = 0;
      (rownum <= sheet.getLastRowNum()) && (infoRownum == -1); rownum++) {
      if (getValueAt(sheet, rownum, 0).startsWith("Inizio")) {
        infoRownum = rownum;
      }
    }

    return infoRownum;
  }

  private String getValueAt(HSSFSheet sheet, int row, int col) {
    try {
      // String cells return their text. Numeric cells are truncated to an int, so 12.0 gives "12"
      // and 3.7 gives "3". Every other cell type gives "".
      if (sheet.getRow(row).getCell((short)col).getCellType() ==
          Cell.CELL_TYPE_STRING) {
        return sheet.getRow(row).getCell((short)col).
          getRichStringCellValue().getString();
      } else if (sheet.getRow(row).getCell((short)col).getCellType() ==
          Cell.CELL_TYPE_NUMERIC) {
        return new Double(sheet.getRow(row).getCell((short)col).
          getNumericCellValue()).intValue() + "";
      } else {
        return "";
      }
    } catch (NullPointerException npe) {
      return "";
    }
  }

  /**
   * Sends each message to the UI via the manager and also appends it to last.log.
   */
  public void println(String s) {
    manager.println(s);
    printlog(s);
  }

  public void clearLog()
  {
    try
    {
      // Opening the writer with append=false truncates the file; any failure is only logged.
      BufferedWriter w = new BufferedWriter(
          new FileWriter(PATH + "last.log", false));
      w.write("");
      w.close();
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }

  public void printlog(String s)
  {
    try
    {
      // The file is reopened in append mode and closed for every line, so the log is complete up
      // to the last message even if the import dies.
      BufferedWriter w = new BufferedWriter(
          new FileWriter(PATH + "last.log", true));
      w.write(s);
      w.write('\n');
      w.close();
    }
    catch (Exception e)
    {
      logger.error(e.getMessage(), e);
    }
  }
  
}
