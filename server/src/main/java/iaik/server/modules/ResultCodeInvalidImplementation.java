package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

/**
 * The result code of a signature found invalid.
 */
public class ResultCodeInvalidImplementation extends ResultCodeImplementation {

  /**
   * @param subIndication the sub status of the validation report
   */
  public ResultCodeInvalidImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }
}
