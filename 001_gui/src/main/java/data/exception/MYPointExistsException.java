/*
 * Checked exception whose fixed German message says this points entry already exists.
 */
package data.exception;

public class MYPointExistsException extends Exception {

    public MYPointExistsException() {
        super("Dieser Punkteeintrag ist bereits vorhanden");
    }

}
