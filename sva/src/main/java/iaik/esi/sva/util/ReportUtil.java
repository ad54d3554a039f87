package iaik.esi.sva.util;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationReport;

import java.util.EnumSet;

/**
 * ReportUtil
 * Sets sub status, status and message on several reports at once.
 */
public final class ReportUtil {

	/**
	 * Sub statuses that make a report INVALID; SUCCESS makes it SUCCESS, all others INDETERMINATE.
	 */
	private static final EnumSet<SubStatus> INVALID_SUB_STATUSES = EnumSet.of(SubStatus.HASH_FAILURE,
			SubStatus.SIG_CRYPTO_FAILURE, SubStatus.REVOKED, SubStatus.EXPIRED, SubStatus.NOT_YET_VALID,
			SubStatus.SIG_CONSTRAINTS_FAILURE, SubStatus.CRYPTO_CONSTRAINTS_FAILURE,
			SubStatus.TIMESTAMP_ORDER_FAILURE, SubStatus.FORMAT_FAILURE);
	
	private ReportUtil() {
	}
	
	public static void setStatus(ValidationReport[] reports, SubStatus subStatus) {
		Status status = Status.INDETERMINATE;
		if (subStatus == SubStatus.SUCCESS) {
			status = Status.SUCCESS;
		} else if (INVALID_SUB_STATUSES.contains(subStatus)) {
			status = Status.INVALID;
		}
		for (ValidationReport report : reports) {
			report.setSubStatus(subStatus);
			report.setStatus(status);
		}
	}
	
	public static void setMessage(ValidationReport[] reports, String message) {
		for (ValidationReport report : reports) {
			report.setMessage(message);
		}
	}
}
