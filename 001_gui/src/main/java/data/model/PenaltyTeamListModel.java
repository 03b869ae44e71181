/*
 * Lists the teams of one race for the penalty table, with a Y/N column telling whether the team
 * has any penalty rows.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liest die Teams und deren zugeordnete Strafe für die Strafentabelle
 */
public class PenaltyTeamListModel extends JDBCTableModel
{
    public final static String COL_TEAM_ID = "team_id";
    public final static String COL_TEAM_NUMBER = "team_number";
    public final static String COL_PENALTY = "penalty";
    public final static String COL_PARTY_NAME = "party_name";

    public PenaltyTeamListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // count(1) > 0 gives 'Y' for a team with one or more penalties rows (3 rows yield Y, none
        // yields N); the ? is the race_id.
        query = "select t.team_id,\n" +
                "       t.team_number,\n" +
                "       case when (select count(1) from penalties p where p.team_id = t.team_id) > 0 then 'Y' else 'N' end penalty,\n" +
                "       t.party_name\n" +
                "from teams_list t\n" +
                "where race_id = ?";
    }

    protected void initColumns()
    {
        addColumn(COL_TEAM_ID, "team_id");
        addColumn(COL_TEAM_NUMBER, "Start-Nr.");
        addColumn(COL_PENALTY, "Strafe");
        addColumn(COL_PARTY_NAME, "Teilnehmer");
    }
}
