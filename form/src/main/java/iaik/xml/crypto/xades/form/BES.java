/*
 * Runs the BES checks of one XAdES signature and collects them in a BESResult. verify first resets
 * all per-call state: the result, two time maps, the signing time and the signing certificate. It
 * then hands this instance to BesValidationHelper, first for every SignatureTimeStamp, then for
 * every ArchiveTimeStamp, and last for the signer roles. The helper can reach the package-visible
 * fields and methods below. Because every call overwrites this state, one instance must not run
 * two verify calls at once; calls made one after another each start fresh.
 */
package iaik.xml.crypto.xades.form;

import iaik.logging.impl.TransactionIdImpl;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.xades.SignatureTimeStamp;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.XAdESTimeStamp;

import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLValidateContext;

/**
 * The checks of a XAdES signature's SignatureTimeStamps, ArchiveTimeStamps and certified signer
 * roles (see BesValidationHelper). Certificate paths are validated with the given validator.
 */
public class BES {

  Date signingTime_;
  /**
   * Both time maps are TimeStampTimes, keyed by token time in ascending order.
   */
  TimeStampTimes signatureTimeStampTime_;
  TimeStampTimes archiveTimeStampTime_;
  Certificate signingCertificteUsedForVerification_;
  CertificatePathValidator certificatePathValidator_;
  private BESResult result_;
  private XAdESSignature signature_;

  public BES(CertificatePathValidator certificatePathValidator) {
    certificatePathValidator_ = certificatePathValidator;
  }

  /**
   * Checks each SignatureTimeStamp and ArchiveTimeStamp and the certified signer roles.
   *
   * @param context the context the SignatureTimeStamps are validated in
   * @return the sub results of the checks
   */
  public BESResult verify(XAdESSignature signature, XMLValidateContext context)
      throws XMLSignatureException {
    // State is replaced before any check runs, so results from an earlier verify call never mix
    // into this one.
    signature_ = signature;
    result_ = new BESResult();
    signatureTimeStampTime_ = new TimeStampTimes();
    archiveTimeStampTime_ = new TimeStampTimes();
    signingTime_ = signature.getSigningTime();
    try {
      signingCertificteUsedForVerification_ = signature.getSigningCertificate();
      // This loop order fixes the order of the sub results: SignatureTimeStamps, then
      // ArchiveTimeStamps, then SignerRole.
      for (SignatureTimeStamp timeStamp : signature.getSignatureTimeStamps()) {
        BesValidationHelper.checkSignatureTimeStamp(timeStamp, context, this);
      }
      for (XAdESTimeStamp timeStamp : signature.getArchiveTimeStamps()) {
        BesValidationHelper.checkArchiveTimeStamp(timeStamp, this);
      }
      // LinkedHashSet keeps the signature's certificate and CRL order while dropping duplicates;
      // the third set starts empty.
      BesValidationHelper.checkSignerRole(signature, this,
          new LinkedHashSet(signature.getCertificates()), new LinkedHashSet(signature.getCRLs()),
          new HashSet());
    } catch (XMLSignatureException e) {
      // XMLSignatureException passes through unchanged; only other exceptions are wrapped below.
      throw e;
    } catch (Exception e) {
      throw new XMLSignatureException("Cannot read the signature: " + e.getMessage(), e);
    }
    return result_;
  }

  BESResult getResult() {
    return result_;
  }

  /**
   * Validates the path of the time stamp's TSA certificate now and adds the outcome.
   */
  void timeStampTokenPKIvalidation(SignatureTimeStamp timeStamp) {
    String text = "PKI check for the SignatureTimeStamp's TSA certificate ";
    try {
      // The chain is built from a pool holding the signature's certificates plus the token's own
      // certificates.
      List<X509Certificate> certs = new ArrayList<X509Certificate>(signature_.getCertificates());
      certs.addAll(List.of(timeStamp.getTimeStampToken().getCertificates()));
      X509Certificate[] chain = Util.createCertificateChain(
          timeStamp.getTimeStampToken().getSignerCertificate(), certs.toArray(new X509Certificate[0]));
      // The path is checked at the current time, not at the token's time, against the signature's
      // CRLs and with no OCSP responses.
      boolean valid = certificatePathValidator_.validateCertificateChain(new Date(), false, chain,
          getSigningCertificteSupplementalCertificates(),
          signature_.getCRLs().toArray(new X509CRL[0]), new OCSPResponse[0], null, true, null,
          new TransactionIdImpl("TSLT")).isCertificateValid();
      result_.addSubResult(valid ? "VALID" : "INVALID", "SignatureTimeStamp",
          text + (valid ? "has succeeded." : "has failed."));
    } catch (Exception e) {
      // Any failure while building or validating the chain is reported as INVALID rather than
      // thrown, so verify continues with the next check.
      result_.addSubResult("INVALID", "SignatureTimeStamp", text + "could not be performed.");
    }
  }

  /**
   * @return the latest time of the All/IndividualDataObjectsTimeStamps, or null
   */
  Date getLatestDataObjectTime() {
    // Returns null when the signature has no data object time stamps. after() is strict, so equal
    // times keep the first one; for example, 3 s, 5 s and 5 s yield the first 5 s token's time.
    Date latest = null;
    for (XAdESTimeStamp timeStamp : signature_.getDataObjectTimeStamps()) {
      Date time = timeStamp.getTimeStampToken().getTime();
      if (latest == null || time.after(latest)) {
        latest = time;
      }
    }
    return latest;
  }

  /**
   * @return the certificates the signature carries
   */
  X509Certificate[] getSigningCertificteSupplementalCertificates() throws Exception {
    return signature_.getCertificates().toArray(new X509Certificate[0]);
  }
}
