/*
 * Stand-in for an outside path validation result class that can't be had: it wraps the iaik.pki
 * stand-in's PKIResult.
 */
package iaik.xml.crypto.pki;

import iaik.pki.PKIResult;

/**
 * The outcome of a certificate path validation.
 */
public class CertificatePathValidationResult {

  private final PKIResult result_;

  public CertificatePathValidationResult(PKIResult result) {
    result_ = result;
  }

  /**
   * @return whether a path to a trust anchor was found and it validated
   */
  public boolean isCertificateValid() {
    return result_.isCertificateValid();
  }
}
