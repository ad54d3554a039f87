package iaik.xml.crypto.tsl;

import iaik.xml.crypto.tsl.ex.TSLTransactionFailedException;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Database updates of the TSL import.
 */
public class DbTables {

    /**
     * Runs the update and returns its count. An SQL failure goes to the
     * context's throwException as {@link TSLTransactionFailedException}; if
     * that does not throw, -1 is returned.
     */
    public static int executeUpdate(PreparedStatement update,
            TSLImportContext context) throws TSLTransactionFailedException {
        try {
            return update.executeUpdate();
        } catch (SQLException e) {
            context.throwException(new TSLTransactionFailedException(
                    "Update failed: " + e.getMessage(), e, context
                            .getLocator()), new Object() {
            }.getClass().getEnclosingMethod(), null, new Object[] { update });
            return -1;
        }
    }
}
