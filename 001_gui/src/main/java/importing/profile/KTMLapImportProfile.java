/*
 * Column positions 0 to 5 for a lap import row, from team number through event code. COL_COUNT, 6,
 * is one past the last index.
 */
package importing.profile;

public class KTMLapImportProfile {
    public static final int COL_TEAM_NUMBER    = 0;
    public static final int COL_BOOKING_TIME   = 1;
    public static final int COL_LAP_TIME       = 2;
    public static final int COL_BOOKING_ID     = 3;
    public static final int COL_BOOKING_TYPE   = 4;
    public static final int COL_EVENT_CODE     = 5;
    public static final int COL_COUNT          = 6;
}
