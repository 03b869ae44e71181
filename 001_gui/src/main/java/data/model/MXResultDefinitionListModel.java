/*
 * Lists the scoring definitions of one event, each with its classes, up to three counted races
 * with their weighting factors, and the point scheme title; the one placeholder takes the event
 * id.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

public class MXResultDefinitionListModel extends JDBCTableModel
{
    public static final String COL_DEFINITION_ID = "definition_id";
    public static final String COL_TEAM_CLASS = "team_class";
    public static final String COL_RACE1 = "race1";
    public static final String COL_RACE2 = "race2";
    public static final String COL_RACE3 = "race3";
    public static final String COL_POINT_TYPE = "point_type";
    
    public MXResultDefinitionListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
    	// A race slot shows 'Lauf', the race number and the factor with a decimal comma when its
    	// race id is above 0, and an empty string otherwise; race number 2 with factor 1.5 gives
    	// 'Lauf 2 (x1,5)'. The outer joins keep definitions with unused slots. The inner join on
    	// mx_point_types drops any definition whose point type has no row there.
    	query = "select d.definition_id as definition_id,\n" + 
    		    "d.team_classes as team_class,\n" + 
    	        "case when d.race_id1 > 0 then 'Lauf ' || r1.race_number || ' (x' || replace(cast(d.factor1 as float),'.',',') || ')' else '' end as race1,\n" + 
    	        "case when d.race_id2 > 0 then 'Lauf ' || r2.race_number || ' (x' || replace(cast(d.factor2 as float),'.',',') || ')' else '' end as race2,\n" + 
    	        "case when d.race_id3 > 0 then 'Lauf ' || r3.race_number || ' (x' || replace(cast(d.factor3 as float),'.',',') || ')' else '' end as race3,\n" + 
    	        "pt.title as point_type\n" + 
			    "from mx_result_definitions d join mx_point_types pt on d.point_type_id = pt.point_type_id\n" + 
    	        "left outer join races r1 on d.race_id1 = r1.race_id\n" +
			    "left outer join races r2 on d.race_id2 = r2.race_id\n" +
			    "left outer join races r3 on d.race_id3 = r3.race_id\n" + 
			    "where d.event_id = ?";

}

    protected void initColumns()
    {
        addColumn(COL_DEFINITION_ID, COL_DEFINITION_ID);
        addColumn(COL_TEAM_CLASS,"Klassen");
        addColumn(COL_RACE1, "1. Wertungslauf");
        addColumn(COL_RACE2, "2. Wertungslauf");
        addColumn(COL_RACE3, "3. Wertungslauf");
        addColumn(COL_POINT_TYPE, "Punkteschema");
    }

}
