/*
 * Checks, through TestSupport.Ctx, how the import context prepares values for storage: DN
 * normalization and hashing, key identifier extraction, extension serialization and URI prefix
 * compression. It also checks how the context's unmarshaller records schema errors, how SQL
 * updates track failed transactions, and how the throwing flag chooses between throwing a failure
 * and recording it with a mitigation.
 */
package iaik.xml.crypto.tsl;

import static iaik.xml.crypto.tsl.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.tsl.ex.TSLRuntimeWarning;
import iaik.xml.crypto.tsl.ex.TSLTransactionFailedException;
import iaik.xml.crypto.tsl.gen.DigitalIdentityType;
import iaik.xml.crypto.tsl.gen.ExtensionsListType;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.nio.file.Path;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.zip.InflaterInputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Values prepared for storage; unmarshalling and SQL updates.
 */
class TSLImportContextTest {

    /**
     * A fresh folder for each test, given to Ctx as its working directory.
     */
    @TempDir
    Path dir;

    @Test
    void preparesValuesForStorage() throws Exception {
        Ctx ctx = new Ctx(null, dir, true);
        X509Certificate jdk = cert("CN=Alice,O=Test,C=AT");
        assertEquals("CN=Alice,O=Test,C=AT", ctx.getNormalizedSubjectDN(jdk));
        assertArrayEquals(((ASN1OctetString) JcaX509ExtensionUtils.parseExtensionValue(
                jdk.getExtensionValue("2.5.29.14"))).getOctets(), ctx.getSKI(jdk));

        // ExtensionsListType has no root element, so it is read by declared type under an
        // arbitrary tag; the Extension child stays a DOM element.
        ExtensionsListType sie = read(ctx.createTSLUnmarshaller(), "E",
                "<Extension Critical='true'><X/></Extension>", ExtensionsListType.class);
        // The stored bytes must inflate and deserialize back to an object JAXB can marshal, which
        // needs an element name, since ExtensionsListType alone is not a root element.
        ObjectInputStream in = new ObjectInputStream(new InflaterInputStream(
                new ByteArrayInputStream(ctx.extension2Bytes(sie))));
        StringWriter back = new StringWriter();
        JAXBContext.newInstance(ExtensionsListType.class).createMarshaller().marshal(in.readObject(), back);
        // The attribute and the inner element must survive the round trip; the marshaller writes
        // double quotes.
        assertTrue(back.toString().contains("Critical=\"true\"><X/>"));
    }

    @Test
    void normalizesTwoSpellingsOfOneName() throws Exception {
        Ctx ctx = new Ctx(null, dir, true);
        // One unmarshaller is reused for both reads.
        Unmarshaller u = ctx.createTSLUnmarshaller();
        // Lowercase keywords with spaces and the OID form of CN must normalize to the same string.
        String a = ctx.getNormalizedDN(read(u, "DigitalId",
                "<X509SubjectName>cn=Alice, o=Test, c=AT</X509SubjectName>", DigitalIdentityType.class));
        String b = ctx.getNormalizedDN(read(u, "DigitalId",
                "<X509SubjectName>2.5.4.3=Alice,O=Test,C=AT</X509SubjectName>", DigitalIdentityType.class));
        assertEquals("CN=Alice,O=Test,C=AT", a);
        assertEquals(a, b);
        // The hash ignores letter case: the normalized name and its all-lowercase spelling hash
        // alike.
        assertEquals(ctx.hashNormalizedSubjectDN(a), ctx.hashNormalizedSubjectDN("cn=alice,o=test,c=at"));
    }

    @Test
    void compressesKnownPrefixesOnly() {
        Ctx ctx = new Ctx(null, dir, true);
        String p = "http://uri.etsi.org/TrstSvc/";
        String eu = p + "eSigDir-1999-93-EC-TrustedList/";
        assertEquals("granted", ctx.compressStatus(p + "TrustedList/Svcstatus/granted"));
        assertEquals("accredited", ctx.compressStatus(eu + "Svcstatus/accredited"));
        assertEquals("http://x/granted", ctx.compressStatus("http://x/granted"));
        assertEquals("CA/QC", ctx.compressServiceType(p + "Svctype/CA/QC"));
        assertEquals("schemes", ctx.compressTSLType(eu + "TSLType/schemes"));
    }

    @Test
    void unmarshalsAndUpdatesWithBookkeeping() throws Exception {
        // With throwing false, the unknown Foo element does not stop unmarshalling; it is recorded
        // as the single validation event.
        Ctx ctx = new Ctx(null, dir, false);
        Unmarshaller u = ctx.createTSLUnmarshaller();
        // Hands the unmarshaller's event handler to the context so getValidationEvents can read
        // what it collected.
        ctx.setValidationEventHandler(u.getEventHandler());
        assertEquals("CN=A", read(u, "DigitalId", "<Foo/><X509SubjectName>CN=A</X509SubjectName>",
                DigitalIdentityType.class).getX509SubjectName());
        assertEquals(1, ctx.getValidationEvents().size());

        // A file database in the temporary folder, which needs an SQLite JDBC driver on the class
        // path.
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + dir.resolve("t.db"))) {
            con.createStatement().execute("CREATE TABLE dn (id INTEGER PRIMARY KEY, name TEXT)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO dn VALUES (?, ?)");
            ps.setInt(1, 1);
            ps.setString(2, "CN=A");
            assertEquals(1, ctx.executeUpdateSQL(ps));
            assertFalse(ctx.doRollback());
            // Running the same insert again breaks the primary key; executeUpdateSQL returns -1
            // instead of throwing and marks the transaction for rollback.
            assertEquals(-1, ctx.executeUpdateSQL(ps));
        }
        // The rollback mark outlives the closed connection.
        assertTrue(ctx.doRollback());
        // The recorded failure is handed back as a TSLTransactionFailedException.
        assertTrue(ctx.dumpTransactionFaliures() instanceof TSLTransactionFailedException);
    }

    @Test
    void throwExceptionHonoursTheFlags() throws Exception {
        Ctx quiet = new Ctx(null, dir, false);
        // A single byte is no certificate; the quiet context records the error and returns null.
        assertNull(quiet.parseCertificate(new byte[] { 1 }, null));
        assertEquals(" x ", quiet.ignoredTextInMixedContent(" x ", null));
        // Together these two calls leave exactly one warning.
        assertNull(quiet.ignoredTextInMixedContent(" \n", null));
        assertEquals(1, quiet.warnings_.size());
        // An absorbed failure is recorded with a mitigation text.
        assertNotNull(quiet.errors_.get(0).getMitigation());

        Ctx loud = new Ctx(null, dir, true);
        assertThrows(CertificateException.class, () -> loud.parseCertificate(new byte[] { 1 }, null));
        assertThrows(TSLRuntimeWarning.class, () -> loud.ignoredTextInMixedContent("x", null));
        // The loud context records the error before throwing, but with no mitigation.
        assertNull(loud.errors_.get(0).getMitigation());
    }
}
