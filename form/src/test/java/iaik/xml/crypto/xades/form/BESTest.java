/*
 * Builds XAdES documents with Fixtures.run and checks the status and name of every BES sub result
 * in order. The tests vary the anchor, the attribute certificates in SignerRole and the
 * SignatureTimeStamps and ArchiveTimeStamps in the unsigned properties.
 */
package iaik.xml.crypto.xades.form;

import static iaik.xml.crypto.xades.form.Fixtures.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.security.KeyPair;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BESTest {

  /** @return "STATUS Name" of each sub result */
  static List<String> statuses(List<String> results) {
    // Keeps each line up to its first colon; for example, "VALID SignerRole: text" becomes "VALID
    // SignerRole". A line without a colon would make substring throw.
    return results.stream().map(r -> r.substring(0, r.indexOf(':'))).collect(Collectors.toList());
  }

  @Test
  void checksTimeStampsAndSignerRole() throws Exception {
    // The SignatureTimeStamp covers the SignatureValue's C14N at SigningTime plus 5000 ms; the
    // ArchiveTimeStamp covers a single zero byte at plus 10000 ms.
    List<String> r = run(CA, roles(ac(SIGNER, false)), ts("xades:SignatureTimeStamp", token(C14N, 5000))
        + ts("xades141:ArchiveTimeStamp", token(new byte[1], 10000)));
    assertEquals(List.of("VALID SignatureTimeStamp", "VALID SignatureTimeStamp", "INFO SignatureTimeStamp",
        "VALID ArchiveTimeStamp", "VALID SignerRole"), statuses(r), r.toString());
    // The INFO line reports the offset from SigningTime, 5000 ms here.
    assertTrue(r.get(2).endsWith(" 5000 ms"), r.get(2));
  }

  @Test
  void signatureTimeStampFailingOrBeforeSigningTime() throws Exception {
    // The first token covers the wrong bytes, and the second is dated 60 s before SigningTime.
    List<String> r = run(CA, "", ts("xades:SignatureTimeStamp", token("other".getBytes(), 5000))
        + ts("xades:SignatureTimeStamp", token(C14N, -60000)));
    assertEquals(List.of("INVALID SignatureTimeStamp", "VALID SignatureTimeStamp", "INFO SignatureTimeStamp",
        "VALID SignatureTimeStamp", "VALID SignatureTimeStamp", "INVALID SignatureTimeStamp",
        "INFO SignatureTimeStamp", "INFO SignerRole"), statuses(r), r.toString());
    // Index 0 is the failed token check, index 5 the ordering against SigningTime and index 6 the
    // offset of -60000 ms.
    assertTrue(r.get(0).endsWith("verification failed"), r.get(0));
    assertTrue(r.get(5).contains("is before SigningTime"), r.get(5));
    assertTrue(r.get(6).endsWith(" -60000 ms"), r.get(6));
  }

  @Test
  void archiveTimeStampBeforeAndAfterSigningTime() throws Exception {
    // An ArchiveTimeStamp 1000 ms before SigningTime is INVALID, while one at exactly SigningTime
    // is VALID, under both the xades141 and the xades prefix.
    List<String> r = run(CA, "", ts("xades141:ArchiveTimeStamp", token(new byte[1], -1000))
        + ts("xades:ArchiveTimeStamp", token(new byte[1], 0)));
    assertEquals(List.of("INVALID ArchiveTimeStamp", "VALID ArchiveTimeStamp", "INFO SignerRole"),
        statuses(r), r.toString());
  }

  @Test
  void signerRoles() throws Exception {
    // A TSA holder gives INCOMPLETE, a version-1 AC gives INVALID and a SIGNER holder gives VALID.
    List<String> r = run(CA, roles(ac(TSA, false), ac(SIGNER, true), ac(SIGNER, false)), "");
    assertEquals(List.of("INCOMPLETE SignerRole", "INVALID SignerRole", "VALID SignerRole"), statuses(r),
        r.toString());
    assertTrue(r.get(1).contains("Unknown Version 1 "), r.get(1));
    // With TSA as the only anchor, the CA-issued chain of the AC issuer is not trusted.
    r = run(TSA, roles(ac(SIGNER, false)), "");
    assertEquals(List.of("INVALID SignerRole: PKI check for attribute chain has failed."), r);
    r = run(CA, "", "");
    assertEquals(List.of("INFO SignerRole"), statuses(r));
  }

  @Test
  void signerRoleNeedsTheSignerAsHolderAndATrustedIssuer() throws Exception {
    KeyPair aaKeys = keys();
    String aa = "<xades:CertificateValues><xades:EncapsulatedX509Certificate>"
        + b64(cert("CN=AA,O=Org", null, aaKeys, 0).getEncoded())
        + "</xades:EncapsulatedX509Certificate></xades:CertificateValues>";
    // The four ACs have a holder other than the signer, an issuer name CN=CA with a signature by
    // the signer's key, an issuer AA that is not chained to the anchor, and an issuer name CN=BB
    // that no certificate carries.
    List<String> r = run(CA, roles(ac(CA, false), ac(SIGNER, false, "CN=CA", SIGNER_KEYS),
        ac(SIGNER, false, "CN=AA,O=Org", aaKeys), ac(SIGNER, false, "CN=BB", aaKeys)), aa);
    assertEquals(List.of("INVALID SignerRole: Holder of AC CN=CA is not the signer.",
        "INVALID SignerRole: Signature of AC CN=CA could not be verified.",
        "INVALID SignerRole: PKI check for attribute chain has failed.",
        "INCOMPLETE SignerRole: Not possible to find the issuer's PKC for AC CN=BB"), r);
  }
}
