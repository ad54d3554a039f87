/*
 * Checks that no content time stamp of the signature is later than any time stamp already trusted
 * in a TSTValidationReport. validate reads the content time stamps from the data's AdES signature
 * and the trusted ones from the report, so it must run after TimeStampValidation has filled that
 * list. The first pair found out of order sets TIMESTAMP_ORDER_FAILURE with a message and stops
 * the check.
 */
package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

import java.util.List;

/**
 * TSTCoherenceValidation
 * The content time stamps must lie before the trusted signature time stamps of the given
 * TSTValidationReport, else INVALID / TIMESTAMP_ORDER_FAILURE.
 */
public class TSTCoherenceValidation extends ValidationObject {

	public TSTCoherenceValidation() {
		super("Time stamp coherence validation");
	}
	
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		List<TimeStamp> contentTimeStamps = data.getAdESSignature().getTimeStamps().getContentTimeStamps();
		// With no content time stamps there is nothing to order, and the report keeps its status.
		if (contentTimeStamps == null) {
			return;
		}
		for (TimeStamp contentTimeStamp : contentTimeStamps) {
			// The report must be a TSTValidationReport; any other report type fails this cast.
			for (TimeStamp signatureTimeStamp : ((TSTValidationReport) report).getTrustedTimeStamps()) {
				// Equal times pass, since only a strictly later content time fails.
				if (contentTimeStamp.getSigningTime().after(signatureTimeStamp.getSigningTime())) {
					ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.TIMESTAMP_ORDER_FAILURE);
					ReportUtil.setMessage(new ValidationReport[]{report}, "Content time stamp " + contentTimeStamp.getSigningTime()
							+ " lies after signature time stamp " + signatureTimeStamp.getSigningTime());
					return;
				}
			}
		}
	}
}
