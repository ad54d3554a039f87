/*
 * Stand-in for an outside XAdES time stamp class that can't be had: the element is read with the
 * JDK's DOM, its token with BouncyCastle's TimeStampToken; iaik.ades.TimeStamp checks the token.
 */
package iaik.xml.crypto.xades;

import iaik.ades.TimeStamp;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.w3c.dom.Element;

/**
 * A XAdES time stamp property (XAdESTimeStampType) holding an EncapsulatedTimeStamp.
 */
public class XAdESTimeStamp {

  final Element element_;
  private final Token token_;

  /**
   * @throws IllegalArgumentException when the element holds no RFC 3161 time stamp token
   */
  XAdESTimeStamp(Element element) {
    element_ = element;
    Element encapsulated = XAdESProperties.first(XAdESProperties.find(element, "EncapsulatedTimeStamp"));
    try {
      token_ = new Token(XAdESProperties.decode(encapsulated));
    } catch (Exception e) {
      throw new IllegalArgumentException("No time stamp token in " + element.getLocalName(), e);
    }
  }

  public Token getTimeStampToken() {
    return token_;
  }

  /**
   * An RFC 3161 time stamp token.
   */
  public static class Token {

    private final byte[] encoded_;
    private final TimeStampToken token_;

    Token(byte[] encoded) throws Exception {
      encoded_ = encoded;
      token_ = new TimeStampToken(new CMSSignedData(encoded));
    }

    /**
     * @return the time given by the token
     */
    public Date getTime() {
      return token_.getTimeStampInfo().getGenTime();
    }

    /**
     * @return the certificates carried in the token
     */
    public X509Certificate[] getCertificates() throws Exception {
      List<X509Certificate> certs = new ArrayList<X509Certificate>();
      for (X509CertificateHolder h : token_.getCertificates().getMatches(null)) {
        certs.add(new X509Certificate(h.getEncoded()));
      }
      return certs.toArray(new X509Certificate[0]);
    }

    /**
     * @return the TSA certificate carried in the token, or null
     */
    public X509Certificate getSignerCertificate() throws Exception {
      return new TimeStamp(encoded_, null).getTSACertificate();
    }

    /**
     * @return whether the imprint is the digest of data and the token's signature verifies with
     *         the TSA certificate
     */
    boolean verify(byte[] data) {
      try {
        return new TimeStamp(encoded_, data).verify();
      } catch (IOException e) {
        return false;
      }
    }
  }
}
