/*
 * Reuses the assigned-box columns but lists a race's teams whose box matches none of that race's
 * box numbers.
 */
package data.model;

import util.JDBCConnection;

public class BoxUnassignedListModel extends BoxAssignedListModel {

	public BoxUnassignedListModel(JDBCConnection dbConn) {
		super(dbConn);
	}

	@Override
	protected void initQuery() {
		// nvl turns a missing box into '-1' so teams without a box pass the not in test; only the
		// race id is a placeholder.
		query =
			"select t.team_id,\n" +
			"       t.team_number,\n" +
			"       t.team_class,\n" +
			"       t.party_name\n" +
			"from   teams_list t\n" +
			"where  t.race_id = ?\n" +
			"  and  nvl(t.box,'-1') not in\n" +
			"  (\n" +
			"    select b.box_number\n" +
			"    from boxes b\n" +
			"    where b.race_id = t.race_id\n" +
			"  )"
		;
	}

}
