/*
 * Holds the table of supported digest and signature algorithm pairs, and turns a PKI validation of
 * a signer certificate into a CertificateValidationResult. verifyCertificate runs the validation
 * with the caller's profile and hands the PKIResult to buildResult, which picks a reason and the
 * chain. A PKIException instead yields an invalid result that carries the exception message. The
 * algorithm table is filled once when the class loads and is shared by every caller of
 * getAlgorithmNamesMap.
 */
package iaik.server.cmspdfverify;

import iaik.asn1.structures.AlgorithmID;
import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.x509.X509Certificate;

import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

/**
 * Helpers of the CMS verification: supported algorithms and the signer certificate's validation.
 */
public class CMSVerifyUtils {

  /**
   * Keys are two-element lists of the digest and the signature algorithm. List equality compares
   * elements in order, so a lookup must build its list in that same order.
   */
  private static final Hashtable algorithmNamesMap_ = new Hashtable();
  static {
    AlgorithmID[] digests = { AlgorithmID.sha1, AlgorithmID.sha224, AlgorithmID.sha256, AlgorithmID.sha384,
        AlgorithmID.sha512 };
    AlgorithmID[] rsa = { AlgorithmID.sha1WithRSAEncryption, AlgorithmID.sha224WithRSAEncryption,
        AlgorithmID.sha256WithRSAEncryption, AlgorithmID.sha384WithRSAEncryption, AlgorithmID.sha512WithRSAEncryption };
    AlgorithmID[] ecdsa = { AlgorithmID.ecdsa_With_SHA1, AlgorithmID.ecdsa_With_SHA224, AlgorithmID.ecdsa_With_SHA256,
        AlgorithmID.ecdsa_With_SHA384, AlgorithmID.ecdsa_With_SHA512 };
    String[] names = { "SHA1", "SHA224", "SHA256", "SHA384", "SHA512" };
    // The four arrays are read by the same index, so they must keep the same length and order.
    // Each digest gets four entries, 20 in all. For example, i = 2 maps (sha256, rsaEncryption)
    // and (sha256, sha256WithRSAEncryption) to SHA256withRSA, and (sha256, ecPublicKey) and
    // (sha256, ecdsa_With_SHA256) to SHA256withECDSA. A mixed pair such as (sha1,
    // sha256WithRSAEncryption) is absent and looks up to null.
    for (int i = 0; i < digests.length; i++) {
      algorithmNamesMap_.put(Arrays.asList(digests[i], AlgorithmID.rsaEncryption), names[i] + "withRSA");
      algorithmNamesMap_.put(Arrays.asList(digests[i], rsa[i]), names[i] + "withRSA");
      algorithmNamesMap_.put(Arrays.asList(digests[i], AlgorithmID.ecPublicKey), names[i] + "withECDSA");
      algorithmNamesMap_.put(Arrays.asList(digests[i], ecdsa[i]), names[i] + "withECDSA");
    }
  }

  /**
   * @return signature algorithm names such as SHA256withRSA, keyed by lists of the digest and the
   *         signature AlgorithmID
   */
  public static Hashtable getAlgorithmNamesMap() {
    // The shared table itself is returned, so a change made through it affects every later lookup.
    return algorithmNamesMap_;
  }

  /**
   * Validates the signer certificate at the given time, building its chain through the given
   * certificates.
   */
  public static CertificateValidationResult verifyCertificate(X509Certificate cert, X509Certificate[] certs, Date time,
      PKIProfile profile, Log log, TransactionId tid) {
    try {
      // A new PKIModule is built from the given profile on each call.
      PKIResult result = new PKIModule(profile).validateCertificate(time, cert, certs, null, null, false, null, tid);
      return buildResult(cert, result, log, tid);
    } catch (PKIException e) {
      log.warn(tid, "Certificate validation failed: " + e.getMessage(), e);
      return new CertificateValidationResult(cert, false, null, e.getMessage());
    }
  }

  /**
   * @return the certificate validation result of a PKI validation
   */
  public static CertificateValidationResult buildResult(X509Certificate cert, PKIResult pkiResult, Log log,
      TransactionId tid) {
    ValidationResult validation = pkiResult.getValidationResult();
    boolean valid = pkiResult.isCertificateValid();
    String reason = null;
    // The reasons are checked in this order, and the reason stays null when none applies. Validity
    // comes from isCertificateValid alone, not from whether a reason was found.
    if (validation == null) {
      reason = "no certificate chain found";
    } else if (validation instanceof ValidationResultInvalid) {
      reason = ((ValidationResultInvalid) validation).getFailedReason();
    } else if (!pkiResult.isKeyUsageValid()) {
      reason = "key usage not valid";
    }
    log.info(tid, "Certificate of " + cert.getSubjectDN() + (valid ? " is valid" : " is not valid: " + reason), null);
    // Without a validation result there is no chain, so null is passed.
    return new CertificateValidationResult(cert, valid, validation == null ? null : validation.getCertificateChain(),
        reason);
  }

  private CMSVerifyUtils() {
  }
}
