package iaik.server.modules;

import iaik.server.ConfigurationException;

/**
 * The result of a signature verification.
 */
public interface SignatureVerificationResult {

  /**
   * @return the name of the result
   */
  public String getName();

  /**
   * @return a readable description of the result
   */
  public String getInfo();

  /**
   * @return the sub result of that name, or null
   */
  public SignatureVerificationResult getSubResult(String name);

  /**
   * @return the result code
   * @throws ConfigurationException if the validation library is not configured
   */
  public ResultCode getResultCode() throws ConfigurationException;
}
