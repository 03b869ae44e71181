/*
 * Maps one row of the races table to an object and keeps it in step with the database. A
 * constructor finds the race by ID, by race number within the current event, or by a timestamp
 * inside its window, and requery then loads the columns through the statements built in
 * prepareStatements. saveData updates an existing row or inserts a new one with an ID from the
 * races_s sequence, rejects a race number already used in the same event, and makes sure a box
 * numbered 0 exists for the race. The remaining methods derive display strings, running state,
 * elapsed time and team class order from the stored window, and read or upsert the last booking ID
 * per result type in last_bookings.
 */
package data;

import data.exception.BoxExistsException;
import data.exception.RaceExistsException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import util.DBConnection;
import util.Format;
import util.JxMath;
import util.Nvl;

public class Race extends Data {

   /**
    * Sequence for new race IDs; saveData passes the literal "races_s", which matches this value.
    */
   public static final String SEQUENCE = "races_s";

   /**
    * Values kept in auto_finish_mode; isLeaderFinish and isTimeFinish compare against the first
    * two ignoring case, so NONE, null or any other text means no automatic finish.
    */
   public static final String AUTO_FINISH_MODE_LEADER = "LEADER";
   public static final String AUTO_FINISH_MODE_TIME   = "TIME";
   public static final String AUTO_FINISH_MODE_NONE   = "NONE";

   private int raceID;
   private int eventID;
   private int raceNumber;
   private Timestamp startDate;
   private Timestamp endDate;
   /**
    * Race length in milliseconds, set directly or parsed from HH:mm:ss by setDurationString.
    */
   private long duration;
   /**
    * Minimum lap time as HH:mm:ss text; every change through setRoundMinimum recomputes
    * roundMinimumMillis from it.
    */
   private String roundMinimum;
   private int roundMinimumMillis;
   private boolean partyPool;
   private String lapProfile;
   private String defaultResultMode = "RACE";
   private String raceName = "";
   private String autoFinishMode = AUTO_FINISH_MODE_NONE;
   private int autoFinishLapOffset = 0;
   /**
    * Stays -1 until a value is set or loaded from the row.
    */
   private int disableLapAfterMinutes = -1;

   /**
    * Creates an unsaved race for the current event, which saveData later inserts.
    */
   public Race() throws Exception {
      this(0);
   }

   /**
    * A positive ID loads the row at once; zero or less leaves an unsaved race with party pool off
    * and lap profile LAP.
    */
   public Race(int RaceID) throws Exception {

      raceID = RaceID;
      eventID = globals.getCurrentEventID();

      if (raceID > 0) {
         requery();
      } else {
         partyPool = false;
         lapProfile = "LAP";
      }

   }
   
   /**
    * Looks up the race by its number within the current event; with no current event (ID 0) the
    * race stays unsaved.
    */
   public Race(String RaceNumber) throws Exception {
	      
	  if (globals.getCurrentEventID() == 0) {
		  raceID = 0;
	  } else {
	      PreparedStatement pstmt = globals.getDBConn().getConn().prepareStatement("select race_id from races where event_id = ? and race_number = ?");
	      pstmt.setInt(1, globals.getCurrentEventID());
	      pstmt.setString(2, RaceNumber);
	      ResultSet rs = pstmt.executeQuery();
	      try {
              // If no race has this number, next returns false and getInt on the empty result
              // throws, which is rethrown as an exception naming the race number.
              rs.next();
              raceID = rs.getInt(1);
          } catch (Exception e){
        	  throw new Exception("Lauf " + RaceNumber +" ist kein gültiger Lauf");
          } finally {
              DBConnection.closeResultSet(rs,true);
          }	 
	  }

      // Set after the lookup; requery then replaces it with the stored event ID.
      eventID = globals.getCurrentEventID();

      if (raceID > 0) {
         requery();
      }

   }
      

   /**
    * Finds the race whose window contains the given time, both bounds inclusive; if several
    * windows contain it, the one ending latest wins, and with no match the race stays unsaved with
    * ID 0.
    */
   public Race(Timestamp time) throws Exception {

      PreparedStatement pstmt = globals.getDBConn().getConn().prepareStatement("select top 1 race_id from races where start_date <= ? and end_date >= ? order by end_date desc");
      pstmt.setTimestamp(1, time);
      pstmt.setTimestamp(2, time);

      ResultSet rs = pstmt.executeQuery();

      if (rs.next()) {
         raceID = rs.getInt(1);
      } else {
         raceID = 0;
      }
      DBConnection.closeResultSet(rs,true);

      if (raceID > 0) {
         requery();
      }
   }

   @Override
   public void prepareStatements() throws Exception {

      // Excludes the race's own ID so an update that keeps its race number does not collide with
      // itself; the parameters are bound in checkExists.
      setExistsStatement(getConn().prepareStatement("select 1 from races where race_id <> ? and event_id = ? and race_number = ?"));
      setQueryStatement(getConn().prepareStatement("select event_id, race_number, start_date, end_date, duration, round_minimum, party_pool_flag, lap_profile, default_result_mode, race_name, auto_finish_mode, auto_finish_lap_offset, disable_lap_after_minutes from races where race_id = ?"));
      setUpdateStatement(getConn().prepareStatement("update races set race_number = ?, start_date= ?, end_date = ?, duration = ?, round_minimum = ?, party_pool_flag = ?, lap_profile = ?, default_result_mode = ?, race_name=?, auto_finish_mode = ?, auto_finish_lap_offset = ?, disable_lap_after_minutes = ? where race_id = ?"));
      // Placeholder order must match the indexes bound in saveData: 13 for the update with race_id
      // last, 14 for the insert with race_id first.
      setInsertStatement(getConn().prepareStatement("insert into races (race_id,event_id,race_number,start_date, end_date,duration,round_minimum,party_pool_flag,lap_profile, default_result_mode, race_name, auto_finish_mode, auto_finish_lap_offset, disable_lap_after_minutes) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)"));
      setDeleteStatement(getConn().prepareStatement("delete from races where race_id = ?"));

   }

   /**
    * Refreshes every field from the row for raceID; with no matching row all fields keep their
    * current values.
    */
   @Override
   public void requery() throws Exception {

      getQueryStatement().setInt(1, raceID);

      ResultSet rs = getQueryStatement().executeQuery();

      if (rs.next()) {

         eventID = rs.getInt("event_id");
         raceNumber = rs.getInt("race_number");
         startDate = rs.getTimestamp("start_date");
         endDate = rs.getTimestamp("end_date");
         duration = rs.getLong("duration");
         // Goes through the setter so roundMinimumMillis is recomputed along with the text.
         setRoundMinimum(rs.getString("round_minimum"));
         // Y or N in the column becomes the partyPool boolean.
         setPartyPoolFlag(rs.getString("party_pool_flag"));
         lapProfile = rs.getString("lap_profile");
         defaultResultMode = rs.getString("default_result_mode");
         raceName = rs.getString("race_name");
         autoFinishMode = rs.getString("auto_finish_mode");
         autoFinishLapOffset = rs.getInt("auto_finish_lap_offset");
         disableLapAfterMinutes = rs.getInt("disable_lap_after_minutes");

      }
   }

   /**
    * Saves and commits in one step.
    */
   @Override
   public void saveData() throws Exception {
	   saveData(true);
   }

   /**
    * With commit false nothing here commits the connection, and the same flag is passed on to the
    * box save and the last booking reset.
    */
   @Override
   public void saveData(boolean commit) throws Exception {

      if (raceID > 0) {

         // Loads the stored version so the old window can be compared with the new one before the
         // update overwrites it.
         Race current = new Race(raceID);

         // a narrowed time window releases the team assignment of booked laps
         boolean undefineLaps = false;
         // Only a narrowing counts: stored window 10:00 to 12:00 and new window 10:30 to 12:00
         // moves the start later, so laps booked to this race lose their team; widening the window
         // keeps them.
         if (startDate.getTime() > current.getStartDate().getTime() || endDate.getTime() < current.getEndDate().getTime()) {
            undefineLaps = true;
         }

         getUpdateStatement().setInt(1, raceNumber);
         getUpdateStatement().setTimestamp(2, startDate);
         getUpdateStatement().setTimestamp(3, endDate);
         getUpdateStatement().setLong(4, duration);
         getUpdateStatement().setString(5, roundMinimum);
         getUpdateStatement().setString(6, getPartyPoolFlag());
         getUpdateStatement().setString( 7, getLapProfile());
         getUpdateStatement().setString(8, getDefaultResultMode());
         getUpdateStatement().setString(9, getRaceName());
         getUpdateStatement().setString(10, getAutoFinishMode());
         getUpdateStatement().setInt(11, autoFinishLapOffset);
         getUpdateStatement().setInt(12, disableLapAfterMinutes);
         
         getUpdateStatement().setInt(13, raceID);

         // Runs after binding but before executing, so a duplicate race number throws without
         // changing the row.
         checkExists();

         getUpdateStatement().executeUpdate();

         if (undefineLaps) {
            getDBConn().exec("update laps set team_id = 0 where booking_id > 0 and race_id = " + raceID);
         }

         // Finished flags and last bookings are reset on every update, whether or not the window
         // changed.
         Team.resetAllFinishedFlags(getDBConn(),raceID);
         globals.resetAllLastBookings(commit,true);

      } else {

         // For a new race raceID is still 0, so the check compares against every race of the event
         // with a non-zero ID.
         checkExists();

         // setRaceID also makes the new race the current race in globals.
         setRaceID(getDBConn().getNextSequenceValue("races_s"));

         getInsertStatement().setInt(1, raceID);
         getInsertStatement().setInt(2, eventID);
         getInsertStatement().setInt(3, raceNumber);
         getInsertStatement().setTimestamp(4, startDate);
         getInsertStatement().setTimestamp(5, endDate);
         getInsertStatement().setLong(6, duration);
         getInsertStatement().setString(7, roundMinimum);
         getInsertStatement().setString(8, getPartyPoolFlag());
         getInsertStatement().setString( 9, getLapProfile());
         getInsertStatement().setString( 10, getDefaultResultMode());
         getInsertStatement().setString( 11, getRaceName());
         getInsertStatement().setString( 12, getAutoFinishMode());
         getInsertStatement().setInt( 13, autoFinishLapOffset);
         getInsertStatement().setInt( 14, disableLapAfterMinutes);

         getInsertStatement().executeUpdate();

      }

      // make sure box 0 exists for the race
      try {
         // BoxExistsException means box 0 is already there and is ignored; any other exception
         // from the box save propagates.
         Box box = new Box();
         box.setBoxNumber(0);
         box.setOffset(0);
         box.setRaceID(raceID);
         box.saveData(commit);
      } catch (BoxExistsException bee){

      }

      if (commit) {
         getDBConn().commit();
      }
      
   }

   /**
    * Throws RaceExistsException when another race of the same event already has this race number.
    */
   @Override
   public void checkExists() throws RaceExistsException, Exception {
      getExistsStatement().setInt(1, raceID);
      getExistsStatement().setInt(2, eventID);
      getExistsStatement().setInt(3, raceNumber);
      ResultSet rs = getExistsStatement().executeQuery();
      if (rs.next()) {
         throw new RaceExistsException();
      }
   }

   @Override
   public void deleteData() throws Exception {
	   deleteData(true);
   }

   /**
    * Deletes only the races row for raceID; the current race in globals is cleared afterwards
    * whether or not commit is requested.
    */
   @Override
   public void deleteData(boolean commit) throws Exception {
      getDeleteStatement().setInt(1, raceID);
      getDeleteStatement().executeUpdate();
      if (commit) {
         getDBConn().commit();
      }
      globals.setCurrentRaceID(0);

   }

   /**
    * Also makes this ID the current race in globals, so changing it here changes that selection
    * too.
    */
   public void setRaceID(int RaceID) {
      raceID = RaceID;
      globals.setCurrentRaceID(raceID);
   }

   public int getRaceID() {
      return raceID;
   }

   public void setEventID(int eventID) {
      this.eventID = eventID;
   }

   public int getEventID() {
      return eventID;
   }

   public void setRaceNumber(int raceNumber) {
      this.raceNumber = raceNumber;
   }

   public int getRaceNumber() {
      return raceNumber;
   }

   /**
    * Returns the highest race number of the current event plus one, so numbers 1, 2 and 5 give 6;
    * an event with no races gives 1 through nvl, and any database error also falls back to 1.
    */
   public int getNextRaceNumber() {

      int raceNumber = 1;

      try {
         ResultSet rs = getDBConn().execResultSet("select nvl(max(race_number),0)+1 from races where event_id = " + globals.getCurrentEventID());
         if (rs.next()) {
            raceNumber = rs.getInt(1);
         }
         DBConnection.closeResultSet(rs,true);
      } catch (Exception e) {
      }

      return raceNumber;

   }

   public void setStartDate(Timestamp startDate) {
      this.startDate = startDate;
   }

   /**
    * Expects dd.MM.yyyy HH:mm:ss; the display getters split the stored value back into its date
    * and its time.
    */
   public void setStartDate(String startDate) throws Exception {
      this.startDate = new Timestamp(Format.parseDate(startDate, "dd.MM.yyyy HH:mm:ss").getTime());
   }

   public String getStartDateDsp() {
      return Format.formatTimestamp(startDate, "dd.MM.yyyy");
   }

   public String getStartTimeDsp() {
      return Format.formatTimestamp(startDate, "HH:mm:ss");
   }

   
   
   public Timestamp getStartDate() {
      return startDate;
   }

   public void setEndDate(Timestamp endDate) {
      this.endDate = endDate;
   }

   public void setEndDate(String endDate) throws Exception {
      this.endDate = new Timestamp(Format.parseDate(endDate, "dd.MM.yyyy HH:mm:ss").getTime());
   }

   public Timestamp getEndDate() {
      return endDate;
   }

   public String getEndDateDsp() {
      return Format.formatTimestamp(endDate, "dd.MM.yyyy");
   }

   public String getEndTimeDsp() {
      return Format.formatTimestamp(endDate, "HH:mm:ss");
   }

   public void setDuration(long duration) {
      this.duration = duration;
   }

   public long getDuration() {
      return duration;
   }

   public void setDurationString(String duration) throws ParseException {
	   logger.debug("duration: " + duration);
      // "HH:mm:ss" as milliseconds, the reverse of getDurationString.
      this.duration = JxMath.convertTimeToMillis(duration);
   }

   public String getDurationString() {
      return JxMath.convertMillisToTime(duration,false);
   }

   /**
    * Recomputes roundMinimumMillis at once, so null, a string shorter than eight characters or
    * non-digits in the number positions throw here.
    */
   public void setRoundMinimum(String roundMinimum) {
      this.roundMinimum = roundMinimum;
      calcLabLimitMillis();
   }

   public String getRoundMinimum() {
      return roundMinimum;
   }

   /**
    * Reads hours, minutes and seconds at fixed positions 0-1, 3-4 and 6-7 without checking the
    * separators; 00:02:30 gives 2 * 60000 + 30 * 1000 = 150000 ms.
    */
   private void calcLabLimitMillis() {

      int h = Integer.valueOf(getRoundMinimum().substring(0,2));
      int m = Integer.valueOf(getRoundMinimum().substring(3,5));
      int s = Integer.valueOf(getRoundMinimum().substring(6,8));

      roundMinimumMillis = (h * 60 * 60 * 1000) + (m * 60 * 1000) + (s * 1000);

   }

   /**
    * Returns the lowest race number of any other race whose window overlaps this one, or 0 when
    * none does.
    */
   public int isRaceOverlap() throws SQLException {

      // Two windows overlap when each starts no later than the other ends, so touching windows
      // count: 10:00 to 11:00 against 11:00 to 12:00 matches, since 11:00 <= 11:00 and 12:00 >=
      // 10:00.
      String sql = "select nvl(min(race_number),0) race_number from races where race_id <> ? and (start_date <= ? and end_date >= ?)";
      PreparedStatement check = getConn().prepareStatement(sql);
      check.setInt(1, raceID);
      check.setTimestamp(2, getEndDate());
      check.setTimestamp(3, getStartDate());
      try {
         ResultSet rs = check.executeQuery();
         rs.next();
         return (rs.getInt("race_number"));
      } finally {
         // Closing the statement in finally also closes its result set.
         check.close();
      }

   }

   /**
    * Sets the derived value without touching roundMinimum, so the two differ until setRoundMinimum
    * is called again.
    */
   public void setRoundMinimumMillis(int roundMinimumMillis) {
      this.roundMinimumMillis = roundMinimumMillis;
   }

   public int getRoundMinimumMillis() {
      return roundMinimumMillis;
   }

   /**
    * Both bounds are inclusive, and both dates must be set.
    */
   public boolean isRunning() {

      long now = new Date().getTime();

      if (getStartDate().getTime() <= now && getEndDate().getTime() >= now) {
         return true;
      } else {
         return false;
      }
   }

   public boolean isStarted() {

      long now = new Date().getTime();

      if (getStartDate().getTime() <= now) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Gives a message only once the window has passed, and an empty string before the start or
    * while the race is running.
    */
   public String getFinishedMessage() {
      if (isStarted() && !isRunning()) {
         return "Der Lauf ist beendet";
      }
      return "";
   }

   /**
    * Distinct team classes of this race in sorted order; on a database error the classes read so
    * far are returned.
    */
   public ArrayList<String> getTeamClasses() {

      ArrayList<String> classes = new ArrayList<String>();

      try {

         String sql = "select team_class from teams t where t.race_id = " + raceID + " group by team_class order by team_class";
         ResultSet rs = getDBConn().execResultSet(sql);
         while (rs.next()) {
            classes.add(rs.getString(1));
         }
         DBConnection.closeResultSet(rs,true);
         return classes;
      } catch (Exception e) {
         return classes;
      }
   }

   /**
    * Cycles through the sorted classes, returning the one after currentTeamClass and wrapping to
    * the first after the last: with A, B, C and C, found is 2, 3 is not below 3, so A comes back.
    * A null or unknown class leaves found at 0 and returns the second class, or the first when
    * there is only one.
    */
   public String getNextTeamClass(String currentTeamClass) {

      ArrayList<String> classes = getTeamClasses();
      currentTeamClass = Nvl.nvl(currentTeamClass,"");
      int found = 0;
      for (int i = 0;i < classes.size();i++) {
         if (classes.get(i).equals(currentTeamClass)) {
            found = i;
         }
      }

      if (found + 1 < classes.size()) {
         return classes.get(found + 1);
      } else if (!classes.isEmpty()) {
    	  return classes.get(0);
      } else {
         return "";
      }
   }

   /**
    * Time since the start, capped at the end and clamped to 0: start 10:00, end 12:00 and now
    * 13:00 give two hours, while now 09:00 gives 0.
    */
   public String getTimeElapsed() {

      long now = new Date().getTime();
      long time;

      if (now > getEndDate().getTime()) {
         time = getEndDate().getTime() - getStartDate().getTime();
      } else {
         time = now - getStartDate().getTime();
      }

      if (time < 0) {
         time = 0;
      }

      return JxMath.convertMillisToTime(time);
   }

   public void setPartyPool(boolean isPartyPool) {
      partyPool = isPartyPool;
   }

   public boolean isPartyPool() {
      return partyPool;
   }

   /**
    * Only an exact Y turns party pool on; null and any other value mean off.
    */
   public void setPartyPoolFlag(String partyPoolFlag) {
      if (Nvl.nvl(partyPoolFlag,"N").equals("Y")) {
         partyPool = true;
      } else {
         partyPool = false;
      }
   }

   public String getPartyPoolFlag() {
      if (partyPool) {
         return "Y";
      } else {
         return "N";
      }
   }
   
   /**
    * Stores the booking ID and commits.
    */
   public void setLastBookingID(int bookingID, String resultType) {
	   setLastBookingID(bookingID,resultType,true);
   }

   /**
    * Upserts the row for this race and result type by counting rows, then inserting when there are
    * none or updating otherwise. An unsaved race (ID 0) writes nothing, and errors are logged and
    * printed so the caller continues.
    */
   public void setLastBookingID(int bookingID, String resultType, boolean commit) {

      try {
         if (raceID > 0) {
            PreparedStatement count = globals.getDBConn().getConn().prepareStatement("select count(1) from last_bookings where race_id = ? and result_type = ?");
            count.setInt(1, raceID);
            count.setString(2, resultType);
            ResultSet rs = count.executeQuery();
            rs.next();
            if (rs.getInt(1) == 0) {
               PreparedStatement insert = globals.getDBConn().getConn().prepareStatement("insert into last_bookings (race_id,result_type,booking_id) values (?,?,?)");
               insert.setInt(1, raceID);
               insert.setString(2, resultType);
               insert.setInt(3, bookingID);
               insert.executeUpdate();
               insert.close();
            } else {
               PreparedStatement update = globals.getDBConn().getConn().prepareStatement("update last_bookings set booking_id = ? where race_id = ? and result_type = ?");
               update.setInt(1, bookingID);
               update.setInt(2, raceID);
               update.setString(3, resultType);
               update.executeUpdate();
               update.close();
            }
            if (commit) {
               globals.getDBConn().commit();
            }
            DBConnection.closeResultSet(rs, true);
         }
      } catch (Exception e) {
         logger.error(e.getMessage());
         e.printStackTrace();
      }

   }

   /**
    * Returns -1 when this race has no row for the result type or when the query fails.
    */
   public int getLastBookingID(String resultType) {

      int bookingID = -1;

      try {

         String sql = "select booking_id from last_bookings where race_id = ? and result_type = ?";
         logger.debug(sql);
         PreparedStatement pstmt = globals.getDBConn().getConn().prepareStatement(sql);
         pstmt.setInt(1, raceID);
         pstmt.setString(2, resultType);
         ResultSet rs = pstmt.executeQuery();
         if (rs.next()) {
            bookingID = rs.getInt(1);
         }
         DBConnection.closeResultSet(rs, true);
      } catch (Exception e) {
         logger.error(e.getMessage());
         e.printStackTrace();
      }

      return bookingID;
   }

   public void setLapProfile(String lapProfile) {
      this.lapProfile = lapProfile;
   }

   public String getLapProfile() {
      return lapProfile;
   }
   
   public void setRaceName(String raceName){
	   this.raceName = raceName;
   }
  
   public String getRaceName(){
	   return raceName;
   }

   public void setAutoFinishMode(String autoFinishMode) {
	   this.autoFinishMode = autoFinishMode;
   }

   public String getAutoFinishMode() {
	   return autoFinishMode;
   }

   /**
    * True only for LEADER in any letter case; null and every other mode give false.
    */
   public boolean isLeaderFinish(){
	   if ( autoFinishMode == null ){
		   return false;
	   }
	   if ( autoFinishMode.equalsIgnoreCase(AUTO_FINISH_MODE_LEADER)){
		   return true;
	   }
	   return false;
   }
   
   /**
    * True only for TIME in any letter case; null and every other mode give false.
    */
   public boolean isTimeFinish(){
	   if ( autoFinishMode == null ){
		   return false;
	   }
	   if ( autoFinishMode.equalsIgnoreCase(AUTO_FINISH_MODE_TIME)){
		   return true;
	   }
	   return false;
   }

   public void setDefaultResultMode(String defaultResultMode) {
	   this.defaultResultMode = defaultResultMode;
   }

   public String getDefaultResultMode() {
	   return defaultResultMode;
   }

   public void setAutoFinishLapOffset(int autoFinishLapOffset) {
	   this.autoFinishLapOffset = autoFinishLapOffset;
   }

   public int getAutoFinishLapOffset() {
	   return autoFinishLapOffset;
   }

   public void setDisableLapAfterMinutes(int disableLapAfterMinutes) {
      this.disableLapAfterMinutes = disableLapAfterMinutes;
   }

   public int getDisableLapAfterMinutes() {
      return disableLapAfterMinutes;
   }
}
