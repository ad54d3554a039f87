/*
 * Presents one signer of a streamed CMS signature to the AdES validation. The constructor reads
 * the signingTime attribute and collects two kinds of time stamp: signature time stamps from the
 * unsigned attributes, checked against the signature value, and content time stamps from the
 * signed attributes, checked against the content. The getters then hand out these values, the
 * SignedData's certificates and CRLs, the caller's signature value result and the algorithm name
 * found in the CMSVerifyUtils table.
 */
package iaik.server.modules.cmsverify;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.ChoiceOfTime;
import iaik.cms.CMSException;
import iaik.cms.SignedDataStream;
import iaik.cms.SignerInfo;
import iaik.server.cmspdfverify.CMSVerifyUtils;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One signer of a CAdES signature as the AdES validation sees it.
 */
public class MOACAdESSignatureWrapper implements AdESSignature {

    /** the unsigned attribute holding a time stamp over the signature value */
    public static final ObjectID SIGNATURE_TIME_STAMP = new ObjectID("1.2.840.113549.1.9.16.2.14");
    /** the signed attribute holding a time stamp over the content */
    public static final ObjectID CONTENT_TIME_STAMP = new ObjectID("1.2.840.113549.1.9.16.2.20");

    protected SignedDataStream signedData_;
    protected SignerInfo signerInfo_;
    protected X509Certificate signerCert_;
    /** 0 valid, 1 hash failure, 2 wrong signature value, 3 other failure */
    protected Integer failureIndicator_;
    protected Date signingTime_;
    protected TimeStamps timeStamps_;

    /**
     * @throws CMSException if the signing time or a time stamp can't be read
     */
    public MOACAdESSignatureWrapper(SignedDataStream signedData, SignerInfo signerInfo, X509Certificate signerCert,
            Integer failureIndicator) throws CMSException {
        signedData_ = signedData;
        signerInfo_ = signerInfo;
        signerCert_ = signerCert;
        failureIndicator_ = failureIndicator;
        try {
            Attribute time = signerInfo.getSignedAttribute(ObjectID.signingTime);
            // Only the first value of the signingTime attribute is read. Without that attribute
            // the signing time is null.
            signingTime_ = time == null ? null : new ChoiceOfTime(time.getValue()[0]).getDate();
            timeStamps_ = new TimeStamps(
                    timeStamps(signerInfo.getUnsignedAttributes(), SIGNATURE_TIME_STAMP, signerInfo.getSignatureValue()),
                    timeStamps(signerInfo.getSignedAttributes(), CONTENT_TIME_STAMP, signedData.getContent()));
        } catch (CodingException | IOException e) {
            // Both coding and I/O failures are reported as a CMSException that carries only the
            // message.
            throw new CMSException("Cannot read the CAdES attributes: " + e.getMessage());
        }
    }

    /**
     * A null attribute array gives an empty list. Every value of every attribute of the given type
     * becomes one TimeStamp paired with the bytes it covers, so two matching attributes with one
     * value each give two time stamps.
     */
    private static List<TimeStamp> timeStamps(Attribute[] attributes, ObjectID type, byte[] data) throws IOException {
        List<TimeStamp> result = new ArrayList<TimeStamp>();
        for (int i = 0; attributes != null && i < attributes.length; i++) {
            if (attributes[i].getType().equals(type)) {
                for (ASN1Object value : attributes[i].getValue()) {
                    result.add(new TimeStamp(value.toASN1Primitive().getEncoded(), data));
                }
            }
        }
        return result;
    }

    public X509Certificate getSignerCertificate() {
        return signerCert_;
    }

    public Date getSigningTime() {
        return signingTime_;
    }

    public TimeStamps getTimeStamps() {
        return timeStamps_;
    }

    public X509Certificate[] getCertificates() {
        return signedData_.getCertificates();
    }

    public X509CRL[] getCRLs() {
        return signedData_.getCRLs();
    }

    public OCSPResponse[] getOCSPResponses() {
        // No OCSP responses are taken from the signature, so this always returns an empty array.
        return new OCSPResponse[0];
    }

    public int getSignatureValueCheckResult() {
        // Unboxes the indicator given to the constructor, so that indicator must not be null.
        return failureIndicator_.intValue();
    }

    public String getSignatureAlgorithm() {
        // The key list is built as (digest, signature), the order the table uses; a pair missing
        // from the table gives null.
        return (String) CMSVerifyUtils.getAlgorithmNamesMap().get(
                Arrays.asList(signerInfo_.getDigestAlgorithm(), signerInfo_.getSignatureAlgorithm()));
    }
}
