/*
 * Exports every valid lap of one race as semicolon-separated rows with a header, giving each lap
 * its team number, booking time, lap time, booking type and per-team round number, ordered by
 * round and then team number.
 */
package exporting.profile;

public class LapExportProfile extends CSVExportProfile {

	int raceID;
	boolean showMillis = false;

	public LapExportProfile(int raceID, boolean showMillis) throws Exception {

		this.raceID = raceID;
		this.showMillis = showMillis;
		setDelim(";");
		setExportHeader(true);
		addColumn("TEAM_NUMBER");
		addColumn("BOOKING_TIME");
		// Renderers are attached by index, so BOOKING_TIME and LAP_TIME must stay at positions 1
		// and 2.
		getColumn(1).setCellRenderer(new ExportProfile.TimestampRenderer("dd.MM.yyyy HH:mm:ss,SSS"));
		addColumn("LAP_TIME");
		getColumn(2).setCellRenderer(new ExportProfile.TimeRenderer(showMillis));
		addColumn("TYPE");
		addColumn("ROUND");
		getModel().initList(prepareSQL());
	}

	/**
	 * For example, a team's third valid booking has two earlier ones and gets round 3; two
	 * bookings of one team with equal booking time get the same round.
	 */
	@Override
	public String prepareSQL() {

		// round = number of earlier valid laps of the same team plus one
		String sql = "select t.team_number,\n" + "       l.booking_time,\n" + "        l.lap_time,\n"
				+ "       l.booking_type,\n" + "       (\n" + "         select count(1) + 1\n"
				+ "          from jexa.laps l1\n" 
				+ "         where l1.team_id = l.team_id\n"
				+ "           and l1.start_flag = 'N'\n" + "           and l1.status_flag = 'A'\n"
				+ "           and l1.race_id = " + raceID + "\n"
				+ "           and l1.booking_time < l.booking_time\n" + "       ) round\n"
				+ "from jexa.laps l join jexa.teams t on l.team_id = t.team_id and l.race_id = t.race_id\n"
				+ "where l.start_flag = 'N'\n" + "  and l.status_flag = 'A'\n" + "  and l.race_id = " + raceID + "\n"
				+ "order by round, t.team_number";

		return sql;
	}
}
