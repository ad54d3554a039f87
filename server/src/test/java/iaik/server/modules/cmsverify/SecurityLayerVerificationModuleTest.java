/*
 * Drives SecurityLayerVerificationModule end to end with signatures and time stamps made by
 * TestPki. Calls without a level take the CMS path, and calls with a level take the CAdES path.
 * The tests check signature and certificate results, result codes and sub results, exception ids
 * and the wrapped cause, the rules on content mode and read order, the signing time, and how
 * revocation times compare with the signing time and the signature time stamp.
 */
package iaik.server.modules.cmsverify;

import static iaik.server.modules.cmsverify.TestPki.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.validation.ValidationReport;
import iaik.server.cmspdfverify.BasicSignatureVerificationResult;
import iaik.server.modules.ResultCode;
import iaik.server.modules.ResultCodeIndeterminateImplementation;
import iaik.server.modules.ResultCodeInvalidImplementation;
import iaik.server.modules.ResultCodeValidImplementation;
import iaik.server.modules.SignatureVerificationResult;
import iaik.server.modules.SignatureVerificationResultImplementation;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SecurityLayerVerificationModuleTest {

    static final byte[] DATA = "signed content".getBytes();
    /**
     * Two hours before NOW, cut to whole seconds so that it can compare equal after being encoded
     * in a time stamp and read back.
     */
    static final Date TS_TIME = new Date(NOW.getTime() / 1000 * 1000 - 2 * HOUR);

    /**
     * Without a level, CRL or time this takes the CMS path. Only the first result is taken because
     * each signature has one signer.
     */
    static CMSSignatureVerificationResult cms(byte[] sig, byte[] content) throws Exception {
        return (CMSSignatureVerificationResult) verify(sig, content, null, null, null).get(0);
    }

    /**
     * No content is passed, so only attached signatures fit here.
     */
    static ExtendedCMSSignatureVerificationResult cades(byte[] sig, String level, iaik.x509.X509CRL crl, Date time) throws Exception {
        return (ExtendedCMSSignatureVerificationResult) verify(sig, null, level, crl, time).get(0);
    }

    @Test
    void verifiesCmsSignature() throws Exception {
        // A detached signature is verified with its content handed in separately.
        CMSSignatureVerificationResult r = cms(sign(DATA, false, "SHA256withRSA", null).getEncoded(), DATA);
        assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_VALID, r.getSignatureValueVerificationCode());
        assertEquals("SHA256withRSA", r.getSignatureAlgorithmName());
        assertTrue(r.getCertificateValidationResult().toString().contains("certificate valid: true"));
        // BouncyCastle's default signed attributes include a signing time, and PropertyFactory
        // names it signingTime in the printed properties.
        assertTrue(r.toString().contains("signingTime: "));
    }

    @Test
    void verifiesCadesAtLevelT() throws Exception {
        // The signature time stamp is made at the current time and checked at level T.
        ExtendedCMSSignatureVerificationResult r = cades(timeStamp(sign(DATA, true, "SHA256withRSA", null), new Date()), "T", null, null);
        assertTrue(r.getResultCode() instanceof ResultCodeValidImplementation);
        assertEquals(ResultCode.SUCCESS, r.getResultCode().getCode());
        assertTrue(r.getInfo().contains("certificate valid: true"));
    }

    @Test
    void resultCodesSubResultsAndInfo() throws Exception {
        // Level B needs no time stamp, so the plain signature succeeds.
        ExtendedCMSSignatureVerificationResult r = cades(sign(DATA, true, "SHA256withRSA", null).getEncoded(), "B", null, null);
        assertEquals(ResultCode.SUCCESS, r.getResultCode().getCode());
        // A sub result is found by its report name, and an unknown name gives null.
        SignatureVerificationResult sub = r.getSubResult("X509 Certificate Validation");
        assertEquals(ResultCode.SUCCESS, sub.getResultCode().getCode());
        assertNull(r.getSubResult("no such report"));
        assertTrue(r.getInfo().contains("certificate valid: true"));
        assertTrue(r.getInfo().endsWith("Result code: SUCCESS"));
    }

    @Test
    void wrapsExceptionsWithIds() throws Exception {
        // DATA is not CMS, so parsing fails; the id is the module class name with the suffix 5.
        CMSSignatureParsingException e = assertThrows(CMSSignatureParsingException.class, () -> module(DATA, null, null, null));
        String id = SecurityLayerVerificationModule.class.getName() + ":5";
        assertEquals(id, e.getUniqueId());
        assertTrue(e.getMessage().startsWith("ID: " + id + " : Error parsing signature"));
        StringWriter out = new StringWriter();
        e.printStackTrace(new PrintWriter(out));
        // The printed stack trace contains the wrapped parsing exception below a marker line.
        assertTrue(out.toString().contains("---- Wrapping the following ----"));
        assertTrue(out.toString().contains("iaik.cms.CMSParsingException"));
    }

    @Test
    void validatesSignatureWithTimeStampsAtLevelLt() throws Exception {
        // At level LT, the report passes, the time stamp check succeeds and the report's
        // attachment equals the time stamp time.
        ExtendedCMSSignatureVerificationResult r = cades(timeStamp(sign(DATA, true, "SHA256withRSA", null), TS_TIME), "LT", null, null);
        ValidationReport report = ((SignatureVerificationResultImplementation) r).getDetailedExtendedReport();
        assertEquals(SVAConstants.Status.TOTAL_PASSED, report.getStatus());
        assertEquals(SVAConstants.SubStatus.SUCCESS, report.getSpecificResult("TST Validation").getSubStatus());
        assertEquals(TS_TIME, report.getAttachment());
    }

    @Test
    void changedContentGivesHashFailure() throws Exception {
        byte[] sig = sign(DATA, false, "SHA256withRSA", null).getEncoded();
        byte[] changed = "changed content".getBytes();
        // The same detached signature with other content is invalid on the CMS path and gives a
        // hash failure code at level B.
        assertEquals(BasicSignatureVerificationResult.CODE_SIGNATURE_INVALID, cms(sig, changed).getSignatureValueVerificationCode());
        ResultCode code = ((SignatureVerificationResult) verify(sig, changed, "B", null, null).get(0)).getResultCode();
        assertTrue(code instanceof ResultCodeInvalidImplementation);
        assertEquals(ResultCode.CODE_HASH_FAILURE, code.getCode());
    }

    @Test
    void unknownAlgorithmPairIsRefused() throws Exception {
        // The SHA3-256 and RSA pair is not in the algorithm table, so verification refuses it.
        byte[] sig = sign(DATA, true, "SHA3-256withRSA", null).getEncoded();
        assertThrows(AlgorithmNotSupportedException.class, () -> cms(sig, null));
    }

    @Test
    void contentMustFitModeAndBeReadFirst() throws Exception {
        // A detached signature without content, an attached one with content, and verifying before
        // the content stream was read each fail with InitException. module() does not read the
        // stream, unlike verify().
        assertThrows(InitException.class, () -> module(sign(DATA, false, "SHA256withRSA", null).getEncoded(), null, null, null));
        byte[] attached = sign(DATA, true, "SHA256withRSA", null).getEncoded();
        assertThrows(InitException.class, () -> module(attached, DATA, null, null));
        assertThrows(InitException.class, () -> module(attached, null, null, null).verifySignature(null));
    }

    @Test
    void signingTimeBecomesValidationTime() throws Exception {
        byte[] sig = sign(DATA, true, "SHA256withRSA", TS_TIME).getEncoded();
        // Without a time, the signingTime attribute is reported; a given time is reported in its
        // place.
        assertEquals(TS_TIME, cms(sig, null).getSigningTime());
        Date given = new Date();
        assertEquals(given, ((CMSSignatureVerificationResult) verify(sig, null, null, null, given).get(0)).getSigningTime());
    }

    @Test
    void unknownLevelIsRefused() throws Exception {
        byte[] sig = sign(DATA, true, "SHA256withRSA", null).getEncoded();
        // Levels are matched as given, so lowercase "lt" is refused.
        assertThrows(ExtendedCMSSignatureVerificationException.class, () -> cades(sig, "lt", null, null));
    }

    @Test
    void revocationCountsOnlyBeforeTheSignatureTimeStamp() throws Exception {
        byte[] sig = timeStamp(sign(DATA, true, "SHA256withRSA", null), TS_TIME);
        // Revocation an hour after the time stamp leaves the signature valid, while revocation an
        // hour before it gives an indeterminate REVOKED_NO_POE.
        ResultCode after = cades(sig, "T", crl(new Date(TS_TIME.getTime() + HOUR)), new Date()).getResultCode();
        assertEquals(ResultCode.SUCCESS, after.getCode());
        ResultCode before = cades(sig, "T", crl(new Date(TS_TIME.getTime() - HOUR)), new Date()).getResultCode();
        assertTrue(before instanceof ResultCodeIndeterminateImplementation);
        assertEquals(ResultCode.CODE_REVOKED_NO_POE, before.getCode());
    }

    @Test
    void crlIssuedAfterTheSigningTimeCounts() throws Exception {
        // Signed five minutes before the time stamp time.
        Date signed = new Date(TS_TIME.getTime() - HOUR / 12);
        byte[] cms = sign(DATA, true, "SHA256withRSA", signed).getEncoded();
        // A CRL listing no one turns revocation checking on, and the certificate stays valid.
        CMSSignatureVerificationResult unlisted = (CMSSignatureVerificationResult) verify(cms, null, null, crl(null), null).get(0);
        assertTrue(unlisted.getCertificateValidationResult().toString().contains("certificate valid: true"));
        byte[] sig = timeStamp(sign(DATA, true, "SHA256withRSA", signed), TS_TIME);
        assertEquals(ResultCode.SUCCESS, cades(sig, "T", crl(new Date(TS_TIME.getTime() + HOUR)), null).getResultCode().getCode());
        // Revocation an hour before the signing time gives REVOKED_NO_POE, while revocation after
        // the time stamp still succeeds.
        assertEquals(ResultCode.CODE_REVOKED_NO_POE, cades(sig, "T", crl(new Date(signed.getTime() - HOUR)), null).getResultCode().getCode());
    }

    @Test
    void resultCodeImplementationMapsSubStatuses() {
        // Sub statuses map to result codes: SUCCESS to SUCCESS, the two indeterminate ones shown
        // to CODE_GENERIC, and EXPIRED to CODE_EXPIRED with the name as text. A valid code refuses
        // a configuration sub status.
        assertEquals(ResultCode.SUCCESS, new ResultCodeValidImplementation(SVAConstants.SubStatus.SUCCESS).getCode());
        assertEquals(ResultCode.CODE_GENERIC,
                new ResultCodeIndeterminateImplementation(SVAConstants.SubStatus.NO_VALID_TIMESTAMPS_FOUND).getCode());
        assertEquals(ResultCode.CODE_GENERIC,
                new ResultCodeIndeterminateImplementation(SVAConstants.SubStatus.CERTIFICATE_CHAIN_GENERAL_FAILURE).getCode());
        ResultCode expired = new ResultCodeInvalidImplementation(SVAConstants.SubStatus.EXPIRED);
        assertEquals(ResultCode.CODE_EXPIRED, expired.getCode());
        assertEquals("EXPIRED", expired.toString());
        assertThrows(IllegalArgumentException.class,
                () -> new ResultCodeValidImplementation(SVAConstants.SubStatus.INVALID_SVA_CONFIGURATION));
    }
}
