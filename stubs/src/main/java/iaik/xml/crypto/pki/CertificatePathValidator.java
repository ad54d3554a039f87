/*
 * Stand-in for an outside certificate path validator that can't be had: it hands on to the
 * iaik.pki stand-in (PKIModule), with a profile made for each call.
 */
package iaik.xml.crypto.pki;

import iaik.logging.TransactionId;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Validates certificate chains against the trust anchors it was made with.
 */
public class CertificatePathValidator {

  private final X509Certificate[] trustAnchors_;

  public CertificatePathValidator(X509Certificate[] trustAnchors) {
    trustAnchors_ = trustAnchors;
  }

  /**
   * Validates the chain's first certificate, building its path through the chain and the
   * supplemental certificates to a trust anchor.
   *
   * @param time the validation time; null: now
   * @param revocationChecking whether each certificate needs a CRL of its issuer (from crls)
   * @param chain the chain, end entity first
   * @param supplementalCerts further certificates for building the path, or null
   * @param trustAnchors anchors for this call, or null for the validator's own
   * @param useAdditionalPolicyData handed on to the PKIModule (see there)
   * @param requiredKeyUsage key usage bits the end entity must have, or null
   */
  public CertificatePathValidationResult validateCertificateChain(Date time,
      boolean revocationChecking, X509Certificate[] chain, X509Certificate[] supplementalCerts,
      X509CRL[] crls, OCSPResponse[] ocsps, X509Certificate[] trustAnchors,
      boolean useAdditionalPolicyData, boolean[] requiredKeyUsage, TransactionId tid)
      throws PKIException {
    if (chain.length == 0) {
      throw new PKIException("Empty certificate chain");
    }
    List<X509Certificate> certs = new ArrayList<X509Certificate>(Arrays.asList(chain));
    if (supplementalCerts != null) {
      certs.addAll(Arrays.asList(supplementalCerts));
    }
    PKIModule module = new PKIModule(new PKIProfile(
        trustAnchors == null ? trustAnchors_ : trustAnchors, crls, revocationChecking));
    return new CertificatePathValidationResult(module.validateCertificate(
        time == null ? new Date() : time, chain[0], certs.toArray(new X509Certificate[0]), crls,
        ocsps, useAdditionalPolicyData, requiredKeyUsage, tid));
  }
}
