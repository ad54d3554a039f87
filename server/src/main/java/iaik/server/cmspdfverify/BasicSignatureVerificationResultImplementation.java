/*
 * Holds the outcome of one basic signature check: the nested certificate validation result, the
 * signing time, the signature algorithm name and an Integer code for the signature value check.
 * Every field starts null and is filled only through the setters, which store the given reference
 * as is, and the getters hand the same references back. toString renders the four values as
 * labeled lines, frames the certificate result between dotted lines, and turns the code into text
 * using the values of the interface's CODE_SIGNATURE_VALID and CODE_SIGNATURE_INVALID.
 */
package iaik.server.cmspdfverify;

import iaik.servertools.Constants;

import java.util.Date;

/**
 * The result of the basic signature verification.
 *
 **/
public abstract class BasicSignatureVerificationResultImplementation implements BasicSignatureVerificationResult
{
  /** the certificate validation result **/
  protected CertificateValidationResult certificateValidationResult_;
  /** the signing time or null **/
  protected Date signingTime_;
  /** the signature algorithm name **/
  protected String signatureAlgorithmName_;
  /** the signature value verification code **/
  protected Integer signatureValueVerificationCode_;
  
  /**
   * Printed by toString directly before and after the nested certificate validation result, so its
   * multi-line text stands apart from the fields that follow.
   */
  public final static String DATA_DELIMITER_LINE    = "................................................................................";
  public final static String ELEMENT_DELIMITER_LINE = "--------------------------------------------------------------------------------";

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#getCertificateValidationResult()
   */
  public CertificateValidationResult getCertificateValidationResult()
  {
    return certificateValidationResult_;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#getSigningTime()
   */
  public Date getSigningTime()
  {
    return signingTime_;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#getSignatureAlgorithmName()
   */
  public String getSignatureAlgorithmName()
  {
    return signatureAlgorithmName_;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#getSignatureValueVerificationCode()
   */
  public Integer getSignatureValueVerificationCode()
  {
    return signatureValueVerificationCode_;
  }
  
  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#setCertificateValidationResult(iaik.server.cmspdfverify.CertificateValidationResult)
   */
  public void setCertificateValidationResult(CertificateValidationResult certificateValidationResult)
  {
    certificateValidationResult_ = certificateValidationResult;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#setSignatureAlgorithmName(java.lang.String)
   */
  public void setSignatureAlgorithmName(String signatureAlgorithmName)
  {
    signatureAlgorithmName_ = signatureAlgorithmName;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#setSignatureValueVerificationCode(java.lang.Integer)
   */
  public void setSignatureValueVerificationCode(Integer signatureValueVerificationCode)
  {
    signatureValueVerificationCode_ = signatureValueVerificationCode;
  }

  /* (non-Javadoc)
   * @see iaik.server.cmspdfverify.BasicSignatureVerificationResult#setSigningTime(java.util.Date)
   */
  public void setSigningTime(Date signingTime)
  {
    signingTime_ = signingTime;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Both certificateValidationResult_ and signatureValueVerificationCode_ must be set before
    // this is called, since the first is dereferenced by toString() and the second by intValue(),
    // and either being null throws a NullPointerException; a null signing time or algorithm name
    // is just appended as the text null.
    StringBuffer result = new StringBuffer(256);
    
    result.append("certificate validation result:");            result.append(Constants.LINE_SEPARATOR);
    result.append(DATA_DELIMITER_LINE);                         result.append(Constants.LINE_SEPARATOR);
    result.append(certificateValidationResult_.toString());     result.append(Constants.LINE_SEPARATOR);
    result.append(DATA_DELIMITER_LINE);                         result.append(Constants.LINE_SEPARATOR);
    result.append("signing time: ");                            result.append(signingTime_);
                                                                result.append(Constants.LINE_SEPARATOR);
    result.append("signature algorithm name: ");                result.append(signatureAlgorithmName_);
                                                                result.append(Constants.LINE_SEPARATOR);
    result.append("signature value verification code: ");       result.append(signatureValueVerificationCode_);
                                                                result.append(" - ");
    String value;
                                                               
    // The case labels 0 and 1 match CODE_SIGNATURE_VALID and CODE_SIGNATURE_INVALID, so code 1
    // yields the line signature value verification code: 1 - signature value INVALID, while any
    // other value takes the default text.
    switch (signatureValueVerificationCode_.intValue()) {
      case 0  : value = "signature valid";   break;
      case 1  : value = "signature value INVALID";   break;
      default : value = "unknwon";           break;
    }
    
    // No line separator follows, so the text ends directly after this word.
    result.append(value);

    return result.toString();
  }
}
