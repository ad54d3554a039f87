package iaik.server.modules;

import iaik.esi.sva.SVAConstants;

/**
 * The result code of a signature found indeterminate.
 */
public class ResultCodeIndeterminateImplementation extends ResultCodeImplementation {

  /**
   * @param subIndication the sub status of the validation report
   */
  public ResultCodeIndeterminateImplementation(SVAConstants.SubStatus subIndication) {
    super(subIndication);
  }
}
