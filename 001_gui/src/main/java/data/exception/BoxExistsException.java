/*
 * Checked exception whose fixed German message says this box already exists.
 */
package data.exception;

public class BoxExistsException extends Exception {

    public BoxExistsException() {
        super("Diese Box ist bereits vorhanden");
    }

}
