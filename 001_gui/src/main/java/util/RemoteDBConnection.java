package util;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Verbindung zur Datenbank der Live-Ergebnisanzeige (HSQLDB-Server, Datenbank xdb).
 * Host, Benutzer und Passwort stehen in der Profildatei (DBHost, DBUser, DBPass).
 */
public class RemoteDBConnection
{
  private Connection conn;

  public RemoteDBConnection(String configFile) throws Exception
  {
    Config config = new Config(configFile);
    Class.forName("org.hsqldb.jdbc.JDBCDriver");
    conn = DriverManager.getConnection("jdbc:hsqldb:hsql://" + config.getProperty("DBHost") + "/xdb",
        Nvl.nvl(config.getProperty("DBUser"), "sa"), Nvl.nvl(config.getProperty("DBPass"), ""));
    conn.setAutoCommit(false);
  }

  public Connection getConn()
  {
    return conn;
  }
}
