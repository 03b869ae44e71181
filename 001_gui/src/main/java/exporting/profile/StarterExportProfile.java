package exporting.profile;

import data.Box;

import java.util.Vector;

import util.Globals;

/**
 * Starter list for the given race (by default the current one), ordered by start number, written
 * without a header row. The columns pair by position with the select list, so both orders must
 * change together: names first, then the vehicles.
 */
public class StarterExportProfile extends CSVExportProfile {
    Vector RaceSelection;
    private int raceID;

    public StarterExportProfile() throws Exception {
        this(Globals.getInstance().getCurrentRaceID());
    }

    public StarterExportProfile(int raceID) throws Exception {
        this.raceID = raceID;
        setDelim(";");
        setExportHeader(false);
        addColumn("StartNr");
        // The header text for the box column comes from Box, while the query always selects the
        // column box.
        addColumn(Box.getBoxFieldName());
        addColumn("Klasse");
        addColumn("Team");
        addColumn("Sponsor");
        
        addColumn("Vorname1");
        addColumn("Nachname1");

        addColumn("Vorname2");
        addColumn("Nachname2");

        addColumn("Vorname3");
        addColumn("Nachname3");

        addColumn("Vorname4");
        addColumn("Nachname4");

        addColumn("Marke1");
        addColumn("Typ1");
        addColumn("Marke2");
        addColumn("Typ2");
        addColumn("Marke3");
        addColumn("Typ3");
        addColumn("Marke4");
        addColumn("Typ4");

        
        // The query runs here, once, with the race given when the profile is built.
        getModel().initList(prepareSQL());
    }
    
    @Override
    public String prepareSQL() {
        String sql=
        "select  team_number,\n" +
        "        box,\n" +
        "        team_class,\n" +
        "        teamname,\n" +
        "        sponsor,\n" +
        "        first_name1,\n" +
        "        last_name1,\n" +
        "        first_name2,\n" +
        "        last_name2,\n" +
        "        first_name3,\n" +
        "        last_name3,\n" +
        "        first_name4,\n" +
        "        last_name4,\n" +
        "        vehicle_brand1,\n" +
        "        vehicle_model1,"+
        "        vehicle_brand2,\n" +
        "        vehicle_model2,"+
        "        vehicle_brand3,\n" +
        "        vehicle_model3,"+
        "        vehicle_brand4,\n" +
        "        vehicle_model4 from teams_all where race_id ="+raceID+" order by team_number";
        return sql;
    }
}
