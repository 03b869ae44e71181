/*
 * Copies the current race's results from the local database into a remote database configured by a
 * file. init must run first: it stores the manager that receives progress text, reads the config
 * and opens the remote connection, preparing every statement. export then replaces the remote
 * headers, results and, when enabled, laps tables, commits, and asks the remote database for a
 * defragmenting checkpoint. The connection and prepared statements are shared between these steps,
 * and closeRemoteDBConnection commits and closes them at the end.
 */
package exporting;

import data.Event;
import data.Laps;
import data.Race;
import data.model.IMFastestLapResultListModel;
import data.model.IMMixedResultListModel;
import data.model.IMRaceResultListModel;
import data.model.IMResultListModel;

import gui.element.list.common.JxTableParameter;
import gui.manager.RemoteExportManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;

import util.Config;
import util.DBConnection;
import util.Globals;
import util.JxMath;
import util.RemoteDBConnection;

public class LocalRemoteExporter implements RemoteExporter  {
  /**
   * Default path only; init replaces it before the config is read.
   */
  private String configFile = "./cfg/remote/a_local_race.cfg";
  private Logger logger = Logger.getLogger(getClass());
  private Globals globals = Globals.getInstance();
  private Config conf;
  private String DBType;
  /**
   * Read from the ExportLaps property with default 0; a positive value enables the lap export and
   * is also written to the header's show_laps column.
   */
  private int exportLaps=0;
  private Connection connRemote;
  private PreparedStatement psInsResults;
  private PreparedStatement psDelResults;
  private PreparedStatement psInsHeaders;
  private PreparedStatement psDelHeaders;
  private PreparedStatement psDelLaps;
  private PreparedStatement psInsLaps;
  private RemoteExportManager manager;
  /**
   * "FASTEST_LAP" and "MIXED" select their own result models and any other value selects the race
   * model; readConfig overwrites the "RACE" default set in the constructor.
   */
  private String resultMode;
  public LocalRemoteExporter() {
    this.resultMode = "RACE";
  }

  /**
   * The manager is stored first because println forwards to it, and configFile must be set before
   * readConfig and the connection both use it.
   */
  public void init(String configFile,RemoteExportManager manager) throws Exception {
    this.manager = manager;
    this.configFile=configFile;
    this.readConfig();
    this.openRemoteDBConnection();
  }

  public void openRemoteDBConnection() throws Exception {
    try {
      // The connection comes from the same config file, and the statements are prepared right
      // after because they need this connection.
      this.connRemote = (new RemoteDBConnection(configFile)).getConn();
      this.prepareStatements();
    } catch (Exception e) {
      throw e; // durchreichen nach oben
    }
  }

  /**
   * The results insert has 27 placeholders in the order of its column list, and export fills them
   * by those same indices.
   */
  private void prepareStatements()
    throws Exception {
    String sql = "";
    sql += "insert into results ";
    sql +=
      "(place,team_number,team_class,teamname,\nfirst_name1,last_name1,country_code1,\nfirst_name2,last_name2,country_code2,\nfirst_name3,last_name3,country_code3,\nfirst_name4,last_name4,country_code4,\nlaps,running_time,deficit,class_deficit,fastest_lap,last_lap,\npersonal_best_lap_flag,\navg_lap,out_flag,finished_flag,\nlast_sync_date) ";
    sql += "values ";
    sql +=
      "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) ";
    
    this.psInsResults = this.connRemote.prepareStatement(sql);
    // The delete statements have no where clause, so every export replaces the whole remote table
    // rather than merging into it.
    this.psDelResults =
this.connRemote.prepareStatement("delete from results");
    this.psInsHeaders =
this.connRemote.prepareStatement("insert into headers (race_number,event_description,start_date,running_time,result_mode,fastest_lap_flag,last_lap_flag, deficit_flag, show_laps) values (?,?,?,?,?,?,?,?,?) ");
    this.psDelHeaders =
this.connRemote.prepareStatement("delete from headers");
    this.psDelLaps =
this.connRemote.prepareStatement("delete from laps");
    this.psInsLaps =
this.connRemote.prepareStatement("insert into laps (team_number,lap_number,lap_time) values (?,?,?)");
  }

  /**
   * Pending work is committed before closing; errors from either step are ignored.
   */
  public void closeRemoteDBConnection() {
    try {
      this.connRemote.commit();
      this.connRemote.close();
    } catch (Exception e) {
      // schlucken
    }
  }

  public void readConfig() throws Exception {
    try {
      logger.debug("configFile: " + configFile);
      conf = new Config(configFile);
      exportLaps = conf.getIntegerProperty("ExportLaps",0);
      DBType = "HSQLDB";
      resultMode = conf.getProperty("ResultMode");
    } catch (Exception e) {
      throw e;
    }
  }

  protected void println(String s) {
    this.manager.println(s);
  }

  /**
   * Headers, results and laps are written in that order.
   */
  public void export() {
    try {
      Laps laps = globals.getIMResultLaps();
      laps.fillLaps();
      Race race = laps.getRace();
      Event event = new Event(race.getEventID());

      // Headerdaten exportieren
      this.psDelHeaders.executeUpdate();

      this.psInsHeaders.setInt(1,race.getRaceNumber());
      this.psInsHeaders.setString(2,event.getTitle());
      this.psInsHeaders.setTimestamp(3,race.getStartDate());
      this.psInsHeaders.setString(4,race.getTimeElapsed());
      this.psInsHeaders.setString(5,this.resultMode);
      // The fastest-lap, last-lap and deficit flags of the header are always Y.
      this.psInsHeaders.setString(6,"Y");
      this.psInsHeaders.setString(7,"Y");
      this.psInsHeaders.setString(8,"Y");
      this.psInsHeaders.setInt(9,this.exportLaps);
      this.psInsHeaders.executeUpdate();
      println("Kopfdaten erfolgreich verarbeitet.");


      IMResultListModel model;

      if(this.resultMode.equals("FASTEST_LAP"))
      {
        model = new IMFastestLapResultListModel(globals.getDBConn());
        model.setParameter(JxTableParameter.createSimple(race.getRaceID()));
      } else if(this.resultMode.equals("MIXED")){
        model = new IMMixedResultListModel(globals.getDBConn());
        model.setParameter(JxTableParameter.createSimple(race.getRaceID()));
      } else {
        model = new IMRaceResultListModel(globals.getDBConn());
        model.setParameter(JxTableParameter.createSimple(race.getRaceID()));
      }

      // The rows are loaded here, before the loop reads the row count.
      model.requery();

      int i = 0;

      this.psDelResults.execute();

      int place = 0;

      for (i = 0; i < model.getRowCount(); i++) {
        try {
          // Zeilen mit 999 erhalten keinen neuen Platz
          if(model.getIntegerValueAt(i,1) != 999)
          {
            place++;
          }

            psInsResults.setInt(1, place);
            psInsResults.setInt(2,
                model.getIntegerValueAt(i, "team_number"));
            psInsResults.setString(3, (String)model.getValueAt(i, "team_class"));
            psInsResults.setString(4,
                (String)model.getValueAt(i, "teamname"));

            // Only the first person slot is filled, with party_name as the last name and nation as
            // the country; slots two to four are left empty.
            psInsResults.setString(5, "");
            psInsResults.setString(6,
                (String)model.getValueAt(i, "party_name"));
             psInsResults.setString(7,
                 (String)model.getValueAt(i, "nation"));
            psInsResults.setString(8, "");
            psInsResults.setString(9, "");
            psInsResults.setString(10, "");
            psInsResults.setString(11, "");
            psInsResults.setString(12, "");
            psInsResults.setString(13, "");
            psInsResults.setString(14, "");
            psInsResults.setString(15, "");
            psInsResults.setString(16, "");

            if(this.resultMode.equals("FASTEST_LAP"))
            {
              // In fastest-lap mode the lap count is fixed at 1, the running time and average are
              // left empty, and fastest_lap comes from the lap_time column.
              psInsResults.setInt(17, 1);
              psInsResults.setString(18, "");
              psInsResults.setString(19,(String)model.getValueAt(i,"deficit"));
              psInsResults.setString(20,
                                     (String)model.getValueAt(i, "class_deficit"));
              psInsResults.setString(21,
                                     JxMath.convertMillisToTime(model.getIntegerValueAt(i, "lap_time")));
              psInsResults.setString(22,
                                     JxMath.convertMillisToTime(model.getIntegerValueAt(i, "last_lap")));
              psInsResults.setString(23, "Y");
              psInsResults.setString(24, "");
              psInsResults.setString(25, "N");
              psInsResults.setString(26, "N");

            } else {

              psInsResults.setInt(17, model.getIntegerValueAt(i, "laps"));
              psInsResults.setString(18,
                             JxMath.convertMillisToTime(model.getIntegerValueAt(i, "racing_time")));
              psInsResults.setString(19,
                             (String)model.getValueAt(i, "deficit"));
              psInsResults.setString(20,
                             (String)model.getValueAt(i, "class_deficit"));
              psInsResults.setString(21,
                             JxMath.convertMillisToTime(model.getIntegerValueAt(i, "fastest_lap")));
              psInsResults.setString(22,
                             JxMath.convertMillisToTime(model.getIntegerValueAt(i, "last_lap")));
              psInsResults.setString(23, "N");

              psInsResults.setString(24,
                  JxMath.convertMillisToTime(model.getIntegerValueAt(i, "avg_lap")));

              psInsResults.setString(25,
                                     (String)model.getValueAt(i, "out_flag"));

              psInsResults.setString(26,
                                     (String)model.getValueAt(i, "finished_flag"));
            }
            // Each row gets the current time as its sync date.
            psInsResults.setTimestamp(27, new Timestamp(new Date().getTime()));
            psInsResults.execute();
        } catch (Exception e) {
          e.printStackTrace();
          logger.error("Exportfehler bei Startnummer " +
                  model.getIntegerValueAt(i, 2));
          logger.error(e.getMessage());
        }
        // Parameters are cleared after every row, including failed ones, so no value carries over
        // into the next insert.
        psInsResults.clearParameters();
      }
      // After the loop i equals the row count, so failed rows are counted in this message too.
      this.println(i + " Zeilen erfolgreich verarbeitet.");

      // Runden exportieren
      long j=0;
      // The remote laps are deleted even when the lap export is off, which leaves that table
      // empty.
      this.psDelLaps.executeUpdate();

      if(this.exportLaps > 0)
      {
        // Rows are sorted by team number and then booking id, which the per-team lap numbering
        // below relies on.
        ResultSet rs =     this.globals.getDBConn().execResultSet("select t.team_number,\n       l.lap_time\nfrom  im_laps l,\n      teams t\nwhere l.team_id = t.team_id\n  and l.event_id = "+race.getEventID()+"\n"+
        "  and l.race_id = "+race.getRaceID()+"\n"+
        "  and l.start_flag='N'\n"+
        "  and l.status_flag='A'\n"+
        "order by t.team_number,l.booking_id");

        String lastTeamNumber = "";
        String teamNumber = "";
        String lapTime = "";
        int lapNumber = 1;

        try {
        while(rs.next())
        {
          teamNumber = rs.getString("team_number");

          // Numbering restarts at 1 whenever the team number changes, so each team's laps are
          // numbered 1, 2, 3 and so on.
          if(!teamNumber.equals(lastTeamNumber))
            lapNumber = 1;

          this.psInsLaps.setString(1,teamNumber);
          this.psInsLaps.setInt(2,lapNumber);

          // The # marker anchors each replacement to the start of the string: 00:00:05.1 becomes
          // #00:05.1, then #05.1, then #5.1, and finally 5.1 once the marker is removed.
          lapTime = "#"+JxMath.convertMillisToTime(rs.getLong("lap_time"));
          lapTime = lapTime.replaceAll("#00:","#");
          lapTime = lapTime.replaceAll("#00:","#");
          lapTime = lapTime.replaceAll("#0","#");
          lapTime = lapTime.replaceAll("#","");
          this.psInsLaps.setString(3,lapTime);
          lastTeamNumber = teamNumber;
          lapNumber++;
          this.psInsLaps.executeUpdate();
          j++;
        }


        } finally {
          // The result set is closed even when a lap insert fails; that failure then reaches the
          // outer catch.
          DBConnection.closeResultSet(rs, true);
        }
        this.println(j+" Runden erfolgreich verarbeitet.");
        }

      // Commits after all three tables have been written; a failure before this point reaches the
      // outer catch, which rolls back.
      this.connRemote.commit();

      try {
        Statement stCheckpoint = this.connRemote.createStatement();
        try {
          // CHECKPOINT DEFRAG is an HSQLDB command; an error from it is ignored because the data
          // is already committed.
          stCheckpoint.execute("CHECKPOINT DEFRAG");
        } finally {
          stCheckpoint.close();
        }
      } catch (SQLException sqle) {
        // Fehler beim Checkpoint ignorieren
      }
    } catch (Exception e) {
      // Any other failure stops the remaining steps and undoes the uncommitted changes. It is
      // logged and shown, not thrown.
      try {
        this.connRemote.rollback();
      } catch (Exception re) {
        // Fehler beim Rollback ignorieren
      }
      // The full stack trace goes to the log, while the manager is shown only the message.
      logger.error(e.getMessage(), e);
      this.println(e.getMessage());

    }


  }

}
