/*
 * Exports a time-sum result from tsum_results as semicolon-separated rows, for one definition and
 * its team classes. The constructor stores the definition, declares the columns, then runs
 * prepareSQL once to fill the model, so columns and select list must keep the same order. Each row
 * carries laps and time for three parts plus the totals, an empty reserve column, and nine fields
 * for each of four members.
 */
package exporting.profile;

import data.TimeSumResultDefinition;
import data.model.RaceResultListModel;

import util.Globals;

public class TimeSumResultExportProfile extends CSVExportProfile {

    /**
     * Supplies the definition id and the team classes that prepareSQL filters by.
     */
    TimeSumResultDefinition definition;

    public TimeSumResultExportProfile(TimeSumResultDefinition definition) throws Exception {
        this.definition = definition;
        setDelim(";");
        // Unlike the race result profile, no default is passed here for ResultExportHeader, so an
        // absent setting is left to the config's one-argument lookup.
        setExportHeader(globals.getConfig().getBooleanProperty("ResultExportHeader"));
        addColumns();
        getModel().initList(prepareSQL());
    }

    /**
     * Uses the time-sum definition id currently held by Globals.
     */
    public TimeSumResultExportProfile() throws Exception {
        this(new TimeSumResultDefinition(Globals.getInstance().getCurrentTimeSumDefinitionID()));
    }

    private void addColumns() {
        addColumn("PLATZ");
        // Index 0 is PLATZ, added just above. Every row gets 0 from the query, so the place shown
        // does not come from the database.
        getColumn(0).setCellRenderer(new ExportProfile.SequenceRenderer(true));
        addColumn("KLASSE");
        addColumn("START_NR");
        addColumn("TEAM");
        addColumn("SPONSOR");
        addColumn("RUNDEN1");
        // Laps per part and in total use the decimal renderer and times use the time renderer,
        // alternating as the select list alternates laps_inN and racing_timeN.
        getColumn("RUNDEN1").setCellRenderer(new ExportProfile.DecimalRenderer());
        addColumn("ZEIT1");
        getColumn("ZEIT1").setCellRenderer(new ExportProfile.TimeRenderer(true));

        addColumn("RUNDEN2");
        getColumn("RUNDEN2").setCellRenderer(new ExportProfile.DecimalRenderer());
        addColumn("ZEIT2");
        getColumn("ZEIT2").setCellRenderer(new ExportProfile.TimeRenderer(true));

        addColumn("RUNDEN3");
        getColumn("RUNDEN3").setCellRenderer(new ExportProfile.DecimalRenderer());
        addColumn("ZEIT3");
        getColumn("ZEIT3").setCellRenderer(new ExportProfile.TimeRenderer(true));

        addColumn("RUNDEN_GES");
        getColumn("RUNDEN_GES").setCellRenderer(new ExportProfile.DecimalRenderer());
        addColumn("ZEIT_GES");
        getColumn("ZEIT_GES").setCellRenderer(new ExportProfile.TimeRenderer(true));

        // Filled by the constant empty column leer in the select list; dropping either side shifts
        // all member columns by one.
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
     * Rows are ordered by most total laps first, with a null laps_all counted as 0, so such teams
     * sort last; ties go to the lower racing_time_all. For example, 40 laps beats 39, and of two
     * teams with 40 laps the one with the smaller total time comes first. The definition's class
     * list goes straight into in(...), and its id into the where clause.
     */
    @Override
    public String prepareSQL() {
        String sql =
                "select  0 place,\n" +
                    "        team_class,\n" +
                    "        team_number,\n" +
                    "        teamname,\n" +
                    "        sponsor,\n" +
                    "        laps_in1,\n" +
                    "        racing_time1,\n" +

                    "        laps_in2,\n" +
                    "        racing_time2,\n" +

                    "        laps_in3,\n" +
                    "        racing_time3,\n" +

                    "        laps_all,\n" +
                    "        racing_time_all,\n" +
                    "        '' leer,\n" +
                    "        member_number1,\n" +
                    "        last_name1,\n" +
                    "        first_name1,\n" +
                    "        street1,\n" +
                    "        postal_code1,\n" +
                    "        city1,\n" +
                    "        country_code1,\n" +
                    "        vehicle_brand1,\n" +
                    "        vehicle_model1,\n" +
                    "        member_number2,\n" +
                    "        last_name2,\n" +
                    "        first_name2,\n" +
                    "        street2,\n" +
                    "        postal_code2,\n" +
                    "        city2,\n" +
                    "        country_code2,\n" +
                    "        vehicle_brand2,\n" +
                    "        vehicle_model2,\n" +
                    "        member_number3,\n" +
                    "        last_name3,\n" +
                    "        first_name3,\n" +
                    "        street3,\n" +
                    "        postal_code3,\n" +
                    "        city3,\n" +
                    "        country_code3,\n" +
                    "        vehicle_brand3,\n" +
                    "        vehicle_model3,\n" +
                    "        member_number4,\n" +
                    "        last_name4,\n" +
                    "        first_name4,\n" +
                    "        street4,\n" +
                    "        postal_code4,\n" +
                    "        city4,\n" +
                    "        country_code4,\n" +
                    "        vehicle_brand4,\n" +
                    "        vehicle_model4\n" +
                    "from tsum_results\n" +
                    "where definition_id = "+definition.getDefinitionID()+"\n" +
                    "  and team_class in ("+ RaceResultListModel.getTeamClasses(definition.getTeamClasses())+")\n" +
                    " order by nvl(laps_all,0) desc,racing_time_all";
        // The sort has no out flag, unlike the race result export, so no team moves to the end for
        // being taken out.
        return sql;
    }
}
