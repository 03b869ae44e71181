/*
 * Checks the CCC import from end to end. The test writes a class workbook, a fixed-width starter
 * list, lap files and an entry CSV into the run folder, then runs CCCImporter. RaceFixture first
 * opens a new database whose current race is race 1. The assertions then read team 8 of that race
 * back and count the rows that were stored.
 */
package importing;

import static org.junit.Assert.assertEquals;

import java.io.FileOutputStream;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Test;

import data.Team;
import util.RaceFixture;

public class CCCImporterTest
{
  /**
   * Left-aligns text in a field of width characters by padding it with spaces, which gives the
   * starter and lap lines fixed columns; text longer than width is not cut.
   */
  private static String pad(String text, int width)
  {
    return String.format("%-" + width + "s", text);
  }

  @Test
  public void starterListsAndLapFilesBecomeTeamsAndBookings() throws Exception
  {
    RaceFixture f = new RaceFixture();
    HSSFWorkbook wb = new HSSFWorkbook();
    HSSFSheet sheet = wb.createSheet("classes");
    // Row 1 holds class A, the value "1" and the starter file name A1.txt; row 0 stays empty.
    sheet.createRow(1).createCell(0).setCellValue("A");
    sheet.getRow(1).createCell(1).setCellValue("1");
    sheet.getRow(1).createCell(2).setCellValue("A1.txt");
    FileOutputStream out = new FileOutputStream("./Import/CCC/classes.xls");
    wb.write(out);
    out.close();
    // The second starter line has the start number x, and the count of one team below expects it
    // not to become a team.
    CCAXMLImporterTest.write("./Import/CCC/A1.txt",
        pad("8", 5) + pad("Novak Jan", 30) + pad("Team Brno", 30) + pad("Brno", 20) + pad("Jawa", 15) + "\n\n"
        + pad("x", 5) + pad("Fehler Zeile", 30) + pad("", 65) + "\n");
    // Start number 8 has two times in e1.txt, which match the two manual bookings asserted at the
    // end; e2 and e3 are empty.
    CCAXMLImporterTest.write("./Import/CCC/e1.txt", pad("8", 5) + "00:02:00.500   \n\n" + pad("8", 5) + "00:02:10.000   \n");
    CCAXMLImporterTest.write("./Import/CCC/e2.txt", "");
    CCAXMLImporterTest.write("./Import/CCC/e3.txt", "");
    // In the entry line the seventh field is the team name and the tenth the member number, which
    // the test expects on party 1.
    CCAXMLImporterTest.write("./Einschreibung/xcc.csv", ";;;;;;Team Brno;;;CCC-10-A008;;Novak;Jan;01.01.1980\n");

    new CCCImporter(CCAXMLImporterTest.MANAGER).importData();
    Team team = new Team(8, f.race.getRaceID());
    assertEquals("Team Brno", team.getTeamName());
    assertEquals("Novak Jan", team.getPartyName());
    assertEquals("CCC-10-A008", team.queryParty(1).getMemberNumber());
    assertEquals(1, CCAXMLImporterTest.count("select count(1) from teams"));
    assertEquals(2, CCAXMLImporterTest.count("select count(1) from man_bookings where token = '8'"));
  }
}
