/*
 * Lists every penalty type sorted alphabetically by description, with the laps, seconds and out
 * flag that each type carries.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liest alle Straftypen
 */

public class PenaltyTypeListModel extends JDBCTableModel
{
    /**
     * penalty_type_id is the key that PenaltyListModel uses to join penalties to their types.
     */
    public final static String COL_PENALTY_TYPE_ID = "penalty_type_id";
    public final static String COL_DESCRIPTION = "description";
    public final static String COL_LAPS = "laps";
    public final static String COL_SECONDS = "seconds";
    public final static String COL_OUT_FLAG = "out_flag";

    public PenaltyTypeListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // The query has no ? placeholder, so all penalty types load, whatever the event or race.
        query = "select penalty_type_id,description, laps, seconds, out_flag from penalty_types order by description";
    }

    protected void initColumns()
    {
        addColumn(COL_PENALTY_TYPE_ID, "penalty_type_id");
        addColumn(COL_DESCRIPTION, "Straftyp");
        addColumn(COL_LAPS, "Runden");
        addColumn(COL_SECONDS, "Sekunden");
        addColumn(COL_OUT_FLAG, "AdW");
    }
}
