package iaik.server.modules.cmsverify;

/**
 * The digest and signature algorithm pair of a signer is not supported.
 */
public class AlgorithmNotSupportedException extends CMSSignatureVerificationException {

    public AlgorithmNotSupportedException(String message, Throwable wrapped, String id) {
        super(message, wrapped, id);
    }
}
