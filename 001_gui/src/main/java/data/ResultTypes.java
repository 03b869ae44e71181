/*
 * String constants for result types, such as Race's resultType last-booking keys.
 */
package data;

public class ResultTypes {

   public static final String FINAL = "FINAL";
   public static final String IM = "IM";
   public static final String PARTY_LAP = "PARTY_LAP";

}
