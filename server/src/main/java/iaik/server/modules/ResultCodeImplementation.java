package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * The result code of the verification.
 *
 **/
abstract class ResultCodeImplementation implements ResultCode
{
  /** The map of all known values */
  protected final static Map STATUS_TO_CODE;
  
  /** Initialize this */
  static {
    // A sub-status without an entry here is rejected by the constructor with
    // IllegalArgumentException, so every new accepted sub-status must be added.
    Map codes = new HashMap();
    codes.put(SVAConstants.SubStatus.NO_SIGNING_CERTIFICATE_FOUND, CODE_NO_SIGNER_CERTIFICATE_FOUND);
    codes.put(SVAConstants.SubStatus.NO_CERTIFICATE_CHAIN_FOUND, CODE_NO_CERTIFICATE_CHAIN_FOUND);
    codes.put(SVAConstants.SubStatus.REVOKED_NO_POE, CODE_REVOKED_NO_POE);
    codes.put(SVAConstants.SubStatus.REVOKED_CA_NO_POE, CODE_REVOKED_CA_NO_POE);
    codes.put(SVAConstants.SubStatus.OUT_OF_BOUNDS_NO_POE, CODE_OUT_OF_BOUNDS_NO_POE);
    codes.put(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE_NO_POE, CODE_CRYPTO_CONSTRAINTS_FAILURE_NO_POE);
    codes.put(SVAConstants.SubStatus.TRY_LATER, CODE_TRY_LATER);
    codes.put(SVAConstants.SubStatus.SIGNED_DATA_NOT_FOUND, CODE_SIGNED_DATA_NOT_FOUND);
    codes.put(SVAConstants.SubStatus.REVOKED, CODE_REVOKED);
    codes.put(SVAConstants.SubStatus.HASH_FAILURE, CODE_HASH_FAILURE);
    codes.put(SVAConstants.SubStatus.SIG_CRYPTO_FAILURE, CODE_SIG_CRYPTO_FAILURE);
    codes.put(SVAConstants.SubStatus.SIG_CONSTRAINTS_FAILURE, CODE_SIG_CONSTRAINTS_FAILURE);
    codes.put(SVAConstants.SubStatus.CRYPTO_CONSTRAINTS_FAILURE, CODE_CRYPTO_CONSTRAINTS_FAILURE);
    codes.put(SVAConstants.SubStatus.EXPIRED, CODE_EXPIRED);
    codes.put(SVAConstants.SubStatus.NOT_YET_VALID, CODE_NOT_YET_VALID);
    codes.put(SVAConstants.SubStatus.FORMAT_FAILURE, CODE_FORMAT_FAILURE);
    codes.put(SVAConstants.SubStatus.TIMESTAMP_ORDER_FAILURE, CODE_TIMESTAMP_ORDER_FAILURE);
    
    //control time not slided, no valid timestamps found and a general chain failure map to the generic code
    codes.put(SVAConstants.SubStatus.CONTROL_TIME_NOT_SLIDED, CODE_GENERIC);
    // These sub-statuses give CODE_GENERIC, so getCode cannot tell them apart, while
    // toString still names the exact sub-status.
    codes.put(SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND, CODE_GENERIC);
    codes.put(SVAConstants.SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE, CODE_GENERIC);

    codes.put(SVAConstants.SubStatus.SUCCESS, SUCCESS);
    
    STATUS_TO_CODE = codes;
  }
  
  /** the sub-status of this code */
  private SVAConstants.SubStatus subIndication_;
  
  /**
   * Create the result code.
   * 
   * @param subIndication the result
   */
  public ResultCodeImplementation(SVAConstants.SubStatus subIndication) {
    // null is not a key of the map either, so a null sub-status is rejected here as well.
    if (!STATUS_TO_CODE.containsKey(subIndication)) {
      throw new IllegalArgumentException("Not known code " + subIndication);
    }
    
    this.subIndication_ = subIndication;
  }
  
  /**
   * @return the code of the result.
   */
  public Integer getCode() {
    // Never null, because the constructor accepts only keys of the map.
    return (Integer)STATUS_TO_CODE.get(subIndication_);
  }
  
 /**
  * @return the description of the result.
  */
  public String toString() {
    // Prints the sub-status, not the numeric code.
    return subIndication_.toString();
  }
 
}
