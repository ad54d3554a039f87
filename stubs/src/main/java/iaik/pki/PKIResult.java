/*
 * Stand-in for an outside PKI result class that can't be had.
 */
package iaik.pki;

import iaik.pki.pathconstruction.ConstructionResult;
import iaik.pki.pathvalidation.ValidationResult;

/**
 * Outcome of PKIModule.validateCertificate.
 */
public class PKIResult {

  private final ConstructionResult constructionResult_;
  private final ValidationResult validationResult_;
  private final boolean keyUsageValid_;

  public PKIResult(ConstructionResult constructionResult, ValidationResult validationResult, boolean keyUsageValid) {
    constructionResult_ = constructionResult;
    validationResult_ = validationResult;
    keyUsageValid_ = keyUsageValid;
  }

  /**
   * @return true when a chain was found, it validated and the key usage fits
   */
  public boolean isCertificateValid() {
    return validationResult_ != null && validationResult_.isValid() && keyUsageValid_;
  }

  public boolean isKeyUsageValid() {
    return keyUsageValid_;
  }

  public ConstructionResult getConstructionResult() {
    return constructionResult_;
  }

  /**
   * @return the validation result, or null when no chain was found
   */
  public ValidationResult getValidationResult() {
    return validationResult_;
  }
}
