/*
 * Lists raw terminal bookings, either all of them or only those whose token matches a like
 * pattern. requery rebuilds both query variants and picks the filtered one when the simple string
 * parameter is non-empty. It then prepares that query before the base requery runs.
 */
package data.model;

import data.model.common.JDBCTableModel;

import java.sql.SQLException;

import util.JDBCConnection;
import util.Nvl;

public class TerminalBookingModel extends JDBCTableModel
{
	public static final String COL_BOOKING_ID = "booking_id";
	public static final String COL_BOOKING_NUMBER = "booking_number";
	public static final String COL_TOKEN = "token";
	public static final String COL_TIME = "booking_time";
	public static final String COL_START_FLAG = "start_flag";
	public static final String COL_STATUS = "status";
	
	private String queryFull = "";
	private String queryFilter = "";
	
	public TerminalBookingModel(JDBCConnection dbConn) throws Exception
	{
		super(dbConn);
	}
	
	protected void initQuery()
	{
        queryFull = "select booking_id,\n" +
				"       booking_number,\n" + 
				"       token,\n" + 
				"       booking_time,\n" + 
				"       start_flag,\n" + 
				"       status\n" + 
				"from term_bookings b\n";
        
        // The filter is appended to the full query, which already ends in a newline.
        queryFilter = queryFull + "where token like ?";
        
        query = queryFull;
	}

	public void requery()
	{
		initQuery();
		
		if ((parameter != null) && (!Nvl.nvl(parameter.getSimpleStringValue(),"").isEmpty()))
		{
			query = queryFilter;
		}
		else
		{
			query = queryFull;
		}

		try
		{
			// Preparing here keeps the statement in step with whichever query text was just
			// chosen; a SQLException is rethrown unchecked.
			prepareQuery();
		}
		catch (SQLException e)
		{
			throw new RuntimeException(e);
		}
		super.requery();
	}
	
	protected void initColumns()
	{
		addColumn(COL_BOOKING_ID, "booking_id");
		addColumn(COL_BOOKING_NUMBER, "ID");
		addColumn(COL_TOKEN, "Transponder");
		addColumn(COL_TIME, "Datum/Zeit");
		addColumn(COL_START_FLAG, "Start");
		addColumn(COL_STATUS, "Status");
	}
}
