package iaik.esi.sva.validation;

import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

import java.util.Date;

/**
 * SignatureAcceptanceValidation
 * Checks the cryptographic constraints: the signature algorithm must not be used after its end
 * date in the policy. Adds a child report "Cryptographic constraints" with the end date (or null)
 * as attachment.
 */
public class SignatureAcceptanceValidation extends ValidationObject {

	private final boolean basic;
	
	/**
	 * @param basic true: at the time strategy's time, failing with CRYPTO_CONSTRAINTS_FAILURE_NO_POE;
	 *        false: at the earliest POE of the data (else the time strategy's time), failing with
	 *        CRYPTO_CONSTRAINTS_FAILURE
	 */
	public SignatureAcceptanceValidation(boolean basic) {
		super("Signature acceptance validation");
		this.basic = basic;
	}
	
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		String algorithm = data.getAdESSignature().getSignatureAlgorithm();
		Date endDate = getPolicy().getAlgorithmEndDate(algorithm);
		Date time = getTimeStrategy().getTime();
		if (!basic && data.getPoeContainer() != null && data.getPoeContainer().getEarliestPOE() != null) {
			time = data.getPoeContainer().getEarliestPOE();
		}
		ValidationReport constraintsReport = new ValidationReport("Cryptographic constraints");
		constraintsReport.setAttachment(endDate);
		constraintsReport.setMessage("Algorithm " + algorithm + (endDate == null ? ", no end date" : ", accepted before " + endDate));
		if (endDate != null && time.after(endDate)) {
			ReportUtil.setStatus(new ValidationReport[]{constraintsReport, report},
					basic ? SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE : SubStatus.CRYPTO_CONSTRAINTS_FAILURE);
			ReportUtil.setMessage(new ValidationReport[]{report}, constraintsReport.getMessage());
		}
		report.addReport(constraintsReport);
	}
}
