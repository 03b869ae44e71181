/*
 * Checked exception whose fixed German message says this transponder is already assigned in this
 * race.
 */
package data.exception;

public class TransponderExistsException extends Exception {

    public TransponderExistsException() {
        super("Dieser Transponder wurde in diesem Lauf bereits zugeordnet");
    }

}
