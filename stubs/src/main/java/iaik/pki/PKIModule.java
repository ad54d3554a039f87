/*
 * Stand-in for an outside PKI module that can't be had: a plain chain walk over the JDK's
 * certificate and CRL classes.
 *
 * The chain runs from the certificate through the profile's and the additional certificates to a
 * trust anchor of the profile (an issuer is taken when its subject is the issuer name and its key
 * verifies the certificate). Each certificate must be valid at the given time; CA certificates
 * between end entity and anchor must carry CA basic constraints. With revocation checking on, each
 * certificate below the anchor needs a CRL of its issuer (the profile's or the given ones; the
 * latest one whose signature verifies); OCSP responses are not read.
 *
 * A CRL counts whatever its thisUpdate (one issued after the validation time tells whether the
 * certificate was revoked by then); a listed certificate is revoked when its revocation date is at
 * or before the validation time. How old a CRL may be is left to the caller.
 *
 * useAdditionalPolicyData: has no effect in this stand-in.
 *
 * requiredKeyUsage: key usage bits the end entity must have (null: none); a certificate without the
 * key usage extension allows every usage.
 */
package iaik.pki;

import iaik.logging.TransactionId;
import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.pathvalidation.ValidationResultInvalid;
import iaik.pki.revocation.RevocationStatusRevoked;
import iaik.pki.revocation.RevocationStatusUnknown;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.security.cert.CRLReason;
import java.security.cert.X509CRLEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Validates certificates against a PKIProfile.
 */
public class PKIModule {

  private final PKIProfile profile_;

  public PKIModule(PKIProfile profile) {
    profile_ = profile;
  }

  public PKIResult validateCertificate(Date time, X509Certificate cert, X509Certificate[] additionalCerts,
      X509CRL[] crls, OCSPResponse[] ocsps, boolean useAdditionalPolicyData, boolean[] requiredKeyUsage,
      TransactionId tid) throws PKIException {
    if (time == null || cert == null) {
      throw new PKIException("No certificate or no validation time given");
    }
    boolean keyUsageValid = isKeyUsageValid(cert, requiredKeyUsage);
    List<X509Certificate> anchors = Arrays.asList(profile_.getTrustAnchors());
    List<X509Certificate> pool = new ArrayList<X509Certificate>(anchors);
    pool.addAll(Arrays.asList(profile_.getCertificates()));
    if (additionalCerts != null) {
      pool.addAll(Arrays.asList(additionalCerts));
    }
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    X509Certificate current = cert;
    while (current != null && !chain.contains(current)) {
      chain.add(current);
      if (anchors.contains(current)) {
        return new PKIResult(new ConstructionResult(1), validate(chain, time, crls),
            keyUsageValid);
      }
      current = findIssuer(current, pool);
    }
    return new PKIResult(new ConstructionResult(0), null, keyUsageValid);
  }

  private static boolean isKeyUsageValid(X509Certificate cert, boolean[] required) {
    boolean[] keyUsage = cert.getKeyUsage();
    if (required == null || keyUsage == null) {
      return true;
    }
    for (int i = 0; i < required.length; i++) {
      if (required[i] && (i >= keyUsage.length || !keyUsage[i])) {
        return false;
      }
    }
    return true;
  }

  private static X509Certificate findIssuer(X509Certificate cert, List<X509Certificate> pool) {
    for (X509Certificate candidate : pool) {
      if (candidate.getSubjectX500Principal().equals(cert.getIssuerX500Principal())) {
        try {
          cert.verify(candidate.getPublicKey());
          return candidate;
        } catch (Exception e) {
          // not signed by this one
        }
      }
    }
    return null;
  }

  /**
   * Checks from the anchor down to the end entity; the first failure ends the check.
   */
  private ValidationResult validate(List<X509Certificate> chain, Date time, X509CRL[] crls) {
    List<RevocationInfo> infos = new ArrayList<RevocationInfo>();
    int n = chain.size();
    for (int i = n - 1; i >= 0; i--) {
      X509Certificate cert = chain.get(i);
      String reason = null;
      if (time.after(cert.getNotAfter())) {
        reason = "CERTIFICATE EXPIRED";
      } else if (time.before(cert.getNotBefore())) {
        reason = "CERTIFICATE NOT YET VALID";
      } else if (i > 0 && i < n - 1 && cert.getBasicConstraints() < 0) {
        reason = "CA CERTIFICATE WITHOUT CA BASIC CONSTRAINTS";
      }
      if (reason != null) {
        return new ValidationResultInvalid(chain, infos, reason, i + 1, null);
      }
      if (!profile_.isRevocationChecking() || i == n - 1) {
        continue;
      }
      X509CRL crl = findCRL(chain.get(i + 1), crls);
      Object status = null;
      if (crl == null) {
        status = new RevocationStatusUnknown("ServiceUnavailable");
      } else {
        infos.add(new RevocationInfo(cert, Collections.singletonList(new RevocationSource(crl))));
        X509CRLEntry entry = crl.getRevokedCertificate(cert.getSerialNumber());
        if (entry != null && !entry.getRevocationDate().after(time)) {
          status = entry.getRevocationReason() == CRLReason.CERTIFICATE_HOLD
              ? new RevocationStatusUnknown("CertificateOnHold")
              : new RevocationStatusRevoked(entry.getRevocationDate());
        }
      }
      if (status != null) {
        return new ValidationResultInvalid(chain, infos, "REVOCATION", i + 1, status);
      }
    }
    return new ValidationResult(chain, infos);
  }

  /**
   * @return the latest CRL of the issuer whose signature verifies, or null
   */
  private X509CRL findCRL(X509Certificate issuer, X509CRL[] crls) {
    List<X509CRL> all = new ArrayList<X509CRL>(Arrays.asList(profile_.getCRLs()));
    if (crls != null) {
      all.addAll(Arrays.asList(crls));
    }
    X509CRL best = null;
    for (X509CRL crl : all) {
      if (!crl.getIssuerX500Principal().equals(issuer.getSubjectX500Principal())
          || (best != null && !crl.getThisUpdate().after(best.getThisUpdate()))) {
        continue;
      }
      try {
        crl.verify(issuer.getPublicKey());
        best = crl;
      } catch (Exception e) {
        // not issued by this issuer
      }
    }
    return best;
  }
}
