/*
 * Checked exception whose fixed German message says this points entry already exists.
 */
package data.exception;

public class MXPointExistsException extends Exception {

    public MXPointExistsException() {
        super("Dieser Punkteeintrag ist bereits vorhanden");
    }

}
