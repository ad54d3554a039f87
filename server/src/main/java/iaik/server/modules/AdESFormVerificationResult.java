package iaik.server.modules;

/**
 * The result of the check of a signature's form, handed in by the caller.
 */
public interface AdESFormVerificationResult extends AdESVerificationResult {

  /**
   * @return the name of the result
   */
  public String getName();

  /**
   * @return a readable description of the result
   */
  public String getInfo();

  /**
   * @return the code of the result, such as CODE_INCOMPLETE
   */
  public Integer getResultCode();
}
