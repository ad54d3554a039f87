package iaik.xml.crypto.tsl.ex;

/**
 * Something in the TSL is doubtful but does not stop the import.
 */
public class TSLRuntimeWarning extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TSLRuntimeWarning(String message) {
        super(message);
    }
}
