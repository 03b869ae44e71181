/*
 * Exports the teams of the selected races as semicolon-delimited CSV with a header row. Each row
 * holds the team data, two drivers with their transponders and addresses, and the vehicle data.
 * The German column labels are headers only; values map to them by position in the select list.
 */
package exporting.profile;

import java.util.Vector;

public class CCAPartyExportProfile extends CSVExportProfile {

    public static final String CODE = "2_DRIVERS_CCA_CSV";
    protected Vector RaceSelection;

    /**
     * Creates a new instance of CCAPartyExportProfile
     */
    public CCAPartyExportProfile(Vector RaceSelection) throws Exception {
        // Must be assigned first, because the initList call at the end of the constructor runs
        // prepareSQL, which reads this field.
        this.RaceSelection = RaceSelection;
        setDelim(";");
        setExportHeader(true);

        addColumn("Klasse");
        addColumn("Lauf");
        addColumn("StartNr");
        addColumn("Box");
        addColumn("AdW");
        addColumn("Team");
        addColumn("Sponsor");

        addColumn("Transponder1");
        addColumn("Einschr1");
        addColumn("Nachname1");
        addColumn("Vorname1");
        addColumn("Geburtsdatum1");
        // Lookup by name works here because the column was added on the line above. Birth dates
        // print as day.month.year.
        getColumn("Geburtsdatum1").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("Strasse1");
        addColumn("PLZ1");
        addColumn("Ort1");

        addColumn("Transponder2");
        addColumn("Einschr2");
        addColumn("Nachname2");
        addColumn("Vorname2");
        addColumn("Geburtsdatum2");
        getColumn("Geburtsdatum2").setCellRenderer(new TimestampRenderer("dd.MM.yyyy"));
        addColumn("Strasse2");
        addColumn("PLZ2");
        addColumn("Ort2");

        addColumn("Fahrzeug-Marke");
        addColumn("Fahrzeug-Typ");

        getModel().initList(prepareSQL());
    }

    @Override
    public String prepareSQL() {
        // Joins the selected race IDs by their toString with ", ". For example, [3, 7] gives "3,
        // 7" inside "in (...)"; an empty selection gives "in ()".
        StringBuffer sb = new StringBuffer();

        for (int i=0;i<RaceSelection.size();i++) {
            sb.append(RaceSelection.get(i));
            if (i<(RaceSelection.size()-1)) {
                sb.append(", ");
            }
        }

        // Select items line up in order with the addColumn calls. out_flag fills AdW and is Y when
        // the team has at least one penalty whose type has out_flag Y. Each transponder subquery
        // joins all of a driver's transponder numbers with commas, ordered by transponder ID.
        String query = "select t.team_class,\n" +
                "       t.race_number,\n" +
                "       t.team_number,\n" +
                "       t.box,\n" +
                "       ( select case when count(1) > 0 then 'Y' else 'N' end as out_flag\n" +
                "         from penalties p join penalty_types pt on p.penalty_type_id = pt.penalty_type_id and pt.out_flag = 'Y'\n" +
                "         where team_id = t.team_id) as out_flag,\n" +
                "       t.teamname,\n" +
                "       t.sponsor,\n" +
                "       (select group_concat(tr1.transponder_number order by tr1.transponder_id separator ',') from jexa.transponders tr1 where tr1.party_id = t.party_id1) transponder1,\n" +
                "       t.member_number1,\n" +
                "       t.last_name1,\n" +
                "       t.first_name1,\n" +
                "       t.date_of_birth1,\n" +
                "       t.street1,\n" +
                "       t.postal_code1,\n" +
                "       t.city1,\n" +
                "       (select group_concat(tr2.transponder_number order by tr2.transponder_id separator ',') from jexa.transponders tr2 where tr2.party_id = t.party_id2) transponder2,\n" +
                "       t.member_number2,\n" +
                "       t.last_name2,\n" +
                "       t.first_name2,\n" +
                "       t.date_of_birth2,\n" +
                "       t.street2,\n" +
                "       t.postal_code2,\n" +
                "       t.city2,\n" +
                "       t.vehicle_brand1,\n" +
                "       t.vehicle_model1\n" +
                "from jexa.teams_all t\n" +
                "where t.race_id in ("+sb.toString()+")";
        return query;
    }
}
