/*
 * Lists the penalties recorded for one team, each joined to its penalty type so a row shows the
 * type's description, laps, seconds and out flag.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liest aus der Datenbank die für ein Team eingetragenen Strafen
 */

public class PenaltyListModel extends JDBCTableModel
{
    /**
     * penalty_id identifies the row in penalties, not the penalty type.
     */
    public static final String COL_PENALTY_ID = "penalty_id";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_LAPS = "laps";
    public static final String COL_SECONDS = "seconds";
    public static final String COL_OUT_FLAG = "out_flag";

    public PenaltyListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // The implicit inner join on penalty_type_id drops penalties without a matching type. The
        // ? is the team_id. With no order by, the row order is left to the database.
        query = "select p.penalty_id,\n" +
                "       pt.description,\n" +
                "       pt.laps,\n" +
                "       pt.seconds,\n" +
                "       pt.out_flag\n" +
                "from penalty_types pt,\n" +
                "     penalties p\n" +
                "where pt.penalty_type_id = p.penalty_type_id\n" +
                "  and p.team_id = ?";
    }

    protected void initColumns()
    {
        addColumn(COL_PENALTY_ID, "penalty_id");
        addColumn(COL_DESCRIPTION, "Zugeordnete Strafe");
        addColumn(COL_LAPS, "Runden");
        addColumn(COL_SECONDS, "Sekunden");
        addColumn(COL_OUT_FLAG, "AdW");
    }
}
