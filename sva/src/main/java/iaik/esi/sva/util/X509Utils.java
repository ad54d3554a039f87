package iaik.esi.sva.util;

import iaik.esi.sva.ConfigurationAdapter;
import iaik.esi.sva.PolicyConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationObject;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIException;
import iaik.pki.PKIModule;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.File;
import java.nio.file.Files;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * X509Utils
 * Sets up the PKI module for certificate validation.
 */
public final class X509Utils {

	private X509Utils() {
	}
	
	public static TransactionId initPkiModule(String name) {
		return new TransactionIdImpl(name);
	}
	
	/**
	 * @param profile the profile to use; when null, one is built from the configuration: trust
	 *        anchors from the trust store folder, CA certificates and CRLs from the cert store folder
	 *        (files of other kinds are skipped; a missing folder holds nothing) and the revocation
	 *        checking switch
	 */
	public static PKIModule createPkiModule(ValidationObject validation, PKIProfile profile) throws PKIException {
		if (profile == null) {
			ConfigurationAdapter config = ConfigurationAdapter.instance();
			List<X509Certificate> anchors = new ArrayList<X509Certificate>();
			List<X509Certificate> certs = new ArrayList<X509Certificate>();
			List<X509CRL> crls = new ArrayList<X509CRL>();
			read(config.getFile(SVAConstants.TRUSTSTORE_NAME), anchors, null);
			read(config.getFile(SVAConstants.CERTSTORE_NAME), certs, crls);
			profile = new PKIProfile(anchors.toArray(new X509Certificate[0]), certs.toArray(new X509Certificate[0]),
					crls.toArray(new X509CRL[0]), config.getBoolean(PolicyConfiguration.REVOCATION_CHECKING));
		}
		return new PKIModule(profile);
	}
	
	private static void read(File folder, List<X509Certificate> certs, List<X509CRL> crls) {
		File[] files = folder == null ? null : folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			try {
				byte[] bytes = Files.readAllBytes(file.toPath());
				try {
					certs.add(new X509Certificate(bytes));
				} catch (CertificateException e) {
					if (crls != null) {
						crls.add(new X509CRL(bytes));
					}
				}
			} catch (Exception e) {
				// neither a certificate nor a CRL
			}
		}
	}
}
