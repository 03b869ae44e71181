/*
 * Exports the drivers of the selected races as a semicolon-delimited file with a header line. The
 * constructor declares 54 columns in a fixed order: nine team fields, eleven fields for each of
 * four drivers, and a closing group field. It then hands the statement from prepareSQL to the
 * model's initList. prepareSQL turns the race selection into an IN list and reads one row per team
 * from teams_all, adding each driver's transponders and the team's out-of-race penalty through
 * subqueries.
 */
package exporting.profile;

import java.util.Vector;

public class PartyExportProfile extends CSVExportProfile {
    public final static String CODE = "DRIVERS_CSV";

    /**
     * Race identifiers, written into the SQL IN list in their toString form; the constructor keeps
     * the reference it is given.
     */
    protected Vector RaceSelection;

    /**
     * Header names are added in the same order and number as the values in the select list of
     * prepareSQL, so adding, removing or moving a column here needs the same change in the SQL.
     */
    public PartyExportProfile(Vector RaceSelection) throws Exception {
        super();
        this.RaceSelection = RaceSelection;
        setDelim(";");
        setExportHeader(true);
        addColumn("EINGANG");
        addColumn("LAUF");
        addColumn("KLASSE");
        addColumn("START_NR");
        addColumn("BOX");
        addColumn("ADW");
        addColumn("TEAM");
        addColumn("SPONSOR");
        addColumn("PUNKTE");
        // Fahrer 1
        addColumn("MITGLIED_NR");
        addColumn("TRANSPONDER");
        addColumn("NACHNAME");
        addColumn("VORNAME");
        addColumn("GEB_DATUM");
        // Birth dates get a renderer with the pattern dd.MM.yyyy, and the same is done for the
        // birth date column of each of the four drivers.
        getColumn("GEB_DATUM").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("STRASSE");
        addColumn("PLZ");
        addColumn("ORT");
        addColumn("LAND");
        addColumn("FAHRZEUG_MARKE");
        addColumn("FAHRZEUG_TYP");
        // Fahrer 2
        addColumn("MITGLIED_NR2");
        addColumn("TRANSPONDER2");
        addColumn("NACHNAME2");
        addColumn("VORNAME2");
        addColumn("GEB_DATUM2");
        getColumn("GEB_DATUM2").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("STRASSE2");
        addColumn("PLZ2");
        addColumn("ORT2");
        addColumn("LAND2");
        addColumn("FAHRZEUG_MARKE2");
        addColumn("FAHRZEUG_TYP2");
        // Fahrer 3
        addColumn("MITGLIED_NR3");
        addColumn("TRANSPONDER3");
        addColumn("NACHNAME3");
        addColumn("VORNAME3");
        addColumn("GEB_DATUM3");
        getColumn("GEB_DATUM3").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("STRASSE3");
        addColumn("PLZ3");
        addColumn("ORT3");
        addColumn("LAND3");
        addColumn("FAHRZEUG_MARKE3");
        addColumn("FAHRZEUG_TYP3");
        // Fahrer 4
        addColumn("MITGLIED_NR4");
        addColumn("TRANSPONDER4");
        addColumn("NACHNAME4");
        addColumn("VORNAME4");
        addColumn("GEB_DATUM4");
        getColumn("GEB_DATUM4").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("STRASSE4");
        addColumn("PLZ4");
        addColumn("ORT4");
        addColumn("LAND4");
        addColumn("FAHRZEUG_MARKE4");
        addColumn("FAHRZEUG_TYP4");
        addColumn("GRUPPE");
        // Runs last, after every column and renderer is defined, and uses the statement built from
        // the current RaceSelection.
        getModel().initList(prepareSQL());
    }

    @Override
    public String prepareSQL() {
        // Kommagetrennte Liste der ausgewaehlten Rennen
        StringBuffer sb = new StringBuffer();
        // For a selection of 3, 7 and 9 the loop yields "3, 7, 9". The separator is skipped after
        // the last element, so a single race gives just "3", and an empty selection leaves the
        // parentheses of the IN clause empty.
        for (int i=0; i<RaceSelection.size(); i++) {
            sb.append(RaceSelection.get(i));
            if (i < RaceSelection.size()-1) {
                sb.append(", ");
            }
        }

        // in_date and points are selected as empty strings, so EINGANG and PUNKTE exist but stay
        // blank. out_flag takes the smallest description (min) among the team's penalties whose
        // type has out_flag 'Y', and is null when there is none. Each transponderN joins that
        // driver's transponder numbers with commas in transponder_id order; for example, ids 4 and
        // 9 with numbers 1201 and 877 give "1201,877".
        String sql = "select '' as in_date,\n" +
                "       t.race_number,\n" +
                "       t.team_class,\n" +
                "       t.team_number,\n" +
                "       t.box,\n" +
                "       ( select min(pt.description) as out_flag\n" +
                "         from penalties p join penalty_types pt on p.penalty_type_id = pt.penalty_type_id and pt.out_flag = 'Y'\n" +
                "         where team_id = t.team_id) as out_flag,\n" +
                "       t.teamname,\n" +
                "       t.sponsor,\n" +
                "       '' points,\n" +
                "       t.member_number1,\n" +
                "       (select group_concat(tr1.transponder_number order by tr1.transponder_id separator ',') from jexa.transponders tr1 where tr1.party_id = t.party_id1) transponder1,\n" +
                "       t.last_name1,\n" +
                "       t.first_name1,\n" +
                "       t.date_of_birth1,\n" +
                "       t.street1,\n" +
                "       t.postal_code1,\n" +
                "       t.city1,\n" +
                "       t.country_code1,\n" +
                "       t.vehicle_brand1,\n" +
                "       t.vehicle_model1,\n" +
                "       t.member_number2,\n" +
                "       (select group_concat(tr2.transponder_number order by tr2.transponder_id separator ',') from jexa.transponders tr2 where tr2.party_id = t.party_id2) transponder2,\n" +
                "       t.last_name2,\n" +
                "       t.first_name2,\n" +
                "       t.date_of_birth2,\n" +
                "       t.street2,\n" +
                "       t.postal_code2,\n" +
                "       t.city2,\n" +
                "       t.country_code2,\n" +
                "       t.vehicle_brand2,\n" +
                "       t.vehicle_model2,\n" +
                "       t.member_number3,\n" +
                "       (select group_concat(tr3.transponder_number order by tr3.transponder_id separator ',') from jexa.transponders tr3 where tr3.party_id = t.party_id3) transponder3,\n" +
                "       t.last_name3,\n" +
                "       t.first_name3,\n" +
                "       t.date_of_birth3,\n" +
                "       t.street3,\n" +
                "       t.postal_code3,\n" +
                "       t.city3,\n" +
                "       t.country_code3,\n" +
                "       t.vehicle_brand3,\n" +
                "       t.vehicle_model3,\n" +
                "       t.member_number4,\n" +
                "       (select group_concat(tr4.transponder_number order by tr4.transponder_id separator ',') from jexa.transponders tr4 where tr4.party_id = t.party_id4) transponder4,\n" +
                "       t.last_name4,\n" +
                "       t.first_name4,\n" +
                "       t.date_of_birth4,\n" +
                "       t.street4,\n" +
                "       t.postal_code4,\n" +
                "       t.city4,\n" +
                "       t.country_code4,\n" +
                "       t.vehicle_brand4,\n" +
                "       t.vehicle_model4,\n" +
                "       t.group_code\n" +
                "from jexa.teams_all t\n" +
                "where t.race_id in (" + sb.toString() + ")" +
                "order by race_number, team_number";

        // Prints the finished statement to standard output before returning it.
        System.out.println(sql);

        return sql;
    }


}
