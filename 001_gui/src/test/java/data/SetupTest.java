/*
 * Tests of the data layer against the database reached through Globals. Each test starts from a
 * RaceFixture, which supplies an event with one race, and adds teams with f.team. The tests then
 * drive the entity classes' saveData and deleteData, the list models' setParameter and requery,
 * and the exporters, importers and the starter report. Results are checked by loading entities
 * anew, reading list models, or running raw statements on the shared connection: the count helper,
 * the rollback in the event test and the raw update before a re-import.
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Timestamp;
import java.util.Vector;

import org.junit.Test;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import data.exception.RaceExistsException;
import data.model.BoxAssignedListModel;
import data.model.BoxUnassignedListModel;
import data.model.SearchListModel;
import data.model.TeamClassListModel;
import exporting.CSVExporter;
import exporting.profile.CCAPartyExportProfile;
import exporting.profile.PartyExportProfile;
import exporting.report.StarterReport;
import gui.element.list.common.JxTableParameter;
import importing.CCAPartyImporter;
import importing.Importer;
import importing.JxPartyImporter;
import util.Globals;
import util.RaceFixture;

public class SetupTest
{
  @Test
  public void eventsAreChangedAndDeleted() throws Exception
  {
    RaceFixture f = new RaceFixture();
    Event event = new Event(f.event.getEventID());
    event.setTitle("Neu");
    event.saveData();
    assertEquals("Neu", new Event(f.event.getEventID()).getTitle());
    Event other = new Event();
    other.setTitle("Weg");
    other.saveData();
    // deleteData(false) leaves the delete open, so the rollback below brings the title back; the
    // plain deleteData() call afterwards makes it stick, and a freshly loaded Event for that id
    // then has a null title.
    other.deleteData(false);
    Globals.getInstance().getDBConn().rollback();
    assertEquals("Weg", new Event(other.getEventID()).getTitle());
    other.deleteData();
    assertEquals(null, new Event(other.getEventID()).getTitle());
  }

  @Test
  public void deletesTakeTheirChildRows() throws Exception
  {
    RaceFixture f = new RaceFixture();
    f.team(1, "DE");
    // After addEvent, f.race and f.event are the new event's, so team 2 and everything hung on it
    // belong to the second race, while team 1 stays with the first.
    f.addEvent();
    Team team = f.team(2, "DE");
    PenaltyType penaltyType = new PenaltyType();
    penaltyType.setDescription("Frühstart");
    penaltyType.saveData();
    Penalty penalty = new Penalty();
    penalty.setPenaltyTypeID(penaltyType.getPenaltyTypeID());
    penalty.setTeamID(team.getTeamID());
    penalty.saveData();
    // Deleting the penalty type must also remove the penalty that refers to it, leaving the
    // penalties table empty.
    penaltyType.deleteData();
    assertEquals(0, count("penalties"));
    MXPointType pointType = new MXPointType();
    pointType.setTitle("Schema");
    pointType.saveData();
    MXPoint point = new MXPoint();
    point.setPointTypeID(pointType.getPointTypeID());
    point.setPlace(1);
    point.setPoints(25);
    point.saveData();
    MXResultDefinition definition = new MXResultDefinition();
    definition.setPointTypeID(pointType.getPointTypeID());
    definition.saveData();
    // Both the point row and the result definition refer to the point type, so a zero sum shows
    // that both went with it.
    pointType.deleteData();
    assertEquals(0, count("mx_points") + count("mx_result_definitions"));
    // Deleting the second race takes team 2 with its party, transponder and box; the expected "1 1
    // 1 1" are the first race's rows, which must stay.
    new Race(f.race.getRaceID()).deleteData();
    assertEquals("1 1 1 1", count("teams") + " " + count("parties") + " " + count("transponders") + " " + count("boxes"));
    f.addEvent();
    f.team(3, "DE");
    new TeamClass("K", f.event.getEventID()).saveData();
    // Deleting the third event removes its race, team 3 with party and transponder, and class K;
    // only the first event's race and its team rows remain, hence "1 1 1 1 0".
    f.event.deleteData();
    assertEquals("1 1 1 1 0", count("races") + " " + count("teams") + " " + count("parties") + " " + count("transponders") + " "
        + count("team_classes where event_id = " + f.event.getEventID()));
  }

  /**
   * The argument is pasted straight after "from", so a caller may pass a table followed by a where
   * clause, as the class count in the delete test does; the count query yields one row, which is
   * read once.
   */
  private static int count(String table) throws Exception
  {
    java.sql.ResultSet rs = Globals.getInstance().getDBConn().execResultSet("select count(1) from " + table);
    rs.next();
    return rs.getInt(1);
  }

  @Test
  public void racesOverlapAndNumbersFollowOn() throws Exception
  {
    RaceFixture f = new RaceFixture();
    Race second = new Race();
    second.setEventID(f.event.getEventID());
    // The fixture's race is number 1, so the next free number for this event is 2.
    assertEquals(2, second.getNextRaceNumber());
    second.setRaceNumber(2);
    second.setStartDate(new Timestamp(f.start + 3600000L));
    second.setEndDate(new Timestamp(f.start + 7200000L));
    // The fixture race lasts two hours from f.start (see the duration check below); one to two
    // hours after the start lies inside it, so an overlap of 1 is reported, while four to five
    // hours after it gives 0.
    assertEquals(1, second.isRaceOverlap());
    second.setStartDate(new Timestamp(f.start + 4 * 3600000L));
    second.setEndDate(new Timestamp(f.start + 5 * 3600000L));
    assertEquals(0, second.isRaceOverlap());
    assertEquals(7200000L, new Race(f.race.getRaceID()).getDuration());
    second.setRoundMinimum("00:00:30");
    second.setRaceNumber(1);
    try
    {
      // Number 1 is already taken by the fixture's race, so the save must throw
      // RaceExistsException; reaching fail() means it was accepted.
      second.saveData();
      fail();
    }
    catch (RaceExistsException e)
    {
    }
    second.setRaceNumber(2);
    second.saveData(); // the refused race is inserted once its number is fixed
    assertEquals(second.getRaceID(), new Race("2").getRaceID());
    Race first = f.race;
    f.addEvent();
    // f.addEvent moved the current event on; setting the first event back as current must also
    // make its race the current race.
    Globals.getInstance().setCurrentEventID(first.getEventID()); // its first race becomes current again
    assertEquals(first.getRaceID(), Globals.getInstance().getCurrentRaceID());
  }

  @Test
  public void teamsPartiesTranspondersAndStartingOrder() throws Exception
  {
    RaceFixture f = new RaceFixture();
    Team team = f.team(7, "DE");
    assertEquals(14, new Team().getNextTeamNumber(f.race.getRaceID(), "A"));
    Party party = new Team(team.getTeamID()).queryParty(1);
    // The fixture's transponder carries the team number padded with zeros to six digits: team 7
    // gives "000007".
    assertEquals("000007", party.queryTransponders().get(0).getTransponderNumber());
    assertEquals("Fahrer7 Max", team.getPartyName());
    Party added = new Party();
    added.setTeamID(team.getTeamID());
    added.setLastName("Beifahrer");
    added.saveData();
    // The fixture already gave the team party number 1, so the added party gets 2.
    assertEquals(2, new Party(added.getPartyID()).getPartyNumber());
    File pdf = new File("./reports/starter.pdf");
    // The old file is removed first, so the text check reads only what this StarterReport writes.
    pdf.delete();
    // The ids are kept before addEvent moves the fixture on, so the report still covers team 7's
    // event and race.
    int eventID = f.event.getEventID(), raceID = f.race.getRaceID();
    f.addEvent();
    new StarterReport(eventID, raceID);
    assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(pdf.getPath()), 1).contains("Fahrer7"));
  }

  @Test
  public void boxesAreNumberedAndTeamsAssigned() throws Exception
  {
    RaceFixture f = new RaceFixture();
    Box box = new Box();
    box.setRaceID(f.race.getRaceID());
    assertEquals(1, box.getNextBoxNumber()); // every race has box 0
    box.setBoxNumber(1);
    box.setOffset(2);
    box.saveData();
    assertEquals(2, new Box(box.getBoxID()).getOffset());
    Team team = f.team(5, "DE");
    // With the unassigned box number the team appears in the unassigned list for the race; after
    // moving it to box 1 it must appear in box 1's list and leave the unassigned one.
    team.setBoxNumber(Box.UNASSIGNED_BOX_NUMBER);
    team.saveData();
    BoxUnassignedListModel unassigned = new BoxUnassignedListModel(Globals.getInstance().getDBConn());
    unassigned.setParameter(JxTableParameter.createSimple(f.race.getRaceID()));
    unassigned.requery();
    assertEquals(1, unassigned.getRowCount());
    team.setBoxNumber(1);
    team.saveData();
    BoxAssignedListModel assigned = new BoxAssignedListModel(Globals.getInstance().getDBConn());
    // The assigned list takes the box id first and the race id second.
    JxTableParameter parameter = JxTableParameter.createSimple(box.getBoxID());
    parameter.add(f.race.getRaceID());
    assigned.setParameter(parameter);
    assigned.requery();
    assertEquals(1, assigned.getRowCount());
    unassigned.requery();
    assertEquals(0, unassigned.getRowCount());
  }

  @Test
  public void searchFindsTeamsAndParties() throws Exception
  {
    RaceFixture f = new RaceFixture();
    f.team(3, "DE");
    f.team(4, "DE");
    // The full-text index is rebuilt after inserting the teams, so the search can find their
    // parties.
    Globals.getInstance().getDBConn().recreateFulltext();
    SearchListModel model = new SearchListModel(Globals.getInstance().getDBConn());
    JxTableParameter parameter = new JxTableParameter();
    parameter.add(f.event.getEventID());
    parameter.add("Fahrer3 Max"); // every word must match
    model.setParameter(parameter);
    model.requery();
    // Only team 3's party holds both words, so team 4's "Fahrer4" row is left out.
    assertEquals(1, model.getRowCount());
  }

  /**
   * Team n's party, born on 1 Feb 1980, is exported by the profile, its birth date erased, and the
   * file imported again: the import updates the existing party (birth date back, no second transponder).
   */
  private static void assertReimported(int n, boolean cca, Importer importer) throws Exception
  {
    RaceFixture f = new RaceFixture();
    Party party = f.team(n, "AT").queryParty(1);
    party.setDateOfBirth("01.02.1980");
    party.saveData();
    // Each team number gets its own file, so the two re-import tests don't share one export.
    File csv = new File("./Austausch/parties" + n + ".csv");
    CSVExporter exporter = new CSVExporter();
    exporter.setOutputFile(csv);
    Vector<Integer> races = new Vector<Integer>();
    races.add(f.race.getRaceID());
    exporter.setProfile(cca ? new CCAPartyExportProfile(races) : new PartyExportProfile(races));
    exporter.exportData();
    // Every party's birth date is cleared, so only the import can put "01.02.1980" back.
    Globals.getInstance().getDBConn().exec("update parties set date_of_birth = null");
    importer.setInputFile(csv);
    importer.importData();
    assertEquals(0, importer.getErrorCount());
    party = new Team(n, f.race.getRaceID()).queryParty(1);
    assertEquals("01.02.1980", util.Format.format(party.getDateOfBirth(), "dd.MM.yyyy"));
    // A single transponder shows that the import matched the existing party instead of adding one.
    assertEquals(1, party.queryTransponders().size());
  }

  @Test
  public void exportedPartiesAreImportedAgain() throws Exception
  {
    assertReimported(4, false, new JxPartyImporter());
  }

  @Test
  public void ccaExportIsReadBackByTheCcaImport() throws Exception
  {
    assertReimported(6, true, new CCAPartyImporter());
  }

  @Test
  public void badImportLineIsLoggedAndTheOthersStay() throws Exception
  {
    RaceFixture f = new RaceFixture();
    File csv = new File("./Austausch/bad.csv");
    java.io.FileWriter w = new java.io.FileWriter(csv);
    // The second line has "x" where the first has the team number 9; it must count as one error,
    // while team 9 from the first line is still stored.
    w.write(";1;A;9;0;;Team 9;;;;;Neun;Nina\n;1;A;x;0;;Kaputt\n");
    w.close();
    JxPartyImporter importer = new JxPartyImporter();
    importer.setInputFile(csv);
    importer.importData();
    assertEquals(1, importer.getErrorCount());
    assertEquals("Neun Nina", new Team(9, f.race.getRaceID()).getPartyName());
  }

  @Test
  public void classFinderMatchesCapacityRange() throws Exception
  {
    RaceFixture f = new RaceFixture();
    TeamClass small = new TeamClass("K1", f.event.getEventID());
    small.setClassName("Bis 125");
    small.setCapacityEnabled(true);
    small.setCapacityFrom(0);
    small.setCapacityTo(125);
    small.setAgeEnabled(false);
    small.setLapsEnabled(false);
    small.saveData();
    TeamClass large = new TeamClass("K2", f.event.getEventID());
    large.setClassName("Ab 126");
    large.setCapacityEnabled(true);
    large.setCapacityFrom(126);
    large.setCapacityTo(1000);
    large.setAgeEnabled(false);
    large.setLapsEnabled(false);
    large.saveData();
    // Only K2's capacity range of 126 to 1000 holds the value 250 given below, so the list must
    // return exactly that one class.
    TeamClassListModel model = new TeamClassListModel(Globals.getInstance().getDBConn());
    JxTableParameter parameter = new JxTableParameter();
    parameter.add(f.event.getEventID());
    parameter.add(null);
    parameter.add("%");
    parameter.add("Y");
    parameter.add(250);
    parameter.add(null);
    parameter.add(null);
    model.setParameter(parameter);
    model.requery();
    assertEquals(1, model.getRowCount());
    assertEquals("K2", model.getValueAt(0, "class_code"));
  }
}
