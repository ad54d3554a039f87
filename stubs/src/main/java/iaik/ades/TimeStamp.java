/*
 * Stand-in for an outside AdES time stamp class that can't be had: BouncyCastle's TimeStampToken
 * does the work.
 */
package iaik.ades;

import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.util.Selector;

/**
 * An RFC 3161 time stamp token over some time-stamped data.
 */
public class TimeStamp {

  private final TimeStampToken token_;
  private final byte[] timeStampedData_;

  /**
   * @param encodedToken the DER encoded time stamp token (a CMS SignedData)
   * @param timeStampedData the data whose digest the token's imprint must hold
   */
  public TimeStamp(byte[] encodedToken, byte[] timeStampedData) throws IOException {
    try {
      token_ = new TimeStampToken(new CMSSignedData(encodedToken));
    } catch (Exception e) {
      throw new IOException("Not a time stamp token: " + e.getMessage(), e);
    }
    timeStampedData_ = timeStampedData;
  }

  /**
   * @return the time given by the token
   */
  public Date getSigningTime() {
    return token_.getTimeStampInfo().getGenTime();
  }

  /**
   * @return the TSA certificate carried in the token, or null
   */
  public X509Certificate getTSACertificate() {
    for (Object holder : token_.getCertificates().getMatches((Selector) token_.getSID())) {
      try {
        return new X509Certificate(((X509CertificateHolder) holder).getEncoded());
      } catch (CertificateException | IOException e) {
        return null;
      }
    }
    return null;
  }

  /**
   * @return true when the imprint is the digest of the time-stamped data and the token's
   *         signature verifies with the TSA certificate
   */
  public boolean verify() {
    X509Certificate tsaCert = getTSACertificate();
    if (tsaCert == null) {
      return false;
    }
    try {
      String digestName = new DefaultAlgorithmNameFinder()
          .getAlgorithmName(token_.getTimeStampInfo().getHashAlgorithm().getAlgorithm());
      byte[] digest = MessageDigest.getInstance(digestName).digest(timeStampedData_);
      if (!Arrays.equals(digest, token_.getTimeStampInfo().getMessageImprintDigest())) {
        return false;
      }
      token_.validate(new JcaSimpleSignerInfoVerifierBuilder().build(tsaCert));
      return true;
    } catch (Exception e) {
      return false;
    }
  }
}
