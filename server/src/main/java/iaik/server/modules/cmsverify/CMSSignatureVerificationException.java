package iaik.server.modules.cmsverify;

import iaik.server.modules.IAIKException;

/**
 * The CMS signature could not be verified.
 */
public class CMSSignatureVerificationException extends IAIKException {

    public CMSSignatureVerificationException(String message, Throwable wrapped, String id) {
        super(message, wrapped, id);
    }
}
