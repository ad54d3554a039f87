package iaik.server.modules.cmsverify;

import iaik.server.modules.SignatureVerificationResult;

/**
 * The CAdES result of one signer: the validation report's result with the signer's CMS result.
 */
public interface ExtendedCMSSignatureVerificationResult extends SignatureVerificationResult {

    /**
     * @return the CMS result of the signer
     */
    public CMSSignatureVerificationResult getCMSSignatureVerificationResult();
}
