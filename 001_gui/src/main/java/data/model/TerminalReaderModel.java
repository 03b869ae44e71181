/*
 * Shows the 20 latest terminal bookings whose address matches a like pattern. Each booking gets
 * the start number of the team whose party holds the booked transponder, in a race whose start and
 * end dates enclose the booking time.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class TerminalReaderModel extends JDBCTableModel
{
	public static final String COL_BOOKING_ID = "booking_id";
	public static final String COL_START_FLAG = "start_flag";
	public static final String COL_TIME = "booking_time";
	public static final String COL_ADDRESS = "address";
	public static final String COL_TOKEN = "token";
	public static final String COL_TEAM_NUMBER = "team_number";
	
	public TerminalReaderModel(JDBCConnection dbConn) throws Exception
	{
		super(dbConn);
	}

	protected void initQuery()
	{
		// The inner select takes the top 20 by descending booking time before the team lookup; min
		// returns the lowest start number when several teams match and null when none does.
		query = "select b.booking_id,\n" +
				"       b.start_flag,\n" + 
				"       b.booking_time,\n" + 
				"       b.address,\n" + 
				"       b.token,\n" + 
				"       (\n" + 
				"         select min(t.team_number)\n" + 
				"         from transponders tr\n" + 
				"         join parties p on tr.party_id = p.party_id \n" + 
				"         join teams t on p.team_id = t.team_id\n" + 
				"         join races r on t.race_id = r.race_id and r.start_date <= b.booking_time and r.end_date >=  b.booking_time\n" + 
				"         where tr.transponder_number = b.token   \n" + 
				"       ) team_number\n" + 
				"from (select top 20 * from term_bookings where address like ?\n" + 
				"order by booking_time desc) b\n";
	}
	
	protected void initColumns()
	{
		addColumn(COL_BOOKING_ID, "booking_id");
		addColumn(COL_START_FLAG, "SB");
		addColumn(COL_TIME, "Datum/Zeit");
		addColumn(COL_ADDRESS, "Adr");
		addColumn(COL_TOKEN, "Transponder");
		addColumn(COL_TEAM_NUMBER, "Start-Nr.");
	}
}
