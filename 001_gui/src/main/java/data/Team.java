/*
 * Loads, saves and deletes one row of the teams table, which belongs to a race and holds the
 * team's number, class, box, name, sponsor, finished flag and group code. The constructors find
 * the team by ID, by team number within a race, or by a transponder number, and then call requery
 * to fill the fields. saveData, deleteData and the existence checks use the prepared statements
 * registered in prepareStatements. The in-memory parties list is filled by queryParties or
 * createCopy. setTeamID pushes the team ID into each of those parties, and setRaceID pushes the
 * race ID into each party's transponders.
 */
package data;

import data.exception.PartyNotExistsException;
import data.exception.TeamExistsException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import util.DBConnection;
import util.Nvl;

public class Team extends Data {

	/**
	 * Sequence that saveData draws the ID of a new team from.
	 */
	public static final String SEQUENCE="teams_s";
	private int teamID;
	private int raceID;
	private int teamNumber;
	private String teamClassCode;
	private int boxNumber;
	private String teamName;
	private String sponsor;
	private String finishedFlag;
	private String group;
	/**
	 * getBox returns this when it is set; otherwise it builds a new Box from raceID and boxNumber
	 * on each call without storing it.
	 */
	private Box box = null;
	
	/**
	 * Filled by queryParties or createCopy; setTeamID and setRaceID propagate their IDs to the
	 * entries of this list.
	 */
	private ArrayList<Party> parties = new ArrayList<Party>();
	
	public Team() throws Exception{
		this(0);
	}

	/**
	 * The race comes from the current race in globals and the flag defaults to "N". The row is
	 * read only for an ID above 0, so new Team() stays an unsaved team that saveData inserts.
	 */
	public Team(int TeamID) throws Exception {
		super();
		this.teamID = TeamID;
		this.raceID = globals.getCurrentRaceID();
		this.finishedFlag = "N";
		if (this.teamID > 0){
			this.requery();
		}
	}
	
	/**
	 * Looks up the team ID by its number within the given race, then loads the row with requery.
	 */
	public Team(int teamNumber, int raceID) throws Exception {
		super();
		this.raceID = raceID;
		this.finishedFlag = "N";
		ResultSet rs = globals.getDBConn().execResultSet("select team_id from teams where race_id = "+raceID+" and team_number="+teamNumber);
		try {
			rs.next();
			this.teamID = rs.getInt(1);
		} finally {
			DBConnection.closeResultSet(rs, true);
		}
		if (this.teamID > 0){
			this.requery();
		}
	}
	/**
	 * Finds a team of the race that has a party owning this transponder; top 1 picks a single team
	 * if several match. Single quotes are doubled so the value cannot end the SQL literal. The
	 * finished flag is not set here, but isFinished treats a null flag as "N".
	 */
	public Team(String transponder_number, int raceID) throws Exception{
		super();
		this.raceID = raceID;
		String sql = "select top 1 t.team_id\n" + 
		              "from teams t \n" + 
		              "join parties p on t.team_id = p.team_id\n" + 
		              "join transponders tr on p.party_id = tr.party_id and tr.transponder_number='"+String.valueOf(transponder_number).replace("'", "''")+"'\n" +
		              "where t.race_id ="+raceID;
		logger.debug(sql);
		ResultSet rs = globals.getDBConn().execResultSet(sql);
		try {
			rs.next();
			this.teamID = rs.getInt(1);
		} finally {
			DBConnection.closeResultSet(rs, true);
		}
		if (this.teamID > 0){
			this.requery();
		}
	}

	@Override
	public void prepareStatements() throws Exception {
		// Excludes the team's own ID so that, when a team is renumbered, only other teams with the
		// same number in the race count. Parameters in order: team ID, race ID, team number.
		this.setExistsStatement(getConn().prepareStatement("select 1 from teams where team_id <> ? and race_id = ? and team_number = ?"));//check ist noetig 
		// , da teamnumber auch geaendert wird.
		this.setQueryStatement(getConn().prepareStatement("select team_id, team_number, race_id, team_class, box, teamname, sponsor, finished_flag, group_code from teams where team_id = ?"));
		this.setUpdateStatement(getConn().prepareStatement("update teams set team_number = ?, team_class= ?, box = ?, teamname = ?, sponsor = ?, race_id = ?, finished_flag = ?, group_code = ? where team_id = ?"));
		this.setInsertStatement(getConn().prepareStatement("insert into teams (team_id, team_number, race_id, team_class, box, teamname, sponsor, finished_flag, group_code) values (?,?,?,?,?,?,?,?,?)"));
		this.setDeleteStatement(getConn().prepareStatement("delete from teams where team_id = ?"));
	}

	@Override
	public void requery() throws Exception {
		// If no row matches, every field keeps its current value.
		int paramIndex = 1;
		this.getQueryStatement().setInt(paramIndex++, this.teamID);
		ResultSet rs = this.getQueryStatement().executeQuery();
		if (rs.next()){
			this.setRaceID(rs.getInt("race_id"));
			this.setTeamNumber(rs.getInt("team_number"));			
			this.setTeamClass(rs.getString("team_class"));
			this.setBoxNumber(rs.getInt("box"));
			this.setTeamName(rs.getString("teamname"));
			this.setSponsor(rs.getString("sponsor"));
			this.setFinishedFlag(rs.getString("finished_flag"));
			this.setGroup(rs.getString("group_code"));
		}
	}
	
	@Override
	public void saveData() throws Exception {
		this.saveData(true);
	}
	@Override
	public void saveData(boolean commit) throws Exception {
		// The team class is looked up for the race's event and saved first if it is new, using the
		// same commit flag as the team.
		Race race = new Race(raceID);
		race.requery();
		TeamClass teamClass = new TeamClass(teamClassCode,race.getEventID());
		teamClass.requery();
		if (teamClass.isNew()){
			teamClass.saveData(commit);
		}
		// IDs above 0 update the existing row; 0 or negative IDs, such as the -1 set by
		// createCopy, insert a new row.
		if (this.teamID > 0){
			// Throws TeamExistsException before the update if another team of the race already has
			// this number.
			checkExists();
			int paramIndex = 1;
			this.getUpdateStatement().setInt(paramIndex++, this.teamNumber);
			this.getUpdateStatement().setString(paramIndex++, this.teamClassCode);
			this.getUpdateStatement().setInt(paramIndex++, this.boxNumber);
			this.getUpdateStatement().setString(paramIndex++, this.teamName);
			this.getUpdateStatement().setString(paramIndex++, this.sponsor);
			this.getUpdateStatement().setInt(paramIndex++, this.raceID);
			this.getUpdateStatement().setString(paramIndex++, this.finishedFlag);
			this.getUpdateStatement().setString(paramIndex++, this.group);
			this.getUpdateStatement().setInt(paramIndex++, this.teamID);
			this.getUpdateStatement().executeUpdate();
		} else {
			// The freshly drawn ID matches no row, so the check fails on any team in the race with
			// this number. The ID is stored only after the insert succeeds, so the object stays
			// new if the check or the insert fails.
			int teamIDTmp = getDBConn().getNextSequenceValue(SEQUENCE);
			try {
				this.checkExists(teamIDTmp);
			} catch (Exception e){
				throw e;
			}
			int paramIndex = 1;
			this.getInsertStatement().setInt(paramIndex++,teamIDTmp);
			this.getInsertStatement().setInt(paramIndex++, this.teamNumber);
			this.getInsertStatement().setInt(paramIndex++, this.raceID);
			this.getInsertStatement().setString(paramIndex++, this.teamClassCode);
			this.getInsertStatement().setInt(paramIndex++, this.boxNumber);
			this.getInsertStatement().setString(paramIndex++, this.teamName);
			this.getInsertStatement().setString(paramIndex++, this.sponsor);
			this.getInsertStatement().setString(paramIndex++, this.finishedFlag);
			this.getInsertStatement().setString(paramIndex++, this.group);
			this.getInsertStatement().executeUpdate();
			// Goes through setTeamID so the parties held in memory receive the new ID.
			this.setTeamID(teamIDTmp);
		}
		if (commit){
			this.getDBConn().commit();
		}
		// Runs after every save, whether or not it commits, and receives the same commit flag.
		globals.resetAllLastBookings(commit,false);
	}

	/**
	 * Ueberprueft, ob ein anderes Team mit der Teamnummer und der Rennen ID bereits vorhanden ist.
	 * @return true, wenn ein solches Team existiert; false auch bei einem SQL-Fehler
	 */
	public boolean exists() {		
	try {
			
		logger.debug("TeamID: " + this.teamID);
		// Binds the same three parameters as checkExists, but returns false on a SQL error instead
		// of throwing.
		this.getExistsStatement().setInt(1, this.teamID);
		
		logger.debug("RaceID: " + this.raceID);
		this.getExistsStatement().setInt(2, this.raceID);
		
		logger.debug("TeamNumber: " + this.teamNumber );
		this.getExistsStatement().setInt(3, this.teamNumber );
		
				
		ResultSet rs = this.getExistsStatement().executeQuery();
		if (rs.next()){
			return true;
		} else {
			return false;
		}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Ueberprueft, ob eine Gruppe mit der Gruppennummer und der Rennen ID bereits vorhanden ist.
	 * BESONDERHEIT: Es wird statt this.teamID eine TeamID uebergeben, welche bei neuen Gruppen nicht existiert
	 *               und mit dem Vergleich mit der schon vorhandenen TeamID geaendert werden muss
	 * @param teamIdCheck Beim Check verwendete TeamID
	 * @throws TeamExistsException Gruppe existiert bereits
	 * @throws Exception
	 */
	public void checkExists(int teamIdCheck) throws TeamExistsException, Exception {
		logger.debug("teamIdCheck:"+teamIdCheck);
		logger.debug("raceID:"+raceID);
		logger.debug("teamNumber:"+teamNumber);
		// Parameter order follows the exists statement: the ID to exclude, then the race, then the
		// number.
		this.getExistsStatement().setInt(1, teamIdCheck);
		this.getExistsStatement().setInt(2, raceID);
		this.getExistsStatement().setInt(3, teamNumber);
		ResultSet rs = this.getExistsStatement().executeQuery();
		if (rs.next()){
			throw new TeamExistsException();
		}

	}
	
	@Override
	public void checkExists() throws TeamExistsException, Exception {
		this.checkExists(this.teamID);
	}

	/**
	 * Same check for arbitrary values; getNextTeamNumber passes -1 as the ID so that no team is
	 * excluded.
	 */
	public boolean checkExistsBoolean(int teamNumberCheck, int raceIDCheck, int teamIdCheck) throws Exception{
		logger.debug("teamIdCheck:"+teamIdCheck);
		logger.debug("raceIDCheck:"+raceIDCheck);
		logger.debug("teamBumberCheck:"+teamNumberCheck);
		this.getExistsStatement().setInt(1, teamIdCheck);
		this.getExistsStatement().setInt(2, raceIDCheck);
		this.getExistsStatement().setInt(3, teamNumberCheck);
		ResultSet rs = this.getExistsStatement().executeQuery();
		if (rs.next()){
			return true;
		}
		return false;
	}
	/**
	 * Loescht eine Gruppe.
	 * 
	 * @throws Exception
	 */
	@Override
	public void deleteData() throws Exception {
		this.deleteData(true);
	}
	@Override
	public void deleteData(boolean commit) throws Exception {


		// Deletes only the teams row by its ID; parties and transponders are not touched here.
		this.getDeleteStatement().setInt(1, this.teamID);
		this.getDeleteStatement().executeUpdate();
		if (commit){
			this.getDBConn().commit();
		}
		globals.resetAllLastBookings(commit,false);
	}

	public String getPartyName(){
		String partyName="";
		try {
			// Returns "" when there is no row, the column is null, or any exception occurs.
			ResultSet rs = globals.getDBConn().execResultSet("select party_name from teams_list where team_id = "+this.teamID);
			if (rs.next()){
				partyName = Nvl.nvl(rs.getString(1),"");
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {
		}
		return partyName;
	}
	public String getVehicleBrand(){
		String vehicleBrand="";
		try {
			ResultSet rs = globals.getDBConn().execResultSet("select vehicle_brand from teams_list where team_id = "+this.teamID);
			if (rs.next()){
				vehicleBrand = Nvl.nvl(rs.getString(1),"");
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {}
		return vehicleBrand;
	}

	public String getVehicleModel(){
		String vehicleModel="";
		try {
			ResultSet rs = globals.getDBConn().execResultSet("select vehicle_model from teams_list where team_id = "+this.teamID);
			if (rs.next()){
				vehicleModel = Nvl.nvl(rs.getString(1),"");
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception e) {}
		return vehicleModel;
	}
	
	/**
	 * Also writes the ID into every party currently in the list.
	 */
	public void setTeamID(int TeamID){
		this.teamID = TeamID;
		for (Party party : parties){
			party.setTeamID(teamID);
		}		
	}
	public int getTeamID(){
		return this.teamID;
	}
	
	public void setTeamNumber(int TeamNumber){this.teamNumber = TeamNumber;
	}
	public int getTeamNumber(){
		return this.teamNumber;
	}
	public int getNextTeamNumber(String teamClass){
		return getNextTeamNumber(globals.getCurrentRaceID(),teamClass);
	}
	public int getNextTeamNumber(){
		return getNextTeamNumber(globals.getCurrentRaceID(),"");
	}
	/**
	 * Proposes the next number for a class by repeating the gap between the class's highest number
	 * and the race's next lower number. Example: class numbers 100 and 110 and another team at 105
	 * give a max of 110 and an offset of 110 - 105 = 5, so 115 is tried, then 120 if taken. A
	 * class without teams uses the race maximum, e.g. 30 with 29 below gives 31. An empty race
	 * yields 0 and 0, and the offset of 0 becomes 1, giving 1. On an error, the method returns the
	 * value reached so far (initially 1).
	 */
	public int getNextTeamNumber(int raceID, String teamClassCode){
		int teamNumber = 1;
		try {
			int offset = 1;
			int maxClassTeamNumber = 1;
			// When the class has teams, this takes their highest number; otherwise it takes the
			// highest number in the whole race (0 if the race has none).
			String sql =              "select case when count(1) > 0 then\n";
					sql = sql +       "              nvl(max(t.team_number),0)\n";
					sql = sql +       "            else\n";
					sql = sql +       "              (select nvl(max(t1.team_number),0) from teams t1 where t1.race_id = "+raceID+")\n";
					sql = sql +       "       end lastNumber\n";
					sql = sql +       "from teams t\n";
					sql = sql +       "where t.race_id = "+raceID+"\n";
					sql = sql +       "and t.team_class = '"+String.valueOf(teamClassCode).replace("'", "''")+"'";
			ResultSet rs = getDBConn().execResultSet(sql);
			
			try {
				if (rs.next()){
					maxClassTeamNumber = rs.getInt(1);
				}
			} finally {
				DBConnection.closeResultSet(rs, true);
			}
			rs = getDBConn().execResultSet("select nvl(max(t.team_number),0) from teams t where t.race_id = "+raceID+" and team_number < "+maxClassTeamNumber);
			try {
				if (rs.next()){
					offset = maxClassTeamNumber - rs.getInt(1);
				}
			} finally {
				DBConnection.closeResultSet(rs, true);
			}
			// A zero offset would make the loop below stand still, so it is forced to 1.
			if (offset == 0){
				offset = 1;
			}
			teamNumber = maxClassTeamNumber + offset;
			// Steps by the offset until a number is free or 99999 is reached.
			while (checkExistsBoolean(teamNumber,raceID,-1) && teamNumber < 99999){
				teamNumber = teamNumber + offset; 
			}
		} catch (Exception e){}
		return teamNumber;
	}
	/**
	 * Leaves the parties list and box unchanged.
	 */
	public void clear(){
		this.teamID = 0;
		this.raceID = 0;
		this.teamNumber = 0;
		this.teamClassCode = null;
		this.boxNumber = 0;
		this.teamName = null;
		this.sponsor = null;			
		this.finishedFlag = "N";
		this.group = null;
	}
	/**
	 * Sets the race ID only on the transponders of each party, not on the parties themselves.
	 */
	public void setRaceID(int raceID){
		this.raceID = raceID;
		for (Party party : parties){
			for (Transponder transponder : party.getTransponders()){
				transponder.setRaceID(raceID);
			}
		}
	}
	public int getRaceID(){
		return this.raceID;
	}

	/**
	 * Surrounding spaces are removed; null is kept as null.
	 */
	public void setTeamClass(String teamClass){
		if (teamClass != null){
			teamClass = teamClass.trim();
		}
		this.teamClassCode = teamClass;
	}
	public String getTeamClass(){
		return this.teamClassCode;
	}

	public void setTeamName(String teamname){this.teamName = teamname;}
	public String getTeamName(){
		return this.teamName;
	}

	public void setSponsor(String sponsor){this.sponsor = sponsor;}
	public String getSponsor(){
		return this.sponsor;
	}

	public void setBoxNumber(int box){this.boxNumber = box;}
	public int getBoxNumber(){
		return this.boxNumber;
	}

	/**
	 * Returns a Party loaded by ID for this team's party number, or throws PartyNotExistsException
	 * when no row exists.
	 */
	public Party queryParty(int partyNumber) throws PartyNotExistsException, Exception {
		ResultSet rs = globals.getDBConn().execResultSet("select party_id from parties where team_id="+this.getTeamID()+" and party_number="+partyNumber);
		if (rs.next()){
			int partyId = rs.getInt(1);
			DBConnection.closeResultSet(rs, true);
			return new Party(partyId);
		}
		DBConnection.closeResultSet(rs, true);
		throw new PartyNotExistsException(this.getTeamNumber(), 1);
	}
	/**
	 * Refills the same list object that getParties returns, ordered by party number, so earlier
	 * references to it see the new contents.
	 */
	public ArrayList<Party> queryParties() throws Exception{
		String sql;
		sql = "select p.party_id ";
		sql = sql + "from parties p ";
		sql = sql + "where p.team_id = "+this.teamID+" ";
		sql = sql + "order by p.party_number";
		ResultSet rs = globals.getDBConn().execResultSet(sql);
		parties.clear();
		while (rs.next()){
			parties.add(new Party(rs.getInt(1)));
		}
		DBConnection.closeResultSet(rs, true);
		return parties;
	}
	public void setFinishedFlag(String finishedFlag){
		this.finishedFlag = finishedFlag;
	}
	public String getFinishedFlag(){
		return this.finishedFlag;
	}
	public void setFinished(boolean finished){
		if (finished){
			this.finishedFlag = "Y";
		} else {
			this.finishedFlag = "N";
		}
	}
	/**
	 * Replaces a null flag with "N" as a side effect; only "Y" counts as finished.
	 */
	public boolean isFinished(){
		this.finishedFlag = Nvl.nvl(this.finishedFlag,"N");
		return this.finishedFlag.equals("Y");
	}
	/**
	 * Clears the flag for every finished team of the race in one statement, without committing.
	 */
	public static void resetAllFinishedFlags(DBConnection dbConn, int raceID) throws Exception{
		String sql = "update teams set finished_flag = 'N' where finished_flag = 'Y' and race_id = "+raceID;
		dbConn.exec(sql);
	}
	public void setGroup(String group){
		this.group = group;
	}
	public String getGroup(){
		return this.group;
	}
	public Box getBox() throws Exception{
		if (this.box == null){
			return new Box(this.raceID,String.valueOf(this.boxNumber));
		}
		return this.box;
	}
	public void setParties(ArrayList<Party> parties){
		this.parties = parties;
	}
	public ArrayList<Party> getParties(){
		return this.parties;
	}
	
	@Override
	public Team clone(){
		Team teamClone = null;
		try {
			teamClone = new Team();
			teamClone.teamID = this.teamID;
			teamClone.raceID = this.raceID;
			teamClone.teamNumber = this.teamNumber;
			teamClone.teamClassCode = this.teamClassCode;
			teamClone.boxNumber = this.boxNumber;
			teamClone.teamName = this.teamName;
			teamClone.sponsor = this.sponsor;
			teamClone.group = this.group;
			teamClone.finishedFlag = this.finishedFlag;
			if (this.box != null){
				teamClone.box = this.box.clone();
			} else {
				teamClone.box = null;
			}
		} catch (Exception e) {
			logger.error("Fehler beim Kopieren eines Teams",e);
		}
		return teamClone;
	}
	
	/**
	 * Builds an unsaved deep copy: the source's parties and each party's transponders are re-read
	 * from the database and cloned. All IDs are set to -1 so saveData inserts new rows. The team's
	 * ID and race are set while its parties list is still empty, so a later setRaceID on the copy
	 * is what gives the transponders a real race.
	 */
	public static Team createCopy(Team team) throws Exception {
		Team teamCopy;
		teamCopy = team.clone();
		team.queryParties();
		teamCopy.setTeamID(-1);
		teamCopy.setRaceID(-1);
		for (Party party : team.getParties()){
			Party partyCopy = party.clone();
			partyCopy.setPartyID(-1);
			partyCopy.setTeamID(-1);
			party.queryTransponders();
			for (Transponder transponder : party.getTransponders()){
				Transponder transponderCopy = transponder.clone();
				transponderCopy.setTransponderID(-1);
				transponderCopy.setPartyID(-1);
				transponderCopy.setRaceID(-1);
				partyCopy.getTransponders().add(transponderCopy);
			}
			teamCopy.getParties().add(partyCopy);
		}
		return teamCopy;
	}
}
