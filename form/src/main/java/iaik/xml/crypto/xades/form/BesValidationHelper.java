/*
 * Helper routines that a BES validation records its time-stamp and signer-role checks through,
 * each writing VALID, INVALID, INCOMPLETE or INFO sub-results into the result held by the given
 * BES object. Signature time stamps are validated, passed to the BES PKI check, compared with
 * SigningTime and the latest data-object time stamp, then stored in the BES state. Archive time
 * stamps are only compared with SigningTime before being stored. Signer roles are checked by
 * parsing the attribute certificates of the certified roles, locating their holder and issuer
 * among the supplied certificates, verifying each one's signature, and path-validating the
 * issuer's chain.
 */
package iaik.xml.crypto.xades.form;

import iaik.asn1.structures.Name;
import iaik.logging.impl.TransactionIdImpl;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.attr.AttributeCertificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidationResult;
import iaik.xml.crypto.xades.CertifiedRole;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

final class BesValidationHelper {

  public static void checkSignatureTimeStamp(SignatureTimeStamp timeStamp,
      XMLValidateContext validateContext, BES bes) throws XMLSignatureException {
    // A failed validation is recorded, but the method goes on, so the ordering checks and the
    // storing below still run for that stamp.
    if (timeStamp.validate(validateContext)) {
      bes.getResult().addSubResult("VALID", "SignatureTimeStamp",
          "SignatureTimeStamp has been verified");
    } else {
      bes.getResult().addSubResult("INVALID", "SignatureTimeStamp",
          "SignatureTimeStamp verification failed");
    }

    Date timeStampTime = timeStamp.getTimeStampToken().getTime();
    bes.timeStampTokenPKIvalidation(timeStamp);

    // When no SigningTime is known, this ordering check is skipped rather than failed.
    if ((bes.signingTime_ != null) && (timeStampTime.before(bes.signingTime_))) {
      bes.getResult().addSubResult("INVALID", "SignatureTimeStamp",
          "SignatureTimeStamp trusted time (" + timeStampTime.getTime()
              + ") is before SigningTime (" + bes.signingTime_.getTime() + ")");
    }

    // Null when no data-object time stamp time is available; the comparison is then skipped.
    Date latestAllDataObjectsTimeStampTime = bes.getLatestDataObjectTime();
    if ((latestAllDataObjectsTimeStampTime != null)
        && (timeStampTime.before(latestAllDataObjectsTimeStampTime))) {
      bes.getResult().addSubResult("INVALID", "SignatureTimeStamp",
          "SignatureTimeStamp trusted time is before the"
              + " latest All/IndividualDataObjectTimeStamp's time");
    }
    if (bes.signingTime_ != null) {
      // Example: a trusted time of 1000 ms and a SigningTime of 400 ms give 600; a negative value
      // means the INVALID sub-result above was also recorded.
      long diff = timeStampTime.getTime() - bes.signingTime_.getTime();
      bes.getResult().addSubResult("INFO", "SignatureTimeStamp",
          "The difference between SignatureTimeStamp's trusted time and the SigningTime is: " + diff
              + " ms");
    }

    // The stamp is registered under its trusted time even when earlier checks recorded INVALID.
    bes.signatureTimeStampTime_.putTS(timeStampTime, timeStamp);
  }

  /**
   * Unlike the signature time stamp, the token itself is not validated here. Without a SigningTime
   * no sub-result is written at all, but the stamp is still stored.
   */
  public static void checkArchiveTimeStamp(XAdESTimeStamp timeStamp, BES bes) {
    Date timeStampTime = timeStamp.getTimeStampToken().getTime();

    if ((bes.signingTime_ != null) && (timeStampTime.before(bes.signingTime_))) {
      bes.getResult().addSubResult("INVALID", "ArchiveTimeStamp",
          "ArchiveTimeStamp trusted time " + timeStampTime + " is before the SigningTime "
              + bes.signingTime_);
    } else if (bes.signingTime_ != null) {
      bes.getResult().addSubResult("VALID", "ArchiveTimeStamp",
          "ArchiveTimeStamp trusted time " + timeStampTime + " is after the SigningTime "
              + bes.signingTime_);
    }

    bes.archiveTimeStampTime_.putTS(timeStampTime, timeStamp);
  }

  public static void checkSignerRole(XAdESSignature sig, BES bes, Set stdParsedCertificates,
      Set stdParsedCRL, Set ocspResp) {

    // check CertifiedRole
    List ls = getCertifiedRoles(sig, bes);
    if (ls == null) {
      // either there were no certified roles or an error occurred
      return;
    }
    // Each attribute certificate is checked on its own; a name-parse failure for one is recorded
    // and the loop moves on to the next.
    for (int i = 0; i < ls.size(); i++) {
      try {
        checkAttributeCertificate((AttributeCertificate) ls.get(i), stdParsedCertificates,
            stdParsedCRL, ocspResp, bes);
      } catch (RFC2253NameParserException e) {
        bes.getResult().addSubResult("INVALID", "SignerRole",
            "Could not parse the issuer name of AC: " + e.getMessage());
      }
    }
  }

  static private void checkAttributeCertificate(AttributeCertificate ac, Set pkc, Set crl,
      Set ocspResp, BES bes) throws RFC2253NameParserException {

    // Any version other than 2 stops the check for this certificate with INVALID.
    if (ac.getVersion() != 2) {
      bes.getResult().addSubResult("INVALID", "SignerRole",
          "Unknown Version " + ac.getVersion()
              + " for AttributeCertificates is not supported!"
              + " Only V2 is supported.");
      return;
    }

    // Check that holder is known
    X509Certificate pk = findHolderCertificate(ac, pkc, bes);
    // The holder must be the signing certificate; the issuer's certificate must verify the AC and
    // its chain is checked below.
    if (pk == null) {
      bes.getResult().addSubResult("INCOMPLETE", "SignerRole",
          "Not possible to find PKC for AC " + ac.getIssuer());
      return;
    }
    // Holding a certificate is not enough; it must be the very certificate the signature was
    // verified with.
    if (!pk.equals(bes.signingCertificteUsedForVerification_)) {
      bes.getResult().addSubResult("INVALID", "SignerRole",
          "Holder of AC " + ac.getIssuer() + " is not the signer.");
      return;
    }
    X509Certificate issuer = findIssuerCertificate(ac, pkc);
    if (issuer == null) {
      bes.getResult().addSubResult("INCOMPLETE", "SignerRole",
          "Not possible to find the issuer's PKC for AC " + ac.getIssuer());
      return;
    }
    try {
      // Only SignatureException is turned into a sub-result here; other exceptions thrown by
      // verify are not caught in this method.
      ac.verify(issuer.getPublicKey());
    } catch (SignatureException e) {
      bes.getResult().addSubResult("INVALID", "SignerRole",
          "Signature of AC " + ac.getIssuer() + " could not be verified.");
      return;
    }

    X509Certificate[] certs = (X509Certificate[]) pkc.toArray(new X509Certificate[pkc.size()]);
    X509CRL[] crls = (X509CRL[]) crl.toArray(new X509CRL[crl.size()]);
    OCSPResponse[] resps = (OCSPResponse[]) ocspResp.toArray(new OCSPResponse[ocspResp.size()]);

    // do the PKI check for the chain of the AC issuer
    TransactionIdImpl tid = new TransactionIdImpl("AttrLT");
    CertificatePathValidationResult cpvr = null;
    try {
      // The chain is built from the issuer using every supplied certificate; any exception from
      // building or validating it becomes a single INVALID.
      X509Certificate[] chain = Util.createCertificateChain(issuer, certs);

      // The chain is judged at the SigningTime, with the signing certificate's supplemental
      // certificates and the supplied CRLs and OCSP responses.
      cpvr = bes.certificatePathValidator_.validateCertificateChain(bes.signingTime_, false, chain,
          bes.getSigningCertificteSupplementalCertificates(), crls, resps, null, true, null, tid);
    } catch (Exception e) {
      bes.getResult().addSubResult("INVALID", "SignerRole",
          "Could not perform PKI check for attribute chain.");
      return;
    }
    if (cpvr.isCertificateValid()) {
      bes.getResult().addSubResult("VALID", "SignerRole",
          "PKI check for attribute chain has succeeded.");
    } else {
      bes.getResult().addSubResult("INVALID", "SignerRole",
          "PKI check for attribute chain has failed.");
    }
  }

  // Returns the certificate identified by the holder of the attribute certificate, or null
  static private X509Certificate findHolderCertificate(AttributeCertificate ac, Set certificates,
      BES bes) {
    // The first certificate in iteration order that the holder identifies wins; a certificate that
    // throws is reported as INFO and the search continues.
    Iterator it = certificates.iterator();
    while (it.hasNext()) {
      X509Certificate pk = (X509Certificate) it.next();
      try {
        if (ac.getHolder().identifiesCert(pk)) {
          return pk;
        }
      } catch (Exception e) {
        bes.getResult().addSubResult("INFO", "SignerRole",
            "could not parse certificate: " + pk.getIssuerDN());
      }
    }
    return null;
  }

  // Returns the certificate whose subject is the issuer of the attribute certificate, or null
  static private X509Certificate findIssuerCertificate(AttributeCertificate ac, Set certificates)
      throws RFC2253NameParserException {
    Name issuer = ac.getIssuer();
    Iterator it = certificates.iterator();
    while (it.hasNext()) {
      X509Certificate pk = (X509Certificate) it.next();
      // Matching is by subject name alone, so if several certificates share that subject, the
      // first one iterated is used.
      if (issuer.equals(pk.getSubjectDN())) {
        return pk;
      }
    }
    return null;
  }

  static private List getCertifiedRoles(XAdESSignature sig, BES bes) {
    List ls;
    try {
      // A NullPointerException from any missing level of this chain counts as "no certified
      // roles".
      ls = sig.getQualifyingProperties().getSignedProperties().getSignedSignatureProperties()
          .getSignerRole().getCertifiedRoles();
    } catch (NullPointerException e) {
      bes.getResult().addSubResult("INFO", "SignerRole",
          "No certified roles found in signature. No additional check for values is required!");
      return null;
    }

    Iterator it = ls.iterator();
    ArrayList acs = new ArrayList();
    while (it.hasNext()) {
      try {
        // Each certified role's encoded attribute certificate is parsed; one parse failure
        // discards all of them and returns null.
        AttributeCertificate ac = new AttributeCertificate(
            ((CertifiedRole) it.next()).getAttributeCertificate());
        acs.add(ac);
      } catch (CertificateException e) {
        bes.getResult().addSubResult("INVALID", "SignerRole",
            "Error while fetching certified roles.");
        return null;
      }
    }

    return acs;
  }

}
