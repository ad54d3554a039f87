package iaik.server.cmspdfverify;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The result of a basic signature verification.
 *
 **/
public interface BasicSignatureVerificationResult
{
  /**
   * Codes for the check of the signature value. The implementation's toString prints 0 and 1 as
   * text and prints any other value as unknown.
   */
  public static final Integer CODE_SIGNATURE_VALID       = new Integer(0);
  public static final Integer CODE_SIGNATURE_INVALID     = new Integer(1);

  /**
   * Holds every code defined above, so a new code constant must be added here as well to be part
   * of it.
   */
  public static final Set ALL = new HashSet(Arrays.asList(
    new Integer[] {
      CODE_SIGNATURE_VALID,
      CODE_SIGNATURE_INVALID
    }
  ));
  
  /**
   * @return the result of the verification of the signer certificate
   */
  public CertificateValidationResult getCertificateValidationResult();

  /**
   * @return the signing time
   */
  public Date getSigningTime();
  
  /**
   * @return the signature algorithm name
   */
  public String getSignatureAlgorithmName();
  
  /**
   * @return the code of the result of the signature value verification.
   */
  public Integer getSignatureValueVerificationCode();
  
  public void setCertificateValidationResult(CertificateValidationResult certificateValidationResult);
  
  public void setSignatureAlgorithmName(final String signatureAlgorithmName);

  public void setSignatureValueVerificationCode(final Integer signatureValueVerificationCode);

  public void setSigningTime(final Date signingTime);
  
}
