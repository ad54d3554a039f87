/*
 * Stand-in for an outside revocation status class that can't be had.
 */
package iaik.pki.revocation;

import java.util.Date;

/**
 * The certificate is listed as revoked.
 */
public class RevocationStatusRevoked {

  private final Date revocationDate_;

  public RevocationStatusRevoked(Date revocationDate) {
    revocationDate_ = revocationDate;
  }

  public Date getRevocationDate() {
    return revocationDate_;
  }

  public String toString() {
    return "Revoked at " + revocationDate_;
  }
}
