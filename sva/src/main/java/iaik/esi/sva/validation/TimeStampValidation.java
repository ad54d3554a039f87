package iaik.esi.sva.validation;

import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;

/**
 * TimeStampValidation
 * Validates the candidate time stamps of a TSTValidationReport: a time stamp is trusted when its
 * token verifies over the signature and its TSA certificate passes X509CertValidation. The times of
 * trusted ones go into the data's POEContainer.
 */
public class TimeStampValidation extends ValidationObject {

	public TimeStampValidation() {
		super("Time stamp validation");
	}
	
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		TSTValidationReport tstReport = (TSTValidationReport) report;
		int i = 0;
		for (TimeStamp timeStamp : tstReport.getCandidateTimeStamps()) {
			ValidationReport tsReport = new ValidationReport("Time stamp " + i++);
			tsReport.setAttachment(timeStamp.getSigningTime());
			if (!timeStamp.verify()) {
				ReportUtil.setStatus(new ValidationReport[]{tsReport}, SubStatus.SIG_CRYPTO_FAILURE);
				ReportUtil.setMessage(new ValidationReport[]{tsReport}, "Time stamp token does not verify");
			} else {
				// the TSA certificate is validated with the signature's PKI profile and material
				ValidationData tsaData = new ValidationData(timeStamp.getTSACertificate());
				tsaData.setPKIProfile(data.getPKIProfile());
				tsaData.setSuppliedCertificates(data.getSuppliedCertificates());
				tsaData.setSuppliedCRLs(data.getSuppliedCRLs());
				tsaData.setSuppliedOCSPResponses(data.getSuppliedOCSPResponses());
				X509CertValidation x509Validation = new X509CertValidation();
				registerValidation(x509Validation);
				try {
					x509Validation.validate(tsaData, tsReport);
				} catch (ValidationException e) {
					ReportUtil.setStatus(new ValidationReport[]{tsReport}, SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE);
					ReportUtil.setMessage(new ValidationReport[]{tsReport}, e.getMessage());
				}
				if (tsReport.getSubStatus() == SubStatus.SUCCESS) {
					tstReport.addTrustedTimeStamp(timeStamp);
					if (data.getPoeContainer() == null) {
						data.setPoeContainer(new POEContainer());
					}
					data.getPoeContainer().addPOE(timeStamp.getSigningTime());
				}
			}
			report.addReport(tsReport);
		}
		if (tstReport.getTrustedTimeStamps().isEmpty()) {
			ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.NO_VALID_TIMESTAMPS_FOUND);
		}
	}
}
