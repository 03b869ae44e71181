/*
 * Checked exception with a fixed German message and no arguments or cause.
 */
package data.exception;

public class EventExistsException extends Exception {

    public EventExistsException() {
        super("Diese Box ist bereits vorhanden");
    }

}
