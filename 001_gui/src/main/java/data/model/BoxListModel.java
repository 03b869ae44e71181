/*
 * Table model of one race's boxes with id, number and an offset column headed as extra minutes.
 * The race id fills the single placeholder, and the number column's header comes from
 * Box.getBoxFieldName().
 */
package data.model;

import data.Box;
import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class BoxListModel extends JDBCTableModel {

	public static final String COL_BOX_ID = "box_id";
	public static final String COL_BOX_NUMBER = "box_number";
	public static final String COL_OFFSET = "offset";

	public BoxListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		query =
			"select b.box_id,\n" +
			"       b.box_number,\n" +
			"       b.offset\n" +
			"from boxes b\n" +
			"where b.race_id = ?"
		;
	}

	@Override
	protected void initColumns() {

		addColumn(COL_BOX_ID, COL_BOX_ID);
		addColumn(COL_BOX_NUMBER, Box.getBoxFieldName());
		addColumn(COL_OFFSET, "+ Min.");

	}

}
