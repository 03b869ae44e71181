/*
 * Maps one row of the penalties table, which links a penalty type to a team. It prepares
 * statements for reading, duplicate checking, inserting and deleting. The constructor requeries
 * when given a positive ID. saveData only inserts new rows, and deleteData removes a row by ID;
 * both commit unless told otherwise.
 */
package data;

import data.exception.PenaltyExistsException;

import java.sql.ResultSet;

public class Penalty 
		extends Data 
{
	public static final String SEQUENCE = "penalties_s";
	
	private int PenaltyID;
	private int PenaltyTypeID;
	private int TeamID;
	
	public Penalty() throws Exception
	{
		this(0);
	}
	
	public Penalty(int penaltyID) throws Exception
	{
		PenaltyID = penaltyID;
		// An ID of zero means a new, unsaved penalty. requery depends on the query statement
		// already being prepared.
		if (PenaltyID > 0)
			requery();
	}
	
	public void prepareStatements()
			throws Exception
	{
		setQueryStatement(getConn().prepareStatement("select penalty_id, penalty_type_id, team_id from penalties where penalty_id = ?"));
		setExistsStatement(getConn().prepareStatement("select 1 from penalties where penalty_id <> ? and penalty_type_id = ? and team_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into penalties (penalty_id, penalty_type_id, team_id) values (?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from penalties where penalty_id = ?"));
	}
	
	public void requery()
			throws Exception
	{
		getQueryStatement().setInt(1, PenaltyID);
		ResultSet rs = getQueryStatement().executeQuery();
		// When no row matches, the type and team IDs keep their previous values.
		if (rs.next())
		{
			PenaltyTypeID = rs.getInt("penalty_type_id");
			TeamID = rs.getInt("team_id");
		}
	}
	
	public void saveData()
			throws Exception
	{
		saveData(true);
	}
	
	public void saveData(boolean commit)
			throws Exception
	{
		if (PenaltyTypeID == 0)
			throw new Exception("Keine Strafe gewählt");
		if (TeamID == 0)
			throw new Exception("Kein Team gewählt");
		// A positive ID marks a stored penalty; penalties can only be inserted, never updated.
		if (PenaltyID > 0)
			throw new Exception("No Update allowed for Penalty.");
		// The new ID is taken from the sequence before checkExists runs. The check excludes rows
		// with this ID, so it finds any other penalty with the same type and team.
		setPenaltyID(getDBConn().getNextSequenceValue(SEQUENCE));
		getInsertStatement().setInt(1, PenaltyID);
		getInsertStatement().setInt(2, PenaltyTypeID);
		getInsertStatement().setInt(3, TeamID);
		checkExists();
		getInsertStatement().executeUpdate();
		// Passing false leaves the insert uncommitted, so a caller can group several changes into
		// one transaction.
		if (commit)
			getDBConn().commit();
	}
	
	public void checkExists()
			throws PenaltyExistsException, Exception
	{
		getExistsStatement().setInt(1, PenaltyID);
		getExistsStatement().setInt(2, PenaltyTypeID);		
		getExistsStatement().setInt(3, TeamID);		
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next())
			throw new PenaltyExistsException();
	}
	
	public void deleteData()
			throws Exception
	{
		deleteData(true);
	}
	
	public void deleteData(boolean commit)
			throws Exception
	{
		getDeleteStatement().setInt(1, PenaltyID);		
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();	
	}

	public void setPenaltyID(int penaltyID) 
	{
		PenaltyID = penaltyID;
	}

	public int getPenaltyID() 
	{
		return PenaltyID;
	}

	public void setPenaltyTypeID(int penaltyTypeID) 
	{
		PenaltyTypeID = penaltyTypeID;
	}

	public int getPenaltyTypeID() 
	{
		return PenaltyTypeID;
	}

	public void setTeamID(int teamID) 
	{
		TeamID = teamID;
	}

	public int getTeamID() 
	{
		return TeamID;
	}
}
