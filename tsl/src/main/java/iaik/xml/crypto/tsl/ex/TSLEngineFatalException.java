package iaik.xml.crypto.tsl.ex;

/**
 * The import can not go on at all, e.g. a required algorithm is missing.
 */
public class TSLEngineFatalException extends Exception {

    private static final long serialVersionUID = 1L;

    public TSLEngineFatalException(Throwable cause) {
        super(cause);
    }
}
