/*
 * Replaces the parent's query with one that lists, once each and in sorted order, every team class
 * used in any race of the given event.
 */
package data.model;

import util.JDBCConnection;

public class MXTeamClassListModel extends RaceTeamClassListModel
{
    public MXTeamClassListModel(JDBCConnection dbConn)
    {
        super(dbConn);
    }

    protected void initQuery()
    {
    	query = "select t.team_class as team_class\n" +
    	        "from teams t join races r on t.race_id = r.race_id\n" +
    	        "where r.event_id = ?\n" +
    	        "group by t.team_class\n" + 
    	        "order by t.team_class";

    }
}
