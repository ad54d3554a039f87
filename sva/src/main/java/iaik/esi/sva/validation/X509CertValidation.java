/*
 * Validates the signer certificate and its chain at the time from the time strategy, using the
 * policy's PKI profile and any certificates, CRLs and OCSP responses supplied with the signature.
 * The PKI module's result is mapped to a sub status that is set both on a path validation report
 * and on the caller's report, and the path report is attached to the caller's report. The chain
 * and revocation infos are written into the shared ValidationData; on an invalid result the
 * ValidationResult is stored too. Each chain certificate is added as a nested report, with the
 * failing one marked.
 */
package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.FileContainer;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.util.X509Utils;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIResult;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;
import iaik.x509.extensions.KeyUsage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * X509CertValidation
 * Validates the signer certificate and its chain.
 * Stores the chain and revocation infos in the ValidationData; on failure also the ValidationResult.
 * 
 */
public class X509CertValidation extends ValidationObject {
	
	public X509CertValidation() {
		super("X509 Certificate Validation");
	}

	
	/**
	 * Setup errors, a missing digitalSignature key usage and a construction result with chains but
	 * no validation result are thrown as ValidationException; every other outcome is reported
	 * through sub statuses.
	 */
	public void validate(ValidationData data, ValidationReport report) throws ValidationException {
		PKIModule pkiModule = null;
		TransactionId tid = null;
		try {
			tid = X509Utils.initPkiModule("X509 Chain Validation");
			pkiModule = X509Utils.createPkiModule(this, data.getPKIProfile());
		} catch (PKIException e) {
			throw new ValidationException(e.getMessage());
		}
		
		X509Certificate cert = null;
		// An explicitly set signer certificate wins over the one in the signature.
		if (data.getSignerCert() != null) {
			cert = data.getSignerCert();
		} else {
			cert = data.getAdESSignature().getSignerCertificate();
		}
		
		// With no certificate the method returns without setting any status or attaching a report.
		if (cert == null) {
			return;
		}
		
		Date checkTime = getTimeStrategy().getTime();
		
		// required key usage: digitalSignature
		KeyUsage testKU = new KeyUsage();
		testKU.set(1);
		boolean[] testKUB = testKU.getBooleanArray();
		PKIResult pkiResult = null;
		
		
		// The set drops duplicate supplied certificates before they are passed as an array; their
		// order is not kept.
		Set<X509Certificate> certificateSet = new HashSet<X509Certificate>();
		X509Certificate[] suppliedCertificates = data.getSuppliedCertificates();
		if (suppliedCertificates != null) {
			certificateSet.addAll(Arrays.asList(suppliedCertificates));
		}
		
		X509Certificate[] additionalCerts = certificateSet.toArray(new X509Certificate[0]);

		ValidationReport pathValidationReport = new ValidationReport(getName());
		try {
			// With ALLOW_ANY_KEY_USAGE the required key usage array is replaced by null.
			if (ConfigurationAdapter.instance().getBoolean(PolicyConfiguration.ALLOW_ANY_KEY_USAGE)) {
				testKUB = null;
			}
			
			// archive signature flag of the policy's X509 validation context
			boolean useAdditionalPolicyData = getPolicy().getX509ValidationContext().isArchiveSignature(); 
			pkiResult = pkiModule.validateCertificate(checkTime, cert, additionalCerts, data.getSuppliedCRLs(), 
					data.getSuppliedOCSPResponses(), useAdditionalPolicyData, testKUB, tid);
			// Only the first PKI result is kept in the data, so a repeated validation on the same
			// data does not replace it.
			data.setPKIResult(pkiResult);
		} catch (PKIException ex) {
			throw new ValidationException(ex.getMessage());
		} 
		if (!pkiResult.isKeyUsageValid()) {
			throw new ValidationException("Key usage of end entity certificate does not contain \"digitalSignature\".");
		}
		
		ConstructionResult constResult = pkiResult.getConstructionResult();
		ValidationResult valResult = pkiResult.getValidationResult();
		// Either no construction result, or zero chains and no validation result, yields
		// NO_CERTIFICATE_CHAIN_FOUND; this branch does not return early and reaches the shared
		// addReport at the end.
		if ((constResult == null) || 
				((constResult != null) && (constResult.getChainsCount() == 0) && (valResult == null))) {
			// set both reports error
			ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.NO_CERTIFICATE_CHAIN_FOUND);
		} else {
			if (valResult == null) {
				throw new ValidationException("Error validating Certificate");	
			}
			
			List<X509Certificate> chain = valResult.getCertificateChain();
			data.setChain(chain);
			
			List<RevocationInfo> revInfos = valResult.getRevocationInfoList();
			data.setRevocationInfos(revInfos);
			
			// For a valid certificate each source of each revocation info is checked for freshness
			// at the current strategy time; the first stale source sets TRY_LATER with its next
			// update time and returns, so later sources are not checked.
			if (pkiResult.isCertificateValid()) {
				// certificate is valid; check revocation freshness
				for (RevocationInfo revInfo : revInfos) {
					for (RevocationSource source : (Collection<RevocationSource>) (Collection) revInfo.getRevocationSources()) {
						// True when the revocation info belongs to a certificate other than chain
						// element 0, the end entity.
						boolean issuerCertificate = !revInfo.getCertificate().equals(chain.get(0));
						if(!RevocationFreshnessChecker.checkFreshness(source, revInfo.getCertificate(), getTimeStrategy().getTime(), issuerCertificate)) {
							ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.TRY_LATER);
							ReportUtil.setMessage(new ValidationReport[]{pathValidationReport, report}, "Next update: "+source.getNextUpdate().toString());
							
							// attach the report
							report.addReport(pathValidationReport);
							return;
						}
					}
				}
				
				// certificate valid; add the chain to the report
				addChainToReport(pathValidationReport, chain);
				ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.SUCCESS);
				
				// attach the report
				report.addReport(pathValidationReport);
				
				return;
			}
			
			// A result that is not valid is handled as ValidationResultInvalid; its index is
			// one-based, so getIndex()-1 is the list position, e.g. index 1 is chain.get(0), the
			// end entity.
			ValidationResultInvalid valResInv = (ValidationResultInvalid)valResult;
			data.setValidationResult(valResult);
			data.setChain(chain);
			
			// map the failed reason of the ValidationResult to a sub status
			if (valResInv.getFailedReason().equals("CERTIFICATE EXPIRED")) {
				// An expired certificate maps to OUT_OF_BOUNDS_NO_POE, and the caller's report
				// gets the failing certificate's notAfter as attachment; the not-yet-valid case
				// below attaches notBefore instead.
				ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.OUT_OF_BOUNDS_NO_POE);
				ReportUtil.setMessage(new ValidationReport[]{pathValidationReport, report}, valResInv.getFailedReason());
				
				// attach the report
				report.addReport(pathValidationReport);
				
				// the Time, where the certificate is not valid anymore
				report.setAttachment(chain.get(valResInv.getIndex()-1).getNotAfter());
				addChainToReport(pathValidationReport, chain, valResInv.getIndex()-1, Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE);
				return;	
			} else if (valResInv.getFailedReason().equals("CERTIFICATE NOT YET VALID")) {
				ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.OUT_OF_BOUNDS_NO_POE);
				ReportUtil.setMessage(new ValidationReport[]{pathValidationReport, report}, valResInv.getFailedReason());
				
				// attach the report
				report.addReport(pathValidationReport);
				
				// the Time, from which on the certificate is valid
				report.setAttachment(chain.get(valResInv.getIndex()-1).getNotBefore());
				addChainToReport(pathValidationReport, chain, valResInv.getIndex()-1, Status.INDETERMINATE, SubStatus.OUT_OF_BOUNDS_NO_POE);
				return;
			} else if (valResInv.getFailedReason().equals("REVOCATION")) {
				// Revocation defaults to REVOKED_NO_POE; an unknown status for ServiceUnavailable
				// or CertificateOnHold becomes TRY_LATER, while a revoked status attaches the
				// revocation date to both reports and becomes REVOKED_CA_NO_POE when the index is
				// not 1, e.g. index 2 is chain.get(1), an issuer.
				SubStatus subStatus = SubStatus.REVOKED_NO_POE;
				if (valResInv.getCertificateStatus() instanceof RevocationStatusUnknown) {
					RevocationStatusUnknown revStatUnk = (RevocationStatusUnknown)valResInv.getCertificateStatus();
					if (revStatUnk.getUnknownReason().equals("ServiceUnavailable")) {
						subStatus = SubStatus.TRY_LATER;
					}
					if (revStatUnk.getUnknownReason().equals("CertificateOnHold")) {
						subStatus = SubStatus.TRY_LATER;
					}
				} else if (valResInv.getCertificateStatus() instanceof RevocationStatusRevoked) {
					RevocationStatusRevoked revStatRevoked = (RevocationStatusRevoked)valResInv.getCertificateStatus();
					pathValidationReport.setAttachment(revStatRevoked.getRevocationDate());
					report.setAttachment(revStatRevoked.getRevocationDate());
					if (valResInv.getIndex() != 1) {
						// CA revoked
						subStatus = SubStatus.REVOKED_CA_NO_POE;
					}
				}
				ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, subStatus);
				ReportUtil.setMessage(new ValidationReport[]{pathValidationReport, report}, valResInv.getCertificateStatus().toString());
				
				// attach the path validation report
				report.addReport(pathValidationReport);
				
				addChainToReport(pathValidationReport, chain, valResInv.getIndex()-1, Status.INDETERMINATE, subStatus);
				return;
			}
			// any other failed reason, e.g. a chain constraint
			ReportUtil.setStatus(new ValidationReport[]{pathValidationReport, report}, SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE);
			ReportUtil.setMessage(new ValidationReport[]{pathValidationReport, report}, valResInv.getFailedReason());
			// No return here, so the path report is attached by the shared line below.
			addChainToReport(pathValidationReport, chain, valResInv.getIndex()-1, Status.INDETERMINATE, SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE);
		}
		// attach the path validation report
		report.addReport(pathValidationReport);
	}
	
	/**
	 * Index -1 matches no chain position, so no certificate report gets a specific status.
	 */
	private void addChainToReport(ValidationReport report, List<X509Certificate> chain) {
		addChainToReport(report, chain, -1, Status.SUCCESS, SubStatus.SUCCESS);
	}
	
	
	/**
	 * Walks the chain from its last element down to index 0 and nests each certificate report
	 * inside the previous one, e.g. a chain of three gives Certificate2 under the given report,
	 * Certificate1 under it and Certificate0 deepest. Only the certificate at
	 * wrongCertificateIndex gets specificCertSubCode.
	 */
	private void addChainToReport(ValidationReport report, List<X509Certificate> chain, int wrongCertificateIndex, Status specificCertCode, SubStatus specificCertSubCode) {
		ValidationReport specificReport = report;
		
		for(int i=chain.size()-1;i>=0;i--) {
			X509Certificate currentCert = chain.get(i);
			ValidationReport certRep = new ValidationReport("Certificate" + i);
			certRep.setMessage("Subject DN: " + currentCert.getSubjectDN());
			
			certRep.setLongText(currentCert.toString());
			
			// index 0 is the end entity certificate
			FileContainer fc = new FileContainer(currentCert.getSubjectDN().getName()+".der", currentCert.toByteArray(), 
					(i==0?"application/x-x509-user-cert":"application/x-x509-ca-cert"));
			// The DER encoding is attached as a file named after the subject DN, typed as a user
			// certificate for index 0 and as a CA certificate otherwise.
			certRep.setAttachment(fc);

			if(i == wrongCertificateIndex) {
				ReportUtil.setStatus(new ValidationReport[]{certRep}, specificCertSubCode);
			}
			
			specificReport.addReport(certRep);
			specificReport = certRep;
		}
	}
}
