/*
 * Validates one CMS signer against a named baseline level and writes the outcome into a result
 * object supplied by the caller. The level name selects a validation object from
 * ValidationFactory. The signed data, signer info, certificate and failure indicator are wrapped
 * into ValidationData, together with the PKI profile and a fixed validation time. The validation
 * then fills a fresh report. That report is attached to the result only after validate returns, so
 * a ValidationException leaves the result without a report.
 */
package iaik.server.modules.cmsverify;

import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.modules.SignatureVerificationResultImplementation;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

final class ExtendedSignatureValidator {

    static final String CLASS_NAME = "CMSExtendedSignatureValidator";

    /**
     * Level indices serve only as switch keys via profileMap_.
     */
    private static final int B = 0;
    private static final int T = 1;
    private static final int LT = 2;
    private static final int LTA = 3;

    /**
     * Filled once in the static block and only read afterwards. Lookups are case-sensitive, so
     * "lt" is not found and is rejected.
     */
    private static final Map profileMap_ = new HashMap();
    static {
        profileMap_.put("B", new Integer(B));
        profileMap_.put("T", new Integer(T));
        profileMap_.put("LT", new Integer(LT));
        profileMap_.put("LTA", new Integer(LTA));
    }

    /**
     * cmsResult must be a SignatureVerificationResultImplementation for the report to be attached;
     * otherwise the cast throws ClassCastException.
     */
    public static void validateSignature(SignedDataStream signedData, SignerInfo signerInfo, X509Certificate signerCert,
            Date validationTime, String targetLevel, PKIProfile pkiProfile,
            ExtendedCMSSignatureVerificationResult cmsResult, Integer failureIndicator, Log log,
            TransactionId transactionId) throws ExtendedCMSSignatureVerificationException {
        if (pkiProfile == null) {
            throw new ExtendedCMSSignatureVerificationException("PKI Profile is not instanced", new NullPointerException(),
                    CLASS_NAME + ":1");
        }

        // Configure validation factory if not already done!
        if (ValidationFactory.getLibraryConfiguration() == null
                || !ValidationFactory.getLibraryConfiguration().isConfigured()) {
            // The library configuration is static factory state, so it is replaced here only when
            // it is absent or not configured, and it is then shared by later calls.
            ValidationFactory.setLibraryConfiguration(new LibraryConfiguration());
        }

        ValidationObject validation = null;
        // unknown levels fall through to the default branch
        Integer level = (Integer) profileMap_.get(targetLevel);
        // A null or unknown level becomes -1 and reaches the default branch. For example, "T" maps
        // to 1, falls through into the LT case and gets ADEST validation.
        switch (level == null ? -1 : level.intValue()) {
        case B:
            validation = ValidationFactory.getValidation(ValidationFactory.Validation.BASIC);
            break;
        case T:
            // level T is validated the same way as LT
        case LT:
            validation = ValidationFactory.getValidation(ValidationFactory.Validation.ADEST);
            break;
        case LTA:
            validation = ValidationFactory.getValidation(ValidationFactory.Validation.LONG_TERM);
            break;
        default:
            throw new ExtendedCMSSignatureVerificationException("Not supported BaseLineProfile " + targetLevel,
                    new IllegalArgumentException(), CLASS_NAME + ":1");

        }
        ValidationReport sigValReport = new ValidationReport(validation.getName());

        MOACAdESSignatureWrapper wrapper;
        try {
            wrapper = new MOACAdESSignatureWrapper(signedData, signerInfo, signerCert, failureIndicator);
        } catch (CMSException e) {
            throw new ExtendedCMSSignatureVerificationException("Not possible to wrap CAdESSignature!", e, ":2");
        }

        // The PKI profile must be set before validate, which uses it for certificate checks.
        ValidationData validationData = new ValidationData(wrapper);
        validationData.setPKIProfile(pkiProfile);

        // Set the validation time
        validation.setTimeStrategy(new SpecificTimeStrategy(validationTime));

        // On success the report is stored in cmsResult right after this block.
        try {
            validation.validate(validationData, sigValReport);
        } catch (ValidationException e) {
            throw new ExtendedCMSSignatureVerificationException("An exception during validation occured!", e, ":3");
        }
        ((SignatureVerificationResultImplementation) cmsResult).setSigValReport(sigValReport);

        // Calculate certificateValidation result
        PKIResult pkiResult = validationData.getPKIResult();
        // When no PKIResult was produced, the certificate result is left unset. The caller then
        // computes it separately.
        if (pkiResult != null) {
            cmsResult.getCMSSignatureVerificationResult().setCertificateValidationResult(
                    CMSVerifyUtils.buildResult(signerCert, pkiResult, log, transactionId));
        }

    }

    /**
     * Private constructor, so the class is used only through its static method.
     */
    private ExtendedSignatureValidator() {
    }

}
