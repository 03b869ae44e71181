/*
 * Table of all point types and their titles, sorted by id. The query takes no parameter, unlike
 * MXPointListModel, which lists the points of one type.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class MXPointTypeListModel extends JDBCTableModel
{
    public static final String COL_POINT_TYPE_ID = "point_type_id";
    public static final String COL_TITLE = "title";

    public MXPointTypeListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
    	query = "select point_type_id as point_type_id,\n" +
    	        "       title as title\n" +
                "from mx_point_types\n" +
    	        "order by point_type_id";
}

    protected void initColumns()
    {
        addColumn(COL_POINT_TYPE_ID, COL_POINT_TYPE_ID);
        addColumn(COL_TITLE,"Punkteschema");
   }
}
