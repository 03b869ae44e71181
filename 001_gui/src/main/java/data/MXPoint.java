/*
 * Maps one mx_points row, the points for a place within a point type, onto fields, and the Data
 * base class holds the statements for it. A positive point id marks a stored row: the constructor
 * loads it and saveData updates it. With id 0, saveData draws a new id from mx_points_s and
 * inserts. Both save paths first reject a second row with the same type and place.
 */
package data;

import data.exception.MXPointExistsException;

import java.sql.ResultSet;

import util.DBConnection;

/**
 * Tabelle für verschiedene Tabellen in den Mixed-Races
 *
 */
public class MXPoint extends Data {

	final public static String SEQUENCE = "mx_points_s";

	private int pointID;
	private int pointTypeID;
	private int place;
	private int points;
	
	public MXPoint() throws Exception {
		this(0);
	}
	
	public MXPoint(int pointID) throws Exception{
		super();
		this.pointID = pointID;
		if (this.pointID > 0) {
			requery();
		}	
	}

	public void prepareStatements() throws Exception {
		
		setQueryStatement(getConn().prepareStatement( "select point_type_id, place, points from mx_points where point_id = ?"));	
		setExistsStatement(getConn().prepareStatement("select 1 from mx_points where point_id <> ? and point_type_id = ? and place = ?"));
		setUpdateStatement(getConn().prepareStatement("update mx_points set place = ?, points=? where point_id = ?"));	
		setInsertStatement(getConn().prepareStatement("insert into mx_points (point_id, point_type_id, place, points) values (?,?,?,?)"));	
		setDeleteStatement(getConn().prepareStatement("delete from mx_points where point_id = ?"));
	}
	
	/**
	 * When no row has this id, the fields keep their current values.
	 */
	public void requery() throws Exception{
		
		getQueryStatement().setInt(1, pointID);
		ResultSet rs = getQueryStatement().executeQuery();
		if( rs.next()){
			pointTypeID = rs.getInt("point_type_id");
			place 	= rs.getInt("place");
			points 	= rs.getInt("points");
		}
	}
	
	public void saveData() throws Exception{
		saveData(true);
	}
	
	/**
	 * The update path writes only place and points, so a changed point type of a saved point is
	 * not stored; with commit false, committing is left to the caller.
	 */
	public void saveData(boolean commit) throws Exception{
		if ( pointID > 0){
			getUpdateStatement().setInt(1, place);
			getUpdateStatement().setInt(2, points);
			getUpdateStatement().setInt(3, pointID);
			checkExists();
			getUpdateStatement().executeUpdate();
		}else{
			checkExists();
			setPointID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, pointID);
			getInsertStatement().setInt(2, pointTypeID);
			getInsertStatement().setInt(3, place);
			getInsertStatement().setInt(4, points);
			getInsertStatement().executeUpdate();
		}
		if ( commit)
			getDBConn().commit();
	}
	
	/**
	 * Throws MXPointExistsException when a row with a different id already has this point type and
	 * place.
	 */
	public void checkExists() throws MXPointExistsException, Exception{
		getExistsStatement().setInt(1, pointID);
		getExistsStatement().setInt(2, pointTypeID);
		getExistsStatement().setInt(3, place);
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next()) {
			throw new MXPointExistsException();
		} 
	}
	
	/**
	 * Runs the same query as checkExists but answers with a boolean; query errors are logged and
	 * reported as false.
	 */
	public boolean exists(){
		try{
			getExistsStatement().setInt(1, pointID);		
			getExistsStatement().setInt(2, pointTypeID);
			getExistsStatement().setInt(3, place);
			ResultSet rs = getExistsStatement().executeQuery();
			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			} else
				return false;		
		}catch(Exception ex){
			logger.error( ex.getMessage());
			ex.printStackTrace();
		}
		return false;
	}
	
	public void deleteData() throws Exception{
		deleteData( true);
	}
	
	public void deleteData(boolean doCommit) throws Exception{
		getDeleteStatement().setInt(1, pointID);
		getDeleteStatement().executeUpdate();
		if ( doCommit)
			getDBConn().commit();
	}
	
	/**
	 * Returns the highest place of this point type plus one, so places 1 to 3 give 4. With no
	 * rows, or on any error, the result is 1.
	 */
	public int getNextPlace(){
		int place = 1;
		try {
			ResultSet rs = getDBConn().execResultSet(
					"select nvl(max(place),0)+1 from mx_points where point_type_id = "+pointTypeID);

			if (rs.next()) {
				place = rs.getInt(1);
			}
			DBConnection.closeResultSet(rs, true);
		} catch (Exception ex) {			
		}
		return place;
	}
		
	/**
	 * Setzt alle Felder zurück.
	 */
	public void clear() {		
		pointID 		= 0;
		pointTypeID 	= 0;
		place 	= 0;
		points	= 0;	
	}


	public void setPointID(int pointID) {
		this.pointID = pointID;
	}

	public int getPointID() {
		return pointID;
	}

	public void setPointTypeID(int pointTypeID) {
		this.pointTypeID = pointTypeID;
	}

	public int getPointTypeID() {
		return pointTypeID;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public int getPlace() {
		return place;
	}

	public void setPoints(int points) {
		this.points = points;
	}

	public int getPoints() {
		return points;
	}

}
