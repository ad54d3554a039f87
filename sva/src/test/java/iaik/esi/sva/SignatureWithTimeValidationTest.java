/*
 * Runs the ADEST validation from ValidationFactory on fake signatures by Signer under Root. The
 * time stamps come from a TSA certificate with the timeStamping extended key usage. The PKI is
 * built once for the class, and each test installs its own configuration first. The results tie
 * revocation and signing times to the times of the trusted time stamps.
 */
package iaik.esi.sva;

import static iaik.esi.sva.TestPki.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.esi.sva.SVAConstants.Status;
import iaik.esi.sva.SVAConstants.SubStatus;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.esi.sva.validation.ValidationObject;
import iaik.esi.sva.validation.ValidationReport;
import iaik.pki.PKIProfile;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SignatureWithTimeValidationTest {

	static TestPki root, ee, tsa;

	static X509CRL crl, revokedCrl;

	@BeforeAll
	static void pki() throws Exception {
		root = ca("Root", null);
		ee = ee("Signer", root);
		// The TSA is valid from 48 hours ago to 48 hours ahead, with digitalSignature usage and
		// the critical timeStamping usage.
		tsa = issue("TSA", root, -48, 48, false, KeyUsage.digitalSignature, true);
		crl = root.crl(-1, 24, 0);
		// Lists the signer as revoked 2 hours ago.
		revokedCrl = root.crl(-1, 24, -2, ee.cert);
	}

	/**
	 * A null signingTime means the signature claims no signing time. The CRL travels inside the
	 * signature, since the profile has none.
	 */
	private static ValidationReport validate(Date signingTime, List<TimeStamp> timeStamps, X509CRL crl) throws Exception {
		AdESSignature signature = signature(ee.cert, signingTime, timeStamps, crl);
		ValidationData data = new ValidationData(signature);
		data.setPKIProfile(new PKIProfile(new X509Certificate[]{root.cert}, null, true));
		ValidationObject validation = ValidationFactory.getValidation(ValidationFactory.Validation.ADEST);
		ValidationReport report = new ValidationReport(validation.getName());
		validation.validate(data, report);
		return report;
	}

	private static void assertResult(Status status, SubStatus subStatus, ValidationReport report) {
		// On failure the whole report tree is shown as the message.
		assertEquals(subStatus, report.getSubStatus(), report.toString());
		assertEquals(status, report.getStatus());
	}

	@Test
	void failsWithoutConfiguration() throws Exception {
		config(List.of());
		// Clearing the configuration after config leaves none, which gives
		// INVALID_SVA_CONFIGURATION.
		ValidationFactory.setLibraryConfiguration(null);
		assertResult(Status.INDETERMINATE, SubStatus.INVALID_SVA_CONFIGURATION, validate(null, List.of(), crl));
	}

	@Test
	void takesBasicResultWithoutTimeStamps() throws Exception {
		config(List.of());
		assertResult(Status.TOTAL_PASSED, SubStatus.SUCCESS, validate(null, List.of(), crl));
		// Without time stamps nothing proves the signature existed before the revocation 2 hours
		// ago.
		assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE, validate(null, List.of(), revokedCrl));
	}

	@Test
	void needsValidTimeStamp() throws Exception {
		config(List.of());
		// The imprint is over {9}, not SIGNATURE_VALUE, so the token fails to verify. The second
		// TSA chains to Other, which is not an anchor, so neither time stamp is trusted.
		TimeStamp wrongImprint = tsa.timeStamp(-3, new byte[]{9});
		TimeStamp untrustedTsa = issue("TSA2", ca("Other", null), -48, 48, false, KeyUsage.digitalSignature, true)
				.timeStamp(-3, SIGNATURE_VALUE);
		assertResult(Status.INDETERMINATE, SubStatus.NO_VALID_TIMESTAMPS_FOUND,
				validate(null, List.of(wrongImprint, untrustedTsa), crl));
	}

	@Test
	void comparesRevocationWithBestSignatureTime() throws Exception {
		config(List.of(), "timestampreports=true");
		// The time stamp at -3 precedes the revocation at -2, so the signature passes, and the
		// earliest trusted time, -3, becomes the attachment.
		ValidationReport report = validate(null, List.of(tsa.timeStamp(-1, SIGNATURE_VALUE), tsa.timeStamp(-3, SIGNATURE_VALUE)), revokedCrl);
		assertResult(Status.TOTAL_PASSED, SubStatus.SUCCESS, report);
		assertEquals(at(-3), report.getAttachment());
		assertNotNull(report.getSpecificResult("TST Validation"));
		// A lone time stamp at -1 is after the revocation, so the result stays REVOKED_NO_POE.
		assertResult(Status.INDETERMINATE, SubStatus.REVOKED_NO_POE,
				validate(null, List.of(tsa.timeStamp(-1, SIGNATURE_VALUE)), revokedCrl));
	}

	@Test
	void checksTimeStampDelay() throws Exception {
		// The time stamp is at -3. A claimed signing time at -4 is one hour earlier and passes. At
		// -4.5 the gap is 1.5 hours and fails, as does a missing signing time.
		config(List.of(), "timestampdelay=1");
		List<TimeStamp> timeStamps = List.of(tsa.timeStamp(-3, SIGNATURE_VALUE));
		assertResult(Status.TOTAL_PASSED, SubStatus.SUCCESS, validate(at(-4), timeStamps, crl));
		assertResult(Status.TOTAL_FAILED, SubStatus.SIG_CONSTRAINTS_FAILURE, validate(at(-4.5), timeStamps, crl));
		assertResult(Status.TOTAL_FAILED, SubStatus.SIG_CONSTRAINTS_FAILURE, validate(null, timeStamps, crl));
	}
}
