/*
 * Tests X509CertValidation on throwaway PKIs from TestPki, plus configuration loading and the sub
 * status to status mapping of ReportUtil. Validation reads the library configuration from the
 * static ValidationFactory, so each test that validates first calls config, which writes a fresh
 * configuration and installs it. The configuration set by a test stays in place for the following
 * tests.
 */
package iaik.esi.sva;

import static iaik.esi.sva.TestPki.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.ReportUtil;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.X509CertValidation;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.File;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.Test;

class CertificateValidationTest {

	@Test
	void validatesFromConfiguredTrustStoreAndBacksUpData() throws Exception {
		TestPki root = ca("Root", null);
		TestPki ee = ee("Signer", root);
		// Root is the only anchor in the trust folder, and revocation checking is off, so no CRL
		// is needed.
		config(List.of(root), "revocationchecking=false");
		ValidationData data = new ValidationData(ee.cert);
		ValidationReport report = new ValidationReport("cert");
		new X509CertValidation().validate(data, report);
		assertEquals(SubStatus.SUCCESS, report.getSubStatus());
		// The chain runs from the signer to the anchor.
		assertEquals(List.of(ee.cert, root.cert), data.getChain());
		// Child reports are named Certificate plus an index, and index 0 is the signer.
		assertTrue(report.getSpecificResult("Certificate0").getMessage().contains("CN=Signer"));

		PKIProfile profile = new PKIProfile(new X509Certificate[]{root.cert}, null, false);
		data.setPKIProfile(profile);
		// Per the asserts, backup clears the signer certificate and chain, and restore brings them
		// back together with the same profile instance.
		data.backup();
		assertNull(data.getSignerCert());
		assertNull(data.getChain());
		data.restore();
		assertEquals(ee.cert, data.getSignerCert());
		assertEquals(2, data.getChain().size());
		assertSame(profile, data.getPKIProfile());
	}

	@Test
	void readsConfigurationFromPropertyOrOverride() throws Exception {
		File folder = config(List.of(), "timestampdelay=5", "timestampreports=true");
		assertEquals(5, ConfigurationAdapter.instance().getInt(PolicyConfiguration.TIME_STAMP_DELAY));
		assertTrue(new LibraryConfiguration().isTimeStampReportRequired());
		// The truststore=trust line resolves against the folder that holds the configuration.
		assertEquals(new File(folder, "trust"), ConfigurationAdapter.instance().getFile(SVAConstants.TRUSTSTORE_NAME));

		// Without the system property, only the override decides the location. An absolute path to
		// the written file gives a configured library, and a path to a missing file gives an
		// unconfigured one.
		System.clearProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION);
		SVAConstants.overrideConfigFileLocation(new File(folder, ".svaconfig").getAbsolutePath());
		assertTrue(new LibraryConfiguration().isConfigured());
		SVAConstants.overrideConfigFileLocation(new File(folder, "missing").getAbsolutePath());
		assertFalse(new LibraryConfiguration().isConfigured());
		// Puts back the relative name that config sets.
		SVAConstants.overrideConfigFileLocation(".svaconfig");
	}

	/**
	 * Anchors the profile at root with the given CRLs and passes the intermediate as a supplied
	 * certificate, so a three-level chain can be built.
	 */
	private static ValidationReport check(TestPki root, TestPki ca, X509Certificate cert, X509CRL... crls) throws Exception {
		ValidationData data = new ValidationData(cert);
		data.setPKIProfile(new PKIProfile(new X509Certificate[]{root.cert}, crls, true));
		data.setSuppliedCertificates(new X509Certificate[]{ca.cert});
		ValidationReport report = new ValidationReport("cert");
		new X509CertValidation().validate(data, report);
		return report;
	}

	@Test
	void mapsPathValidationOutcomes() throws Exception {
		config(List.of());
		TestPki root = ca("Root", null);
		TestPki ca = ca("CA", root);
		TestPki ee = ee("EE", ca);
		// Both CRLs were issued an hour ago, have their next update in 24 hours, and list no
		// entries.
		X509CRL rootCrl = root.crl(-1, 24, 0);
		X509CRL caCrl = ca.crl(-1, 24, 0);

		ValidationReport report = check(root, ca, ee.cert, rootCrl, caCrl);
		assertEquals(Status.SUCCESS, report.getStatus());
		// An EE under CA under Root gives reports Certificate0 to Certificate2.
		assertNotNull(report.getSpecificResult("Certificate2"));

		TestPki other = ca("Other", null);
		// An EE under an unrelated root has no path to Root.
		assertEquals(SubStatus.NO_CERTIFICATE_CHAIN_FOUND, check(root, ca, ee("X", other).cert).getSubStatus());
		// NotCA has no CA basic constraint, so the path to Y fails, though the per-certificate
		// reports are still made.
		TestPki notCa = ee("NotCA", root);
		report = check(root, notCa, ee("Y", notCa).cert);
		assertEquals(SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE, report.getSubStatus());
		assertNotNull(report.getSpecificResult("Certificate2"));

		// Valid from 48 to 24 hours ago, so it expired a day ago, and the attachment carries its
		// notAfter.
		TestPki expired = issue("Old", ca, -48, -24, false, KeyUsage.digitalSignature, false);
		report = check(root, ca, expired.cert, rootCrl, caCrl);
		assertEquals(SubStatus.OUT_OF_BOUNDS_NO_POE, report.getSubStatus());
		assertEquals(expired.cert.getNotAfter(), report.getAttachment());

		// The CA's CRL lists the EE as revoked 2 hours ago, and the attachment is that revocation
		// time.
		report = check(root, ca, ee.cert, rootCrl, ca.crl(-1, 24, -2, ee.cert));
		assertEquals(SubStatus.REVOKED_NO_POE, report.getSubStatus());
		assertEquals(at(-2), report.getAttachment());
		report = check(root, ca, ee.cert, root.crl(-1, 24, -3, ca.cert), caCrl);
		assertEquals(SubStatus.REVOKED_CA_NO_POE, report.getSubStatus());
		assertEquals(at(-3), report.getAttachment());

		// A CRL whose next update was 24 hours ago, or no CRL at all for the CA, leads to
		// TRY_LATER.
		assertEquals(SubStatus.TRY_LATER, check(root, ca, ee.cert, rootCrl, ca.crl(-48, -24, 0)).getSubStatus());
		assertEquals(SubStatus.TRY_LATER, check(root, ca, ee.cert, rootCrl).getSubStatus());

		// With only keyEncipherment usage the validation throws. After allowanykeyusage=true the
		// same certificate passes.
		TestPki encipher = issue("Enc", ca, -24, 24, false, KeyUsage.keyEncipherment, false);
		assertThrows(ValidationException.class, () -> check(root, ca, encipher.cert, rootCrl, caCrl));
		config(List.of(), "allowanykeyusage=true");
		assertEquals(SubStatus.SUCCESS, check(root, ca, encipher.cert, rootCrl, caCrl).getSubStatus());
	}

	@Test
	void mapsSubStatusToStatus() {
		// These map to INVALID, SUCCESS maps to SUCCESS, and every other sub status to
		// INDETERMINATE.
		List<SubStatus> invalid = List.of(SubStatus.HASH_FAILURE, SubStatus.SIG_CRYPTO_FAILURE, SubStatus.REVOKED,
				SubStatus.EXPIRED, SubStatus.NOT_YET_VALID, SubStatus.SIG_CONSTRAINTS_FAILURE,
				SubStatus.CRYPTO_CONSTRAINTS_FAILURE, SubStatus.TIMESTAMP_ORDER_FAILURE, SubStatus.FORMAT_FAILURE);
		for (SubStatus subStatus : SubStatus.values()) {
			ValidationReport report = new ValidationReport("r");
			ReportUtil.setStatus(new ValidationReport[]{report}, subStatus);
			Status expected = subStatus == SubStatus.SUCCESS ? Status.SUCCESS
					: invalid.contains(subStatus) ? Status.INVALID : Status.INDETERMINATE;
			assertEquals(expected, report.getStatus(), subStatus.name());
			assertEquals(subStatus, report.getSubStatus());
		}
	}
}
