/*
 * Adds two time stamp lists to a report: the candidates that TimeStampValidation checks and the
 * ones it found trusted. Both getters return the live lists, so later additions show through them.
 */
package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;

import java.util.ArrayList;
import java.util.List;

/**
 * TSTValidationReport
 * Report of the time stamp validation: the candidate time stamps and those found trusted.
 */
public class TSTValidationReport extends ValidationReport {

	private final List<TimeStamp> candidateTimeStamps = new ArrayList<TimeStamp>();
	
	private final List<TimeStamp> trustedTimeStamps = new ArrayList<TimeStamp>();
	
	public TSTValidationReport(String name) {
		super(name);
	}
	
	/**
	 * The list is copied in element by element; a null list throws NullPointerException.
	 */
	public void addCandidateTimeStamps(List<TimeStamp> timeStamps) {
		candidateTimeStamps.addAll(timeStamps);
	}
	
	public List<TimeStamp> getCandidateTimeStamps() {
		return candidateTimeStamps;
	}
	
	public void addTrustedTimeStamp(TimeStamp timeStamp) {
		trustedTimeStamps.add(timeStamp);
	}
	
	public List<TimeStamp> getTrustedTimeStamps() {
		return trustedTimeStamps;
	}
}
