/*
 * Stand-in for an outside revocation info class that can't be had.
 */
package iaik.pki.store.revocation;

import iaik.x509.X509Certificate;

import java.util.List;

/**
 * The revocation data used for one certificate.
 */
public class RevocationInfo {

  private final X509Certificate certificate_;
  private final List sources_;

  /**
   * @param sources RevocationSource elements
   */
  public RevocationInfo(X509Certificate certificate, List sources) {
    certificate_ = certificate;
    sources_ = sources;
  }

  public X509Certificate getCertificate() {
    return certificate_;
  }

  public List getRevocationSources() {
    return sources_;
  }
}
