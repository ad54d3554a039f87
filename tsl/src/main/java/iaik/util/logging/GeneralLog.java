/*
 * Static wrappers that send project messages to one java.util.logging logger at INFO, WARNING and
 * SEVERE level.
 */
package iaik.util.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Project logging over java.util.logging.
 */
public class GeneralLog {

    private static final Logger LOG = Logger.getLogger("iaik.xml.crypto.tsl");

    public static void info(String message) {
        LOG.info(message);
    }

    public static void warn(String message) {
        LOG.warning(message);
    }

    public static void err(String message, Throwable t) {
        // The throwable is passed along so the handler can record its stack trace.
        LOG.log(Level.SEVERE, message, t);
    }
}
