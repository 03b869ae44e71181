/*
 * Checked exception whose fixed German message says this start number already exists.
 */
package data.exception;

public class TeamExistsException extends Exception {

    public TeamExistsException() {
        super("Diese Startnummer ist bereits vorhanden");
    }

}
