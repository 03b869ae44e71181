/*
 * Checks the database lifecycle. A fresh test database opens at version 1.16 and is recorded as
 * lastDBFile, a saved Event reloads by its ID, and each listed view can be queried. The same file
 * also opens through server mode, and Database.copyData writes a copy under Database.PATH that
 * holds the source's rows.
 */
package data;

import static org.junit.Assert.assertEquals;

import java.sql.ResultSet;

import org.junit.Test;

import util.DBConnection;
import util.Globals;
import util.TestDatabase;

public class DatabaseTest
{
  @Test
  public void newDatabaseOpensAtCurrentVersionAndKeepsRows() throws Exception
  {
    DBConnection conn = TestDatabase.open();
    assertEquals(1.16, conn.getDBVersion(), 0.0001);
    assertEquals(conn.getDBFile(), Globals.getInstance().getConfig().getProperty("lastDBFile"));

    Event event = new Event();
    event.setTitle("Sommerrennen");
    event.setLocation("Lichtenberg");
    event.saveData();
    assertEquals("Sommerrennen", new Event(event.getEventID()).getTitle());

    // Each view's SQL must execute. The count is expected to be 0 here, and the view name is the
    // assertion message, so a failure names the view.
    for (String view : new String[] {"man_bookings", "term_bookings", "teams_all", "teams_list", "penalties_out",
        "penalties_second", "penalties_lap", "party_laps", "all_bookings", "plausi", "mx_results", "tsum_results"})
    {
      ResultSet rs = conn.execResultSet("select count(1) from " + view);
      rs.next();
      assertEquals(view, 0, rs.getInt(1));
    }
  }

  @Test
  public void serverModeOpensTheDatabaseThroughItsOwnServer() throws Exception
  {
    DBConnection file = TestDatabase.open();
    String dbFile = file.getDBFile();
    // The file-mode connection is closed before a server-mode connection opens the same path, and
    // the version read through the server must match.
    file.closeConnection(false);
    DBConnection server = new DBConnection();
    server.setDBMode(DBConnection.SERVER_MODE);
    server.setDBHost(DBConnection.LOCAL_DB_HOST);
    server.setDBFile(dbFile);
    server.openConnection();
    assertEquals(1.16, server.getDBVersion(), 0.0001);
    server.closeConnection();
  }

  @Test
  public void copyHoldsTheSourceData() throws Exception
  {
    DBConnection source = TestDatabase.open();
    Event event = new Event();
    event.setTitle("Quelle");
    event.saveData();
    Database copy = new Database("c");
    copy.setName("copy" + System.nanoTime());
    copy.copyData(source);
    DBConnection conn = new DBConnection();
    // The copy is opened at PATH/<name>/db. The nanoTime suffix gives each run its own copy name.
    conn.setDBFile(Database.PATH + "/" + copy.getName() + "/db");
    conn.openConnection();
    ResultSet rs = conn.execResultSet("select title from events where event_id = " + event.getEventID());
    rs.next();
    assertEquals("Quelle", rs.getString(1));
    conn.closeConnection(false);
  }
}
