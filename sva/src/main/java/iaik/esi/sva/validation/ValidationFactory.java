package iaik.esi.sva.validation;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.policies.Policy;

/**
 * ValidationFactory
 * Makes the validations and holds the library configuration.
 */
public final class ValidationFactory {

	/**
	 * BASIC: basic signature validation; ADEST: with time stamps; LONG_TERM: with time stamps under
	 * the archive policy.
	 */
	public enum Validation {
		BASIC,
		ADEST,
		LONG_TERM
	}
	
	public enum InternalValidation {
		TST
	}
	
	private static LibraryConfiguration libraryConfiguration;
	
	private ValidationFactory() {
	}
	
	public static ValidationObject getValidation(Validation validation) {
		switch (validation) {
			case ADEST:
				return new SignatureWithTimeValidation(new Policy(false));
			case LONG_TERM:
				return new SignatureWithTimeValidation(new Policy(true));
			default:
				return new BasicValidation();
		}
	}
	
	public static ValidationObject getValidation(InternalValidation validation) {
		return new TimeStampValidation();
	}
	
	public static LibraryConfiguration getLibraryConfiguration() {
		return libraryConfiguration;
	}
	
	public static void setLibraryConfiguration(LibraryConfiguration configuration) {
		libraryConfiguration = configuration;
	}
}
