/*
 * Turns raw timing bookings of one race into lap rows in one of three lap tables, chosen by the
 * result type. fillLaps reads the bookings in time order and works out each lap time from the
 * team's previous active lap. It marks laps as 'F' when they are too short or were driven after
 * the finish, and it writes each row as an update that falls back to an insert. calcFinishingTime
 * keeps the finishing time and the leaderFinished and timeFinished flags in fields that the loop
 * shares, so each run resets them.
 */
package data;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;

import org.apache.log4j.Logger;
import org.h2.jdbc.JdbcSQLException;

import util.DBConnection;
import util.Globals;
import util.JxMath;

public class Laps {
		
	/**
	 * Under this lap profile, lap times are measured only between start-finish bookings
	 * (start_flag 'Y'), and calcLastBookingTime adds a second interval check.
	 */
	public final static String LAP_PROFILE = "LAP";
	public final static String LAP_START_FINISH = "START_FINISH";
	
	private Globals globals = Globals.getInstance();
	private DBConnection dbConn;
	private Race race;
	private PreparedStatement psLastLap;
	private PreparedStatement psLastBooking;
	private PreparedStatement psLastLapStartFinish;
	private PreparedStatement psInsLap;
	private PreparedStatement psUpdLap;
	private PreparedStatement psUpdLap0;
	private PreparedStatement psLeaderCheck;
	private PreparedStatement psLapCheck;
	
	/**
	 * initTableName maps this value to the target table; an unrecognised value keeps the default
	 * laps table.
	 */
	private String resultType = "FINAL";
	private String tableName = "laps";
	
	protected Logger logger = Logger.getLogger(getClass());
	/**
	 * Long.MAX_VALUE means no finishing time is known yet, so the check that a lap started after
	 * the finish can never be true.
	 */
	private long finishingTime = Long.MAX_VALUE;
	private boolean leaderFinished = false;
	private boolean timeFinished = false;

	public Laps(String resultType) throws Exception {
		dbConn 			= globals.getDBConn();
		this.resultType = resultType;
		initTableName();
		prepareStatements();
	}
	
	private void initTableName(){
		if("FINAL".equalsIgnoreCase(resultType)){
			tableName = "laps";
		}else if("IM".equalsIgnoreCase(resultType)){
			tableName = "im_laps";
		}else if("PARTY_LAP".equalsIgnoreCase(resultType)){
			tableName = "pl_laps";
		}
		
	}
	
	public void prepareStatements() throws Exception {
		
		// Finds the team's latest active lap row at or before the booking, leaving out the booking
		// itself; when two rows have the same time, the higher booking id wins.
		String sqlLastLap 	=
			"select top 1 l.*\n" +
			"from " + tableName + " l\n"+
			"where l.booking_id <> ?\n" +
			"  and l.race_id = ?\n" +
			"  and l.team_id = ?\n" +
			"  and l.booking_time <= ?\n" +
			"  and l.status_flag='A'\n" +			
			"order by l.booking_time desc, l.booking_id desc";
		
		psLastLap 			= dbConn.getConn().prepareStatement(sqlLastLap);
		
		String sqlLastLapStartFinish 	=
			"select top 1 l.*\n" +
			"from " + tableName + " l\n"+
			"where l.booking_id <> ?\n" +
			"  and l.race_id = ?\n" +
			"  and l.team_id = ?\n" +
			"  and l.booking_time <= ?\n" +
			"  and start_flag = 'Y'\n" +
			"  and status_flag='A'\n" +			
			"order by l.booking_time desc, l.booking_id desc";
		
		psLastLapStartFinish = dbConn.getConn().prepareStatement(sqlLastLapStartFinish);
		
		// Reads from all_bookings rather than the lap table and takes the booking strictly earlier
		// in (time, id) order that has the same start flag as the current one.
		String sqlLastBooking 	= "" +
			"select top 1 b.*\n" +
			"from all_bookings b\n" +
			"where b.booking_id <> ?\n" +
			"  and b.race_id = ?\n" +
			"  and b.team_id = ?\n" +
			"  and (b.booking_time < ? or b.booking_time=? and b.booking_id < ?)\n" +
			"  and b.status='A'\n"+
			"  and b.start_flag=?\n"+
			"  order by b.booking_time desc, b.booking_id desc";
		
		psLastBooking = dbConn.getConn().prepareStatement(sqlLastBooking);

		// Ranks teams by laps minus lap penalties, then by racing time plus penalty seconds
		// converted to milliseconds, and the top row is the leader. Only active non-start laps
		// between the two timestamps count, and racing_time is the sum without penalties that
		// calcFinishingTime uses.
		String sqlLeaderCheck =
			"select top 1 l.team_id,\n" + 
			"       count(1) - nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = l.team_id),0.0) laps_in,\n" +
			"       sum(l.lap_time)+nvl((select sum(nvl(ps.seconds,0))*1000 from jexa.penalties_second ps where ps.team_id = l.team_id),0) as racing_time_p\n" +				
			",       sum(l.lap_time) as racing_time\n" +			
			"from " + tableName + " l\n" +
			"where l.race_id = ?\n" +
			"  and l.booking_time >= ?\n" +
			"  and l.booking_time <= ?\n" +
			"  and l.start_flag = 'N'\n" +			
			"  and l.status_flag='A'\n"+

			"  group by l.team_id\n" +
			"order by laps_in desc, racing_time_p";
		
		psLeaderCheck = dbConn.getConn().prepareStatement(sqlLeaderCheck);
				
		String sqlLapCheck =
			"select count(1) - nvl((select sum(nvl(pl.laps,0.0)) from jexa.penalties_lap pl where pl.team_id = l.team_id),0.0) laps_in\n" +
			"from " + tableName + " l\n" +
			"where l.race_id = ?\n" +
			"  and l.team_id = ?\n" +
			"  and l.booking_time >= ?\n" +
			"  and l.booking_time <= ?\n" +
			"  and l.start_flag = 'N'\n" +			
			"  and l.status_flag='A'\n"+
			"  group by l.team_id";			

		psLapCheck = dbConn.getConn().prepareStatement(sqlLapCheck);
		
		String sqlInsLap = "insert into "+tableName +" (booking_id, booking_type, team_id, booking_time,"+"lap_time, event_id, race_id, start_flag, status_flag)"+" values (?, ?, ?, ?, ?, ?, ?, ?, ?)";

		psInsLap = dbConn.getConn().prepareStatement(sqlInsLap);
		
		// Booking id 0 does not identify a single row, so this variant matches the lap by race and
		// team instead.
		String sqlUpdLap0 =
			"update "+tableName+" " +
			"set " +
			"     booking_type   = ?, " +
			"     booking_time  = ?, " +
			"     lap_time      = ?, " +
			"     event_id      = ?, " +
			"     start_flag    = ?, " +
			"     status_flag   = ? " +
			"where booking_id = 0 " +
			"  and race_id     = ? " +
			"  and team_id     =  ? ";
		
		psUpdLap0 = dbConn.getConn().prepareStatement(sqlUpdLap0);
		
		String sqlUpdLap =
			"update "+tableName+" " +
			"set " +
			"     booking_type   = ?, " +
			"     team_id      = ?, " +
			"     booking_time  = ?, " +
			"     lap_time      = ?, " +
			"     event_id      = ?, " +
			"     race_id       = ?, " +
			"     start_flag    = ?, " +
			"     status_flag   = ? "+
			"where booking_id = ? " +
			"  and booking_id > 0 ";
		
		psUpdLap = dbConn.getConn().prepareStatement(sqlUpdLap);
		
	}

	/**
	 * Returns the milliseconds since the team's previous active lap (the previous start-finish lap
	 * under LAP_START_FINISH), or -1 when there is none. Example: a booking at 10:05:30 after a
	 * lap at 10:03:00 gives 150000.
	 */
	private long calcLapTime(int bookingID, int teamID, Timestamp bookingTime) throws SQLException {
		ResultSet rs;
		if (race.getLapProfile().equals(LAP_START_FINISH)) {
			// Letzte Start-Finish-Buchung des Teams
			psLastLapStartFinish.setLong(1, bookingID);
			psLastLapStartFinish.setInt(2, race.getRaceID());
			psLastLapStartFinish.setInt(3, teamID);
			psLastLapStartFinish.setTimestamp(4, bookingTime);
			rs = psLastLapStartFinish.executeQuery();
		} else {
			psLastLap.setLong(1, bookingID);
			psLastLap.setInt(2, race.getRaceID());
			psLastLap.setInt(3, teamID);
			psLastLap.setTimestamp(4, bookingTime);
			rs = psLastLap.executeQuery();
		}
		if (rs.next()) {
			long lapTimeMillis = (bookingTime.getTime()	- rs.getTimestamp("BOOKING_TIME").getTime());
			return lapTimeMillis;
		}
		return -1;
	}
	
	/**
	 * Applies only under LAP_START_FINISH and returns the milliseconds since the team's previous
	 * active booking with the same start flag. It returns -1 under any other profile or when no
	 * earlier booking exists.
	 */
	private long calcLastBookingTime(int bookingID, int teamID, Timestamp bookingTime,String startFlag) throws SQLException {
		if (race.getLapProfile().equals(LAP_START_FINISH)) {			
			psLastBooking.setLong(1, bookingID);
			psLastBooking.setInt(2, race.getRaceID());
			psLastBooking.setInt(3, teamID);
			psLastBooking.setTimestamp(4, bookingTime);
			psLastBooking.setTimestamp(5, bookingTime);
			psLastBooking.setInt(6, bookingID);
			psLastBooking.setString(7, startFlag);
			ResultSet rs = psLastBooking.executeQuery();
			if (rs.next()) {
				long lapTimeMillis = (bookingTime.getTime()	- rs.getTimestamp("BOOKING_TIME").getTime());
				return lapTimeMillis;
			}
			return -1;
		}else{
			return -1;
		}
	}

	/**
	 * Among races that have already started, picks the one with the latest end date, and throws
	 * NoCurrentRaceException when none has started.
	 */
	public synchronized void setCurrentRaceInfos() throws Exception {
		ResultSet rs = dbConn.execResultSet("select race_id from races where start_date <= current_timestamp order by end_date desc", true);
		try {
			if (rs.next()) {
				race = new Race(rs.getInt(1));
			} else {
				throw new NoCurrentRaceException();
			}
		} finally {
			DBConnection.closeResultSet(rs,true);
		}
	}

	/**
	 * Logs close failures instead of throwing them, so the remaining statements still get closed
	 * before they are prepared again.
	 */
	private void closeStatements() {
		PreparedStatement[] all = {psLastLap, psLastBooking, psLastLapStartFinish, psInsLap,
				psUpdLap, psUpdLap0, psLeaderCheck, psLapCheck};
		for (PreparedStatement ps : all) {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					logger.debug("Closing statement failed: " + e.getMessage());
				}
			}
		}
	}
	
	public synchronized void fillLaps(int raceID) throws Exception {
		race = new Race(raceID);
		fillLaps(false);
	}
	
	public synchronized void fillLaps() throws Exception {
		fillLaps(true);
	}
	
	private synchronized void fillLaps(boolean doSetCurrentRaceInfos) throws Exception {
		long startTime = new Date().getTime(); 
		logger.debug("Starting fillLaps()");
		// The finish state belongs to a single run; without this reset, a finish found in an
		// earlier run would still turn laps into 'F'.
		leaderFinished = false;
		timeFinished = false;
		finishingTime = Long.MAX_VALUE;
		if (doSetCurrentRaceInfos) {
			setCurrentRaceInfos();
		}

		// Reads only bookings with an id above the stored last booking id, in time and then id
		// order, so that calcLapTime finds the earlier laps of this run already written.
		int lastBookingID = race.getLastBookingID(resultType);
		
		String sqlLap =
			"select * from all_bookings where race_id = " + race.getRaceID() + " " +
			"and booking_id > " + lastBookingID + " order by booking_time, booking_id";
		logger.debug(sqlLap);
		
		ResultSet rs = dbConn.execResultSet(sqlLap);
		
		int bookingID = -1;
		int teamID = 0;
		while (rs.next()) {
			bookingID = rs.getInt(1);
			rs.getString(3); // bookingtype not used, see below
			teamID = rs.getInt(4);
			Timestamp bookingTime = rs.getTimestamp(6);
			int offset = rs.getInt(7);
			
			String startFlag = rs.getString(8);
			
			String status = rs.getString(9);
			// Start-finish bookings get a lap time of 0. A team's first other booking has no
			// previous lap and gets -1, which falls below any non-negative minimum.
			long lapTime;			
			if(startFlag.equals("Y")) // Start-Finish Booking
				lapTime = 0;
		    else lapTime = calcLapTime(bookingID, teamID, bookingTime);
		
			// Überprüfen ob Rundenlimit erreicht wurde
			if (!status.equals("I")) {
				// A booking with status 'I' keeps it, and every other booking is evaluated again.
				// Example: with a 60000 ms minimum, a 45000 ms lap becomes 'F', while a
				// start-finish booking becomes 'A'.
				if (lapTime < race.getRoundMinimumMillis() && !startFlag.equals("Y")) {
					status = "F";
				} else {
					status = "A";
				}
			} 

			if (status.equals("A")){

				// Even a lap accepted so far is rejected when the previous booking of the same
				// kind came less than the minimum before it.
				long last_booking_time = calcLastBookingTime(bookingID, teamID, bookingTime,startFlag);

				if (last_booking_time != -1
						&& last_booking_time < race.getRoundMinimumMillis()) {
					status = "F";
				} else
					status = "A";
			}
			
			logger.debug("isLeaderFinish: " + race.isLeaderFinish());
			logger.debug("isTimeFinish: " + race.isTimeFinish());
			// After the scheduled end, a lap is rejected when its start (booking time minus lap
			// time) falls at or after the finishing time. Under leader finish, a lap booked more
			// than the configured minutes after the leader's finish is also rejected; a negative
			// minute value turns this cut-off off.
			if (!status.equals("I") && (race.isLeaderFinish() || race.isTimeFinish())) {
				calcFinishingTime(bookingTime);
				if (bookingTime.getTime() >= race.getStartDate().getTime() + race.getDuration()) {
					// Runde kommt nach Abpfiff in die Wertung
					Team team = new Team(teamID);
					if (bookingTime.getTime() - lapTime >= finishingTime ) {
						// wurde nicht mehr gefahren
						status = "F";
					}
					if (status.equals("A") && leaderFinished && race.getDisableLapAfterMinutes() >= 0 && 
							bookingTime.getTime() > finishingTime + (race.getDisableLapAfterMinutes() * 60 * 1000)
							
					) {
						// wurde nach Zielankunft des Ersten nicht mehr gefahren
						status = "F";
					}
					// The isFinished check limits this to the team's first accepted lap at or
					// after the finishing time.
					if (status.equals("A") && bookingTime.getTime() >= finishingTime && !team.isFinished()) {
						// wurde noch gefahren
						team.setFinished(true);
						team.saveData(false);
					}
				}
			}
			
            int upd = 0;

            // If clearing throws JdbcSQLException, all statements are closed and prepared again,
            // so the binds below run on fresh statements.
            try{
            	psUpdLap0.clearParameters();
            	psUpdLap.clearParameters();
            	psInsLap.clearParameters();
            }catch(JdbcSQLException ex){
            	closeStatements();
            	prepareStatements();
            }
            
            // The update matches by race and team for booking id 0 and by booking id otherwise,
            // and a new row is inserted only when the update changes nothing. The stored time is
            // the booking time shifted by the row's offset through JxMath.DateAddMinute.
            if (bookingID == 0) {            	
            	psUpdLap0.setString(1,rs.getString(3));
            	psUpdLap0.setTimestamp(2, JxMath.DateAddMinute(bookingTime, offset));
            	psUpdLap0.setLong(3, lapTime);
            	psUpdLap0.setInt(4, race.getEventID());
                psUpdLap0.setString(5, startFlag);
            	psUpdLap0.setString(6, status);
            	psUpdLap0.setInt(7, race.getRaceID());
            	psUpdLap0.setInt(8, teamID);
                upd = psUpdLap0.executeUpdate();
            } else {                
            	psUpdLap.setString(1,rs.getString(3));
            	psUpdLap.setInt(2, teamID);
            	psUpdLap.setTimestamp(3, JxMath.DateAddMinute(bookingTime, offset));
            	psUpdLap.setLong(4, lapTime);
            	psUpdLap.setInt(5, race.getEventID());
                psUpdLap.setInt(6, race.getRaceID());
                psUpdLap.setString(7, startFlag);
                psUpdLap.setString(8, status);
                psUpdLap.setInt(9, bookingID);
                upd = psUpdLap.executeUpdate();
            }
            if (upd == 0) {

            	psInsLap.setInt(1, bookingID);
            	psInsLap.setString(2,rs.getString(3));
            	psInsLap.setInt(3, teamID);
            	psInsLap.setTimestamp(4, JxMath.DateAddMinute(bookingTime, offset));
            	psInsLap.setLong(5, lapTime);
                psInsLap.setInt(6, race.getEventID());
                psInsLap.setInt(7, race.getRaceID());
                psInsLap.setString(8, startFlag);
                psInsLap.setString(9, status);
                psInsLap.executeUpdate();
            }
            logger.debug("isLeaderFinish: " + race.isLeaderFinish());
			logger.debug("isTimeFinish: " + race.isTimeFinish());
            // After the write, a leader or time finish not yet reached is checked again; a booking
            // whose time equals the finishing time is the lap that set it, so its team is marked
            // finished.
            if ((status.equals("A")) && (race.isLeaderFinish() && !leaderFinished || race.isTimeFinish() && !timeFinished)) {
                calcFinishingTime(bookingTime);
				if (bookingTime.getTime() == finishingTime) {
					Team team = new Team(teamID);
					if (!team.isFinished()) {
						// Rennen beendet
						team.setFinished(true);
						team.saveData(false);
					}
				}
             } 
		}		
				
		// bookingID still holds the last row read and stays -1 when no row was read, so the stored
		// last booking id moves forward only after a positive id; the connection is committed once
		// for the whole run.
		DBConnection.closeResultSet(rs,true);
		
		if (bookingID > 0) {
			race.setLastBookingID(bookingID, resultType);
		}
		dbConn.commit();
		logger.debug("Finished fillLaps()");
		System.out.println("fillLaps() took " + (new Date().getTime() - startTime) + " ms");
	}

	public void setRace(Race race) {
		this.race = race;
	}

	public Race getRace() {
		return race;
	}
	
	/**
	 * For leader finish, once a booking reaches the scheduled end, the finish is the race start
	 * plus the leader's box offset in minutes plus its racing time. Example: start 10:00, offset
	 * 0, duration 2 h and racing time 2 h 0 min 30 s give 12:00:30, which is accepted because it
	 * passes 12:00. With a lap offset set, the leader must instead have more laps than that offset
	 * after the scheduled end.
	 */
	private void calcFinishingTime(Timestamp bookingTime) throws Exception {
		if (race.isLeaderFinish()) {
			timeFinished=false;
			// Ende wird durch die Führungsrunde bestimmt
			if (!leaderFinished && race.getStartDate().getTime() + race.getDuration() <= bookingTime.getTime()) {
				psLeaderCheck.clearParameters();
				psLeaderCheck.setInt(1, race.getRaceID());				
				psLeaderCheck.setTimestamp(2, new Timestamp(race.getStartDate().getTime()));
				psLeaderCheck.setTimestamp(3, bookingTime);
				ResultSet rs = psLeaderCheck.executeQuery();
				if (rs.next()) {
					Team team = new Team(rs.getInt("team_id"));
					long tmp = race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000	+ rs.getLong("racing_time");
					if (race.getAutoFinishLapOffset() == 0) {
						if (tmp > race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000 + race.getDuration()) {						
							finishingTime = tmp;
							leaderFinished = true;
						}
					} else {
						// Relative Offsetzeit wird verwendet, Bedingung nun Runde im Nachgang
						psLapCheck.clearParameters();
						psLapCheck.setInt(1, race.getRaceID());
						psLapCheck.setInt(2, team.getTeamID());
						psLapCheck.setTimestamp(3, new Timestamp(race.getStartDate().getTime() + team.getBox().getOffset() * 60 * 1000 + race.getDuration()));
						psLapCheck.setTimestamp(4, bookingTime);
						ResultSet rsLaps = psLapCheck.executeQuery();
						if (rsLaps.next()) {
							if (rsLaps.getInt(1) > race.getAutoFinishLapOffset()) {
								System.out.println("rsLaps.getInt(1):" + rsLaps.getInt(1));
								finishingTime = tmp;
								leaderFinished = true;
							}
						}
					}
				}
			}
		}
		// For time finish, the finishing time is the scheduled end and leaderFinished is cleared,
		// so the cut-off after the leader's finish in fillLaps does not apply.
		if (race.isTimeFinish()) {
			// Ende wird Zeitbedingt erreicht
			leaderFinished = false;
			long tmp = race.getStartDate().getTime() + race.getDuration();
			finishingTime = tmp;
			if (!timeFinished && tmp <= bookingTime.getTime()) {
				timeFinished = true;
			}
		}
	}
	
	public class NoCurrentRaceException extends Exception {
		public NoCurrentRaceException()
		{
			super("Kein aktueller Lauf vorhanden");
		}
	}
	
	public class LapMinimumHitException extends Exception {
		public LapMinimumHitException()
		{
			super("Rundenminimum verletzt.");
		}
	}
	
	/**
	 * Empties all three lap tables in the jexa schema, whatever the result type.
	 */
	public static void truncateLaps() throws Exception {
		Globals.getInstance().getDBConn().exec("truncate table jexa.laps");
		Globals.getInstance().getDBConn().exec("truncate table jexa.im_laps");
		Globals.getInstance().getDBConn().exec("truncate table jexa.pl_laps");
	}
	
}
