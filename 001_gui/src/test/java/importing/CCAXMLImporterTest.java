/*
 * Tests the CCA XML import: a results file is written under ./Import/CCA, the importer runs with a
 * silent ImportManager, and the teams, parties and booking rows in the database are counted or
 * loaded back. The single-file importer must turn team name and driver text into the stored names
 * and roll back a file with a bad entry. The 24-hour importer reads two files.
 */
package importing;

import static org.junit.Assert.assertEquals;

import java.io.FileWriter;
import java.sql.ResultSet;

import org.junit.Test;

import data.Team;
import gui.manager.ImportManager;
import util.Globals;
import util.RaceFixture;

public class CCAXMLImporterTest
{
  /**
   * A manager whose import handler does nothing and whose messages are dropped, shared by every
   * test.
   */
  static final ImportManager MANAGER = new ImportManager("Test")
  {
    public void handleImport()
    {
    }

    public void println(String s)
    {
    }
  };

  static void write(String file, String text) throws Exception
  {
    FileWriter w = new FileWriter(file);
    w.write(text);
    w.close();
  }

  /**
   * Builds one Team element with a fixed class A, a team name holding a raw "&", a first driver
   * with the given last name, an empty second driver and one Rundeneintrag per time.
   */
  static String team(int number, String name, String... times)
  {
    StringBuilder laps = new StringBuilder();
    for (String time : times)
      laps.append("<Rundeneintrag><Uhrzeit>").append(time).append("</Uhrzeit></Rundeneintrag>");
    return "<Team><Startnummer>" + number + "</Startnummer><Klasse>A</Klasse><Teamname>Team & Co</Teamname>"
        + "<NameFahrer1>" + name + "</NameFahrer1><VornameFahrer1>Max</VornameFahrer1><Motorradmarke>KTM</Motorradmarke>"
        + "<Motorradtyp>EXC</Motorradtyp><NameFahrer2></NameFahrer2><VornameFahrer2></VornameFahrer2>"
        + "<Rundenliste>" + laps + "</Rundenliste></Team>";
  }

  static int count(String sql) throws Exception
  {
    ResultSet rs = Globals.getInstance().getDBConn().execResultSet(sql);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void resultsFileBecomesTeamsPartiesAndBookings() throws Exception
  {
    RaceFixture f = new RaceFixture();
    write("./Import/CCA/Einzelauswertung.xml", "<?xml version=\"1.0\"?><Auswertung><Lauf>1</Lauf><Teilnehmer>"
        + team(11, "O'Neil", "10.00.00", "10.02.10") + team(12, "Berg", "10.01.00") + "</Teilnehmer></Auswertung>");
    // Team 11 brings two times and team 12 one, hence three manual bookings; "&" is stored as "+"
    // and the apostrophe in "O'Neil" as a space.
    new CCAXMLImporter(MANAGER).importData();
    Team team = new Team(11, f.race.getRaceID());
    assertEquals("Team + Co", team.getTeamName());
    assertEquals("O Neil Max", team.getPartyName());
    assertEquals(3, count("select count(1) from man_bookings"));
  }

  @Test
  public void malformedFileIsRolledBack() throws Exception
  {
    new RaceFixture();
    write("./Import/CCA/Einzelauswertung.xml", "<?xml version=\"1.0\"?><Auswertung><Lauf>1</Lauf><Teilnehmer>"
        + team(11, "Berg", "10.00.00") + "<Team><Startnummer>x</Startnummer></Team></Teilnehmer></Auswertung>");
    // The second Team has "x" as its start number; the whole file must be undone, so team 11 is
    // not kept either.
    new CCAXMLImporter(MANAGER).importData();
    assertEquals(0, count("select count(1) from teams"));
    assertEquals(0, count("select count(1) from bookings"));
  }

  @Test
  public void twentyFourHourImportReadsBothFiles() throws Exception
  {
    RaceFixture f = new RaceFixture();
    write("./Import/CCA/a.xml", "<Auswertung><Lauf>1</Lauf><Teilnehmer>" + team(21, "Alt", "10.00.00") + "</Teilnehmer></Auswertung>");
    write("./Import/CCA/b.xml", "<Auswertung><Lauf>1</Lauf><Teilnehmer>" + team(22, "Neu", "11.00.00") + "</Teilnehmer></Auswertung>");
    // The 24-hour importer reads both a.xml and b.xml, one time each, giving two manual bookings
    // and team 22 from the second file.
    new CCAXMLImporter24H(MANAGER).importData();
    assertEquals("Neu Max", new Team(22, f.race.getRaceID()).getPartyName());
    assertEquals(2, count("select count(1) from man_bookings"));
  }
}
