/*
 * Declares the numeric codes a verification result can report, with getCode returning one of them
 * and toString giving its description. ResultCodeImplementation fills these from a map keyed by
 * sub-status, so each code here stands for one or more sub-statuses.
 */
package iaik.server.modules;

/**
 * The result code of the verification.
 *
 **/
public interface ResultCode
{
  /**
   * The codes run from 0 to 23 without gaps or repeats, and each is built with new Integer, so
   * compare codes with equals, since == checks object identity.
   */
  public static final Integer CODE_REVOKED                               = new Integer(0);
  public static final Integer CODE_HASH_FAILURE                          = new Integer(1);
  public static final Integer CODE_SIG_CRYPTO_FAILURE                    = new Integer(2);
  public static final Integer CODE_SIG_CONSTRAINTS_FAILURE               = new Integer(3);
  public static final Integer CODE_CHAIN_CONSTRAINTS_FAILURE             = new Integer(4);
  public static final Integer CODE_CRYPTO_CONSTRAINTS_FAILURE            = new Integer(5);
  public static final Integer CODE_EXPIRED                               = new Integer(6);
  public static final Integer CODE_NOT_YET_VALID                         = new Integer(7);
  public static final Integer CODE_FORMAT_FAILURE                        = new Integer(8);
  public static final Integer CODE_POLICY_PROCESSING_ERROR               = new Integer(9);
  public static final Integer CODE_UNKNOWN_COMMITMENT_TYPE               = new Integer(10); 
  public static final Integer CODE_TIMESTAMP_ORDER_FAILURE               = new Integer(11); 
  /**
   * In ResultCodeImplementation's map three sub-statuses, CONTROL_TIME_NOT_SLIDED,
   * NO_VALID_TIMESTAMPS_FOUND and CERTIFICATE_CHAIN_GENERAL_FAILURE, all land on this value.
   */
  public static final Integer CODE_GENERIC                               = new Integer(12);
  public static final Integer CODE_NO_SIGNER_CERTIFICATE_FOUND           = new Integer(13);
  public static final Integer CODE_NO_CERTIFICATE_CHAIN_FOUND            = new Integer(14);
  public static final Integer CODE_NO_POLICY                             = new Integer(15);
  public static final Integer CODE_REVOKED_NO_POE                        = new Integer(16);
  public static final Integer CODE_REVOKED_CA_NO_POE                     = new Integer(17);
  public static final Integer CODE_OUT_OF_BOUNDS_NO_POE                  = new Integer(18);
  public static final Integer CODE_CRYPTO_CONSTRAINTS_FAILURE_NO_POE     = new Integer(19);
  public static final Integer CODE_NO_POE                                = new Integer(20);
  public static final Integer CODE_TRY_LATER                             = new Integer(21);
  public static final Integer CODE_SIGNED_DATA_NOT_FOUND                 = new Integer(22);
  /**
   * SUCCESS is the only code whose name lacks the CODE_ prefix, and ResultCodeImplementation maps
   * the SUCCESS sub-status to it.
   */
  public static final Integer SUCCESS                                    = new Integer(23);


  
  /**
   * @return the code of the result.
   */
  public Integer getCode();
  
  public String toString();
}
