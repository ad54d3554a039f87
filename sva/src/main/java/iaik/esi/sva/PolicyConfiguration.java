package iaik.esi.sva;

/**
 * PolicyConfiguration
 * Key names of the validation policy in the SVA configuration.
 */
public final class PolicyConfiguration {

	/** Hours the claimed signing time may lie before the best signature time; 0 = none. */
	public static final String TIME_STAMP_DELAY = "timestampdelay";
	
	/** true: the end entity's key usage is not checked, else digitalSignature is required. */
	public static final String ALLOW_ANY_KEY_USAGE = "allowanykeyusage";
	
	/** true: revocation is checked with CRLs when the configured stores are used. */
	public static final String REVOCATION_CHECKING = "revocationchecking";
	
	/** Maximum age in hours of revocation data of CA certificates; 0 = until its next update. */
	public static final String REVOCATION_FRESHNESS_CA = "revocationfreshness.ca";
	
	/** Maximum age in hours of revocation data of end entity certificates; 0 = until its next update. */
	public static final String REVOCATION_FRESHNESS_EE = "revocationfreshness.ee";
	
	/** Prefix of an algorithm's end date (yyyy-MM-dd), e.g. algorithm.enddate.SHA1withRSA. */
	public static final String ALGORITHM_END_DATE = "algorithm.enddate.";
	
	private PolicyConfiguration() {
	}
}
