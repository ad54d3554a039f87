/*
 * Stand-in for an outside AdES signature interface that can't be had; the verification module
 * implements it.
 */
package iaik.ades;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.Date;

/**
 * An advanced electronic signature as the validation sees it.
 */
public interface AdESSignature {

  /** the signature value verified */
  int SIGNATURE_VALID = 0;
  /** the digest of the signed content does not match */
  int HASH_FAILURE = 1;

  X509Certificate getSignerCertificate();

  /**
   * @return the claimed signing time, or null
   */
  Date getSigningTime();

  TimeStamps getTimeStamps();

  /**
   * @return the certificates embedded in the signature, or null
   */
  X509Certificate[] getCertificates();

  /**
   * @return the CRLs embedded in the signature, or null
   */
  X509CRL[] getCRLs();

  /**
   * @return the OCSP responses embedded in the signature, or null
   */
  OCSPResponse[] getOCSPResponses();

  /**
   * @return the result of the signature value check, one of the codes above
   */
  int getSignatureValueCheckResult();

  /**
   * @return the signature algorithm's name, such as SHA256withRSA
   */
  String getSignatureAlgorithm();
}
