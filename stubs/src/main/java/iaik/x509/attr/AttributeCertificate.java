/*
 * Stand-in for an outside attribute certificate class that can't be had: BouncyCastle's
 * X509AttributeCertificateHolder does the work.
 */
package iaik.x509.attr;

import iaik.asn1.structures.Name;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.cert.AttributeCertificateHolder;
import org.bouncycastle.cert.CertException;
import org.bouncycastle.cert.X509AttributeCertificateHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;

/**
 * An X.509 attribute certificate (RFC 5755) read from its DER encoding.
 */
public class AttributeCertificate {

  private final X509AttributeCertificateHolder ac_;

  public AttributeCertificate(byte[] encoded) throws CertificateException {
    try {
      ac_ = new X509AttributeCertificateHolder(encoded);
    } catch (IOException | RuntimeException e) {
      throw new CertificateException("Not an attribute certificate: " + e.getMessage(), e);
    }
  }

  /**
   * @return the version number, 2 for a v2 attribute certificate
   */
  public int getVersion() {
    return ac_.getVersion();
  }

  public Holder getHolder() {
    return new Holder(ac_.getHolder());
  }

  /**
   * @return the first directory name of the issuer
   */
  public Name getIssuer() throws RFC2253NameParserException {
    // RFC 4519 style writes the names in RFC 2253 order (last RDN first)
    return new RFC2253NameParser(X500Name.getInstance(RFC4519Style.INSTANCE, ac_.getIssuer().getNames()[0])
        .toString()).parse();
  }

  /**
   * Verifies the signature with the issuer's public key.
   *
   * @throws SignatureException if it does not verify
   */
  public void verify(PublicKey key) throws SignatureException {
    try {
      if (ac_.isSignatureValid(new JcaContentVerifierProviderBuilder().build(key))) {
        return;
      }
    } catch (OperatorCreationException | CertException e) {
      throw new SignatureException(e.getMessage(), e);
    }
    throw new SignatureException("The attribute certificate's signature does not verify");
  }

  /**
   * The holder of an attribute certificate.
   */
  public static class Holder {

    private final AttributeCertificateHolder holder_;

    Holder(AttributeCertificateHolder holder) {
      holder_ = holder;
    }

    /**
     * @return whether the holder names this certificate (issuer and serial, subject or digest)
     */
    public boolean identifiesCert(X509Certificate cert) throws CertificateException, IOException {
      return holder_.match(new X509CertificateHolder(cert.getEncoded()));
    }
  }
}
