package iaik.server.modules.cmsverify;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSException;
import iaik.cms.CMSParsingException;
import iaik.cms.InvalidContentHashException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.server.cmspdfverify.CertificateValidationResult;
import iaik.server.modules.crypto.CryptoModule;
import iaik.server.modules.crypto.CryptoModuleFactory;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Verification module for CMS signatures.
 * <p>
 * After receiving an instance of this class the caller calls its init(..) method with the CMS-signature to be
 * verified and some other parameters.
 * <p>
 * After init(..) has been called and the input stream has been read, the caller calls one of the verfiy methods.
 * 
 */
public class SecurityLayerVerificationModule implements CMSSignatureVerificationModule {

    /**
     * Keys are two-element lists of digest AlgorithmID then signature AlgorithmID. The lookup
     * relies on list equality, so the element order must match.
     */
    protected static Hashtable algorithmNamesMap_ = CMSVerifyUtils.getAlgorithmNamesMap();

    // signature verify result codes
    static final int SIGNAUTRE_VALID = 0;
    /**
     * These codes reach MOACAdESSignatureWrapper as failureIndicator. 0 means the signature value
     * verified, 1 is a content hash mismatch, 2 a wrong signature value, 3 a SignatureException.
     */
    static final int SIGNAUTRE_HASH_FAILURE = 1;
    static final int SIGNATURE_VALUE_FAILURE = 2;
    static final int SIGNAUTRE_UNKNOWN_FAILURE = 3;

    /**
     * CMS signature to be verified.
     */
    protected SignedDataStream signedData_;

    /**
     * Profile object.
     */
    protected CMSSignatureVerificationProfile profile_;

    /**
     * Transaction id to be associated with log output.
     */
    protected TransactionId transactionId_;

    /**
     * True if the input stream has been successfully read by means of the <code>getInputStream()</code> method.
     */
    protected boolean inputStreamRead_ = false;

    /**
     * Logging component.
     */
    protected Log log_;

    /**
     * log_ stays null until setLog is called, and every failure path logs through it, so setLog
     * must come before init or verification.
     */
    public SecurityLayerVerificationModule() {
    }

    /**
     * @return log object
     */
    public Log getLog() {
        return log_;
    }

    /**
     * Set logging object.
     * 
     * @param log
     *            log object to be set
     */
    public void setLog(Log log) {
        log_ = log;
    }

    /**
     * Null attributes give an empty list. Otherwise there is one property per attribute, in the
     * same order, and factory exceptions propagate.
     */
    private List getPropsFromAttribs(Attribute[] attribs) throws CMSSignatureVerificationException {
        PropertyFactory factory = PropertyFactory.getInstance();
        List retval = new ArrayList();

        if (attribs != null)
            for (int i = 0; i < attribs.length; i++) {
                retval.add(factory.getProperty(attribs[i].getType(), attribs[i].getValue()));
            }

        return retval;
    }

    /*
     * =================================================================================== implementation of the
     * verification module
     * ====================================================================================
     */
    /**
     * Initialize this instance.
     * <p>
     * This method has to be called before verfiy is called to pass all required parameters.
     * 
     * @param signature
     * @param signedContent
     * @param profile
     *            <code>CMSSignatureVerificationProfile</code> object used for verification.
     * @param transactionId
     * @throws CMSSignatureParsingException
     *             If CMS signature couldn't be parsed
     * @throws InitException
     *             If the signature is missing or does not fit the given signed content.
     */
    public void init(InputStream signature, InputStream signedContent, CMSSignatureVerificationProfile profile,
            TransactionId transactionId) throws CMSSignatureParsingException, InitException {
        // Cleared first, so every new init, even a failing one, requires getInputStream to be
        // called again before verification.
        this.inputStreamRead_ = false;
        if (signature == null) {
            String message = "No signature input stream";
            log_.warn(transactionId, message, null);
            throw new InitException(message, null, this.getClass().getName() + ":1");
        }
        try {
            CryptoModule cryptoModule = CryptoModuleFactory.getInstance(transactionId);
            CMSSecurityProvider provider = new CMSSecurityProvider(cryptoModule);
            // The signature is parsed here. IOException and CMSParsingException both surface as
            // CMSSignatureParsingException.
            this.signedData_ = new SignedDataStream(signature, provider);

            // Explicit signatures require the content stream, and implicit ones must not receive
            // one. Either mismatch is an InitException.
            if (this.signedData_.getMode() == SignedDataStream.EXPLICIT) {
                if (signedContent == null) {
                    String message = "No content given for explicit signed object";
                    log_.warn(transactionId, message, null);
                    throw new InitException(message, null, this.getClass().getName() + ":2");
                } else {
                    this.signedData_.setInputStream(signedContent);
                }
            } else if (signedContent != null) {
                String message = "invalid combination of implicit signature and signed data in data object ";
                log_.warn(transactionId, message, null);
                throw new InitException(message, null, this.getClass().getName() + ":3");
            }

            this.profile_ = profile;
            this.transactionId_ = transactionId;
        } catch (IOException e) {
            String message = "IO Error while generating SignedDataStream: " + e.getMessage();
            log_.warn(transactionId, message, e);
            throw new CMSSignatureParsingException(message, e, this.getClass().getName() + ":4");
        } catch (CMSParsingException e) {
            String message = "Error parsing signature: " + e.getMessage();
            log_.warn(transactionId, message, e);
            throw new CMSSignatureParsingException(message, e, this.getClass().getName() + ":5");
        }
    }

    /**
     * Returns the input stream of the data object of the signed-data type.
     * 
     * @return The input stream of the data object of the signed-data type.
     * @throws InitException
     *             if this instance has not been initialized by means of the <code>init()</code> method.
     */
    public InputStream getInputStream() throws InitException {
        if (this.signedData_ == null) {
            String message = "Module is not intialized. Call init() before verfiy!";
            log_.warn(transactionId_, message, null);
            throw new InitException(message, null, this.getClass().getName() + ":6");
        }
        // Set when the stream is handed out, not when it is consumed. Verification expects the
        // caller to have read it to the end.
        this.inputStreamRead_ = true;
        return this.signedData_.getInputStream();
    }

    /**
     * Each list entry is an ExtendedCMSSignatureVerificationResult. verifySignature returns
     * DefaultCMSSignatureVerificationResult entries instead.
     */
    public List verifyCAdESSignature(Date validationTime) throws InitException, CMSSignatureVerificationException {
        return internVerifySignature(validationTime, true);
    }

    /**
     * Verifies the signature.
     * 
     * @return A list with one verification result per signer info.
     * @throws CMSSignatureVerificationException
     *             If signature verification failed
     * @throws InitException
     *             if this instance has not been initialized by means of the <code>init()</code> method.
     */
    private List internVerifySignature(Date providedValidationTime, boolean extendedSignatureValidation)
            throws CMSSignatureVerificationException, InitException {
        if (this.signedData_ == null) {
            String message = "Module is not intialized. Call init() before verfiy!";
            log_.warn(transactionId_, message, null);
            throw new InitException(message, null, this.getClass().getName() + ":7");
        }

        // This only proves getInputStream was called, not that the stream was read.
        if (!this.inputStreamRead_) {
            String message = "Please call getInputStream() and read it before verfiy!";
            log_.warn(transactionId_, message, null);
            throw new InitException(message, null, this.getClass().getName() + ":8");
        }

        List retval = new ArrayList();
        DefaultCMSSignatureVerificationResult result = null;

        String signer = null;
        log_.info(transactionId_, "SignedData contains the following signer information:", null);

        // verify CMS signature by means of all contained signer informations.
        SignerInfo[] signerInfos = this.signedData_.getSignerInfos();
        // A failure for any signer throws and drops the results of earlier signers. Only a bad
        // signature value is recorded in the result rather than thrown.
        for (int i = 0; i < signerInfos.length; i++) {
            try {
                SignerInfo signerInfo = signerInfos[i];

                result = new DefaultCMSSignatureVerificationResult();
                result.setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID);

                // retrieve signature and digest algorithm type of that signer info
                // and check if it is supported
                AlgorithmID digestAlgoritm = signerInfo.getDigestAlgorithm();
                AlgorithmID signatureAlgoritm = signerInfo.getSignatureAlgorithm();
                List digstSignatureAlgorithmPair = new ArrayList(2);
                digstSignatureAlgorithmPair.add(digestAlgoritm);
                digstSignatureAlgorithmPair.add(signatureAlgoritm);
                // An unknown digest/signature pair aborts the whole verification with
                // AlgorithmNotSupportedException.
                String normAlgName = (String) algorithmNamesMap_.get(digstSignatureAlgorithmPair);
                if (normAlgName == null) {
                    String message = "Algorithm is unsupported: " + digestAlgoritm + " with " + signatureAlgoritm;
                    log_.warn(transactionId_, message, null);
                    throw new AlgorithmNotSupportedException(message, null, this.getClass().getName() + ":10");
                }
                result.setSignatureAlgorithmName(normAlgName);

                // get signing certificate from signer info
                X509Certificate cert = this.signedData_.getCertificate(signerInfo.getSignerIdentifier());
                if (cert == null) {
                    String message = "No certificate!";
                    log_.warn(transactionId_, message, null);
                    throw new CMSSignatureVerificationException(message, null, this.getClass().getName() + ":11");
                }

                // signer is used only in log and exception messages.
                Principal subjectDN = cert.getSubjectDN();
                if (subjectDN != null)
                    signer = subjectDN.toString();

                // check that the signing certificate is valid by checking for the
                // presence of an OtherSigningCertificate / SigningCertificate
                // attribute, if present
                OtherSigningCertificateImpl otherSigningCertificate = (OtherSigningCertificateImpl) signerInfo
                        .getSignedAttributeValue(OtherSigningCertificateImpl.oid);
                // The OtherSigningCertificate check runs only when that signed attribute is
                // present. A mismatch throws instead of marking the signature invalid.
                if (otherSigningCertificate != null) {
                    try {
                        if (otherSigningCertificate.isSignerCertificate(cert) == false) {
                            String message = "OtherSigningCeritificate check failed for signer: " + signer;
                            log_.error(transactionId_, message, null);
                            throw new CMSSignatureVerificationException(message, null, this.getClass().getName() + ":12");
                        }
                    } catch (NoSuchAlgorithmException e) {
                        String message = "OtherSigningCertificate algorithm error: " + e.getMessage();
                        log_.warn(transactionId_, message, e);
                        throw new CMSSignatureVerificationException(message, e, this.getClass().getName() + ":13");
                    }
                }

                // A mismatch with the signer certificate aborts verification rather than yielding
                // an invalid result.
                if (signerInfo.isSignerCertificate(cert) == false) {
                    String message = "SigningCeritificate check failed for signer: " + signer;
                    log_.error(transactionId_, message, null);
                    throw new CMSSignatureVerificationException(message, null, this.getClass().getName() + ":14");
                }
                Integer failureIndicator = SIGNAUTRE_VALID;
                boolean signatureValid = true;
                Exception e = null;
                // A false result, an InvalidContentHashException and a SignatureException each set
                // signatureValid false with codes 2, 1 and 3. Processing then continues, so
                // certificate and extended validation still run.
                try {

                    signatureValid = signerInfo.verifySignature(cert.getPublicKey());
                    if (!signatureValid) {
                        failureIndicator = SIGNATURE_VALUE_FAILURE;
                    }
                } catch (InvalidContentHashException ex) {
                    signatureValid = false;
                    failureIndicator = SIGNAUTRE_HASH_FAILURE;
                    e = ex;
                } catch (SignatureException ex) {
                    signatureValid = false;
                    failureIndicator = SIGNAUTRE_UNKNOWN_FAILURE;
                    e = ex;
                }

                if (!signatureValid) {
                    String message = "Signature ERROR from signer: " + signer;
                    log_.warn(transactionId_, message, e);
                }
                if (signatureValid) {
                    log_.info(transactionId_, "Signature OK from signer: " + cert.getSubjectDN(), null);
                    result.setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID);
                } else {
                    result.setSignatureValueVerificationCode(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID);
                }

                // gather signed properties
                Attribute[] attribs = signerInfo.getSignedAttributes();
                List signedProperties = getPropsFromAttribs(attribs);
                result.setSignedProperties(signedProperties);

                // gather unsigned properties
                attribs = signerInfo.getUnsignedAttributes();
                List unsignedProperties = getPropsFromAttribs(attribs);
                result.setUnsignedProperties(unsignedProperties);

                // Time precedence: the caller's time, else the signingTime attribute, else the
                // current time. setSigningTime receives whichever was chosen, so it need not match
                // the attribute.
                Date validationTime;
                // Set the signingTime as the verificationTime if available!
                if (providedValidationTime == null) {
                    // get signing time attribute from list of signed
                    // attributes (signerInfo)
                    Attribute timeAttribute = signerInfo.getSignedAttribute(ObjectID.signingTime);
                    if (timeAttribute != null) {
                        // display signing time as info
                        ChoiceOfTime cot = new ChoiceOfTime(timeAttribute.getValue()[0]);
                        log_.info(transactionId_, "This message has been signed at " + cot.getDate(), null);
                        validationTime = cot.getDate();

                    } else {
                        validationTime = new Date();
                    }
                } else {
                    validationTime = providedValidationTime;
                }
                result.setSigningTime(validationTime);

                // get content type of data being signed, if present
                Attribute contentType = signerInfo.getSignedAttribute(ObjectID.contentType);
                if (contentType != null) {
                    log_.info(transactionId_, "The content has CMS content type " + contentType.getValue()[0], null);
                }
                ExtendedCMSSignatureVerificationResult newResult;

                // newResult wraps the same result object, so setting the certificate result
                // through it also fills result. The local check runs only when the extended
                // validation produced none.
                if (extendedSignatureValidation) {
                    newResult = new ExtendedCMSSignatureVerificationResultImplementation(result);

                    ExtendedSignatureValidator.validateSignature(signedData_, signerInfo, cert, validationTime,
                            profile_.getTargetLevel(), profile_.getCertificateValidationProfile(), newResult,
                            failureIndicator, log_, transactionId_);
                    retval.add(newResult);
                    if (newResult.getCMSSignatureVerificationResult().getCertificateValidationResult() == null) {
                        newResult.getCMSSignatureVerificationResult().setCertificateValidationResult(
                                verifyCertificate(cert, validationTime));
                    }
                } else {
                    result.setCertificateValidationResult(verifyCertificate(cert, validationTime));
                    retval.add(result);
                }

            } catch (CMSException ex) {
                String message = "CMS error: " + ex.getMessage();
                log_.warn(transactionId_, message, ex);
                throw new CMSSignatureVerificationException(message, ex, this.getClass().getName() + ":15");
            } catch (CodingException ex) {
                String message = "Attribute decoding error: " + ex.getMessage();
                log_.warn(transactionId_, message, ex);
                throw new CMSSignatureVerificationException(message, ex, this.getClass().getName() + ":16");
            }

        }

        // Every iteration either adds a result or throws, so this list is empty only when the
        // signed data has no signer infos.
        if (retval.size() <= 0) {
            String message = "No signer information in that cms object";
            log_.warn(transactionId_, message, null);
            throw new CMSSignatureVerificationException(message, null, this.getClass().getName() + ":17");
        }

        return retval;
    }

    public List verifySignature(Date validationTime) throws CMSSignatureVerificationException, InitException {
        return internVerifySignature(validationTime, false);
    }

    /**
     * Verify certificate.
     * <p>
     * Method called during signature verification to verfiy the certificate chain.
     * 
     * @param signerCertificate
     *            The signer certificate.
     * @param time
     *            The reference date to use when checking valdity periods.
     * @return CertificateValidationResult
     */
    protected CertificateValidationResult verifyCertificate(X509Certificate signerCertificate, Date time) {
        // get certificates contained in signed data
        Certificate[] signdataCerts = this.signedData_.getCertificates();
        List pkiCerts = new ArrayList();

        int length = 0;
        if (signdataCerts != null) {
            length = signdataCerts.length;
        }

        // keep only the X509 certificates
        for (int j = 0; j < length; j++) {
            if (X509Certificate.class.isAssignableFrom(signdataCerts[j].getClass())) {
                pkiCerts.add(signdataCerts[j]);
            }
        }

        // call certificate validation
        X509Certificate[] pkiCertsArray = new X509Certificate[pkiCerts.size()];
        // toArray fills the pre-sized array, since its length equals the list size.
        return CMSVerifyUtils.verifyCertificate(signerCertificate, (X509Certificate[]) pkiCerts.toArray(pkiCertsArray), time, this.profile_
                .getCertificateValidationProfile(), log_, transactionId_);

    }
}
