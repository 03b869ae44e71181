/*
 * Lists the points awarded per finishing place for one point type, ordered by place; the single
 * placeholder takes the point type id.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class MXPointListModel extends JDBCTableModel
{
    public static final String COL_POINT_ID = "point_id";
    public static final String COL_PLACE = "place";
    public static final String COL_POINTS = "points";

    public MXPointListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
    	// Place 1 comes first. MXResultListModel reads the same mx_points table, by point type and
    	// place, when it scores a race.
    	query = "select point_id as point_id,\n" +
    	        "       place as place,\n" +
    	        "       points as points\n" +
                "from mx_points\n" +
    	        "where point_type_id = ?\n" +
    	        "order by place";
}

    protected void initColumns()
    {
        addColumn(COL_POINT_ID, COL_POINT_ID);
        addColumn(COL_PLACE,"Platzierung");
        addColumn(COL_POINTS, "Punkte");
    }
}
