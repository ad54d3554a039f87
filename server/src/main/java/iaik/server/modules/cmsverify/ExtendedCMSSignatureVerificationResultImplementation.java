/*
 * Pairs a CMS signature verification result with a validation report and an AdES form result, and
 * turns the report's status into a result code. With the one-argument constructor no report is
 * passed to the superclass, so it must be supplied later through setSigValReport, as
 * ExtendedSignatureValidator does. Until then, any method that reads sigValReport_ depends on that
 * call. Sub-results share the same CMS result and form result but wrap a narrower report.
 */
package iaik.server.modules.cmsverify;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pki.utils.Constants;
import iaik.server.modules.AdESFormVerificationResult;
import iaik.server.modules.ResultCode;
import iaik.server.modules.ResultCodeIndeterminateImplementation;
import iaik.server.modules.ResultCodeInvalidImplementation;
import iaik.server.modules.ResultCodeValidImplementation;
import iaik.server.modules.SignatureVerificationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;

class ExtendedCMSSignatureVerificationResultImplementation extends SignatureVerificationResultImplementation implements
        ExtendedCMSSignatureVerificationResult {

    protected CMSSignatureVerificationResult cmsSignatureVerificationResult_;

    /**
     * Used only by getSubResult, so each child keeps the parent's CMS result and form result.
     */
    private ExtendedCMSSignatureVerificationResultImplementation(CMSSignatureVerificationResult cmsSignatureVerificationResult,
            ValidationReport sigValReport, AdESFormVerificationResult formVerificationResult) {
        super(sigValReport, formVerificationResult);
        cmsSignatureVerificationResult_ = cmsSignatureVerificationResult;
    }

    protected ExtendedCMSSignatureVerificationResultImplementation(
            CMSSignatureVerificationResult cmsSignatureVerificationResult) {
        cmsSignatureVerificationResult_ = cmsSignatureVerificationResult;
    }

    /**
     * Returns null when the report has no specific result of that name. Otherwise it wraps the
     * named sub-report in a new instance of this class.
     */
    public SignatureVerificationResult getSubResult(String name) {
        ValidationReport subReport = sigValReport_.getSpecificResult(name);
        if (subReport == null) {
            return null;
        }
        return new ExtendedCMSSignatureVerificationResultImplementation(cmsSignatureVerificationResult_, subReport,
                formVerificationResult_);
    }

    public ResultCode getResultCode() {
        ResultCode retVal;
        // TOTAL_PASSED maps to valid and TOTAL_FAILED to invalid. Any other status maps to
        // indeterminate, and all three carry the report's sub-status.
        if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_PASSED)) {
            retVal = new ResultCodeValidImplementation(sigValReport_.getSubStatus());
        } else if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_FAILED)) {
            retVal = new ResultCodeInvalidImplementation(sigValReport_.getSubStatus());
        } else {
            retVal = new ResultCodeIndeterminateImplementation(sigValReport_.getSubStatus());
        }
        return retVal;
    }

    public CMSSignatureVerificationResult getCMSSignatureVerificationResult() {
        return cmsSignatureVerificationResult_;
    }

    /**
     * Joins the CMS result, the report and the result code, with a '\n' plus
     * Constants.LINE_SEPARATOR between each block.
     */
    public String getInfo() {
        return cmsSignatureVerificationResult_.toString() + '\n' + Constants.LINE_SEPARATOR + sigValReport_.toString()
                + '\n' + Constants.LINE_SEPARATOR + "Result code: " + getResultCode();
    }

    public String toString() {
        return getInfo();
    }

}
