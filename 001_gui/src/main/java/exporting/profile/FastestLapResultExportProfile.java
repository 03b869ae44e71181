/*
 * Builds a semicolon-delimited export of one race, ranked by each team's fastest valid lap. The
 * constructor stores the race and class filter, adds the output columns, then passes the query
 * from prepareSQL to the model's initList, so both fields must be set before that call. The
 * no-argument constructor takes the current race and the selected team classes from the Globals
 * singleton. The column list and the select list of prepareSQL both hold 45 entries in the same
 * order, so a column added to one needs a matching entry at the same position in the other.
 */
package exporting.profile;

import data.model.RaceResultListModel;

import util.Globals;
import util.Nvl;

/**
 * Export Profile for Fastest Lap Ranking
 * 
 */
public class FastestLapResultExportProfile extends CSVExportProfile {
	/**
	 * Race whose laps are exported; concatenated into both where clauses of prepareSQL.
	 */
	int raceID;
	/**
	 * Comma-separated class values placed verbatim inside the SQL in (...) clause, so each value
	 * must already carry its own quotes, as the '0' fallback does.
	 */
	String teamClasses;

	/**
	 * Whether a header row is written comes from the ResultExportHeader config flag; the query is
	 * built and handed to initList only after both fields are assigned.
	 */
	public FastestLapResultExportProfile(int raceID, String teamClasses) throws Exception {

		this.raceID = raceID;
		this.teamClasses = teamClasses;

		setDelim(";");
		setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader"));
		addColumns();
		getModel().initList(prepareSQL());
	}

	/**
	 * Create Export Profile with current race data
	 * 
	 * @throws Exception
	 */
	public FastestLapResultExportProfile() throws Exception {

		// The class string is built by RaceResultListModel.getTeamClasses from the selected race
		// team classes, and '0' is passed to Nvl.nvl as the fallback for it.
		this(Globals.getInstance().getCurrentRaceID(), Nvl.nvl(RaceResultListModel.getTeamClasses(
			Globals.getInstance().getRaceTeamClassList().getSelectedTeamClasses()), "'0'"));
	}

	/**
	 * PLATZ receives the place value and ZEIT the penalty-adjusted lap time, each with its own
	 * renderer, while ADW receives out_flag.
	 */
	private void addColumns() {

		addColumn("PLATZ");
		getColumn("PLATZ").setCellRenderer(new SequenceRenderer(true));
		addColumn("KLASSE");
		addColumn("START_NR");
		addColumn("TEAM");
		addColumn("SPONSOR");
		addColumn("ZEIT");
		getColumn("ZEIT").setCellRenderer(new TimeRenderer(true));
		addColumn("STRAFE");
		addColumn("ADW");
		addColumn("EINSCHR_NR");
		addColumn("NACHNAME");
		addColumn("VORNAME");
		addColumn("STRASSE");
		addColumn("PLZ");
		addColumn("ORT");
		addColumn("LAND");
		addColumn("FAHRZEUG_MARKE");
		addColumn("FAHRZEUG_TYP");
		// Members 2 to 4 repeat the nine member fields in the order of the first block, last name
		// before first name as in the select list.
		addColumn("EINSCHR_NR2");
		addColumn("NACHNAME2");
		addColumn("VORNAME2");
		addColumn("STRASSE2");
		addColumn("PLZ2");
		addColumn("ORT2");
		addColumn("LAND2");
		addColumn("FAHRZEUG_MARKE2");
		addColumn("FAHRZEUG_TYP2");
		addColumn("EINSCHR_NR3");
		addColumn("NACHNAME3");
		addColumn("VORNAME3");
		addColumn("STRASSE3");
		addColumn("PLZ3");
		addColumn("ORT3");
		addColumn("LAND3");
		addColumn("FAHRZEUG_MARKE3");
		addColumn("FAHRZEUG_TYP3");
		addColumn("EINSCHR_NR4");
		addColumn("NACHNAME4");
		addColumn("VORNAME4");
		addColumn("STRASSE4");
		addColumn("PLZ4");
		addColumn("ORT4");
		addColumn("LAND4");
		addColumn("FAHRZEUG_MARKE4");
		addColumn("FAHRZEUG_TYP4");
		// GRUPPE pairs with group_code, the last select column.
		addColumn("GRUPPE");
	}

	/**
	 * Rows are ordered with out_flag 'N' ahead of 'Y', then by ascending adjusted lap time. The
	 * out flag is the max over a team's out penalties, so a single 'Y' is enough, and place is 999
	 * for such teams and 0 for the rest.
	 */
	@Override
	public String prepareSQL() {

		// The innermost level groups valid laps (start_flag 'N', status_flag 'A') per team and
		// race, taking the minimum lap_time, the summed penalty seconds and the out flag. The
		// middle level adds penalty_sec*1000 to that lap, so a best lap of 65000 with 10 penalty
		// seconds becomes 75000, and formats the penalty as text such as 10sec. The outer level
		// filters by race and class. Teams with no valid lap get no row, since laps are
		// inner-joined.
		String sql = "select  case when out_flag='Y' then 999 else 0 end place,\n" + "        team_class,\n"
				+ "        team_number,\n" + "        teamname,\n" + "        sponsor,\n" + "        lap_time,\n"
				+ "        penalty,\n" + "        out_flag\n" + ",        member_number1,\n"
				+ "        last_name1,\n" + "        first_name1,\n" + "        street1,\n" + "        postal_code1,\n"
				+ "        city1,\n" + "        country_code1,\n" + "        vehicle_brand1,\n"
				+ "        vehicle_model1,\n" + "        member_number2,\n" + "        last_name2,\n"
				+ "        first_name2,\n" + "        street2,\n" + "        postal_code2,\n" + "        city2,\n"
				+ "        country_code2,\n" + "        vehicle_brand2,\n" + "        vehicle_model2,\n"
				+ "        member_number3,\n" + "        last_name3,\n" + "        first_name3,\n"
				+ "        street3,\n" + "        postal_code3,\n" + "        city3,\n" + "        country_code3,\n"
				+ "        vehicle_brand3,\n" + "        vehicle_model3,\n" + "        member_number4,\n"
				+ "        last_name4,\n" + "        first_name4,\n" + "        street4,\n"
				+ "        postal_code4,\n" + "        city4,\n" + "        country_code4,\n"
				+ "        vehicle_brand4,\n" + "        vehicle_model4,\n" + "        group_code\n" + "from ( \n"
				+ "select\n" + "       a.team_id,\n" + "       a.team_number,\n" + "       a.team_class,\n"
				+ "       a.party_name,\n" + "       a.teamname,\n" + "       a.sponsor,\n"
				+ "       a.member_number1,a.first_name1,a.last_name1,a.street1,a.postal_code1,a.city1,a.country_code1,a.vehicle_brand1,a.vehicle_model1,\n"
				+ "       a.member_number2,a.first_name2,a.last_name2,a.street2,a.postal_code2,a.city2,a.country_code2,a.vehicle_brand2,a.vehicle_model2,\n"
				+ "       a.member_number3,a.first_name3,a.last_name3,a.street3,a.postal_code3,a.city3,a.country_code3,a.vehicle_brand3,a.vehicle_model3,\n"
				+ "       a.member_number4,a.first_name4,a.last_name4,a.street4,a.postal_code4,a.city4,a.country_code4,a.vehicle_brand4,a.vehicle_model4,\n"
				+ "       (a.lap_time+a.penalty_sec*1000) lap_time,\n"
				+ "       trim(case when a.penalty_sec <> 0 then a.penalty_sec || 'sec ' else ' ' end)  penalty,\n"
				+ "       a.finished_flag,\n" + "       a.group_code,\n" + "       a.out_flag out_flag,\n"
				+ "       a.event_id,\n" + "       a.race_id\n" + "from\n" + "(\n"
				+ "  select t.team_id,\n" + "         t.team_number,\n" + "         t.team_class,\n"
				+ "         tl.party_name,\n" + "         t.teamname,\n" + "         t.sponsor,\n"
				+ "         t.member_number1,\n" + "         t.first_name1,\n" + "         t.last_name1,\n"
				+ "         t.street1,\n" + "         t.postal_code1,\n" + "         t.city1,\n"
				+ "         t.country_code1,\n" + "         t.vehicle_brand1,\n" + "         t.vehicle_model1,\n"
				+ "         t.member_number2,\n" + "         t.first_name2,\n" + "         t.last_name2,\n"
				+ "         t.street2,\n" + "         t.postal_code2,\n" + "         t.city2,\n"
				+ "         t.country_code2,\n" + "         t.vehicle_brand2,\n" + "         t.vehicle_model2,\n"
				+ "         t.member_number3,\n" + "         t.first_name3,\n" + "         t.last_name3,\n"
				+ "         t.street3,\n" + "         t.postal_code3,\n" + "         t.city3,\n"
				+ "         t.country_code3,\n" + "         t.vehicle_brand3,\n" + "         t.vehicle_model3,\n"
				+ "         t.member_number4,\n" + "         t.first_name4,\n" + "         t.last_name4,\n"
				+ "         t.street4,\n" + "         t.postal_code4,\n" + "         t.city4,\n"
				+ "         t.country_code4,\n" + "         t.vehicle_brand4,\n" + "         t.vehicle_model4,\n"
				+ "         t.box_offset,\n" + "         t.finished_flag,\n" + "         t.group_code,\n"
				+ "         min(l.lap_time) as lap_time,\n" + "         l.event_id,\n" + "         l.race_id,\n"
				+ "         nvl((select max(nvl(po.out_flag,'N')) from jexa.penalties_out"
				+ " po where po.team_id = t.team_id),'N') out_flag,\n" + "         nvl((select sum(nvl(ps.seconds,0)) from " 
				+ "jexa.penalties_second ps where ps.team_id = t.team_id),0) penalty_sec\n" + "  from "
				+ "jexa.laps l\n" + "  join jexa.teams_all t on l.team_id = t.team_id and t.race_id = l.race_id and l."
				+ "start_flag = 'N' and l.status_flag='A'\n" + "  join jexa.teams_list tl on t.team_id = tl.team_id\n"
				+ "  group by t.team_id,t.team_number,t.team_class,tl.party_name,t.teamname,t.sponsor,\n"
				+ "           t.member_number1,t.first_name1,t.last_name1,t.street1,t.postal_code1,t.city1,t.country_code1,t.vehicle_brand1,t.vehicle_model1,\n"
				+ "           t.member_number2,t.first_name2,t.last_name2,t.street2,t.postal_code2,t.city2,t.country_code2,t.vehicle_brand2,t.vehicle_model2,\n"
				+ "           t.member_number3,t.first_name3,t.last_name3,t.street3,t.postal_code3,t.city3,t.country_code3,t.vehicle_brand3,t.vehicle_model3,\n"
				+ "           t.member_number4,t.first_name4,t.last_name4,t.street4,t.postal_code4,t.city4,t.country_code4,t.vehicle_brand4,t.vehicle_model4,\n"
				+ "           t.box_offset, l.event_id,l.race_id\n" + ") a)\n" + "where race_id = " + raceID + "\n"
				+ "  and team_class in (" + teamClasses + ")\n"
				+ "order by nvl(out_flag,'N'), lap_time";

		return sql;
	}
}
