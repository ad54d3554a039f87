package iaik.server.modules;

/**
 * Codes of the result of an AdES verification.
 */
public interface AdESVerificationResult {

  /** the signature lacks parts its form requires */
  public static final Integer CODE_INCOMPLETE = Integer.valueOf(1);
}
