package iaik.xml.crypto.tsl;

/**
 * Opening or fetching a TSL URL failed.
 */
public class TSLOpenURIException extends TSLIOException {

    private static final long serialVersionUID = 1L;

    public TSLOpenURIException(String message, Throwable cause) {
        super(message, cause);
    }
}
