package iaik.esi.sva.util;

import iaik.ades.AdESSignature;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

/**
 * AdESUtil
 * Takes the validation material supplied within a signature; each method gives null for a null
 * signature.
 */
public final class AdESUtil {

	private AdESUtil() {
	}
	
	public static X509Certificate[] extractSuppliedCertificates(AdESSignature signature) {
		return signature == null ? null : signature.getCertificates();
	}
	
	public static X509CRL[] extractSuppliedCRLs(AdESSignature signature) {
		return signature == null ? null : signature.getCRLs();
	}
	
	public static OCSPResponse[] extractSuppliedOCSPResponses(AdESSignature signature) {
		return signature == null ? null : signature.getOCSPResponses();
	}
}
