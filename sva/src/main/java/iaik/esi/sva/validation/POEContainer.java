package iaik.esi.sva.validation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * POEContainer
 * Proofs of existence of the signature: the times it is known to have existed at.
 */
public class POEContainer {

	private final List<Date> poes = new ArrayList<Date>();
	
	public void addPOE(Date time) {
		poes.add(time);
	}
	
	/**
	 * @return the earliest proof of existence, or null
	 */
	public Date getEarliestPOE() {
		return poes.isEmpty() ? null : Collections.min(poes);
	}
}
