package util;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.h2.jdbc.JdbcSQLException;
import org.h2.tools.Server;

public class DBConnection implements JDBCConnection {
  public final static int FILE_MODE = 1;
  public final static int SERVER_MODE = 0;
  public final static String LOCAL_DB_HOST = "//localhost";
  private Logger logger = Logger.getLogger(getClass());

  private Connection conn;
  private final String ClassName = "DBConnection";

  private Double dbVersion = 1.0;
  private String DBDriver;
  private PreparedStatement checkpoint;

  private String DBHost = LOCAL_DB_HOST;
  private String DBName = "";
  private final String DBUser = "jexa";
  private final String DBPass = "jexa";
  private final String DBSchema = "JEXA";

  private int DBMode = FILE_MODE;

  private boolean ownServerStarted = false;
  private boolean isConnected = false;

  private Server server;

  private String DBFile = "";
  public static final int DB_PORT = 9092;

  /**
   * Konstruktor
   */
  public DBConnection() {
    isConnected = false;
  }

  /**
   * Startet den Datenbankserver fuer den LAN-Modus<br>
   * <p>
   * <b>Achtung:</b> der Datenbankserver darf bei einem laufenden Programm nur
   * einmal gestartet werden!!!
   * <p>
   * Der Datenbankserver muss mit <code>stopServer()</code> heruntergefahren
   * werden!
   * 
   * @see stopServer()
   * @see closeConnection()
   */
  public synchronized void startServer() throws SQLException {
    try {
      if (server != null) {
        if (!server.isRunning(false)) {
          server.start();
        }
      } else {
        String[] args ={ "-tcpAllowOthers", "true", "-baseDir", "./", "-ifExists", "true" };

        server = Server.createTcpServer(args);
        server.start();
      }
      ownServerStarted = true;
    } catch (JdbcSQLException jse) {
      if (jse.getMessage().toLowerCase().indexOf("address already in use") != -1) {
        ownServerStarted = false;
        logger.debug(jse.getMessage());
      } else {
        throw jse;
      }
    }

    logger.debug("ownServerStarted: " + ownServerStarted);
  }

  private void prepareSequences() throws Exception {
    String sql = "select next value for SEQUENCE";

    bookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "bookings_s"));
    boxStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "boxes_s"));
    eventStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "events_s"));
    manualBookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "man_bookings_s"));
    partyStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "parties_s"));
    penaltyStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "penalties_s"));
    penaltyTypeStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "penalty_types_s"));
    raceStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "races_s"));
    teamStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "teams_s"));
    terminalBookingStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "term_bookings_s"));
    transponderStmt = conn.prepareStatement(sql.replaceAll("SEQUENCE", "transponders_s"));
  }

  /**
   * shutdown des Datenbankservers<br>
   * <p>
   * muss mit <code>startServer()</code> wieder gestartet werden!
   * 
   * @see startServer()
   */
  public synchronized void stopServer() {
    logger.debug("Stopping Server...");

    stopServer(ownServerStarted);
  }

  /**
   * Stoppt den Datenbankserver im Server-Modus, falls shutdown gesetzt ist
   */
  public synchronized void stopServer(boolean shutdown) {
    if (DBMode == SERVER_MODE) {
      try {
        if (shutdown) {
          shutdown();
          server.stop();
          server = null;
        }
      } catch (Exception e) {
      }
    } else {
      logger.debug("Database is not in server mode");
    }

  }

  /**
   * Oeffnet die Datenbank
   * 
   * @throws Exception
   */
  @Override
  public void openConnection() throws Exception {
    try {
      Class.forName("org.h2.Driver"); // Referenz TreiberKlasse laden

      String Options = ";IFEXISTS=TRUE;SCHEMA=JEXA"; // muss vorhanden sein;
      if (DBMode == SERVER_MODE) {
        logger.debug("Server Modus");
        logger.debug("Host: " + DBHost);
        logger.debug("Datei: " + DBFile);

        // startet Server
        startServer();

        DBDriver = "jdbc:h2:tcp:"; // Datenbanktreiber
        logger.debug("ConnectionString: " + DBDriver + DBHost + ":" + DB_PORT + "/" + DBFile);
        conn = DriverManager.getConnection(DBDriver + DBHost + ":" + DB_PORT + "/" + DBFile + Options, DBUser, DBPass);
      } else { // lokaler Modus, hier muss der Datenbankdateiname gestzt sein
        logger.debug("Datei Modus");
        logger.debug("Datei: " + DBFile);

        DBDriver = "jdbc:h2:file:"; // Datenbanktreiber
        conn = DriverManager.getConnection(DBDriver + DBFile + Options, DBUser, DBPass);
      }

      isConnected = true;
      conn.setAutoCommit(false);

      checkpoint = conn.prepareStatement("CHECKPOINT");

      exec("SET SCHEMA JEXA");
      readDBVersion();

      logger.debug("Datenbank geöffnet");

      exec("SET WRITE_DELAY FALSE");
      exec("SET REFERENTIAL_INTEGRITY TRUE");

      recreateFulltext();

      prepareSequences();

    } catch (Exception e) {
      logger.fatal(e.getMessage(), e);
      isConnected = false;
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception ce) {
        }
      }
      throw new Exception("DBConnection: Die Verbindung zur Datenbank konnte nicht hergestellt werden:\n" + e.getMessage());
    }
  }

  public Connection getConn() {
    return conn;
  }

  public synchronized void exec(String sql) throws Exception {
    exec(sql, true);
  }

  public synchronized void exec(String sql, boolean throwException) throws Exception {
    Statement stmt = null;
    try {
      stmt = conn.createStatement();
      stmt.execute(sql);
      stmt.close();
      stmt = null;
    } catch (Exception e) {
      if ((stmt != null) && (!stmt.isClosed())) {
        stmt.close();
      }

      stmt = null;

      if (throwException) {
        throw e;
      }
    }
  }

  /**
   * Führt ein SQL-Statement aus und liefert ein ResultSet zurück
   * 
   * @param sql
   *          Der auszuführende SQL-Quelltext
   * @return Das ResultSet, welches nach der Ausführung für die Leseoperationen
   *         verwendet werden kann.
   * 
   */
  public synchronized ResultSet execResultSet(String sql) throws Exception {
    return execResultSet(sql, true);
  }

  public synchronized ResultSet execResultSet(String sql, boolean throwException) throws Exception {
    try {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      return rs;
    } catch (Exception e) {
      if (throwException) {
        throw e;
      } else {
        return null;
      }
    }
  }

  /**
   * Schliesst das ResultSet
   * 
   * @param rs
   * The ResultSet to close
   */
  public synchronized static void closeResultSet(ResultSet rs) {
    closeResultSet(rs, false); // Statement does not seem to get closed
  }

  public synchronized static void closeResultSet(ResultSet rs, boolean closeStatement) {
    try {
      if (rs != null) {
        if (closeStatement && !rs.getStatement().isClosed()) {
          rs.getStatement().close();
        }
        if (!rs.isClosed()) {
          rs.close();
        }
      }
    } catch (SQLException sqle) {
      sqle.printStackTrace();
    }
  }

  /**
   * Fuehrt ein Shutdown auf die Datenbank aus. Muss beim Beenden des
   * Programmes ausgefuehrt werden
   * 
   */
  private void shutdown() {
    try {
      exec("shutdown", false);

      logger.info("Database shutdown");
    } catch (Exception e) {
      logger.error("Shutdown failed",e);
    }
  }

  /**
   * deletes the database indexfile
   */
  public void deleteIndexFile() {
    File file = new File(getDBFile() + ".index.db");
    if (file.exists() && file.isFile()) {
      try {
        file.delete();
        logger.info("Database Indexfile deleted");
      } catch (Exception e) {
      }
    }
    deleteFulltextIndexFile();
  }

  /**
   * deletes the database fulltext-indexfiles
   */
  public void deleteFulltextIndexFile() {
    File file = new File(getDBFile());
    if (file.exists() && file.isDirectory()) {
      try {
        File files[] = file.listFiles();
        for (int f = 0; f < files.length; f++)
          if (files[f].isFile())
            try {
              files[f].delete();
            } catch (Exception e) {
              e.printStackTrace();
            }

        file.delete();
        logger.info("Database Fulltext Indexfile deleted");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Schliesst die Connection
   */
  public void closeConnection() {
    closeConnection(true);
  }

  /**
   * Schliesst die Connection
   * 
   * @param deleteIndexFile
   *          set false when you do not want to delete the index files on
   *          logout
   */
  public void closeConnection(boolean deleteIndexFile) {
    logger.debug("Closing Connection");
    if (DBMode == SERVER_MODE) {
      stopServer();
    } else if (DBMode == FILE_MODE) {
      shutdown();
      if (deleteIndexFile) {
        deleteIndexFile();
      }
    }

    try {
      conn.close();
    } catch (Exception e) {
    }
  }

  /**
   * Gibt den nächsten Wert der Sequenz zurück und zählt sie hoch
   * 
   * @return der nächste Sequenzwert, bei einem Fehler 0
   */
  public synchronized int getNextSequenceValue(String sequence) {
    try {
      ResultSet rs = null;
      boolean ownStatement = false;

      if(sequence.equals("bookings_s")) {
        rs = bookingStmt.executeQuery();
      }else if(sequence.equals("boxes_s")) {
        rs = boxStmt.executeQuery();
      }else if(sequence.equals("events_s")) {
        rs = eventStmt.executeQuery();
      }else if(sequence.equals("man_bookings_s")) {
        rs = manualBookingStmt.executeQuery();
      }else if(sequence.equals("parties_s")) {
        rs = partyStmt.executeQuery();
      }else if(sequence.equals("penalties_s")) {
        rs = penaltyStmt.executeQuery();
      }else if(sequence.equals("penalty_types_s")) {
        rs = penaltyTypeStmt.executeQuery();
      }else if(sequence.equals("races_s")) {
        rs = raceStmt.executeQuery();
      }else if(sequence.equals("teams_s")) {
        rs = teamStmt.executeQuery();
      }else if(sequence.equals("term_bookings_s")) {
        rs = terminalBookingStmt.executeQuery();
      }else if(sequence.equals("transponders_s")) {
        rs = transponderStmt.executeQuery();
      } else {
        // der Sequenzname wird direkt ins SQL eingesetzt, daher nur Bezeichner zulassen
        if (!sequence.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
          throw new IllegalArgumentException("Invalid sequence name: " + sequence);
        }
        StringBuffer sb = new StringBuffer();
        sb.append("select next value for ");
        sb.append(sequence);
        sb.append(" from dual");
        logger.debug(sb.toString());
        rs = execResultSet(sb.toString());
        ownStatement = true;
        sb = null;
      }

      rs.next();

      int seq = rs.getInt(1);
      closeResultSet(rs, ownStatement);
      return seq;
    } catch (Exception e) {
      logger.fatal(e.getMessage());
      e.printStackTrace();
      return 0;
    }
  }

  private void recreateLapStructure() throws Exception {
    exec("DROP TABLE IF EXISTS LAPS");
    exec("" + "CREATE MEMORY TABLE LAPS(\n" + "    BOOKING_ID BIGINT NOT NULL,\n" + "    BOOKING_TYPE VARCHAR NOT NULL,\n"
            + "    TEAM_ID BIGINT NOT NULL,\n" + "    BOOKING_TIME TIMESTAMP NOT NULL,\n" + "    LAP_TIME BIGINT,\n"
            + "    EVENT_ID BIGINT NOT NULL,\n" + "    RACE_ID BIGINT NOT NULL,\n" + "    RESULT_TYPE VARCHAR,\n"
            + "    START_FLAG VARCHAR(1) NOT NULL,\n" + "    STATUS_FLAG VARCHAR(1) DEFAULT 'Y' NOT NULL\n" + ") NOT PERSISTENT");

    exec("DROP INDEX IF EXISTS LAPS_U1");
    exec("" + "CREATE UNIQUE INDEX LAPS_U1 ON LAPS(BOOKING_ID, RESULT_TYPE, RACE_ID, TEAM_ID)");

    exec("DROP INDEX IF EXISTS LAPS_N1");
    exec("" + "CREATE INDEX LAPS_N1 ON LAPS(RACE_ID, RESULT_TYPE, TEAM_ID, STATUS_FLAG, BOOKING_TIME, START_FLAG)");

    exec("DROP TABLE IF EXISTS LAST_BOOKINGS");
    exec("" + "CREATE MEMORY TABLE LAST_BOOKINGS(\n" + "     RACE_ID BIGINT NOT NULL,\n" + "     RESULT_TYPE VARCHAR(30) NOT NULL,\n"
            + "     BOOKING_ID BIGINT NOT NULL\n" + "    ) NOT PERSISTENT");

    exec("ALTER VIEW PARTY_LAPS RECOMPILE");

    exec("ALTER VIEW IM_RESULTS RECOMPILE");
    exec("ALTER VIEW IM_FL_RESULTS RECOMPILE");
    exec("ALTER VIEW RESULTS RECOMPILE");
    exec("ALTER VIEW FL_RESULTS RECOMPILE");
  }

  public void recreateFulltext() throws Exception {
    deleteFulltextIndexFile();
    exec("CREATE ALIAS IF NOT EXISTS FTL_INIT FOR \"org.h2.fulltext.FullTextLucene.init\"", true);
    exec("CALL FTL_INIT()", true);
    try {
      exec("CALL FTL_DROP_ALL()", true);
    } catch (Exception e) {
      // Failed, but whatever
    }
    exec("CALL FTL_CREATE_INDEX('JEXA', 'TEAMS', 'TEAMNAME,SPONSOR')", true);
    exec("CALL FTL_CREATE_INDEX('JEXA', 'PARTIES', 'FIRST_NAME,LAST_NAME,STREET,POSTAL_CODE,CITY,MEMBER_NUMBER,VEHICLE_BRAND,VEHICLE_MODEL')", true);
    commit();

    logger.debug("Volltextindex wurde neu erstellt.");
  }

  private PreparedStatement bookingStmt;
  private PreparedStatement boxStmt;
  private PreparedStatement eventStmt;
  private PreparedStatement manualBookingStmt;
  private PreparedStatement partyStmt;
  private PreparedStatement penaltyStmt;
  private PreparedStatement penaltyTypeStmt;
  private PreparedStatement raceStmt;
  private PreparedStatement teamStmt;
  private PreparedStatement terminalBookingStmt;
  private PreparedStatement transponderStmt;

  /**
   * Schreibt die Transaktion fest
   */
  public synchronized void commit() {
    logger.debug("commit..");
    try {
      conn.commit();
    } catch (Exception e) {
      logger.fatal(e.getMessage(), e);
      throw new IllegalStateException("Commit failed: " + e.getMessage(), e);
    }
    try {
      checkpoint.execute();
    } catch (Exception e) {
      logger.fatal(e.getMessage());
      e.printStackTrace();
    }
  }

  private void readDBVersion() {
    try {
      String sql = "select info_value from db_infos where info_type = 'DB_VERSION'";
      ResultSet rs = execResultSet(sql);
      if (rs.next())
        dbVersion = Double.parseDouble(rs.getString(1));
      else
        dbVersion = 1.0;

      closeResultSet(rs, true);
    } catch (Exception e) {
      dbVersion = 1.0;
    }
  }

  public Double getDBVersion() {
    return dbVersion;
  }

  /**
   * Macht Aenderungen rueckgaengig seit dem letzten commit
   */
  public synchronized void rollback() {
    try {
      conn.rollback();
    } catch (Exception e) {
      logger.fatal(e.getMessage(), e);
      throw new IllegalStateException("Rollback failed: " + e.getMessage(), e);
    }
  }

  /**
   * Speichert den Speicherort der Datenbankdatei ohne Endung zwischen
   * 
   * @param dBFile
   *          der dateiname ohne endung.
   */
  public void setDBFile(String dBFile) {
    DBFile = dBFile;
    // DBFile ohne /db ergibt den Datanbanknamen
    String tmp = "";
    if (dBFile.endsWith("/db")) {
      tmp = dBFile.substring(0, dBFile.length() - 3);
    }
    int slash = tmp.lastIndexOf("/");
    if (slash != -1) {
      tmp = tmp.substring(slash + 1);
    }
    DBName = tmp;
  }

  /**
   * Gibt den Speicherort der Datenbankdatei ohne Endung zurück
   * 
   * @return DBFile der Speicherort ohne Endung
   */
  public String getDBFile() {
    return DBFile;
  }

  /**
   * Merkt sich in welchem Modus die datenbadnk genutzt wird.... (Datei-Modus
   * oder Server-Modus)
   * 
   * @param databaseMode
   *          entweder DBConnection.FILE_MODE, also DB-File-Modus oder
   *          DBConnection.SERVER_MODE
   */
  public void setDBMode(int databaseMode) {
    DBMode = databaseMode;
  }

  /**
   * Gibt Modus der Datenbank zurück
   * 
   * @return DBMode der zuletzt verwendete Modus entweder DB-File-Modus oder
   *         Server-Modus
   */
  public int getDBMode() {
    return DBMode;
  }

  /**
   * Speichert Host, auf dem sich die Datenbankdatei befindet
   * 
   * @param dBHost
   *          der Host ohne suffix
   */
  public void setDBHost(String dBHost) {
    DBHost = dBHost;
  }

  /**
   * Gibt Host, auf dem sich die Datenbankdatei befindet, ohne Suffix
   * 
   * @return DBHost Host ohne SUffix
   */
  public String getDBHost() {
    return DBHost;
  }

  /**
   * sets the database name
   * 
   * @param dBName
   *          the database name
   */
  public void setDBName(String dBName) {
    DBName = dBName;
  }

  /**
   * gibt an, ob eine verbindung zur datenbank besteht
   * 
   * @return true, wenn verbindung besteht wenn nicht, false
   */
  public boolean isConnected() {
    return isConnected;
  }

  /**
   * get the database name
   * 
   * @return DBName
   */
  public String getDBName() {
    return DBName;
  }
}
