/*
 * Column positions of a place-to-points table: place first, points second.
 */
package importing.profile;

public class MXPointImportProfile {
    public static final int COL_PLACE        = 0;
    public static final int COL_POINTS       = 1;
}
