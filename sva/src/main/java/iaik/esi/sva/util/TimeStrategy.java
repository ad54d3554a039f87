package iaik.esi.sva.util;

import java.util.Date;

/**
 * TimeStrategy
 * Gives the time a validation runs at.
 */
public interface TimeStrategy {

	Date getTime();
}
