package iaik.xml.crypto.tsl;

import iaik.util.logging.GeneralLog;
import iaik.xml.crypto.tsl.constants.Countries;
import iaik.xml.crypto.tsl.ex.TSLEngineFatalException;
import iaik.xml.crypto.tsl.ex.TSLRuntimeWarning;
import iaik.xml.crypto.tsl.ex.TSLTransactionFailedException;
import iaik.xml.crypto.tsl.ex.ThrowableAndLocatorAndMitigation;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.xml.sax.Locator;

/**
 * Settings and failure bookkeeping of a TSL import. Failures are recorded as
 * fatals, failed transactions, errors or warnings, and logged and/or thrown as
 * the flags say. The lists are synchronized, as several threads may report.
 */
public abstract class TSLContext {

    private static final String NOT_THROWN = "went on without a result";

    protected final boolean sqlMultithreaded_;

    protected final List<ThrowableAndLocatorAndMitigation> fatals_ = new Vector<ThrowableAndLocatorAndMitigation>();

    protected final List<ThrowableAndLocatorAndMitigation> faildTransactions_ = new Vector<ThrowableAndLocatorAndMitigation>();

    protected final List<ThrowableAndLocatorAndMitigation> errors_ = new Vector<ThrowableAndLocatorAndMitigation>();

    protected final List<ThrowableAndLocatorAndMitigation> warnings_ = new Vector<ThrowableAndLocatorAndMitigation>();

    private final String workingdirectory_;

    private final boolean throwExceptions_;

    private final boolean logExceptions_;

    private final boolean throwWarnings_;

    private final boolean logWarnings_;

    private final TSLThreadContext parentContext_;

    public TSLContext(String workingdirectory, boolean sqlMultithreaded,
            boolean throwExceptions, boolean logExceptions,
            boolean throwWarnings, boolean logWarnings,
            TSLThreadContext parentContext) {
        workingdirectory_ = workingdirectory.endsWith("/")
                || workingdirectory.endsWith(File.separator) ? workingdirectory
                : workingdirectory + File.separator;
        sqlMultithreaded_ = sqlMultithreaded;
        throwExceptions_ = throwExceptions;
        logExceptions_ = logExceptions;
        throwWarnings_ = throwWarnings;
        logWarnings_ = logWarnings;
        parentContext_ = parentContext;
    }

    /**
     * Returns the working directory, ending with a separator.
     */
    public String getWorkingdirectory_() {
        return workingdirectory_;
    }

    /**
     * Returns true if a fatal, a failed transaction or an error was recorded;
     * warnings do not count.
     */
    public boolean hasErrors() {
        return !fatals_.isEmpty() || !faildTransactions_.isEmpty()
                || !errors_.isEmpty();
    }

    /**
     * Records a failure of the given method, called on thisObject with args:
     * a {@link TSLEngineFatalException} as fatal, a
     * {@link TSLTransactionFailedException} as failed transaction, anything
     * else as error. It is logged if logExceptions, and thrown as it is
     * (checked ones too) if throwExceptions; else null is returned, for the
     * caller to return instead of a result.
     */
    public Object throwException(Throwable t, Method method,
            Object thisObject, Object[] args) {
        Locator locator = t instanceof TSLTransactionFailedException ? ((TSLTransactionFailedException) t)
                .getLocator() : currentLocation();
        ThrowableAndLocatorAndMitigation talam = new ThrowableAndLocatorAndMitigation(
                t, locator, throwExceptions_ ? null : NOT_THROWN);
        (t instanceof TSLEngineFatalException ? fatals_
                : t instanceof TSLTransactionFailedException ? faildTransactions_
                        : errors_).add(talam);
        if (logExceptions_)
            GeneralLog.err(getHint() + ": " + talam + " in " + method
                    + (args == null ? "" : " with " + Arrays.toString(args)),
                    t);
        if (throwExceptions_)
            TSLContext.<RuntimeException> throwAsIs(t);
        return null;
    }

    /**
     * Records a warning; it is logged if logWarnings and thrown if
     * throwWarnings, else null is returned.
     */
    public Object throwException(TSLRuntimeWarning w) {
        ThrowableAndLocatorAndMitigation talam = new ThrowableAndLocatorAndMitigation(
                w, currentLocation(), throwWarnings_ ? null : NOT_THROWN);
        warnings_.add(talam);
        if (logWarnings_)
            GeneralLog.warn(getHint() + ": " + talam);
        if (throwWarnings_)
            throw w;
        return null;
    }

    /**
     * Returns a short name of this import for messages: the parent's hint and
     * the expected territory.
     */
    public String getHint() {
        return (parentContext_ == null ? "" : parentContext_.getHint() + "/")
                + getExpectedTerritory();
    }

    private Locator currentLocation() {
        BaseClass current = getCurrentBaseClass();
        return current == null ? null : current.sourceLocation();
    }

    /** Throws t, checked or not, without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void throwAsIs(Throwable t) throws T {
        throw (T) t;
    }

    public abstract Countries getExpectedTerritory();

    /**
     * Returns the object being unmarshalled, or null.
     */
    protected abstract BaseClass getCurrentBaseClass();

    /**
     * Returns how many milliseconds to wait for import threads.
     */
    protected abstract long howLongWaitForThreads();
}
