/*
 * Stand-in for an outside PKI profile class that can't be had.
 */
package iaik.pki;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

/**
 * What a PKIModule trusts and holds: trust anchors, further certificates for chain building,
 * CRLs, and whether revocation is checked.
 */
public class PKIProfile {

  private final X509Certificate[] trustAnchors_;
  private final X509Certificate[] certificates_;
  private final X509CRL[] crls_;
  private final boolean revocationChecking_;

  public PKIProfile(X509Certificate[] trustAnchors, X509CRL[] crls, boolean revocationChecking) {
    this(trustAnchors, null, crls, revocationChecking);
  }

  /**
   * @param certificates further (CA) certificates that chains may be built through, or null
   */
  public PKIProfile(X509Certificate[] trustAnchors, X509Certificate[] certificates, X509CRL[] crls,
      boolean revocationChecking) {
    trustAnchors_ = trustAnchors == null ? new X509Certificate[0] : trustAnchors;
    certificates_ = certificates == null ? new X509Certificate[0] : certificates;
    crls_ = crls == null ? new X509CRL[0] : crls;
    revocationChecking_ = revocationChecking;
  }

  public X509Certificate[] getTrustAnchors() {
    return trustAnchors_;
  }

  public X509Certificate[] getCertificates() {
    return certificates_;
  }

  public X509CRL[] getCRLs() {
    return crls_;
  }

  public boolean isRevocationChecking() {
    return revocationChecking_;
  }
}
