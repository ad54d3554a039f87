package iaik.server.modules.cmsverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;

import java.io.InputStream;
import java.util.Date;
import java.util.List;

/**
 * A module verifying CMS signatures: init, read the content from getInputStream, then verify.
 */
public interface CMSSignatureVerificationModule {

    /**
     * Sets the log; call it before anything else.
     */
    public void setLog(Log log);

    /**
     * Parses the signature; the content is given for an explicit (detached) signature only.
     */
    public void init(InputStream signature, InputStream signedContent, CMSSignatureVerificationProfile profile,
            TransactionId transactionId) throws CMSSignatureParsingException, InitException;

    /**
     * @return the signed content; read it to its end before verifying
     */
    public InputStream getInputStream() throws InitException;

    /**
     * @return one DefaultCMSSignatureVerificationResult per signer
     */
    public List verifySignature(Date validationTime) throws CMSSignatureVerificationException, InitException;

    /**
     * @return one ExtendedCMSSignatureVerificationResult per signer, validated at the profile's
     *         target level
     */
    public List verifyCAdESSignature(Date validationTime) throws InitException, CMSSignatureVerificationException;
}
