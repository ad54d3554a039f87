/*
 * Stand-in for an outside path validation result class that can't be had.
 */
package iaik.pki.pathvalidation;

import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509Certificate;

import java.util.List;

/**
 * A chain that failed: why, at which certificate, and its revocation status if that was the cause.
 */
public class ValidationResultInvalid extends ValidationResult {

  private final String failedReason_;
  private final int index_;
  private final Object certificateStatus_;

  /**
   * @param index 1-based position in the chain, 1 = end entity
   * @param certificateStatus a RevocationStatusRevoked or RevocationStatusUnknown, or null
   */
  public ValidationResultInvalid(List<X509Certificate> chain, List<RevocationInfo> revocationInfos,
      String failedReason, int index, Object certificateStatus) {
    super(chain, revocationInfos);
    failedReason_ = failedReason;
    index_ = index;
    certificateStatus_ = certificateStatus;
  }

  public boolean isValid() {
    return false;
  }

  /**
   * @return "CERTIFICATE EXPIRED", "CERTIFICATE NOT YET VALID", "REVOCATION" or another text
   */
  public String getFailedReason() {
    return failedReason_;
  }

  public int getIndex() {
    return index_;
  }

  public Object getCertificateStatus() {
    return certificateStatus_;
  }
}
