/*
 * Stand-in for an outside revocation source class that can't be had.
 */
package iaik.pki.store.revocation;

import iaik.x509.X509CRL;

import java.util.Date;

/**
 * A CRL that told a certificate's revocation status.
 */
public class RevocationSource {

  private final X509CRL crl_;

  public RevocationSource(X509CRL crl) {
    crl_ = crl;
  }

  public Date getThisUpdate() {
    return crl_.getThisUpdate();
  }

  /**
   * @return the CRL's next update, or null
   */
  public Date getNextUpdate() {
    return crl_.getNextUpdate();
  }
}
