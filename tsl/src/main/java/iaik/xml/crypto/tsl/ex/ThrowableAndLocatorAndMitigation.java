package iaik.xml.crypto.tsl.ex;

import org.xml.sax.Locator;

/**
 * A recorded failure: the throwable, where in the TSL it happened and how the
 * import went on (null if the failure was thrown, that is not mitigated).
 */
public class ThrowableAndLocatorAndMitigation {

    private final Throwable throwable_;

    private final Locator locator_;

    private final String mitigation_;

    public ThrowableAndLocatorAndMitigation(Throwable throwable,
            Locator locator, String mitigation) {
        throwable_ = throwable;
        locator_ = locator;
        mitigation_ = mitigation;
    }

    public Throwable getThrowable() {
        return throwable_;
    }

    public String getMitigation() {
        return mitigation_;
    }

    public String toString() {
        return throwable_
                + (locator_ == null ? "" : " at " + locator_.getSystemId()
                        + ":" + locator_.getLineNumber() + ":"
                        + locator_.getColumnNumber())
                + (mitigation_ == null ? "" : " (" + mitigation_ + ")");
    }
}
