package util;

import data.Database;

/**
 * Test helper: a new database made from the template with data.Database and opened through
 * util.DBConnection as the program does (tests run in target/run, a copy of the run folder).
 */
public class TestDatabase
{
  private static int count = 0;

  public static DBConnection open() throws Exception
  {
    String name = "test" + System.nanoTime() + "_" + (count++);
    Database database = new Database(name);
    database.setName(name);
    database.createData();
    Globals globals = Globals.getInstance();
    if (globals.getDBConn() != null && globals.getDBConn().isConnected())
      globals.getDBConn().closeConnection(false);
    DBConnection conn = new DBConnection();
    conn.setDBMode(DBConnection.FILE_MODE);
    conn.setDBFile(Database.PATH + "/" + name + "/db");
    globals.setDBConn(conn);
    new DBConnectionHandler().openConnection();
    return conn;
  }
}
