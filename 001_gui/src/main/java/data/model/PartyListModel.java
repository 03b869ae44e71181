/*
 * Lists the parties of one team, chosen by the single team_id parameter, with ID, last name, first
 * name and membership number. initQuery supplies the SQL and initColumns gives each selected
 * column its table title.
 */
package data.model;

import data.model.common.JDBCTableModel;

import util.JDBCConnection;

/**
 * Diese Klasse liest die Teilnehmer eines Teams
 */

public class PartyListModel extends JDBCTableModel
{
    public static final String COL_PARTY_ID = "party_id";
    public static final String COL_LAST_NAME = "last_name";
    public static final String COL_FIRST_NAME = "first_name";
    public static final String COL_MEMBER_NUMBER = "member_number";

    /**
     * Liste aller Teilnehmer
     * @param dbConn
     * @throws Exception
     */
    public PartyListModel(JDBCConnection dbConn) throws Exception
    {
        super(dbConn);
    }

    protected void initQuery()
    {
        // party_number is used only for sorting and is not selected; the ? must be bound to a
        // team_id before the query runs.
        query = "select p.party_id, p.last_name, p.first_name, p.member_number\n" +
                "from parties p\n" +
                "where p.team_id = ?\n" +
                "order by p.party_number";
    }

    protected void initColumns()
    {
        addColumn(COL_PARTY_ID, "party_id");
        addColumn(COL_LAST_NAME, "Nachname");
        addColumn(COL_FIRST_NAME, "Vorname");
        addColumn(COL_MEMBER_NUMBER, "Einschreibe-Nr.");
    }
}
