/*
 * Exports an M/X ranking from mx_results for one result definition, filtered by that definition's
 * team classes. The constructor stores the definition, sets the delimiter and header flag, adds 46
 * columns and passes the prepareSQL query to the model, so the definition must be assigned first.
 * The column order matches the select list position by position.
 */
package exporting.profile;

import data.MXResultDefinition;
import data.model.RaceResultListModel;

import util.Globals;

/**
 * Export Profile for M/X Ranking
 * 
 */
public class MXResultExportProfile extends CSVExportProfile {
	/**
	 * Supplies both the definition ID and the team classes used in the query.
	 */
	MXResultDefinition definition;

	public MXResultExportProfile(MXResultDefinition definition) throws Exception {

		this.definition = definition;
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
	public MXResultExportProfile() throws Exception {

		// Builds the definition from the ID currently held by the Globals singleton.
		this(new MXResultDefinition(Globals.getInstance().getCurrentMXDefinitionID()));
	}

	private void addColumns() {
		addColumn("PLATZ");
		// The renderer is looked up by index, so PLATZ must remain the first column.
		getColumn(0).setCellRenderer(new SequenceRenderer(true));
		addColumn("KLASSE");
		addColumn("START_NR");
		addColumn("TEAM");
		addColumn("SPONSOR");
		addColumn("PUNKTE1");
		addColumn("PUNKTE2");
		addColumn("PUNKTE3");
		addColumn("GESAMT");
		// RESERVE is filled by the constant empty value aliased leer in the query.
		addColumn("RESERVE");
		addColumn("EINSCHR_NR");
		addColumn("NACHNAME");
		addColumn("VORNAME");
		addColumn("STRASSE");
		addColumn("PLZ");
		addColumn("ORT");
		addColumn("LAND");
		addColumn("FAHRZEUG_MARKE");
		addColumn("FAHRZEUG_TYP");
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
	}

	/**
	 * Only rows with points_all above 0 are kept. Ties on total points are broken by points3, then
	 * points2, then points1, all descending, and nvl maps a missing value to -1 so it sorts below
	 * any real score. For example, two totals of 20 with points3 of 8 and 6 put the team with 8
	 * ahead.
	 */
	@Override
	public String prepareSQL() {

		String sql = "select  0 place,\n" + "        team_class,\n" + "        team_number,\n" + "        teamname,\n"
				+ "        sponsor,\n" + "        points1,\n" + "        points2,\n" + "        points3,\n"
				+ "        points_all,\n" + "        '' leer,\n" + "        member_number1,\n"
				+ "        last_name1,\n" + "        first_name1,\n" + "        street1,\n"
				+ "        postal_code1,\n" + "        city1,\n" + "        country_code1,\n"
				+ "        vehicle_brand1,\n" + "        vehicle_model1,\n" + "        member_number2,\n"
				+ "        last_name2,\n" + "        first_name2,\n" + "        street2,\n"
				+ "        postal_code2,\n" + "        city2,\n" + "        country_code2,\n"
				+ "        vehicle_brand2,\n" + "        vehicle_model2,\n" + "        member_number3,\n"
				+ "        last_name3,\n" + "        first_name3,\n" + "        street3,\n"
				+ "        postal_code3,\n" + "        city3,\n" + "        country_code3,\n"
				+ "        vehicle_brand3,\n" + "        vehicle_model3,\n" + "        member_number4,\n"
				+ "        last_name4,\n" + "        first_name4,\n" + "        street4,\n"
				+ "        postal_code4,\n" + "        city4,\n" + "        country_code4,\n"
				+ "        vehicle_brand4,\n" + "        vehicle_model4\n"
				+ "from mx_results\n" + "where definition_id = "
				+ definition.getDefinitionID() + "\n" + "  and team_class in ("
				+ RaceResultListModel.getTeamClasses(definition.getTeamClasses()) + ")\n" + "  and points_all > 0\n"
				+ " order by nvl(points_all,-1) desc, nvl(points3,-1) desc, nvl(points2,-1) desc, nvl(points1,-1) desc";

		return sql;
	}
}
