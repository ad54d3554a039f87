package iaik.xml.crypto.tsl.ex;

import org.xml.sax.Locator;

/**
 * A database transaction of the import failed; the locator tells which part
 * of the TSL was being stored.
 */
public class TSLTransactionFailedException extends Exception {

    private static final long serialVersionUID = 1L;

    private final transient Locator locator_;

    public TSLTransactionFailedException(String message, Throwable cause,
            Locator locator) {
        super(message, cause);
        locator_ = locator;
    }

    public Locator getLocator() {
        return locator_;
    }
}
