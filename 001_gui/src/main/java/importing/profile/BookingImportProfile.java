package importing.profile;

/**
 * Zero-based column positions of a booking import row. COL_COUNT is one past the highest index, so
 * inserting a column shifts every later index and the count.
 */
public class BookingImportProfile {
    /**
     * Identifikationsnummer der Buchung bei Transpondersystem
     * <p><i>INT, OPTIONAL</i></p>
     */
    public static final int COL_BOOKING_ID 		= 0;
    
    /**
     * Buchungsnummer beim Transpondersystem
     * <p><i>INT, ERFORDERLICH</i></p>
     */
    public static final int COL_BOOKING_NUMBER 	= 1;
    
    /**
     * Buchungstyp des Transponders beim Transpondersystem
     * <p><i>INT, OPTIONAL</i></p>
     */
    public static final int COL_BOOKING_TYPE	= 2;
    
    /**
     * Zeitpunkt der Buchung beim Transpondersystem
     * <p><i>TIMESTAMP (sss), ERFORDERLICH</i></p>
     */
    public static final int COL_BOOKING_TIME    = 3;
    
    
    /**
     * Column position of the booking status, between the booking time and the token column.
     */
    public static final int COL_STATUS 			= 4;
    
    /**
     * Chipnummer
     * <p><i>STRING, OPTIONAL</i></p>
     */
    public static final int COL_TOKEN           = 5;
    
    /**
     * Adresse des Transponders beim Transpondersystem
     * <p><i>INT, OPTIONAL</i></p>
     */
    public static final int COL_ADDRESS 		= 6;
    
    /**
     * Flag für Startbuchung 
     * <p><i>BOOLEAN ({@code true | false | 1 | 0}), OPTIONAL</i></p>
     * <p> Default: {@code false}</p>
     */
    public static final int COL_START_FLAG 		= 7;
    
    /**
     * Anzahl der Spalten der Importdatei.
     * <p><i>INT, OPTIONAL</i></p>
     */
    
    public static final int COL_COUNT           = 8;

    
    
}
