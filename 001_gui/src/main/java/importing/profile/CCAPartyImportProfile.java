/*
 * Column positions for a party import layout with one team and two members per row, the member
 * fields repeated under the suffixes _1 and _2. The constructor hands KEY and NAME to the
 * PartyImportProfile base.
 */
package importing.profile;

public class CCAPartyImportProfile extends PartyImportProfile {
	
	/**
	 * The 02_ prefix puts this profile after the 01_ one in lists. PartyImportProfileRegister is a
	 * TreeMap ordered by key string, and PartyImportProfileModel adds its entries in that order.
	 */
	public static final String KEY = "02_CCA_PARTY_IMPORT_PROFILE";
	
	public static final String NAME = "2 Teilnehmer (CCA/IGE kompatibel)";	
	/**
	 * The indices run contiguously from 0 to 24. Unlike the 1-4 member layout, each member block
	 * lists the transponder number before the member number.
	 */
	public static final int COL_TEAM_CLASS          =  0;
    public static final int COL_RACE_NUMBER         =  1;
    public static final int COL_TEAM_NUMBER         =  2;
    public static final int COL_BOX_NUMBER          =  3;
    public static final int COL_OUT_OF_RACE         =  4;
    public static final int COL_TEAM_NAME           =  5;
    public static final int COL_SPONSOR             =  6;
    public static final int COL_TRANSPONDER_NUMBER_1=  7;
    public static final int COL_MEMBER_NUMBER_1     =  8;
    public static final int COL_LAST_NAME_1         =  9;
    public static final int COL_FIRST_NAME_1        = 10;
    public static final int COL_DATE_OF_BIRTH_1     = 11;
    public static final int COL_STREET_1            = 12;
    public static final int COL_POSTAL_CODE_1       = 13;
    public static final int COL_CITY_1              = 14;
    public static final int COL_TRANSPONDER_NUMBER_2= 15;
    public static final int COL_MEMBER_NUMBER_2     = 16;
    public static final int COL_LAST_NAME_2         = 17;
    public static final int COL_FIRST_NAME_2        = 18;
    public static final int COL_DATE_OF_BIRTH_2     = 19;
    public static final int COL_STREET_2            = 20;
    public static final int COL_POSTAL_CODE_2       = 21;
    public static final int COL_CITY_2              = 22;
    public static final int COL_VEHICLE_BRAND       = 23;
    public static final int COL_VEHICLE_MODEL       = 24;
	/**
	 * COL_COUNT is one past the last index, 24, so it equals the number of columns: 25.
	 */
	public static final int COL_COUNT 				= 25;
	
	/**
	 * Standard Konstruktor, legt es anhand Key und Profilnamen einen Eintrag für das 
	 * Profil an. 
	 */
	public CCAPartyImportProfile() {
		// The register files profiles under getKey(), and the combo-box model shows getName().
		super(KEY, NAME);
	}

}
