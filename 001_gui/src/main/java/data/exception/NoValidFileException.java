/*
 * Checked exception whose fixed German message says no valid file was chosen.
 */
package data.exception;

public class NoValidFileException extends Exception {

    public NoValidFileException() {
        super("Keine gültige Datei gewählt");
    }

}
