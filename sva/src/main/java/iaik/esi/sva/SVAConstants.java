package iaik.esi.sva;

/**
 * SVAConstants
 * Constants available in validation service application
 * 
 * 
 */
public final class SVAConstants {
	
	public static boolean STOP_ON_ERROR = true;
	
	public static final String SHELL_MODE  = "SHELL";
	public static final String CHAIN_MODE  = "CHAIN";
	
	public static String CONFIG_FILE = ".svaconfig";
	
	/**
	 * Replaces the file name for every later reader of CONFIG_FILE in this JVM, since the field is
	 * static and not final; the argument is stored as given, null included.
	 */
	public static void overrideConfigFileLocation(String configName) {
		CONFIG_FILE = configName;
	}
	
	/**
	 * Certificate Store Keyword
	 */
	public static final String CERTSTORE_NAME = "certstore";
	
	/**
	 * TrustStore Name 
	 */
	public static final String TRUSTSTORE_NAME = "truststore";
	
	/**
	 * System Property Name for Configuration File
	 */
	public static final String SYSTEM_PROPERTY_LOCATION = "iaik.esi.sva.configuration.location";
	
	public static final String TIMESTAMP_REPORT_KEY = "timestampreports";

	/**
	 * Status codes used in Reports
	 */
	public enum Status {
		SUCCESS,
		INDETERMINATE,
		INVALID,
		TOTAL_PASSED,
		TOTAL_FAILED 
	}
	
	/**
	 * Sub Status code constants for Reports
	 */
	public enum SubStatus {
		SUCCESS,
		NO_SIGNING_CERTIFICATE_FOUND,
		FORMAT_FAILURE,
		OUT_OF_BOUNDS_NO_POE,
		NO_CERTIFICATE_CHAIN_FOUND,
		SIGNED_DATA_NOT_FOUND,
		HASH_FAILURE,
		SIG_CRYPTO_FAILURE,
		CRYPTO_CONSTRAINTS_FAILURE_NO_POE,
		CRYPTO_CONSTRAINTS_FAILURE,
		SIG_CONSTRAINTS_FAILURE,
		REVOKED_NO_POE,
		REVOKED_CA_NO_POE,
		TRY_LATER,
		NOT_YET_VALID,
		TIMESTAMP_ORDER_FAILURE,
		REVOKED,
		EXPIRED,
		INVALID_SVA_CONFIGURATION,
		CONTROL_TIME_NOT_SLIDED,
		NO_VALID_TIMESTAMPS_FOUND,
		CERTIFICATE_CHAIN_GENERAL_FAILURE;
	}
}
