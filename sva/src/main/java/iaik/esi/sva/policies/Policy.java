package iaik.esi.sva.policies;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Date;

/**
 * Policy
 * A validation policy: its X509 validation context and the cryptographic constraints, which are
 * the algorithms' end dates in the SVA configuration.
 */
public class Policy {

	private final X509ValidationContext x509ValidationContext;
	
	/**
	 * @param archiveSignature true for the archive (long term) policy
	 */
	public Policy(boolean archiveSignature) {
		x509ValidationContext = new X509ValidationContext(archiveSignature);
	}
	
	public X509ValidationContext getX509ValidationContext() {
		return x509ValidationContext;
	}
	
	/**
	 * @return the end of the day after which the signature algorithm is no longer accepted, or null
	 *         when no end date is configured
	 */
	public Date getAlgorithmEndDate(String algorithm) {
		String value = ConfigurationAdapter.instance().getString(PolicyConfiguration.ALGORITHM_END_DATE + algorithm);
		if (value == null) {
			return null;
		}
		return Date.from(LocalDate.parse(value).plusDays(1).atStartOfDay(ZoneOffset.UTC).toInstant());
	}
	
	/**
	 * The settings of the X509 certificate validation under this policy.
	 */
	public static class X509ValidationContext {
		
		private final boolean archiveSignature;
		
		public X509ValidationContext(boolean archiveSignature) {
			this.archiveSignature = archiveSignature;
		}
		
		public boolean isArchiveSignature() {
			return archiveSignature;
		}
	}
}
