/*
 * Lists the team classes of one event, optionally narrowed by bound values in this order: event
 * id, class code, class name pattern, capacity flag, capacity value, age flag and age value. An
 * optional value that is null falls back to the row's own value, so its condition does not filter.
 * pk joins class code and event id with a dash.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class TeamClassListModel extends JDBCTableModel
{
	public static final String COL_PK = "pk";
	public static final String COL_CLASS_CODE = "class_code";
	public static final String COL_EVENT_ID = "event_id";
	public static final String COL_CLASS_NAME = "class_name";
	public static final String COL_DESCRIPTION = "description";
	public static final String COL_CAPACITY_ENABLED_FLAG = "capacity_enabled_flag";
	public static final String COL_CAPACITY_FROM = "capacity_from";
	public static final String COL_CAPACITY_TO = "capacity_to";
	public static final String COL_AGE_ENABLED_FLAG = "age_enabled_flag";
	public static final String COL_AGE_FROM = "age_from";
	public static final String COL_AGE_TO = "age_to";
	public static final String COL_LAPS_ENABLED_FLAG = "laps_enabled_flag";
	public static final String COL_LAPS_FROM = "laps_from";
	public static final String COL_LAPS_TO = "laps_to";
	
	public TeamClassListModel(JDBCConnection dbConn)
	{
		super(dbConn);
	}

	protected void initQuery()
	{
		// Open ranges use the int limits: with capacity 125, from 100 and no upper bound, the test
		// is 125 between 100 and 2147483647, which matches. The name test is a case-insensitive
		// like, so any wildcards come from the caller. Rows with a null enabled flag never match
		// the flag tests, since comparing null with itself is not true. The laps columns are
		// returned but not filtered.
		query = "select class_code || '-' || event_id as pk,\n" +
		        "       class_code,\n" +
				"       event_id,\n" +
		        "       class_name,\n" +
				"       description,\n" +
				"       capacity_enabled_flag,\n" +
				"       capacity_from,\n" +
				"       capacity_to,\n" +
				"       age_enabled_flag,\n" +
				"       age_from,\n" +
				"       age_to,\n" +
				"       laps_enabled_flag,\n" +
				"       laps_from,\n" +
				"       laps_to\n" +
				"from team_classes\n" +
		        "where event_id = ?\n" +
		        " and nvl(class_code,'') = nvl(?,nvl(class_code,''))\n" +
		        " and upper(nvl(class_name,'')) like upper(nvl(?,nvl(class_name,'')))\n" +
				" and capacity_enabled_flag = nvl(?,capacity_enabled_flag)\n" +
				" and nvl(?,nvl(capacity_from,-2147483648)) between nvl(capacity_from,-2147483648) " +
				" and nvl(capacity_to,2147483647)\n" +
				" and age_enabled_flag = nvl(?,age_enabled_flag)\n" +
				" and nvl(?,nvl(age_from,-2147483648)) between nvl(age_from,-2147483648) and " +
				" nvl(age_to,2147483647)";
	}

	protected void initColumns()
	{
		addColumn(COL_PK, "pk");
		addColumn(COL_CLASS_CODE, "Klasse");
		addColumn(COL_EVENT_ID, "event_id");
		addColumn(COL_CLASS_NAME, "Bezeichnung");
		addColumn(COL_DESCRIPTION, "Beschreibung");
		addColumn(COL_CAPACITY_ENABLED_FLAG, "Hubraumbeschränkt");
		addColumn(COL_CAPACITY_FROM, "Hubraum von");
		addColumn(COL_CAPACITY_TO, "Hubraum bis");
		addColumn(COL_AGE_ENABLED_FLAG, "Altersbeschränkt");
		addColumn(COL_AGE_FROM, "Alter von");
		addColumn(COL_AGE_TO, "Alter bis");
		addColumn(COL_LAPS_ENABLED_FLAG, "Rundenbeschränkt");
		addColumn(COL_LAPS_FROM, "Runden von");
		addColumn(COL_LAPS_TO, "Runden bis");
	}
}
