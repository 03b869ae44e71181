/*
 * Table model listing every event ordered by id, with id, title and an address column built from
 * location and address joined by a space. The query has no placeholder, so no race or other
 * parameter is needed.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class EventListModel extends JDBCTableModel {
	
	public static final String COL_EVENT_ID = "event_id";
	public static final String COL_TITLE = "title";
	public static final String COL_ADDRESS = "address";
	
	public EventListModel(JDBCConnection dbConn) throws Exception {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		query =
			"select e.event_id,\n" + 
            "       e.title,\n" +
            "       e.location || ' ' || e.address address\n" +
			"from events e\n" +
            "order by event_id"
		;
	}

	@Override
	protected void initColumns() {
		addColumn(COL_EVENT_ID, COL_EVENT_ID);
		addColumn(COL_TITLE, "Veranstaltung");
		addColumn(COL_ADDRESS, "Adresse");
	}

}
