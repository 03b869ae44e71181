/*
 * Checked exception whose fixed German message says this class already exists.
 */
package data.exception;

public class TeamClassExistsException extends Exception {

    public TeamClassExistsException() {
        super("Diese Klasse ist bereits vorhanden");
    }

}
