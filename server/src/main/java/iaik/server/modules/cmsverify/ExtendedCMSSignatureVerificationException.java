package iaik.server.modules.cmsverify;

/**
 * The extended (AdES) validation of a signer could not be run.
 */
public class ExtendedCMSSignatureVerificationException extends CMSSignatureVerificationException {

    public ExtendedCMSSignatureVerificationException(String message, Throwable wrapped, String id) {
        super(message, wrapped, id);
    }
}
