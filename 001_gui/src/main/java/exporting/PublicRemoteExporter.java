/*
 * Publishes the current race's header and result rows to a remote MySQL database through the jdbwc
 * driver, scoped to one customer code per licence profile. Callers set the profile ID and then
 * call init, which reads ResultMode from the config file, opens the connection with auto-commit
 * off and prepares the four statements. After that, export may run, and closeRemoteDBConnection
 * commits and closes. export deletes the customer's header and result rows, re-inserts them in one
 * batch of bound SQL strings, and commits them together or rolls them back on any error.
 */
package exporting;

import com.jdbwc.core.Driver;
import com.jdbwc.core.WCPreparedStatement;

import data.Event;
import data.Laps;
import data.Race;
import data.model.IMFastestLapResultListModel;
import data.model.IMRaceResultListModel;
import data.model.IMResultListModel;

import gui.element.list.common.JxTableParameter;
import gui.manager.RemoteExportManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

import util.Config;
import util.Format;
import util.Globals;
import util.JxMath;
import util.Licence;

public class PublicRemoteExporter implements RemoteExporter {

    /**
     * Pattern for the race start date, which the header binds as text rather than as a date type.
     */
    private final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Replaced in openRemoteDBConnection by the profile's customer code. Every delete and insert
     * filters on this value, so rows with other customer codes in the shared tables are left
     * alone.
     */
    private String CUSTOMER_CODE = "gcc";
    /**
     * Stays -1 until setProfileID is called. It must be set before init, because
     * openRemoteDBConnection looks up the licence profile data by it.
     */
    private long   PROFILE_ID    = -1;

    private String configFile;
    private Logger logger;
    private Globals globals;
    private Connection connRemote;

    private Properties props;
    private RemoteExportManager manager;
    /**
     * Comes from the config property ResultMode and is written to every header row; it defaults to
     * RACE.
     */
    private String  ResultMode;
    /**
     * True only when ResultMode is exactly FASTEST_LAP. It chooses both the result model and the
     * column mapping in export.
     */
    private boolean FastestLap;

    /**
     * Prepared once per connection. export never executes these directly; it only binds parameters
     * and copies the bound SQL text into a batch.
     */
    private PreparedStatement psInsHeader;
    private PreparedStatement psDelHeader;

    private PreparedStatement psDelResults;
    private PreparedStatement psInsResults;

    /** Creates a new instance of PublicRemoteExporter */

    public PublicRemoteExporter() {
        PROFILE_ID   = -1;
        configFile   = "./cfg/remote/c_public_race.cfg";

        logger       = Logger.getLogger(this.getClass());
        globals      = Globals.getInstance();
        ResultMode   = "RACE";
        FastestLap   = false;
    }

    /**
     * The order is fixed: the config must be read before connecting, and the connection must exist
     * before statements are prepared. Any exception propagates to the caller.
     */
    public void init(String configFile, RemoteExportManager manager) throws Exception{
        this.manager = manager;
        this.configFile = configFile;
        readConfig();
        openRemoteDBConnection();
    }

    public void readConfig() throws Exception{

        Config cfg;

        try{

            // Lies Konfiguration
            logger.debug("configFile: " + configFile);

            cfg = new Config(configFile);
            props = cfg.getProperties();

            // If the ResultMode property is missing this yields null, and the equals call below
            // throws, which init passes on.
            ResultMode = (String)props.get("ResultMode");
            FastestLap = ResultMode.equals("FASTEST_LAP");
        }
        catch(Exception e){

            throw e;
        }
    }

    public void openRemoteDBConnection() throws Exception{

        try{

            String           jdbcUrl;
            Properties       dbProps;

            // The URL carries only the driver and protocol. The interface endpoint, the
            // credentials and the database name are passed through dbProps.
            jdbcUrl = "jdbc:jdbwc:mysql//";

            dbProps = new Properties();

            System.out.println("profileID:" + PROFILE_ID);
            // All connection settings and the customer code come from the licence's public export
            // profile, looked up by PROFILE_ID.
            Licence.PublicExportProfileData cedp = globals.getLicence().getPublicExportProfileData(PROFILE_ID);
            CUSTOMER_CODE = cedp.getCustomerCode();

            dbProps.put("url"             , cedp.getInterfaceUrl());
            dbProps.put("user"            , cedp.getInterfaceUser());
            dbProps.put("password"        , cedp.getInterfacePass());

            dbProps.put("databaseName"    , cedp.getRemoteDbName());
            dbProps.put("databaseUser"    , cedp.getRemoteDbUser());
            dbProps.put("databasePassword", cedp.getRemoteDbPass());

            // Verbindung herstellen
            DriverManager.registerDriver(new com.jdbwc.core.Driver());
            connRemote = DriverManager.getConnection(jdbcUrl, dbProps);
            // With auto-commit off, export's deletes and inserts become visible together at
            // commit, or not at all after a rollback.
            connRemote.setAutoCommit(false);

            logger.debug("Ferndatenbank ge\u00f6ffnet");

            // Must come after the connection is open, since the statements are prepared on it.
            prepareStatements();

            logger.debug("SQL-Statements vorbereitet");

       }
       catch(Exception e){

                throw e;
       }
    }

    /**
     * The header insert has nine placeholders and the results insert has 28, matching the column
     * lists. export fills them by position with a running counter, so the column order here and
     * the bind order there must stay in step.
     */
    private void prepareStatements() throws Exception{

        String sql;

        // Header-Insert
        sql = "insert into headers " +
              "(customer_code,race_number,event_description,start_date,running_time,result_mode,fastest_lap_flag,last_lap_flag,deficit_flag) " +
              "values " +
              "(?,?,?,?,?,?,?,?,?" +
              ")";

        psInsHeader = connRemote.prepareStatement(sql);

        // Header-Delete
        sql = "delete from headers where customer_code = ? ";
        // Deletes by customer code only, so each export replaces that customer's previous header
        // completely.
        psDelHeader = connRemote.prepareStatement(sql);

//      Results-Delete
        sql = "delete from results where customer_code =? ";
        psDelResults = connRemote.prepareStatement(sql);

        // Results-Insert
        sql = "insert into results " +
              "(customer_code,place,team_number,team_class,teamname,first_name1,last_name1,country_code1," +
              "first_name2,last_name2,country_code2,first_name3,last_name3,country_code3," +
              "first_name4,last_name4,country_code4,laps,running_time,deficit,class_deficit," +
              "fastest_lap,last_lap,personal_best_lap_flag,avg_lap,out_flag,finished_flag,\n" +
              "last_sync_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";



        psInsResults = connRemote.prepareStatement(sql);
    }

    /**
     * Commits anything pending, then closes. Every exception is swallowed, including the one
     * raised when init never opened a connection.
     */
    public void closeRemoteDBConnection(){

        try{

            connRemote.commit();
            connRemote.close();

        }
        catch(Exception e){
        }
    }

    /**
     * Sends status text to the RemoteExportManager given to init.
     */
    protected void println(String s){

        manager.println(s);
    }

    /**
     * Builds one batch in this order: delete the header, insert the header, delete the results,
     * then one insert per model row. A single executeBatch and commit then runs it. On any
     * exception the error is logged and shown, the transaction is rolled back, and nothing is
     * rethrown.
     */
    public void export()  {

        Statement batch = null;

        try{
            int i,place,row;

            Laps lapsInterface = globals.getIMResultLaps();
            lapsInterface.fillLaps();
            Race race  = lapsInterface.getRace();
            Event event = new Event(race.getEventID());
            // race erfolgreich ermittelt ----------------------------------

            batch = connRemote.createStatement();

            // ---------------------- Header schreiben
            System.out.println("customerCode:" + CUSTOMER_CODE);
            // Header löschen
            psDelHeader.setString(1, CUSTOMER_CODE);
            // getBindedQuery turns the bound statement into literal SQL. Because the delete
            // precedes the insert in the batch, one header per customer code remains afterwards.
            batch.addBatch(((WCPreparedStatement)psDelHeader).getBindedQuery());

            // Kopfdaten hinzufügen
            i=0;
            // Clears the previous export's bindings. The counter i then walks positions 1 to 9 in
            // column order.
            psInsHeader.clearParameters();
            psInsHeader.setString(++i, CUSTOMER_CODE);	        // customer_code
            psInsHeader.setInt(++i, race.getRaceNumber());	    // race_number
            psInsHeader.setString(++i, event.getTitle());	    // event_description
            psInsHeader.setString(++i, Format.format(race.getStartDate(),DATETIME_FORMAT));   // start_date
            psInsHeader.setString(++i, race.getTimeElapsed());	// running_time
            psInsHeader.setString(++i, ResultMode);	            // result_mode
            // All three flags are sent as Y regardless of ResultMode.
            psInsHeader.setString(++i, "Y");	                // Fastest Lap Flag
            psInsHeader.setString(++i, "Y");	                // Last Lap Flag
            psInsHeader.setString(++i, "Y");                 	// Deficit Flag

            batch.addBatch(((WCPreparedStatement)psInsHeader).getBindedQuery());

            println("Kopfdaten erfolgreich verarbeitet.");

            IMResultListModel model;

            // Both branches bind the same race ID and differ only in the model class, whose
            // columns must supply the names read in the loop below.
            if (FastestLap){
                model = new IMFastestLapResultListModel(globals.getDBConn());

                model.setParameter(JxTableParameter.createSimple(race.getRaceID()));
            }
            else{
                model = new IMRaceResultListModel(globals.getDBConn());
                model.setParameter(JxTableParameter.createSimple(race.getRaceID()));
            }

            model.requery();

            row = 0;
            //  Results löschen
            psDelResults.setString(1, CUSTOMER_CODE);
            batch.addBatch(((WCPreparedStatement)psDelResults).getBindedQuery());

            place = 0;

            // Daten bereit machen
            for (row = 0; row < model.getRowCount(); row++){

                i=0;

                // place advances only on rows whose column 1 isn't 999; any other row repeats the
                // previous place, or 0 if it comes first. Example: values 5, 999, 7 give places 1,
                // 1, 2.
                if (model.getIntegerValueAt(row,1).intValue() != 999){
                    place++;
                }

                // Positions 1 to 17 are the same in both modes. Only the first driver's last name
                // and nation are filled; the other driver fields are bound as NULL.
                psInsResults.setString(++i, CUSTOMER_CODE);	 	                                        // CUSTOMER_CODE,
                psInsResults.setInt   (++i, place);			                                                // Platierung
                psInsResults.setInt   (++i, model.getIntegerValueAt(row,"team_number" )); 	    // TEAM_NUMBER,
                psInsResults.setString(++i, (String)model.getValueAt(row,"team_class"  )); 	    // TEAM_CLASS,
                psInsResults.setString(++i, (String)model.getValueAt(row,"teamname"    ));	    // TEAMNAME,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // FIRST_NAME1,
                psInsResults.setString(++i, (String)model.getValueAt(row,"party_name"  ));	    // LAST_NAME1
                psInsResults.setString(++i, (String)model.getValueAt(row,"nation"  ));          // Nation
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // FIRST_NAME2,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // LAST_NAME2,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // COUNTRY_CODE2,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // FIRST_NAME3,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // LAST_NAME3,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // COUNTRY_CODE3,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // FIRST_NAME4,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // LAST_NAME4,
                psInsResults.setNull  (++i, Types.VARCHAR);	                                            // COUNTRY_CODE4,

                // Fastest-lap rows report one lap, no running time or average, Y as the
                // personal-best flag and N as the out and finished flags. Race rows take these
                // values from the model.
                if (FastestLap){

                    psInsResults.setInt   (++i, 1);	 			                                            // LAPS
                    psInsResults.setNull  (++i, Types.VARCHAR);	                                            // RUNNING_TIME
                    psInsResults.setString(++i, (String)model.getValueAt(row,"deficit"));	        // DEFICIT,
                    psInsResults.setString(++i, (String)model.getValueAt(row,"class_deficit"));	    // CLASS_DEFICIT,

                    // Lap times arrive from the model as integer milliseconds and are sent as
                    // strings produced by JxMath.convertMillisToTime.
                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"lap_time").intValue()));				    // FASTEST_LAP,
                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"last_lap").intValue()));				    // LAST_LAP,
                    psInsResults.setString(++i, "Y");	 	                                                // PERSONAL_BEST_LAP_FLAG,
                    psInsResults.setNull  (++i, Types.VARCHAR);	                                                // AVG_LAP,
                    psInsResults.setString(++i, "N");	 	                                                // OUT_FLAG,
                    psInsResults.setString(++i, "N");	                                                // FINISHED_FLAG,
                }
                else{

                    psInsResults.setInt   (++i, model.getIntegerValueAt(row,"laps"));	            // LAPS,
                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"racing_time").intValue()));				        // RUNNING_TIME
                    psInsResults.setString(++i, (String)model.getValueAt(row,"deficit"));	        // DEFICIT,
                    psInsResults.setString(++i, (String)model.getValueAt(row,"class_deficit"));	    // CLASS_DEFICIT,

                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"fastest_lap").intValue()));		            // FASTEST_LAP,
                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"last_lap").intValue()));					// LAST_LAP,
                    psInsResults.setString(++i, "N");	 	                                                // PERSONAL_BEST_LAP_FLAG,
                    psInsResults.setString(++i, JxMath.convertMillisToTime(model.getIntegerValueAt(row,"avg_lap").intValue()));		                // AVG_LAP,
                    psInsResults.setString(++i, (String)model.getValueAt(row,"out_flag"));				// OUT_FLAG,
                    psInsResults.setString(++i, (String)model.getValueAt(row,"finished_flag"));	        // FINISHED_FLAG,
                }
                // Each row gets its own timestamp, taken when it is bound, so rows in one export
                // can differ slightly.
                psInsResults.setTimestamp(++i, new Timestamp(new java.util.Date().getTime()));	// LAST_SYNC_DATE,

                // The bound text is copied at this point, so psInsResults can be rebound for the
                // next row; every position is overwritten anyway.
                batch.addBatch(((WCPreparedStatement)psInsResults).getBindedQuery());
            }

            // Daten verarbeiten
            batch.executeBatch();
            connRemote.commit();

            // The count includes every model row, including rows that did not advance place.
            println(model.getRowCount() + " Zeilen erfolgreich verarbeitet.");

        }
        catch(Exception e){

            logger.error(e.getMessage(), e);
            println(e.getMessage());
            try{
                // Undoes any part of the batch that already ran. A failed rollback is ignored so
                // that the original error remains the one reported.
                connRemote.rollback();
            }
            catch(Exception ex){
            }
        }
        finally{
            try{
                // Closes only the batch Statement; the prepared statements and the connection stay
                // open for later exports.
                if (batch != null) batch.close();
            }
            catch(Exception ex){
            }
        }
    }

    /**
     * Takes effect only when openRemoteDBConnection next runs, so call it before init.
     */
    public void setProfileID(long id) {
        PROFILE_ID = id;
    }

    public long getProfileID() {
        return PROFILE_ID;
    }
}
