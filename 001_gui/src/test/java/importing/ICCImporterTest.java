/*
 * Tests both ICC importers on workbooks built in memory with Apache POI. Each test saves one .xls
 * into ./Import/ICC and runs an importer. It then loads race "1" and team 5 and checks the party,
 * the transponder or class, and the number of booking and team rows. The @Before method gives
 * every test a new database whose current event has no race. It also writes an entry CSV naming
 * member ICC-10-7005, the member number both tests expect on party 1.
 */
package importing;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

import data.Event;
import data.Race;
import data.Team;
import util.FileUtil;
import util.Globals;
import util.TestDatabase;

public class ICCImporterTest
{
  /**
   * Creates the row on first use, then writes a Number as a numeric cell; any other value is cast
   * to String.
   */
  private static void cell(HSSFSheet sheet, int row, int col, Object value)
  {
    if (sheet.getRow(row) == null)
      sheet.createRow(row);
    if (value instanceof Number)
      sheet.getRow(row).createCell(col).setCellValue(((Number) value).doubleValue());
    else
      sheet.getRow(row).createCell(col).setCellValue((String) value);
  }

  /**
   * Saves the workbook under name in the ICC import folder, which emptyEvent has just emptied.
   */
  private static void save(HSSFWorkbook wb, String name) throws Exception
  {
    FileOutputStream out = new FileOutputStream("./Import/ICC/" + name);
    wb.write(out);
    out.close();
  }

  /** A new database with an event but no race; the ICC folder holds only the files of the test. */
  @Before
  public void emptyEvent() throws Exception
  {
    TestDatabase.open();
    Event event = new Event();
    event.setTitle("ICC");
    event.saveData();
    Globals.getInstance().setCurrentEventID(event.getEventID());
    // Deletes and recreates the folder so that only the workbook this test saves is there to
    // import.
    FileUtil.deleteFolderRecursive(new File("./Import/ICC"));
    new File("./Import/ICC").mkdirs();
    // A header line, then one entry with team Squadra, member number ICC-10-7005 and the name
    // Rossi Mario.
    CCAXMLImporterTest.write("./Einschreibung/xcc.csv",
        "a;b;c;d;e;f;TEAM;h;i;GCC_Nr\n;;;;;;Squadra;;;ICC-10-7005;;Rossi;Mario;01.02.1990;Via Roma;00100;Roma\n");
  }

  @Test
  public void workbookBecomesRaceTeamsAndReaderBookings() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet single = wb.createSheet("Einzel");
    // Einzel holds a flag text row, two rows for number 5 in column 9 with times in column 14, and
    // a stop flag row; the two number rows match the two reader bookings asserted below.
    cell(single, 0, 3, "Bandiera Verde");
    cell(single, 0, 14, "17/12/2026 - 10:00:00.000");
    cell(single, 1, 9, 5);
    cell(single, 1, 14, "17/12/2026 - 10:02:00.000");
    cell(single, 2, 9, 5);
    cell(single, 2, 14, "17/12/2026 - 10:04:30.000");
    cell(single, 3, 3, "Bandiera Stop gara");
    cell(single, 3, 14, "17/12/2026 - 12:20:00.000");
    HSSFSheet classes = wb.createSheet("Klasse");
    // Null entries leave their cells unset; number 5 stands in columns 2, 9 and 11, with the text
    // "7" in column 7.
    Object[] row = {null, "1", 5, "Rossi Mario", "Squadra", null, "Beta", "7", null, 5, null, 5};
    for (int c = 0; c < row.length; c++)
      if (row[c] != null)
        cell(classes, 0, c, row[c]);
    // A row whose column 2 is not a number; the team count of 1 below expects no team from it.
    Object[] bad = {null, "2", "x", "Bianchi Luca"};
    for (int c = 0; c < bad.length; c++)
      if (bad[c] != null)
        cell(classes, 1, c, bad[c]);
    save(wb, "R1.xls");

    new ICCImporter(CCAXMLImporterTest.MANAGER).importData();
    Race race = new Race("1");
    Team team = new Team(5, race.getRaceID());
    assertEquals("Rossi Mario", team.getPartyName());
    assertEquals("ICC-10-7005", team.queryParty(1).getMemberNumber());
    // The transponder is the start number padded to six digits (5 gives 000005), the same token
    // the reader bookings are counted under.
    assertEquals("000005", team.queryParty(1).queryTransponders().get(0).getTransponderNumber());
    assertEquals(2, CCAXMLImporterTest.count("select count(1) from term_bookings where token = '000005'"));
    assertEquals(1, CCAXMLImporterTest.count("select count(1) from teams"));
  }

  @Test
  public void oldWorkbookBecomesRaceTeamsAndLapBookings() throws Exception
  {
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet single = wb.createSheet("Einzel");
    // Row 3 carries number 5, the name and a team field, and row 4 a non-number. Row 5 holds the
    // start and end texts, row 7 a heading for number 5, and row 8 two lap times, the second
    // marked with *.
    cell(single, 3, 1, 5);
    cell(single, 3, 2, "Rossi Mario");
    cell(single, 3, 3, "5");
    cell(single, 3, 4, "BetSquadra");
    cell(single, 4, 1, "y");
    cell(single, 5, 0, "Inizio: 17/12/2026 10.00.00");
    cell(single, 5, 1, "Fine: 17/12/2026 12.20.00");
    cell(single, 7, 0, "Nr 5: Rossi");
    cell(single, 8, 1, "2m00s");
    cell(single, 8, 3, "*2m05s");
    HSSFSheet classes = wb.createSheet("Klasse");
    // Klasse holds "7" at row 4, column 2 and number 5 at row 5, column 1; the test expects "7" as
    // the team's class.
    cell(classes, 4, 2, "7");
    cell(classes, 5, 1, 5);
    save(wb, "V1.xls");

    new ICCOldImporter(CCAXMLImporterTest.MANAGER).importData();
    Race race = new Race("1");
    Team team = new Team(5, race.getRaceID());
    assertEquals("Squadra", team.getTeamName());
    assertEquals("7", team.getTeamClass());
    assertEquals("ICC-10-7005", team.queryParty(1).getMemberNumber());
    assertEquals(2, CCAXMLImporterTest.count("select count(1) from man_bookings where token = '5'"));
    assertEquals(1, CCAXMLImporterTest.count("select count(1) from teams"));
  }
}
