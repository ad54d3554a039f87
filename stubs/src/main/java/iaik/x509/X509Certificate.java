/*
 * Stand-in for an outside X.509 certificate class that can't be had: it delegates to the JDK's
 * certificate and hands extension parsing to BouncyCastle.
 */
package iaik.x509;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.Name;
import iaik.x509.extensions.SubjectKeyIdentifier;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1OctetString;

/**
 * An X.509 certificate read from its DER or PEM encoding.
 */
public class X509Certificate extends java.security.cert.X509Certificate {

  private final java.security.cert.X509Certificate cert_;

  public X509Certificate(byte[] encoded) throws CertificateException {
    this(new ByteArrayInputStream(encoded));
  }

  public X509Certificate(InputStream is) throws CertificateException {
    cert_ = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(is);
  }

  /**
   * @return the DER encoding
   */
  public byte[] toByteArray() {
    try {
      return cert_.getEncoded();
    } catch (CertificateEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @return the typed extension of the given type (SubjectKeyIdentifier), or null
   */
  public Object getExtension(ObjectID oid) throws X509ExtensionInitException {
    byte[] value = cert_.getExtensionValue(oid.getID());
    // Only the subject key identifier is decoded in this stub, so any other extension gives null
    // even when the certificate carries it, unlike IAIK, whose getExtension returns the decoded
    // extension object for the extension types it has registered.
    if (value == null || !SubjectKeyIdentifier.oid.equals(oid)) {
      return null;
    }
    try {
      ASN1OctetString inner = ASN1OctetString.getInstance(ASN1OctetString.getInstance(value).getOctets());
      return new SubjectKeyIdentifier(inner.getOctets());
    } catch (RuntimeException e) {
      throw new X509ExtensionInitException(e.getMessage());
    }
  }

  public Principal getSubjectDN() {
    return new Name(cert_.getSubjectX500Principal());
  }

  public Principal getIssuerDN() {
    return new Name(cert_.getIssuerX500Principal());
  }

  public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity();
  }

  public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException {
    cert_.checkValidity(date);
  }

  public int getVersion() {
    return cert_.getVersion();
  }

  public BigInteger getSerialNumber() {
    return cert_.getSerialNumber();
  }

  public Date getNotBefore() {
    return cert_.getNotBefore();
  }

  public Date getNotAfter() {
    return cert_.getNotAfter();
  }

  public byte[] getTBSCertificate() throws CertificateEncodingException {
    return cert_.getTBSCertificate();
  }

  public byte[] getSignature() {
    return cert_.getSignature();
  }

  public String getSigAlgName() {
    return cert_.getSigAlgName();
  }

  public String getSigAlgOID() {
    return cert_.getSigAlgOID();
  }

  public byte[] getSigAlgParams() {
    return cert_.getSigAlgParams();
  }

  public boolean[] getIssuerUniqueID() {
    return cert_.getIssuerUniqueID();
  }

  public boolean[] getSubjectUniqueID() {
    return cert_.getSubjectUniqueID();
  }

  public boolean[] getKeyUsage() {
    return cert_.getKeyUsage();
  }

  public int getBasicConstraints() {
    return cert_.getBasicConstraints();
  }

  public byte[] getEncoded() throws CertificateEncodingException {
    return cert_.getEncoded();
  }

  public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException,
      InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key);
  }

  public void verify(PublicKey key, String sigProvider) throws CertificateException,
      NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException {
    cert_.verify(key, sigProvider);
  }

  public PublicKey getPublicKey() {
    return cert_.getPublicKey();
  }

  public boolean hasUnsupportedCriticalExtension() {
    return cert_.hasUnsupportedCriticalExtension();
  }

  public Set<String> getCriticalExtensionOIDs() {
    return cert_.getCriticalExtensionOIDs();
  }

  public Set<String> getNonCriticalExtensionOIDs() {
    return cert_.getNonCriticalExtensionOIDs();
  }

  public byte[] getExtensionValue(String oid) {
    return cert_.getExtensionValue(oid);
  }

  public String toString() {
    return cert_.toString();
  }
}
