/*
 * Checked exception whose fixed German message says this penalty type is already assigned.
 */
package data.exception;

public class PenaltyExistsException extends Exception {

    public PenaltyExistsException() {
        super("Dieser Straftyp ist bereits zugeordnet");
    }

}
