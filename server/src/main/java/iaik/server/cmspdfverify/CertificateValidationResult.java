package iaik.server.cmspdfverify;

import iaik.servertools.Constants;
import iaik.x509.X509Certificate;

import java.util.List;

/**
 * The outcome of the path validation of a signer certificate.
 */
public class CertificateValidationResult {

  /** the signer certificate */
  protected X509Certificate certificate_;
  /** whether the certificate is valid */
  protected boolean valid_;
  /** the chain, end entity first, or null when none was found */
  protected List chain_;
  /** why the certificate is not valid, or null */
  protected String reason_;

  public CertificateValidationResult(X509Certificate certificate, boolean valid, List chain, String reason) {
    certificate_ = certificate;
    valid_ = valid;
    chain_ = chain;
    reason_ = reason;
  }

  public String toString() {
    StringBuffer b = new StringBuffer("signer certificate: ").append(certificate_.getSubjectDN());
    b.append(Constants.LINE_SEPARATOR).append("certificate valid: ").append(valid_);
    if (reason_ != null) {
      b.append(" (").append(reason_).append(")");
    }
    for (int i = 0; chain_ != null && i < chain_.size(); i++) {
      b.append(Constants.LINE_SEPARATOR).append("chain [").append(i).append("]: ")
          .append(((X509Certificate) chain_.get(i)).getSubjectDN());
    }
    return b.toString();
  }
}
