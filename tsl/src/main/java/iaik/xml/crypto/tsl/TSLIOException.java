/*
 * Checked IOException for failures reading a TSL, keeping the message and underlying cause.
 */
package iaik.xml.crypto.tsl;

import java.io.IOException;

/**
 * Reading a TSL failed.
 */
public class TSLIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public TSLIOException(String message, Throwable cause) {
        super(message, cause);
    }
}
