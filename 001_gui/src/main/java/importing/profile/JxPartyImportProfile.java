/*
 * Column positions for a party import layout with one team and up to four members per row. Each
 * member occupies a block of eleven columns, and a group column follows the fourth block. The
 * constructor passes KEY and NAME to the PartyImportProfile base.
 */
package importing.profile;

public class JxPartyImportProfile extends PartyImportProfile {
	
	/**
	 * PartyImportProfileRegister.setActiveProfile passes this key to Nvl.nvl as the fallback for
	 * the ActivePartyImportProfile setting. Its 01_ prefix also sorts it first in the TreeMap
	 * register and in the combo box.
	 */
	public static final String KEY = "01_JEXA_PARTY_IMPORT_PROFILE";
	public static final String NAME = "1-4 Teilnehmer (Standard)";
	/**
	 * Index 0 has no constant, so this profile leaves the first column unread.
	 */
	public static final int COL_RACE_NUMBER         =  1;
	public static final int COL_TEAM_CLASS          =  2;
	public static final int COL_TEAM_NUMBER         =  3;
	public static final int COL_BOX_NUMBER          =  4;
	public static final int COL_OUT_OF_RACE         =  5;
	public static final int COL_TEAM_NAME           =  6;
	public static final int COL_SPONSOR             =  7;
	/**
	 * Index 8 is skipped as well. The first member block spans 9 to 19, in the order member
	 * number, transponder, name, birth date, address, country, and vehicle.
	 */
	public static final int COL_MEMBER_NUMBER       =  9;
	public static final int COL_TRANSPONDER_NUMBER  = 10;
	public static final int COL_LAST_NAME           = 11;
	public static final int COL_FIRST_NAME          = 12;
	public static final int COL_DATE_OF_BIRTH       = 13;
	public static final int COL_STREET              = 14;
	public static final int COL_POSTAL_CODE         = 15;
	public static final int COL_CITY                = 16;
	public static final int COL_COUNTRY_CODE        = 17;
	public static final int COL_VEHICLE_BRAND       = 18;
	public static final int COL_VEHICLE_MODEL       = 19;
	/**
	 * The second block repeats the first block's field order eleven columns later: 9 + 11 = 20,
	 * through 30.
	 */
	public static final int COL_MEMBER_NUMBER_2     = 20;
	public static final int COL_TRANSPONDER_NUMBER_2= 21;
	public static final int COL_LAST_NAME_2         = 22;
	public static final int COL_FIRST_NAME_2        = 23;
	public static final int COL_DATE_OF_BIRTH_2     = 24;
	public static final int COL_STREET_2            = 25;
	public static final int COL_POSTAL_CODE_2       = 26;
	public static final int COL_CITY_2              = 27;
	public static final int COL_COUNTRY_CODE_2      = 28;
	public static final int COL_VEHICLE_BRAND_2     = 29;
	public static final int COL_VEHICLE_MODEL_2     = 30;
	/**
	 * The third block starts at 20 + 11 = 31 and ends at 41.
	 */
	public static final int COL_MEMBER_NUMBER_3     = 31;
	public static final int COL_TRANSPONDER_NUMBER_3= 32;
	public static final int COL_LAST_NAME_3         = 33;
	public static final int COL_FIRST_NAME_3        = 34;
	public static final int COL_DATE_OF_BIRTH_3     = 35;
	public static final int COL_STREET_3            = 36;
	public static final int COL_POSTAL_CODE_3       = 37;
	public static final int COL_CITY_3              = 38;
	public static final int COL_COUNTRY_CODE_3      = 39;
	public static final int COL_VEHICLE_BRAND_3     = 40;
	public static final int COL_VEHICLE_MODEL_3     = 41;
	/**
	 * The fourth block starts at 31 + 11 = 42 and ends at 52.
	 */
	public static final int COL_MEMBER_NUMBER_4     = 42;
	public static final int COL_TRANSPONDER_NUMBER_4= 43;
	public static final int COL_LAST_NAME_4         = 44;
	public static final int COL_FIRST_NAME_4        = 45;
	public static final int COL_DATE_OF_BIRTH_4     = 46;
	public static final int COL_STREET_4            = 47;
	public static final int COL_POSTAL_CODE_4       = 48;
	public static final int COL_CITY_4              = 49;
	public static final int COL_COUNTRY_CODE_4      = 50;
	public static final int COL_VEHICLE_BRAND_4     = 51;
	public static final int COL_VEHICLE_MODEL_4     = 52;
	public static final int COL_GROUP 				= 53;
	/**
	 * COL_COUNT is one past the last index, 53, so the layout spans 54 columns, counting the
	 * unused 0 and 8.
	 */
	public static final int COL_COUNT 				= 54;
	
	/**
	 * Standard Konstruktor, legt es anhand Key und Profilnamen einen Eintrag für das 
	 * Profil an. 
	 */
	public JxPartyImportProfile() {
		super(KEY, NAME);
	}

}
