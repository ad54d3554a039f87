package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.bouncycastle.asn1.ess.OtherCertID;
import org.bouncycastle.asn1.ess.OtherSigningCertificate;

/**
 * The value of the OtherSigningCertificate attribute: hashes of the certificates the signer used,
 * the signer's own first.
 */
public class OtherSigningCertificateImpl {

    /** the attribute type */
    public static final ObjectID oid = new ObjectID("1.2.840.113549.1.9.16.2.19");
    static {
        Attribute.register(oid, OtherSigningCertificateImpl.class);
    }

    /** the certificate ids, the signer's first */
    protected OtherCertID[] certIds_;

    public OtherSigningCertificateImpl(ASN1Object value) {
        certIds_ = OtherSigningCertificate.getInstance(value.toASN1Primitive()).getCerts();
    }

    /**
     * @return true when the first certificate id's hash is the hash of this certificate
     */
    public boolean isSignerCertificate(X509Certificate cert) throws NoSuchAlgorithmException {
        if (certIds_.length == 0) {
            return false;
        }
        MessageDigest digest = MessageDigest.getInstance(certIds_[0].getAlgorithmHash().getAlgorithm().getId());
        return Arrays.equals(digest.digest(cert.toByteArray()), certIds_[0].getCertHash());
    }
}
