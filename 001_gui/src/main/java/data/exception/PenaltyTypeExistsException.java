/*
 * Checked exception whose fixed German message says this penalty type already exists.
 */
package data.exception;

public class PenaltyTypeExistsException extends Exception {

    public PenaltyTypeExistsException() {
        super("Dieser Straftyp ist bereits vorhanden");
    }

}
