/*
 * IOException with a fixed message, thrown when a reader reply fails validation.
 */
package data.terminal;

import java.io.IOException;

public class CRCException extends IOException {
    public CRCException() {
        super("CRC Checksum failed.");
    }
}
