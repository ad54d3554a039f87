/*
 * Builds a small PKI with BouncyCastle: a CA, a signer and a time stamping authority, each with
 * its own RSA key. It makes CMS signatures, signature time stamps and CRLs for the tests. verify
 * and module set up SecurityLayerVerificationModule with a profile that trusts the CA, checks
 * revocation only when a CRL is given and validates at the level given. All times are set relative
 * to NOW, which is fixed when the class loads.
 */
package iaik.server.modules.cmsverify;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.*;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.bouncycastle.util.CollectionStore;

/** Test CA, signer and TSA, CMS signatures and time stamps made with BouncyCastle. */
final class TestPki {

    static {
        // Set in the static initializer. The test class's TS_TIME reads NOW, so this runs before
        // any test verifies. The path is relative to the working directory.
        System.setProperty("iaik.esi.sva.configuration.location", "../sva/config");
    }

    /**
     * One hour in milliseconds.
     */
    static final long HOUR = 3600000L;
    static final Date NOW = new Date();
    /**
     * Three 2048-bit RSA key pairs, one for each party.
     */
    static final KeyPair CA_KEYS = keys(), SIGNER_KEYS = keys(), TSA_KEYS = keys();
    /**
     * Serials 1, 2 and 3 tell the certificates apart. cert signs each one with the CA key under
     * the issuer name CN=Test CA, so the CA key pair must exist first, which the declaration order
     * ensures.
     */
    static final X509CertificateHolder CA = cert("CN=Test CA", CA_KEYS, 1, true), SIGNER = cert("CN=Signer", SIGNER_KEYS, 2, false),
            TSA = cert("CN=TSA", TSA_KEYS, 3, false);
    /**
     * Discards every message.
     */
    static final Log LOG = new Log() {
        public void info(TransactionId t, Object m, Throwable e) {}
        public void warn(TransactionId t, Object m, Throwable e) {}
        public void error(TransactionId t, Object m, Throwable e) {}
    };

    /**
     * Checked exceptions are wrapped so that this can run in static field initializers.
     */
    static KeyPair keys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static ContentSigner signer(String alg, KeyPair keys) throws Exception {
        return new JcaContentSignerBuilder(alg).build(keys.getPrivate());
    }

    /**
     * Valid from 24 hours before NOW to 999 hours after it. Basic constraints and key usage are
     * critical, and the CA gets certificate and CRL signing where the others get digital
     * signature.
     */
    static X509CertificateHolder cert(String dn, KeyPair keys, int serial, boolean ca) {
        try {
            X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.valueOf(serial),
                    new Date(NOW.getTime() - 24 * HOUR), new Date(NOW.getTime() + 999 * HOUR), new X500Name(dn), keys.getPublic());
            b.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            b.addExtension(Extension.keyUsage, true, new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
            // Serial 3, the TSA, also gets the time stamping extended key usage.
            if (serial == 3) {
                b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
            }
            return b.build(signer("SHA256withRSA", CA_KEYS));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts by DER encoding into the certificate class the module uses.
     */
    static X509Certificate iaik(X509CertificateHolder h) throws Exception {
        return new X509Certificate(h.getEncoded());
    }

    /** A CRL of the CA listing the signer as revoked at that time (null: listing none). */
    static X509CRL crl(Date revoked) throws Exception {
        // Issued 30 minutes before NOW and due for update 24 hours after it; an entry lists the
        // signer's serial with key compromise as the reason.
        X509v2CRLBuilder b = new X509v2CRLBuilder(CA.getSubject(), new Date(NOW.getTime() - HOUR / 2));
        b.setNextUpdate(new Date(NOW.getTime() + 24 * HOUR));
        if (revoked != null) {
            b.addCRLEntry(SIGNER.getSerialNumber(), revoked, CRLReason.keyCompromise);
        }
        return new X509CRL(b.build(signer("SHA256withRSA", CA_KEYS)).getEncoded());
    }

    /** Signs with the signer's key; a signing time given becomes the signingTime attribute. */
    static CMSSignedData sign(byte[] content, boolean attached, String alg, Date signingTime) throws Exception {
        CMSSignedDataGenerator g = new CMSSignedDataGenerator();
        JcaSignerInfoGeneratorBuilder b = new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build());
        // A given time replaces the default signed attributes with one holding only signingTime;
        // with null, BouncyCastle's defaults are used.
        if (signingTime != null) {
            b.setSignedAttributeGenerator(new DefaultSignedAttributeTableGenerator(new AttributeTable(
                    new Attribute(CMSAttributes.signingTime, new DERSet(new Time(signingTime))))));
        }
        g.addSignerInfoGenerator(b.build(signer(alg, SIGNER_KEYS), SIGNER));
        // The signer and CA certificates are embedded so that the chain can be built from the
        // signature.
        g.addCertificates(new CollectionStore<>(List.of(SIGNER, CA)));
        // attached decides whether the content is encapsulated or the signature is detached.
        return g.generate(new CMSProcessableByteArray(content), attached);
    }

    /** Adds a signature time stamp made at that time over the signer's signature value. */
    static byte[] timeStamp(CMSSignedData data, Date time) throws Exception {
        // Only the first signer gets the time stamp.
        SignerInformation si = data.getSignerInfos().getSigners().iterator().next();
        TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA",
                TSA_KEYS.getPrivate(), TSA), new JcaDigestCalculatorProviderBuilder().build()
                .get(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"))), new ASN1ObjectIdentifier("1.2.3.4"));
        g.addCertificates(new CollectionStore<>(List.of(TSA)));
        // The imprint is the SHA-256 of the signature value, the same bytes
        // MOACAdESSignatureWrapper checks signature time stamps against.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(si.getSignature());
        TimeStampRequestGenerator r = new TimeStampRequestGenerator();
        // Requests the TSA certificate in the token so that validation can find it.
        r.setCertReq(true);
        Attribute a = new Attribute(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(g.generate(
                r.generate(TSPAlgorithms.SHA256, digest), BigInteger.TEN, time).toCMSSignedData().toASN1Structure()));
        // The unsigned attribute table is replaced as a whole, so it then holds only this time
        // stamp.
        si = SignerInformation.replaceUnsignedAttributes(si, new AttributeTable(a));
        return CMSSignedData.replaceSigners(data, new SignerInformationStore(si)).getEncoded();
    }

    /** Runs the module: no level verifies CMS, a level verifies CAdES; CRLs given turn revocation checking on. */
    static List verify(byte[] sig, byte[] content, String level, X509CRL crl, Date time) throws Exception {
        SecurityLayerVerificationModule m = module(sig, content, level, crl);
        // The content is read to its end first, as the module requires before verifying.
        m.getInputStream().readAllBytes();
        return level == null ? m.verifySignature(time) : m.verifyCAdESSignature(time);
    }

    static SecurityLayerVerificationModule module(byte[] sig, byte[] content, String level, X509CRL crl) throws Exception {
        // Trusts only the CA. Revocation checking is on exactly when a CRL is given, and that CRL
        // is the only one supplied.
        final PKIProfile pki = new PKIProfile(new X509Certificate[] { iaik(CA) }, crl == null ? null : new X509CRL[] { crl }, crl != null);
        SecurityLayerVerificationModule m = new SecurityLayerVerificationModule();
        // The log is set before init, as the module requires.
        m.setLog(LOG);
        m.init(new ByteArrayInputStream(sig), content == null ? null : new ByteArrayInputStream(content),
                new CMSSignatureVerificationProfile() {
                    public String getTargetLevel() {
                        // Returns the level captured from the call, so null means no CAdES level.
                        return level;
                    }

                    public PKIProfile getCertificateValidationProfile() {
                        return pki;
                    }
                }, new TransactionIdImpl("test"));
        return m;
    }
}
