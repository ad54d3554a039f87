package iaik.server.modules.cmsverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResult;

import java.util.List;

/**
 * The result of the verification of one signer, with its attributes as readable properties.
 */
public interface CMSSignatureVerificationResult extends BasicSignatureVerificationResult {

    /**
     * @return one property per signed attribute
     */
    public List getSignedProperties();

    /**
     * @return one property per unsigned attribute
     */
    public List getUnsignedProperties();
}
