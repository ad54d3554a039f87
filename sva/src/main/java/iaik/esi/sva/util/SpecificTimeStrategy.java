package iaik.esi.sva.util;

import java.util.Date;

/**
 * SpecificTimeStrategy
 * A time strategy giving a fixed time.
 */
public class SpecificTimeStrategy implements TimeStrategy {

	private final Date time;
	
	public SpecificTimeStrategy(Date time) {
		this.time = time;
	}
	
	public Date getTime() {
		return time;
	}
}
