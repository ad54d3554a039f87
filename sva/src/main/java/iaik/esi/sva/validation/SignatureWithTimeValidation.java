package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.policies.Policy;
import iaik.esi.sva.util.ReportUtil;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * A validation which performs the full validation incl.  timestamp validation.
 * 
 */
public class  SignatureWithTimeValidation extends ValidationObject {
	
	/**
	 * Basic validation results that let time stamp processing go on; any other sub status is
	 * copied to the report and ends validation. A status added here without a case in the switch
	 * below goes on unchanged to the coherence checks.
	 */
	private static final List<SubStatus> ALLOWED_SUB_STATUSES = new ArrayList<SubStatus>();
	static {
		ALLOWED_SUB_STATUSES.add(SubStatus.SUCCESS);
		ALLOWED_SUB_STATUSES.add(SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
		ALLOWED_SUB_STATUSES.add(SubStatus.REVOKED_NO_POE);
		ALLOWED_SUB_STATUSES.add(SubStatus.REVOKED_CA_NO_POE);
		ALLOWED_SUB_STATUSES.add(SubStatus.TRY_LATER);
		ALLOWED_SUB_STATUSES.add(SubStatus.OUT_OF_BOUNDS_NO_POE);		
	};


	public SignatureWithTimeValidation(Policy policy) {
		super("Signature with time validation", policy);	
	}
	
	/**
	 * Each early return leaves the report with the sub status set at that point. Later steps rely
	 * on attachments and report names written by earlier ones, so the order matters.
	 */
	protected void internValidate(ValidationData data, ValidationReport report) throws ValidationException {
		if(!isConfigured(report)) {
			return;
		}
		// initial time for validation
		Date controlTime = getTimeStrategy().getTime();

		// prepare the basic validation
		BasicValidation basicValidation = (BasicValidation) ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
		// register the basic validation as child
		registerValidation(basicValidation);
		
		// perform basic validation
		ValidationReport basicReport = new ValidationReport("basic report");
		basicValidation.internValidate(data, basicReport);
		
		// attach the basic report
		report.addReport(basicReport);
		
		if(!ALLOWED_SUB_STATUSES.contains(basicReport.getSubStatus())) {
			// basic validation definitively failed -> signature validation failed
			ReportUtil.setStatus(new ValidationReport[]{report}, basicReport.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[]{report}, basicReport.getMessage());
			return;
		}
		
		// fetch the signature
		AdESSignature adESSignature = data.getAdESSignature();
		
		// fetch the time stamps
		List<TimeStamp> timeStamps = new ArrayList<TimeStamp>(adESSignature.getTimeStamps().getSignatureTimeStamps());
		
		// set the initial control time in the report 
		report.setAttachment(controlTime);
		
		// Without time stamps the basic result stands, including the non-final _NO_POE and
		// TRY_LATER sub statuses.
		if(timeStamps == null || timeStamps.size() == 0) {
			// no time stamps -> take over the result of the basic validation
			ReportUtil.setStatus(new ValidationReport[]{report}, basicReport.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[]{report}, basicReport.getMessage());
			return;
		} 
		
		// prepare the time stamp validation
		TSTValidationReport tstRep = new TSTValidationReport("TST Validation");
		// use all available time stamps
		tstRep.addCandidateTimeStamps(timeStamps);
		
		ValidationObject tstValidation = ValidationFactory.getValidation(ValidationFactory.InternalValidation.TST);
		// The time stamps are checked against the same initial time as the signature.
		tstValidation.setTimeStrategy(getTimeStrategy());
		tstValidation.validate(data, tstRep);
		
		// The report is attached only when configured, but tstRep is still used for the checks
		// below either way.
		if(ValidationFactory.getLibraryConfiguration().isTimeStampReportRequired()) {
			report.addReport(tstRep);
		}
		
		if(tstRep.getSubStatus() == SubStatus.NO_VALID_TIMESTAMPS_FOUND) {
			// no valid time stamps -> signature validation failed
			ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.NO_VALID_TIMESTAMPS_FOUND);
			return;
		}
		
		// find the earliest time stamp which successfully validates and refine the controlled time to that time stamps time
		for (TimeStamp currTs : tstRep.getTrustedTimeStamps()) {
			if(currTs.getSigningTime().before(controlTime)) {
				controlTime = currTs.getSigningTime();
			}
		}
		
		// set the new control time
		report.setAttachment(controlTime);

		
		// SUCCESS has no case and goes straight on to the coherence checks.
		switch (basicReport.getSubStatus()) {
			case REVOKED_NO_POE:
			case REVOKED_CA_NO_POE:
				// get the best signing time
				ValidationReport x509Report = report.getSpecificResult("X509 Certificate Validation");
				Date poeTime = (Date) x509Report.getAttachment();
				if(poeTime.before(controlTime)) {
					// status was revoked -> validation failed
					ReportUtil.setStatus(new ValidationReport[]{report}, basicReport.getSubStatus());
					report.setMessage(basicReport.getMessage());
					return;
				}
				break;
			// Always ends here. A control time before the signer certificate's notBefore gives
			// NOT_YET_VALID; otherwise OUT_OF_BOUNDS_NO_POE stays.
			case OUT_OF_BOUNDS_NO_POE:
				X509Certificate signerCertificate = adESSignature.getSignerCertificate();
				if(controlTime.before(signerCertificate.getNotBefore())) {
					ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.NOT_YET_VALID);
				} else {
					ReportUtil.setStatus(new ValidationReport[]{report}, basicReport.getSubStatus());
				}

				report.setMessage(basicReport.getMessage());
				return;
			case CRYPTO_CONSTRAINTS_FAILURE_NO_POE:
				// get the recommended end date
				x509Report = report.getSpecificResult("Cryptographic constraints");
				Date endDate = (Date) x509Report.getAttachment();
				
				// With no end date, or a control time not after it, no status is set and
				// validation goes on.
				if(endDate != null && controlTime.after(endDate)) {
					// time to late -> crypto constraints are not valid
					ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
				}
				break;
				
			case TRY_LATER:
				List<RevocationInfo> revInfos = data.getRevocationInfos();
				for (RevocationInfo revInfo : revInfos) {
					for (RevocationSource source : (Collection<RevocationSource>) (Collection) revInfo.getRevocationSources()) {
						boolean issuerCertificate = !revInfo.getCertificate().equals(data.getChain().get(0));
						
						// Freshness is checked against the strategy's current time, not the
						// refined control time. Every certificate other than chain index 0 is
						// checked as an issuer. If all sources are fresh, validation continues.
						if(!RevocationFreshnessChecker.checkFreshness(source, revInfo.getCertificate(), getTimeStrategy().getTime(), issuerCertificate)) {
							ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.TRY_LATER);
							ReportUtil.setMessage(new ValidationReport[]{report}, "Next update: "+source.getNextUpdate().toString());
							return;
						}
					}
				}
				break;
		}

		// apply time stamp coherence validation
		TSTCoherenceValidation coherenceValidation = new TSTCoherenceValidation();
		coherenceValidation.validate(data, tstRep);
		
		// Only an INVALID order failure stops validation; other coherence results are left in
		// tstRep.
		if(tstRep.getStatus() == Status.INVALID && tstRep.getSubStatus() == SubStatus.TIMESTAMP_ORDER_FAILURE) {
			ReportUtil.setStatus(new ValidationReport[]{report}, tstRep.getSubStatus());
			ReportUtil.setMessage(new ValidationReport[]{report}, tstRep.getMessage());
			return;
		}
		
		// if a time stamp delay was specified, check that the claimed signing time + delay is not before the best signature time
		int timeStampDelay = ConfigurationAdapter.instance().getInt(PolicyConfiguration.TIME_STAMP_DELAY);
		if(timeStampDelay > 0) {
			if(adESSignature.getSigningTime() == null) {
				ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.SIG_CONSTRAINTS_FAILURE);
				ReportUtil.setMessage(new ValidationReport[]{report}, "Time stamp delay specified, but no signing time property present");
				return;
			}
			
			GregorianCalendar signingTimePlusDelay = new GregorianCalendar();
			signingTimePlusDelay.setTime(adESSignature.getSigningTime());
			// The delay is in hours. Example: signing time 12:00 with a delay of 24 allows control
			// times up to 12:00 the next day. Exactly equal passes, since before() is strict.
			signingTimePlusDelay.add(GregorianCalendar.HOUR_OF_DAY, timeStampDelay);
			
			// fail if the signing time + delay is before the best time
			if(signingTimePlusDelay.getTime().before(controlTime)) {
				ReportUtil.setStatus(new ValidationReport[]{report}, SubStatus.SIG_CONSTRAINTS_FAILURE);
				ReportUtil.setMessage(new ValidationReport[]{report}, "Time stamp delay specified and claimed time + delay is after the best signature time");
				return;
			}			
		}
		
		// validate signature acceptance at the best signature time
		ValidationReport bestSignatureTimeReport = new ValidationReport("Best signature time");
		SignatureAcceptanceValidation sigAcceptanceValidation = new SignatureAcceptanceValidation(false);
		registerValidation(sigAcceptanceValidation);
		sigAcceptanceValidation.validate(data, bestSignatureTimeReport);
		// Only the message is copied here; the child report is attached in both branches.
		if(bestSignatureTimeReport.getStatus() != Status.SUCCESS) {
			ReportUtil.setMessage(new ValidationReport[]{report}, bestSignatureTimeReport.getMessage());
			report.addReport(bestSignatureTimeReport);
		} else {
			report.addReport(bestSignatureTimeReport);
		}

		return;
	}

	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		internValidate(data, report);
		
		// set status of root report
		switch (report.status) {
			case SUCCESS:
				report.status = Status.TOTAL_PASSED;
				break;
			case INVALID:
				report.status = Status.TOTAL_FAILED;
				break;
		}
	}
	

}
