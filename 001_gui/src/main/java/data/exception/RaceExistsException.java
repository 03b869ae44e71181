/*
 * Checked exception whose fixed German message says this run already exists.
 */
package data.exception;

public class RaceExistsException extends Exception {

    public RaceExistsException() {
        super("Dieser Lauf ist bereits vorhanden");
    }

}
