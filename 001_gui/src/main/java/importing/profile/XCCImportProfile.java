/*
 * Column positions for a single-member party import layout. Indices without a constant are gaps:
 * 0, 2-5, 7-8, 10 and 17-24.
 */
package importing.profile;

public class XCCImportProfile {

    public static final int COL_TEAM_CLASS          =  1;
    public static final int COL_TEAM_NAME           =  6;
    public static final int COL_MEMBER_NUMBER       =  9;
    public static final int COL_LAST_NAME           = 11;
    public static final int COL_FIRST_NAME          = 12;
    public static final int COL_DATE_OF_BIRTH       = 13;
    public static final int COL_STREET              = 14;
    public static final int COL_POSTAL_CODE         = 15;
    public static final int COL_CITY                = 16;

    public static final int COL_VEHICLE_BRAND       = 25;
    public static final int COL_VEHICLE_MODEL       = 26;
    /**
     * COL_COUNT, 27, is one past the last index, 26.
     */
    public static final int COL_COUNT               = 27;
}
