/*
 * Holds the German header names of the race result export, one constant per output column. The
 * export profile adds them in its own order, so their order here has no effect on the output.
 */
package exporting.profile;

public final class ResultColumns {

    /**
     * Header of the place column, whose values the query sets to 0 or 999 rather than to a rank.
     */
    public static final String PLACE = "PLATZ";
    public static final String TEAM_CLASS = "KLASSE";
    public static final String TEAM_NUMBER = "START_NR";
    public static final String TEAMNAME = "TEAM";
    public static final String SPONSOR = "SPONSOR";
    public static final String TIME = "ZEIT";
    public static final String LAPS = "RND_GEF"; // nur gefahren, keine Abzüge
    /**
     * Header for laps left after penalty laps are subtracted, which may be fractional.
     */
    public static final String LAPS_IN = "RND_GEW";
    public static final String PENALTY = "STRAFE";
    /**
     * Header for the out flag: 'Y' for teams taken out, 'N' when a team has no out penalty row.
     */
    public static final String OUT_FLAG = "ADW";

    /**
     * Four blocks of nine member headers follow, the first without a suffix and the others ending
     * in 2, 3 and 4. The profile pairs them with the member fields 1 to 4.
     */
    public static final String MEMBER_NUMBER = "EINSCHR_NR";
    public static final String LAST_NAME = "NACHNAME";
    public static final String FIRST_NAME = "VORNAME";
    public static final String STREET = "STRASSE";
    public static final String POSTAL_CODE = "PLZ";
    public static final String CITY = "ORT";
    public static final String COUNTRY = "LAND";
    public static final String VEHICLE_BRAND = "FAHRZEUG_MARKE";
    public static final String VEHICLE_TYPE = "FAHRZEUG_TYP";

    public static final String MEMBER_NUMBER2 = "EINSCHR_NR2";
    public static final String LAST_NAME2 = "NACHNAME2";
    public static final String FIRST_NAME2 = "VORNAME2";
    public static final String STREET2 = "STRASSE2";
    public static final String POSTAL_CODE2 = "PLZ2";
    public static final String CITY2 = "ORT2";
    public static final String COUNTRY2 = "LAND2";
    public static final String VEHICLE_BRAND2 = "FAHRZEUG_MARKE2";
    public static final String VEHICLE_TYPE2 = "FAHRZEUG_TYP2";

    public static final String MEMBER_NUMBER3 = "EINSCHR_NR3";
    public static final String LAST_NAME3 = "NACHNAME3";
    public static final String FIRST_NAME3 = "VORNAME3";
    public static final String STREET3 = "STRASSE3";
    public static final String POSTAL_CODE3 = "PLZ3";
    public static final String CITY3 = "ORT3";
    public static final String COUNTRY3 = "LAND3";
    public static final String VEHICLE_BRAND3 = "FAHRZEUG_MARKE3";
    public static final String VEHICLE_TYPE3 = "FAHRZEUG_TYP3";

    public static final String MEMBER_NUMBER4 = "EINSCHR_NR4";
    public static final String LAST_NAME4 = "NACHNAME4";
    public static final String FIRST_NAME4 = "VORNAME4";
    public static final String STREET4 = "STRASSE4";
    public static final String POSTAL_CODE4 = "PLZ4";
    public static final String CITY4 = "ORT4";
    public static final String COUNTRY4 = "LAND4";
    public static final String VEHICLE_BRAND4 = "FAHRZEUG_MARKE4";
    public static final String VEHICLE_TYPE4 = "FAHRZEUG_TYP4";

    public static final String GROUP = "GRUPPE";
    
}
