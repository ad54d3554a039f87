/*
 * Stand-in for an outside revocation status class that can't be had.
 */
package iaik.pki.revocation;

/**
 * The revocation status can't be told: "CertificateOnHold" or "ServiceUnavailable".
 */
public class RevocationStatusUnknown {

  private final String unknownReason_;

  public RevocationStatusUnknown(String unknownReason) {
    unknownReason_ = unknownReason;
  }

  public String getUnknownReason() {
    return unknownReason_;
  }

  public String toString() {
    return "Revocation status unknown: " + unknownReason_;
  }
}
