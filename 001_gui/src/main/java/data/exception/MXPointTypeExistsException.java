/*
 * Checked exception whose fixed German message says this points scheme already exists.
 */
package data.exception;

public class MXPointTypeExistsException extends Exception {

    public MXPointTypeExistsException() {
        super("Dieses Punkteschema ist bereits vorhanden");
    }

}
