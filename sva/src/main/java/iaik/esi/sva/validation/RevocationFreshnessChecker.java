package iaik.esi.sva.validation;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.pki.store.revocation.RevocationSource;
import iaik.x509.X509Certificate;

import java.util.Date;

/**
 * RevocationFreshnessChecker
 * Tells whether revocation data is fresh enough.
 */
public final class RevocationFreshnessChecker {

	private RevocationFreshnessChecker() {
	}
	
	/**
	 * @param issuerCertificate true for a CA certificate, which has its own maximum age
	 * @return true when the source was issued after time minus the maximum age: the configured one,
	 *         else nextUpdate minus thisUpdate (no nextUpdate: always fresh)
	 */
	public static boolean checkFreshness(RevocationSource source, X509Certificate cert, Date time, boolean issuerCertificate) {
		long maxAge = ConfigurationAdapter.instance().getInt(issuerCertificate
				? PolicyConfiguration.REVOCATION_FRESHNESS_CA : PolicyConfiguration.REVOCATION_FRESHNESS_EE) * 3600000L;
		if (maxAge <= 0) {
			if (source.getNextUpdate() == null) {
				return true;
			}
			maxAge = source.getNextUpdate().getTime() - source.getThisUpdate().getTime();
		}
		return source.getThisUpdate().getTime() > time.getTime() - maxAge;
	}
}
