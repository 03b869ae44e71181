/*
 * Starts an in-memory HSQLDB server on loopback, creates the display tables from display.sql, and
 * builds a race with two teams and two laps each. It then runs LocalRemoteExporter with a config
 * file pointing at that server, and checks the places, lap times and header row written into the
 * display database.
 */
package exporting;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.hsqldb.server.Server;
import org.junit.Test;

import gui.manager.RemoteExportManager;
import util.RaceFixture;

public class LocalRemoteExporterTest
{
  /** The display database as the README starts it: HSQLDB server on loopback, alias xdb, display.sql. */
  static Connection startDisplayDatabase(int port) throws Exception
  {
    Server server = new Server();
    server.setAddress("127.0.0.1");
    server.setPort(port);
    server.setDatabaseName(0, "xdb");
    // The port is part of the in-memory name, so servers on different ports don't share a
    // database.
    server.setDatabasePath(0, "mem:xdb" + port);
    server.setSilent(true);
    // With no system exit, stopping the server does not end the test JVM.
    server.setNoSystemExit(true);
    server.start();
    Connection conn = DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1:" + port + "/xdb", "sa", "");
    BufferedReader r = new BufferedReader(new InputStreamReader(LocalRemoteExporterTest.class.getResourceAsStream("/display.sql"), "UTF-8"));
    StringBuilder sql = new StringBuilder();
    // Comment lines starting with "--" are dropped whole, the rest is split at semicolons, and
    // empty pieces are skipped before each statement runs.
    for (String line; (line = r.readLine()) != null;)
      if (!line.startsWith("--"))
        sql.append(line).append('\n');
    for (String statement : sql.toString().split(";"))
      if (!statement.trim().isEmpty())
        conn.createStatement().execute(statement);
    return conn;
  }

  @Test
  public void exportedStandingsReadBackFromTheDisplayDatabase() throws Exception
  {
    Connection display = startDisplayDatabase(9011);
    RaceFixture f = new RaceFixture();
    f.team(1, "DE");
    f.team(2, "AT");
    // Team 1 is read at 120 and 240 seconds and team 2 at 130 and 260, so team 1 leads after two
    // laps with "00:04:00,000", and team 2's first lap is "2:10,000".
    for (int lap = 1; lap <= 2; lap++)
    {
      f.read(1, lap * 120);
      f.read(2, lap * 130);
    }
    java.io.FileWriter w = new java.io.FileWriter("./cfg/remote/test_local.cfg");
    w.write("ExportType = LOCAL\nResultMode = RACE\nExportLaps = 5\nDBHost = 127.0.0.1:9011\nDBUser = sa\nDBPass = \n");
    w.close();
    final List<String> lines = new ArrayList<String>();
    LocalRemoteExporter exporter = new LocalRemoteExporter();
    // The anonymous manager only collects the exporter's messages into the list instead of showing
    // them.
    exporter.init("./cfg/remote/test_local.cfg", new RemoteExportManager()
    {
      public void println(String s)
      {
        lines.add(s);
      }
    });
    exporter.export();
    exporter.closeRemoteDBConnection();

    ResultSet rs = display.createStatement().executeQuery("select place, team_number, laps, running_time from results order by place");
    rs.next();
    assertEquals(1, rs.getInt(1));
    assertEquals(1, rs.getInt(2));
    assertEquals(2, rs.getInt(3));
    assertEquals("00:04:00,000", rs.getString(4));
    rs.next();
    assertEquals(2, rs.getInt(2));
    rs = display.createStatement().executeQuery("select lap_time from laps where team_number = 2 order by lap_number");
    rs.next();
    assertEquals("2:10,000", rs.getString(1));
    rs = display.createStatement().executeQuery("select race_number, show_laps from headers");
    rs.next();
    assertEquals(1, rs.getInt(1));
    // show_laps carries ExportLaps = 5 from the config, and race_number is the fixture's race 1.
    assertEquals(5, rs.getInt(2));
  }
}
