package iaik.server.modules;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.server.ConfigurationException;

/**
 * The signature verification result.
 *
 **/
public abstract class SignatureVerificationResultImplementation 
                      implements SignatureVerificationResult
{
  /** the detailed sva report */
  protected ValidationReport sigValReport_;
  /** the form verification result */
  protected AdESFormVerificationResult formVerificationResult_;
  
  /**
   * Protected constructor.
   * 
   * @param sigValReport the verification result of the signature
   * @param formVerificationResult the form verification result
   */
  protected SignatureVerificationResultImplementation(
              ValidationReport sigValReport,
              AdESFormVerificationResult formVerificationResult
            ) {
    this.sigValReport_           = sigValReport;
    this.formVerificationResult_ = formVerificationResult;
  }
  
  /**
   * Leaves both fields null, so the report and the form result must be set before getName,
   * getInfo, getResultCode or toString is called.
   */
  protected SignatureVerificationResultImplementation() {
  }
  
  /**
   * @return the name.
   */
  public String getName() {
    return formVerificationResult_.getName();
  }
  
  /**
   * @return the form result followed by the extended result of the sva report
   */
  public String getInfo() {
    // Throws NullPointerException if either the form result or the report is null.
    String output = "Form Result:\n" +  formVerificationResult_.getInfo();
    output +=  "\nExtended Result:\n" +  sigValReport_.toString();
  
    return output;
  }
  
  /**
   * @return a sub result.
   */
  public abstract SignatureVerificationResult getSubResult(String name);
  
  /**
   * @return the result code.
   */
  public ResultCode getResultCode() throws ConfigurationException {
    // This check runs first, so an invalid configuration throws even when the form is incomplete,
    // and the report is left unchanged.
    if (sigValReport_.getSubStatus().equals(
      SVAConstants.SubStatus.INVALID_SVA_CONFIGURATION)
    ){
      throw new ConfigurationException("No or Invalid SVA Configuration found", null, getClass().getName() + ":1");
    }
    
    // This step changes the shared report, so later calls and getDetailedExtendedReport see
    // INVALID/FORMAT_FAILURE. A report that is already INVALID keeps its own sub-status.
    if (!(sigValReport_.getStatus().equals(SVAConstants.Status.INVALID)) &&
      formVerificationResult_.getResultCode().equals(
        AdESVerificationResult.CODE_INCOMPLETE
      )
    ) {
      //an incomplete form marks the report as invalid with a format failure
      sigValReport_.setStatus(SVAConstants.Status.INVALID);
      sigValReport_.setSubStatus(SVAConstants.SubStatus.FORMAT_FAILURE);
    }
    
    ResultCode retVal;
    
    // Only TOTAL_PASSED and TOTAL_FAILED give valid or invalid codes. Every other status,
    // including the INVALID set above for an incomplete form, gives an indeterminate code.
    if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_PASSED)) {
      retVal = new ResultCodeValidImplementation(
        sigValReport_.getSubStatus()
      );
    }
    else if (sigValReport_.getStatus().equals(SVAConstants.Status.TOTAL_FAILED)) {
      retVal = new ResultCodeInvalidImplementation(
        sigValReport_.getSubStatus()
      );
    }
    else {
      retVal = new ResultCodeIndeterminateImplementation(
        sigValReport_.getSubStatus()
      );
    }
    
    return retVal;
  }
  
  public AdESFormVerificationResult getFormVerificationResult() {
    return this.formVerificationResult_;
  }

  /**
   * @param formVerificationResult The formVerificationResult to set.
   */
  public void setAdESFormVerificationResult(
    AdESFormVerificationResult formVerificationResult) {
    this.formVerificationResult_ = formVerificationResult;
  }

  /**
   * @param report The SignatureValidationReport to set.
   */
  public void setSigValReport(ValidationReport report) {
    this.sigValReport_ = report;
  }
  
  /**
   * Return the detailed information about the validation.
   */
  public ValidationReport getDetailedExtendedReport(){
    return sigValReport_;
  }
  
  public String toString() {
 return getInfo();
  }
}
