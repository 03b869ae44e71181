/*
 * Starts an in-memory HSQLDB server, builds the display tables from display.sql and checks the
 * reading classes against rows inserted by hand. The @BeforeClass method has to run first, because
 * it opens the connection held in Globals that every later exec and query uses.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.hsqldb.server.Server;
import org.junit.BeforeClass;
import org.junit.Test;

public class DisplayDatabaseTest
{
  /** The display database as the README starts it: HSQLDB server on localhost:9001, alias xdb, display.sql. */
  @BeforeClass
  public static void startDisplayDatabase() throws Exception
  {
    Server server = new Server();
    server.setAddress("127.0.0.1");
    server.setDatabaseName(0, "xdb");
    server.setDatabasePath(0, "mem:xdb");
    server.setSilent(true);
    server.setNoSystemExit(true);
    server.start();
    DBConnection db = new DBConnection();
    // Opened only after server.start(), when the server already accepts connections.
    db.openConnection();
    Globals.setDBConnection(db);
    BufferedReader r = new BufferedReader(new InputStreamReader(DisplayDatabaseTest.class.getResourceAsStream("/display.sql"), "UTF-8"));
    StringBuilder sql = new StringBuilder();
    // Lines that start with -- are dropped before splitting.
    for (String line; (line = r.readLine()) != null;)
      if (!line.startsWith("--"))
        sql.append(line).append('\n');
    // Statements are split at each semicolon; blank pieces, such as the text after the last
    // semicolon, are skipped.
    for (String statement : sql.toString().split(";"))
      if (!statement.trim().isEmpty())
        DBConnection.exec(statement, true);
  }

  @Test
  public void readsHeadersLapsAndClasses() throws Exception
  {
    // With the headers table still empty, the description falls back to this fixed text.
    assertEquals("Keine Veranstaltung vorhanden", new Headers().getEventDescription());
    DBConnection.exec("insert into laps values (7, 1, '1:23,456')", true);
    DBConnection.exec("insert into laps values (7, 2, '1:20,000')", true);
    // The fastest time is given as 00:01:23,456 and matches lap 1, stored as 1:23,456, which is
    // the lap shown in bold.
    assertEquals("1:20,000&nbsp;|&nbsp;<b>1:23,456</b>", Laps.getLaps(7, "00:01:23,456"));
    DBConnection.exec("insert into results (place, team_number, team_class) values (1, 7, 'A')", true);
    DBConnection.exec("insert into results (place, team_number, team_class) values (2, 8, 'B')", true);
    assertEquals("A", TeamClass.getTeamClass(""));
    // The next class wraps around: after B, the last class in results, comes A again.
    assertEquals("B", TeamClass.getNextTeamClass("A"));
    assertEquals("A", TeamClass.getNextTeamClass("B"));
    ResultList list = new ResultList(DBConnection.execResultSet("select * from results order by place"));
    assertEquals(2, list.getCount());
    assertEquals("8", list.getValue(2, "team_number"));
    // A place of 999 gives the text AdW instead of a number.
    assertEquals("AdW", Place.getPlace("999", 3));
    DBConnection.exec("insert into headers (race_number, start_date, fastest_lap_flag, last_lap_flag) values (1, '2026-12-17 07:36:49.999', 'N', 'N')", true);
    java.sql.ResultSet rs = DBConnection.execResultSet("select start_date from headers");
    rs.next();
    // The stored text keeps its milliseconds; parseH2Date reads it, and the HH:mm:ss pattern shows
    // 07:36:49.
    assertEquals("07:36:49", Format.format(Format.parseH2Date(rs.getString(1)), "HH:mm:ss"));
  }
}
