package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * BasicValidation
 * Basic signature validation at the time strategy's time: signer certificate, signature value,
 * X509 certificate validation and signature acceptance.
 */
public class BasicValidation extends ValidationObject {

	public BasicValidation() {
		super("Basic validation");
	}
	
	/**
	 * Stops at the first step that does not succeed; its sub status stays on the report.
	 */
	protected void internValidate(ValidationData data, ValidationReport report) throws ValidationException {
		AdESSignature signature = data.getAdESSignature();
		if (data.getSignerCert() == null && signature.getSignerCertificate() == null) {
			ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.NO_SIGNING_CERTIFICATE_FOUND);
			return;
		}
		int checkResult = signature.getSignatureValueCheckResult();
		if (checkResult != AdESSignature.SIGNATURE_VALID) {
			ReportUtil.setStatus(new ValidationReport[]{report},
					checkResult == AdESSignature.HASH_FAILURE ? SubStatus.HASH_FAILURE : SubStatus.SIG_CRYPTO_FAILURE);
			ReportUtil.setMessage(new ValidationReport[]{report}, "Signature value check failed (" + checkResult + ")");
			return;
		}
		X509CertValidation x509Validation = new X509CertValidation();
		registerValidation(x509Validation);
		x509Validation.validate(data, report);
		if (report.getSubStatus() != SubStatus.SUCCESS) {
			return;
		}
		SignatureAcceptanceValidation acceptanceValidation = new SignatureAcceptanceValidation(true);
		registerValidation(acceptanceValidation);
		acceptanceValidation.validate(data, report);
	}
	
	/**
	 * Sets the root report's status to TOTAL_PASSED or TOTAL_FAILED for SUCCESS or INVALID.
	 */
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		if (!isConfigured(report)) {
			return;
		}
		internValidate(data, report);
		if (report.getStatus() == Status.SUCCESS) {
			report.setStatus(Status.TOTAL_PASSED);
		} else if (report.getStatus() == Status.INVALID) {
			report.setStatus(Status.TOTAL_FAILED);
		}
	}
}
