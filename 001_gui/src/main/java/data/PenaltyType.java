/*
 * Maps one row of penalty_types: a description, lap and second amounts, and a Y/N out flag. The
 * constructor loads the row when given a positive ID. saveData updates an existing row, or inserts
 * a new one with an ID from the sequence, in both cases after a duplicate check on the
 * description, and commits unless told not to. The static getByDescription finds a type by its
 * description through the global connection and returns null when nothing matches.
 */
package data;

import data.exception.PenaltyTypeExistsException;

import java.sql.ResultSet;

import util.DBConnection;
import util.Globals;

/**
 * A kind of penalty with its description, lap and second amounts, and the out_flag column, which
 * is held in outFlag.
 */
public class PenaltyType extends Data 
{
	public static final String SEQUENCE = "penalty_types_s";
	
	private int penaltyTypeID;
	private String description;
	private double laps;
	private int seconds;	
	private String outFlag;
	
	public PenaltyType()
			throws Exception
	{
		this(0);
	}
	
	public PenaltyType(int penaltyTypeID)
			throws Exception
	{
		this.penaltyTypeID = penaltyTypeID;
		// Zero means a new type; requery depends on the query statement already being prepared.
		if (this.penaltyTypeID > 0)
			requery();
	}
	
	public void prepareStatements()
			throws Exception
	{
		setQueryStatement(getConn().prepareStatement("select description,laps, seconds,out_flag from penalty_types where penalty_type_id = ?"));
		// Duplicates are judged by description alone, leaving out the row that is being saved.
		setExistsStatement(getConn().prepareStatement("select 1 from penalty_types where penalty_type_id <> ? and description = ?"));
		setUpdateStatement(getConn().prepareStatement("update penalty_types set description=?, laps=?, seconds=?, out_flag=?  where penalty_type_id = ?"));
		setInsertStatement(getConn().prepareStatement("insert into penalty_types (penalty_type_id,description,laps, seconds,out_flag) values (?,?,?,?,?)"));
		setDeleteStatement(getConn().prepareStatement("delete from penalty_types where penalty_type_id = ?"));
	}
	
	public void requery()
			throws Exception
	{
		getQueryStatement().setInt(1, penaltyTypeID);
		ResultSet rs = getQueryStatement().executeQuery();
		// When no row matches, the fields keep their earlier values.
		if (rs.next())
		{
			description = rs.getString("description");
			laps = rs.getDouble("laps");
			seconds = rs.getInt("seconds");
			outFlag = rs.getString("out_flag");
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
		// A positive ID means the row already exists and is updated; any other value leads to an
		// insert.
		if (penaltyTypeID > 0)
		{
			getUpdateStatement().setString(1, description);
			getUpdateStatement().setDouble(2, laps);
			getUpdateStatement().setInt(3, seconds);
			getUpdateStatement().setString(4, outFlag);
			getUpdateStatement().setInt(5, penaltyTypeID);
			// The check runs after the parameters are bound but before executeUpdate, so a
			// duplicate description stops the update and leaves the row unchanged.
			checkExists();
			getUpdateStatement().executeUpdate();			
		}
		else
		{
			// The duplicate check runs before the ID is assigned, so a rejected insert is
			// inserted again on the next save.
			checkExists();
			setPenaltyTypeID(getDBConn().getNextSequenceValue(SEQUENCE));
			getInsertStatement().setInt(1, penaltyTypeID);
			getInsertStatement().setString(2, description);
			getInsertStatement().setDouble(3, laps);
			getInsertStatement().setInt(4, seconds);
			getInsertStatement().setString(5, outFlag);
			getInsertStatement().executeUpdate();
		}
		// Passing false leaves the change uncommitted, so it can share a transaction with other
		// changes.
		if (commit)
			getDBConn().commit();
	}
	
	public void checkExists()
			throws PenaltyTypeExistsException, Exception
	{
		// A new type still has ID zero here, which excludes no real row from the check.
		getExistsStatement().setInt(1, penaltyTypeID);
		getExistsStatement().setString(2, description);				
		ResultSet rs = getExistsStatement().executeQuery();
		if (rs.next())
			throw new PenaltyTypeExistsException();
	}
	
	public void deleteData()
			throws Exception
	{
		deleteData(true);
	}
	
	public void deleteData(boolean commit)
			throws Exception
	{
		getDeleteStatement().setInt(1, penaltyTypeID);		
		getDeleteStatement().executeUpdate();
		if (commit)
			getDBConn().commit();	
	}
	
	public void setPenaltyTypeID(int penaltyTypeID)
	{
		this.penaltyTypeID = penaltyTypeID;
	}
	
	public int getPenaltyTypeID()
	{
		return penaltyTypeID;
	}
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public void setOutFlag(String outFlag)
	{
		this.outFlag = outFlag;
	}
	
	public String getOutFlag()
	{
		return outFlag;
	}	
	
	public void setOutFlagBoolean(boolean outFlag)
	{
		// Stores Y for true and N for false, the values getOutFlagBoolean reads back.
		if (outFlag)
			this.outFlag = "Y";
		else
			this.outFlag = "N";
	}
	
	/**
	 * Any value but "Y" reads as false. outFlag must not be null here.
	 */
	public boolean getOutFlagBoolean()
	{
		return outFlag.equals("Y");
	}
	
	public static PenaltyType getByDescription(String description)
	{
		PenaltyType penaltyType = null;
		// Any exception, from the query or from the constructor's requery, is swallowed and null
		// is returned, just as when no row matches.
		try
		{
			// single quotes are doubled so the value stays a SQL string literal
			ResultSet rs = Globals.getInstance().getDBConn().execResultSet("select penalty_type_id from penalty_types pt where description = '"
					+ String.valueOf(description).replace("'", "''") + "'");
			if (rs.next())
				penaltyType = new PenaltyType(rs.getInt(1));
			DBConnection.closeResultSet(rs, true);
		}
		catch (Exception e)
		{
		}
		return penaltyType;
	}

	public void setLaps(double Laps) 
	{
		this.laps = Laps;
	}

	public double getLaps() 
	{
		return laps;
	}

	public void setSeconds(int Seconds) 
	{
		this.seconds = Seconds;
	}

	public int getSeconds() 
	{
		return seconds;
	}
}
