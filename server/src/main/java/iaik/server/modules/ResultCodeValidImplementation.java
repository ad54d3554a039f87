package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

/**
 * The result code of a signature found valid.
 */
public class ResultCodeValidImplementation extends ResultCodeImplementation {

  /**
   * @param subIndication the sub status of the validation report
   */
  public ResultCodeValidImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }
}
