/*
 * Creates the test PKI once per JVM: a self-signed CA that issues a signer certificate and a TSA
 * certificate, each with a fresh EC key pair. token, ac and cert build DER objects with Bouncy
 * Castle, and ts and roles wrap them in base64 as XAdES XML fragments. run embeds those fragments
 * in one fixed signature whose SigningTime is NOW, checks it with BES against a chosen anchor, and
 * returns every sub result as text. All validity periods and token times are offsets from NOW, so
 * the tests measure time relative to SigningTime.
 */
package iaik.xml.crypto.xades.form;

import iaik.x509.X509Certificate;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.RoleSyntax;
import org.bouncycastle.asn1.x509.X509AttributeIdentifiers;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.AttributeCertificateIssuer;
import org.bouncycastle.cert.X509v2AttributeCertificateBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;
import org.w3c.dom.Document;

/**
 * Keys, certificates, attribute certificates, time-stamp tokens and XAdES documents for the tests.
 */
class Fixtures {

  /**
   * Truncated to whole seconds, so NOW matches times that pass through second-precision encodings
   * such as certificate validity or the SigningTime string.
   */
  static final long NOW = System.currentTimeMillis() / 1000 * 1000;
  static final String DS = "http://www.w3.org/2000/09/xmldsig#";
  static final String X132 = "http://uri.etsi.org/01903/v1.3.2#";
  static final String X141 = "http://uri.etsi.org/01903/v1.4.1#";
  /** The inclusive C14N of the documents' ds:SignatureValue. */
  static final byte[] C14N = ("<ds:SignatureValue xmlns:ds=\"" + DS + "\" xmlns:xades=\"" + X132
      + "\" xmlns:xades141=\"" + X141 + "\">c2ln</ds:SignatureValue>").getBytes();
  /**
   * Fresh keys on each JVM start, so no key material is stored with the tests.
   */
  static final KeyPair CA_KEYS = keys(), SIGNER_KEYS = keys(), TSA_KEYS = keys();
  /**
   * The serial number is kind + 1, giving 1 for CA, 2 for SIGNER and 3 for TSA.
   */
  static final X509Certificate CA = cert("CN=CA", null, CA_KEYS, 0);
  static final X509Certificate SIGNER = cert("CN=Signer", CA, SIGNER_KEYS, 1);
  static final X509Certificate TSA = cert("CN=TSA", CA, TSA_KEYS, 2);

  static KeyPair keys() {
    try {
      // A 256-bit EC key, used with SHA256withECDSA throughout.
      KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
      g.initialize(256);
      return g.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  static JcaContentSignerBuilder signer() {
    return new JcaContentSignerBuilder("SHA256withECDSA");
  }

  /** kind: 0 CA (self-signed), 1 end entity, 2 TSA */
  static X509Certificate cert(String dn, X509Certificate issuer, KeyPair keys, int kind) {
    try {
      // The issuer name is taken from the issuer's subject, or is the certificate's own name when
      // self-signed; validity runs from one day before NOW to one day after.
      X509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(new X500Name(issuer == null ? dn
          : issuer.getSubjectX500Principal().getName()), BigInteger.valueOf(kind + 1),
          new Date(NOW - 86400000L), new Date(NOW + 86400000L), new X500Name(dn), keys.getPublic());
      // The critical basicConstraints extension marks only kind 0 as a CA.
      b.addExtension(Extension.basicConstraints, true, new BasicConstraints(kind == 0));
      if (kind == 2) {
        // Only the TSA gets a critical extended key usage limited to time stamping.
        b.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
      }
      // Every issued certificate is signed with CA_KEYS whatever issuer is passed, so a non-null
      // issuer must be CA for the signature to match the issuer name.
      PrivateKey key = issuer == null ? keys.getPrivate() : CA_KEYS.getPrivate();
      // Re-parses the Bouncy Castle encoding as an IAIK certificate.
      return new X509Certificate(b.build(signer().build(key)).getEncoded());
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  /** An RFC 3161 token of TSA over data's SHA-256 at NOW + offset ms. */
  static byte[] token(byte[] data, long offset) throws Exception {
    // Tokens are signed by the TSA key with the TSA certificate as signer, SHA-256 for the
    // certificate identifier and policy 1.2.3.
    TimeStampTokenGenerator g = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
        .build("SHA256withECDSA", TSA_KEYS.getPrivate(), TSA), new JcaDigestCalculatorProviderBuilder()
        .build().get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)), new ASN1ObjectIdentifier("1.2.3"));
    g.addCertificates(new JcaCertStore(List.of(TSA)));
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
    TimeStampRequestGenerator requests = new TimeStampRequestGenerator();
    // With the certificate request flag set, the generator puts the TSA certificate added above
    // into the token.
    requests.setCertReq(true);
    TimeStampRequest request = requests.generate(TSPAlgorithms.SHA256, digest);
    // Every token has serial 1; an offset of 5000 yields a genTime 5 s after SigningTime.
    return g.generate(request, BigInteger.ONE, new Date(NOW + offset)).getEncoded();
  }

  /** An attribute certificate of CA with a role for holder, with version 1 when v1. */
  static byte[] ac(X509Certificate holder, boolean v1) throws Exception {
    // The default issuer is the CA's name, signed with CA_KEYS, which gives a valid AC under the
    // CA anchor.
    return ac(holder, v1, "CN=CA", CA_KEYS);
  }

  /** An attribute certificate of the issuer name, signed with keys. */
  static byte[] ac(X509Certificate holder, boolean v1, String issuer, KeyPair keys) throws Exception {
    // The holder is identified through the holder certificate, and the validity is NOW plus or
    // minus one day.
    X509v2AttributeCertificateBuilder b = new X509v2AttributeCertificateBuilder(
        new AttributeCertificateHolder(new JcaX509CertificateHolder(holder)),
        new AttributeCertificateIssuer(new X500Name(issuer)), BigInteger.ONE,
        new Date(NOW - 86400000L), new Date(NOW + 86400000L));
    // Carries exactly one role attribute.
    b.addAttribute(X509AttributeIdentifiers.id_at_role, new RoleSyntax("manager"));
    ASN1Sequence ac = ASN1Sequence.getInstance(b.build(signer().build(keys.getPrivate())).getEncoded());
    if (!v1) {
      return ac.getEncoded();
    }
    // For v1, the version field (the first element of the info sequence) is replaced by INTEGER 0.
    // The algorithm and signature value are copied unchanged, so the signature still covers the
    // original info.
    ASN1Encodable[] info = ((ASN1Sequence) ac.getObjectAt(0)).toArray();
    info[0] = new ASN1Integer(0);
    return new DERSequence(new ASN1Encodable[] {new DERSequence(info), ac.getObjectAt(1),
        ac.getObjectAt(2)}).getEncoded();
  }

  static String b64(byte[] bytes) {
    return Base64.getEncoder().encodeToString(bytes);
  }

  /** A time stamp element (qualified name) holding the token. */
  static String ts(String name, byte[] token) {
    // The name opens and closes the element, so it must use a prefix that run declares: xades or
    // xades141.
    return "<" + name + "><xades:EncapsulatedTimeStamp>" + b64(token)
        + "</xades:EncapsulatedTimeStamp></" + name + ">";
  }

  /** A SignerRole with a CertifiedRole for each attribute certificate. */
  static String roles(byte[]... acs) {
    // With no ACs, an empty CertifiedRoles is still emitted inside SignerRole.
    String roles = "";
    for (byte[] ac : acs) {
      roles += "<xades:CertifiedRole>" + b64(ac) + "</xades:CertifiedRole>";
    }
    return "<xades:SignerRole><xades:CertifiedRoles>" + roles + "</xades:CertifiedRoles></xades:SignerRole>";
  }

  /**
   * Runs BES with the anchor on a signature by SIGNER (carrying SIGNER and CA) with SigningTime NOW.
   *
   * @return the sub results as "STATUS Name: text"
   */
  static List<String> run(X509Certificate anchor, String signerRole, String unsigned) throws Exception {
    // KeyInfo carries SIGNER and then CA. signerRole follows SigningTime among the signed
    // properties, and unsigned fills UnsignedSignatureProperties. SigningTime is NOW in Instant's
    // UTC ISO-8601 form.
    String xml = "<ds:Signature xmlns:ds='" + DS + "' xmlns:xades='" + X132 + "' xmlns:xades141='"
        + X141 + "'><ds:SignatureValue>c2ln</ds:SignatureValue><ds:KeyInfo><ds:X509Data>"
        + "<ds:X509Certificate>" + b64(SIGNER.getEncoded()) + "</ds:X509Certificate><ds:X509Certificate>"
        + b64(CA.getEncoded()) + "</ds:X509Certificate></ds:X509Data>"
        + "</ds:KeyInfo><ds:Object><xades:QualifyingProperties><xades:SignedProperties>"
        + "<xades:SignedSignatureProperties><xades:SigningTime>" + new Date(NOW).toInstant()
        + "</xades:SigningTime>" + signerRole + "</xades:SignedSignatureProperties>"
        + "</xades:SignedProperties><xades:UnsignedProperties><xades:UnsignedSignatureProperties>"
        + unsigned + "</xades:UnsignedSignatureProperties></xades:UnsignedProperties>"
        + "</xades:QualifyingProperties></ds:Object></ds:Signature>";
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed so the ds, xades and xades141 prefixes resolve to the
    // namespaces declared on the root.
    f.setNamespaceAware(true);
    Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
    // The given certificate is the only trust anchor, and SIGNER's public key is the key for the
    // validate context.
    BESResult result = new BES(new CertificatePathValidator(new X509Certificate[] {anchor}))
        .verify(new XAdESSignature(doc), new DOMValidateContext(SIGNER.getPublicKey(), doc));
    List<String> lines = new ArrayList<String>();
    for (BESResult.SubResult r : result.getSubResults()) {
      lines.add(r.toString());
    }
    return lines;
  }
}
