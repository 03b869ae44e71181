/*
 * Runs result calculation end to end on small races built with RaceFixture, where f.read(team, s)
 * books a read s seconds after f.start. Each test stores teams, reads, penalties or definitions,
 * and turns bookings into laps with new Laps(mode).fillLaps(raceID). It then queries a list model
 * or writes a PDF or CSV file, and checks numbers traced from the fixture times. The helper
 * requery gives most models the same parameter: the key first, then the class list ["A"].
 */
package data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.HeadlessException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import data.model.FastestLapResultListModel;
import data.model.IMMixedResultListModel;
import data.model.MXResultListModel;
import data.model.PlausiListModel;
import data.model.RaceResultListModel;
import data.model.TimeSumResultListModel;
import data.model.common.JxTableModel;
import exporting.CSVExporter;
import exporting.profile.BookingExportProfile;
import exporting.profile.RaceResultExportProfile;
import exporting.profile.PartyResultExportProfile;
import exporting.report.PartyResultReport;
import exporting.report.RaceResultReport;
import gui.element.LabeledCheckBox;
import gui.element.list.common.JxTableParameter;
import gui.manager.BulkResultExportManager;
import importing.BookingImporter;
import util.Globals;
import util.RaceFixture;

public class ResultTest
{
  static
  {
    // This is set in a static initializer so it is in place before any test touches AWT. In
    // headless mode, dialogs throw HeadlessException instead of opening.
    System.setProperty("java.awt.headless", "true");
  }

  private static JxTableModel requery(JxTableModel model, Object first) throws Exception
  {
    // Slot 0 gets the caller's key, which is a race ID or a result-definition ID. Slot 1 gets the
    // team-class filter as a list.
    JxTableParameter parameter = JxTableParameter.createSimple(first);
    parameter.setValue(1, new ArrayList<String>(Arrays.asList("A")));
    model.setParameter(parameter);
    model.requery();
    return model;
  }

  /** Teams 1 and 2 with three laps each (team 1 faster), team 3 with one lap. */
  private RaceFixture race() throws Exception
  {
    RaceFixture f = new RaceFixture();
    f.team(1, "DE");
    f.team(2, "AT");
    f.team(3, "CH");
    for (int lap = 1; lap <= 3; lap++)
    {
      // Team 1 reads at 120, 240 and 360 s, and team 2 at 130, 260 and 390 s. Team 1 finishes in
      // 360000 ms and team 2 in 390000 ms, and team 3's single read makes one 90 s lap.
      f.read(1, lap * 120);
      f.read(2, lap * 130);
    }
    f.read(3, 90);
    return f;
  }

  /**
   * Each call saves its own penalty type with a lap deduction and added seconds, then books one
   * penalty of that type on the team.
   */
  private void penalty(Team team, double laps, int seconds) throws Exception
  {
    PenaltyType type = new PenaltyType();
    type.setDescription("Strafe " + laps + "/" + seconds);
    type.setLaps(laps);
    type.setSeconds(seconds);
    type.setOutFlag("N");
    type.saveData();
    Penalty penalty = new Penalty();
    penalty.setPenaltyTypeID(type.getPenaltyTypeID());
    penalty.setTeamID(team.getTeamID());
    penalty.saveData();
  }

  @Test
  public void bookingsBecomeLapsAndRaceResult() throws Exception
  {
    RaceFixture f = race();
    // The manual booking at 190 s gives team 3 a second lap of 100 s, so it ends with two laps
    // against the leader's three.
    f.manual(3, 190);
    f.read(3, 200); // under the lap minimum: not counted
    TeamClass teamClass = new TeamClass("A", f.event.getEventID());
    teamClass.requery();
    teamClass.setLapsEnabled(true);
    teamClass.setLapsFrom(1); // no upper bound: no team is left out
    teamClass.saveData();
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    JxTableModel model = requery(new RaceResultListModel(Globals.getInstance().getDBConn()), f.race.getRaceID());
    assertEquals(3, model.getRowCount());
    assertEquals(1, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(3, model.getIntegerValueAt(0, "laps").intValue());
    assertEquals(360000L, model.getLongValueAt(0, "racing_time").longValue());
    // Team 2 also has three laps, at 390 s against 360 s. Its deficit is therefore a time, 30000
    // ms, shown without a millisecond part.
    assertEquals("+00:00:30", model.getValueAt(1, "deficit"));
    assertEquals(3, model.getIntegerValueAt(2, "team_number").intValue());
    assertEquals(2, model.getIntegerValueAt(2, "laps").intValue());
    // Team 3 is one lap behind, floor(3 - 2) = 1, so the deficit names laps instead of a time.
    assertEquals("+1 Runde", model.getValueAt(2, "deficit"));
  }

  /** Duration 5 minutes; team 1 laps every 2 minutes, team 2 every 2:10, up to 8 minutes. */
  private JxTableModel finish(String mode) throws Exception
  {
    RaceFixture f = new RaceFixture();
    // The race is saved with its duration and mode before teams and reads are added. Team 1 then
    // passes at 2:00, 4:00, 6:00 and 8:00, and team 2 at 2:10, 4:20, 6:30 and 8:40.
    f.race.setDurationString("00:05:00");
    f.race.setAutoFinishMode(mode);
    f.race.saveData();
    f.team(1, "DE");
    f.team(2, "AT");
    for (int lap = 1; lap <= 4; lap++)
    {
      f.read(1, lap * 120);
      f.read(2, lap * 130);
    }
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    return requery(new RaceResultListModel(Globals.getInstance().getDBConn()), f.race.getRaceID());
  }

  @Test
  public void autoFinishEndsTheCountingOfLaps() throws Exception
  {
    // by time: a lap started after 5:00 does not count (team 1: 6:00 counts, 8:00 not)
    JxTableModel byTime = finish(Race.AUTO_FINISH_MODE_TIME);
    // Team 2's lap ending at 6:30 started at 4:20, before 5:00, and counts. Its lap ending at 8:40
    // does not count, so team 2 also has 3 laps.
    assertEquals(3, byTime.getIntegerValueAt(0, "laps").intValue());
    assertEquals("Y", byTime.getValueAt(0, "finished_flag"));
    assertEquals(3, byTime.getIntegerValueAt(1, "laps").intValue());
    // by the leader: the race ends with the leader's first lap past 5:00 (6:00)
    JxTableModel byLeader = finish(Race.AUTO_FINISH_MODE_LEADER);
    assertEquals(3, byLeader.getIntegerValueAt(0, "laps").intValue());
    // Team 2's lap ending at 6:30 still counts, and the one ending at 8:40 does not.
    assertEquals(3, byLeader.getIntegerValueAt(1, "laps").intValue());
    // without: every lap counts
    assertEquals(4, finish(Race.AUTO_FINISH_MODE_NONE).getIntegerValueAt(0, "laps").intValue());
  }

  @Test
  public void penaltiesChangeThePlaces() throws Exception
  {
    RaceFixture f = race();
    // Team 1 loses a lap and team 2 gains 5 s. Team 2 leads with 3 laps against 2 despite 390 + 5
    // = 395 s, and team 1's laps_in falls to 2.0.
    penalty(new Team(1, f.race.getRaceID()), 1, 0);
    penalty(new Team(2, f.race.getRaceID()), 0, 5);
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    JxTableModel model = requery(new RaceResultListModel(Globals.getInstance().getDBConn()), f.race.getRaceID());
    assertEquals(2, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(395000L, model.getLongValueAt(0, "racing_time").longValue());
    // A seconds-only penalty shows just the seconds with the suffix sec.
    assertEquals("5sec", model.getValueAt(0, "penalty"));
    assertEquals(1, model.getIntegerValueAt(1, "team_number").intValue());
    assertEquals(2.0, model.getDoubleValueAt(1, "laps_in"), 0.001);
  }

  @Test
  public void mixedStandingsCountEachPenaltyOnce() throws Exception
  {
    RaceFixture f = race();
    Team team = new Team(2, f.race.getRaceID());
    // Three penalties on one team: laps_in must be 3 - 0.5 = 2.5 and the seconds 5 + 10 = 15, so
    // none may be counted twice.
    penalty(team, 0.5, 0);
    penalty(team, 0, 5);
    penalty(team, 0, 10);
    new Laps("IM").fillLaps(f.race.getRaceID());
    JxTableParameter parameter = JxTableParameter.createSimple(f.race.getRaceID());
    // The mixed model takes a single class pattern "%" in slot 1 instead of a list.
    parameter.setValue(1, "%");
    IMMixedResultListModel model = new IMMixedResultListModel(Globals.getInstance().getDBConn());
    model.setParameter(parameter);
    model.requery();
    assertEquals(2, model.getIntegerValueAt(1, "team_number").intValue());
    assertEquals(2.5, model.getDoubleValueAt(1, "laps_in"), 0.001);
    // The laps use a decimal comma and come before the summed seconds.
    assertEquals("0,5Rnd. 15sec", model.getValueAt(1, "penalty"));
  }

  @Test
  public void plausibilityNamesTeamsWithoutTransponderAndUnknownReads() throws Exception
  {
    RaceFixture f = race();
    // Team 4 has no reads, and token 77 belongs to no team. The list holds exactly these cases:
    // team 4 in two rows, and the token padded to six digits.
    Team team = new Team();
    team.setRaceID(f.race.getRaceID());
    team.setTeamNumber(4);
    team.setTeamClass("A");
    team.saveData();
    f.read(77, 300);
    PlausiListModel model = new PlausiListModel();
    assertEquals(3, model.getRowCount());
    assertEquals("4", model.getValueAt(0, 2));
    assertEquals("4", model.getValueAt(1, 2));
    assertEquals("000077", model.getValueAt(2, 2));
  }

  @Test
  public void fastestLapRanksByBestLap() throws Exception
  {
    RaceFixture f = race();
    // The extra read at 470 s follows 390 s, an 80 s lap. By best lap this gives team 2 (80 s),
    // then team 3 (90 s), then team 1 (120 s).
    f.read(2, 470); // 80 s, the best lap of all
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    JxTableModel model = requery(new FastestLapResultListModel(Globals.getInstance().getDBConn()), f.race.getRaceID());
    assertEquals(2, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(80000, model.getIntegerValueAt(0, "lap_time").intValue());
    assertEquals(3, model.getIntegerValueAt(1, "team_number").intValue());
    assertEquals(1, model.getIntegerValueAt(2, "team_number").intValue());
  }

  @Test
  public void startFinishProfileTimesFromTheStartBooking() throws Exception
  {
    RaceFixture f = race();
    // Under this profile the lap time counts from the booking marked as start. The flag is stored
    // by saving that booking again.
    f.race.setLapProfile(Laps.LAP_START_FINISH);
    f.race.saveData();
    TerminalBooking start = f.read(3, 600);
    start.setStartBooking(true);
    start.saveData();
    f.read(3, 700);
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    ResultSet rs = Globals.getInstance().getDBConn().execResultSet(
        "select lap_time from laps where booking_id = " + (start.getBookingID() + 1));
    rs.next();
    assertEquals(100000L, rs.getLong(1));
  }

  @Test
  public void reportAndCsvExportOfTheResult() throws Exception
  {
    RaceFixture f = race();
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    File pdf = new File("./reports/test_results.pdf");
    // The report takes noView followed by its arguments, with the class list in SQL quotes. Only a
    // non-empty PDF is checked.
    new RaceResultReport(pdf.getPath(), new String[] {"noView", RaceResultReport.ARG_TEAM_CLASSES, "'A'"});
    assertTrue(pdf.length() > 0);

    File csv = new File("./Austausch/result.csv");
    CSVExporter exporter = new CSVExporter();
    exporter.setOutputFile(csv);
    exporter.setProfile(new RaceResultExportProfile(f.race.getRaceID(), "'A'"));
    exporter.exportData();
    BufferedReader r = new BufferedReader(new FileReader(csv));
    int lines = 0;
    while (r.readLine() != null)
      lines++;
    r.close();
    // Four lines are expected from the export for the three teams of class A.
    assertEquals(4, lines);
  }

  @Test
  public void mxPointsAreMultipliedByTheRaceFactor() throws Exception
  {
    RaceFixture f = race();
    MXPointType type = new MXPointType();
    type.setTitle("Standard");
    type.saveData();
    int[] points = {25, 20, 18};
    for (int place = 1; place <= 3; place++)
    {
      MXPoint point = new MXPoint();
      point.setPointTypeID(type.getPointTypeID());
      point.setPlace(place);
      point.setPoints(points[place - 1]);
      point.saveData();
    }
    MXResultDefinition definition = new MXResultDefinition();
    definition.setEventID(f.event.getEventID());
    definition.setTeamClassesString("A");
    definition.setRaceID1(f.race.getRaceID());
    // With factor 2, team 1 in first place gets 25 * 2 = 50 points, and team 3 in third place gets
    // 18 * 2 = 36.
    definition.setFactor1(2);
    definition.setPointTypeID(type.getPointTypeID());
    definition.saveData();
    JxTableModel model = requery(new MXResultListModel(Globals.getInstance().getDBConn()), definition.getDefinitionID());
    assertEquals(3, model.getRowCount());
    assertEquals(1, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(50.0, model.getDoubleValueAt(0, "points_all"), 0.001);
    assertEquals(36.0, model.getDoubleValueAt(2, "points_all"), 0.001);
  }

  @Test
  public void timeSumsAddLapsAndTimes() throws Exception
  {
    RaceFixture f = race();
    TimeSumResultDefinition definition = new TimeSumResultDefinition();
    definition.setEventID(f.event.getEventID());
    definition.setTeamClassesString("A");
    definition.setRaceID1(f.race.getRaceID());
    definition.saveData();
    // With one race in the sum, team 1's totals equal that race: 3 laps and 360000 ms.
    JxTableModel model = requery(new TimeSumResultListModel(Globals.getInstance().getDBConn()), definition.getDefinitionID());
    assertEquals(1, model.getIntegerValueAt(0, "team_number").intValue());
    assertEquals(3.0, model.getDoubleValueAt(0, "laps_in_all"), 0.001);
    assertEquals(360000L, model.getLongValueAt(0, "racing_time_all").longValue());
  }

  @Test
  public void bookingsExportedAsCsvAreImportedAgain() throws Exception
  {
    RaceFixture f = race();
    File csv = new File("./Austausch/bookings.csv");
    CSVExporter exporter = new CSVExporter();
    exporter.setOutputFile(csv);
    exporter.setProfile(new BookingExportProfile());
    exporter.exportData();
    FileWriter bad = new FileWriter(csv, true);
    bad.write("0;0;XXX\n"); // refused, and the rows before it stay
    bad.close();
    // All bookings are deleted before the import, so the laps rebuilt later come only from the
    // file.
    Globals.getInstance().getDBConn().exec("delete from bookings");
    Globals.getInstance().getDBConn().commit();
    BookingImporter importer = new BookingImporter();
    importer.setInputFile(csv);
    importer.importData();
    assertEquals(1, importer.getErrorCount());
    TerminalBooking again = new TerminalBooking();
    // Token "1" at start + 120 s is team 1's first read. It is found although it is stored in the
    // six-digit form.
    again.setToken("1");
    again.setBookingTime(new Timestamp(f.start + 120000));
    assertTrue(again.exists()); // a read stored as 000001 is known
    ResultSet rs = Globals.getInstance().getDBConn().execResultSet("select count(distinct token_full) from bookings");
    rs.next();
    assertEquals(3, rs.getInt(1)); // each imported reader booking keeps its own full number
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    JxTableModel model = requery(new RaceResultListModel(Globals.getInstance().getDBConn()), f.race.getRaceID());
    // The rebuilt laps give team 1 the same 360000 ms as before the round trip.
    assertEquals(360000L, model.getLongValueAt(0, "racing_time").longValue());
  }

  @Test
  public void singlePartyReportAndExport() throws Exception
  {
    RaceFixture f = race();
    new Laps("FINAL").fillLaps(f.race.getRaceID());
    new Laps("PARTY_LAP").fillLaps(f.race.getRaceID());
    File pdf = new File("./reports/test_party.pdf");
    // The report arguments are name-value pairs after noView: the race, class A, result mode RACE
    // and team numbers 1 to 2.
    new PartyResultReport(pdf.getPath(), new String[] {"noView", "raceID", "" + f.race.getRaceID(), "teamClasses", "'A'",
        "resultMode", "RACE", "teamNumberFrom", "1", "teamNumberTo", "2"});
    assertTrue(pdf.length() > 0);
    File csv = new File("./Austausch/party.csv");
    CSVExporter exporter = new CSVExporter();
    exporter.setOutputFile(csv);
    exporter.setProfile(new PartyResultExportProfile(f.race.getRaceID(), "'A'", "RACE", 2, 2));
    exporter.exportData();
    String text = read(csv);
    // 00:02:10 is team 2's first lap of 130 s.
    assertTrue(text, text.contains("00:02:10"));
  }

  /** Run headless and without its form (only its boxes), so the closing message ends the run with a HeadlessException. */
  @Test
  public void bulkExportWritesTheSinglePartyLaps() throws Exception
  {
    RaceFixture f = race();
    f.event.setExportPath("./Austausch/bulk/");
    f.event.saveData();
    BulkResultExportManager manager = new BulkResultExportManager();
    // Reflection puts check boxes into the manager's private fields. Only the party-result CSV box
    // is ticked, and that is the export checked below.
    for (String box : new String[] {"resultCsvFlagInput", "resultPdfFlagInput", "partyResultCsvFlagInput", "partyResultPdfFlagInput"})
    {
      java.lang.reflect.Field field = BulkResultExportManager.class.getDeclaredField(box);
      field.setAccessible(true);
      field.set(manager, new LabeledCheckBox(box, box.equals("partyResultCsvFlagInput"), 0));
    }
    try
    {
      manager.run();
    }
    catch (HeadlessException e)
    {
    }
    // The file goes below the event's export path, in an Einzel folder, named after the class.
    String text = read(new File("./Austausch/bulk/Einzel/A.csv"));
    assertTrue(text, text.contains("00:02:10"));
  }

  private static String read(File file) throws Exception
  {
    BufferedReader r = new BufferedReader(new FileReader(file));
    String text = "";
    // Lines are joined again with \n, so the contains checks do not depend on the file's own line
    // endings.
    for (String line; (line = r.readLine()) != null;)
      text += line + "\n";
    r.close();
    return text;
  }
}
