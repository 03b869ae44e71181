/*
 * Checked exception whose fixed German message says no patch path reaches the current version.
 */
package data.exception;

public class PatchPathNotExistsException extends Exception {

    public PatchPathNotExistsException() {
        super("Es existriert kein Patch-Pfad zur aktuellen Version");
    }

}
