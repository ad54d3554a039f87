/*
 * Carries one signer's verification result and adds lists of its signed and unsigned properties,
 * which toString appends after the base result. Both lists start empty, so an unset list prints as
 * []. The setters keep the list passed in, and a null list prints as null.
 */
package iaik.server.modules.cmsverify;

import iaik.server.cmspdfverify.BasicSignatureVerificationResultImplementation;
import iaik.servertools.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of the verification of one signer.
 */
public class DefaultCMSSignatureVerificationResult extends BasicSignatureVerificationResultImplementation
        implements CMSSignatureVerificationResult {

    /** the signed properties */
    protected List signedProperties_ = new ArrayList();
    /** the unsigned properties */
    protected List unsignedProperties_ = new ArrayList();

    public void setSignedProperties(List signedProperties) {
        signedProperties_ = signedProperties;
    }

    public void setUnsignedProperties(List unsignedProperties) {
        unsignedProperties_ = unsignedProperties;
    }

    public String toString() {
        return super.toString() + Constants.LINE_SEPARATOR + "signed properties: " + signedProperties_
                + Constants.LINE_SEPARATOR + "unsigned properties: " + unsignedProperties_;
    }
}
