/*
 * Stand-in for an outside path validation result class that can't be had.
 */
package iaik.pki.pathvalidation;

import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

/**
 * A validated chain: end entity first, trust anchor last, with the revocation data checked.
 */
public class ValidationResult {

  private final List<X509Certificate> chain_;
  private final List<RevocationInfo> revocationInfos_;

  public ValidationResult(List<X509Certificate> chain, List<RevocationInfo> revocationInfos) {
    chain_ = chain;
    revocationInfos_ = revocationInfos;
  }

  public boolean isValid() {
    return true;
  }

  public List<X509Certificate> getCertificateChain() {
    return chain_;
  }

  /**
   * @return one RevocationInfo per certificate whose revocation was checked
   */
  public List<RevocationInfo> getRevocationInfoList() {
    return revocationInfos_;
  }
}
