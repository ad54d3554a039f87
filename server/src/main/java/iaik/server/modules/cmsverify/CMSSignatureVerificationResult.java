package iaik.server.modules.cmsverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResult;

/**
 * The result of the verification of one signer, with its attributes as readable properties.
 */
public interface CMSSignatureVerificationResult extends BasicSignatureVerificationResult {
}
