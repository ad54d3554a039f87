package iaik.xml.crypto.tsl;

/**
 * The context of a thread that imports TSLs, handed down to each import
 * context as its parent.
 */
public class TSLThreadContext {

    private final String hint_;

    public TSLThreadContext(String hint) {
        hint_ = hint;
    }

    /**
     * Returns a short name of the thread's work, put before its imports' hints.
     */
    public String getHint() {
        return hint_;
    }
}
