/*
 * Support for the TSL tests: Ctx is a file-import context over the Austrian list and a temporary
 * folder; cert builds a self-signed EC certificate with a subject key identifier; read unmarshals
 * a snippet wrapped in a TSL-namespace element.
 */
package iaik.xml.crypto.tsl;

import iaik.xml.crypto.tsl.constants.Countries;

import java.io.FileFilter;
import java.io.StringReader;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.sql.SQLException;
import java.util.Date;

import javax.security.auth.x500.X500Principal;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Test helper: a concrete import context, certificates and unmarshalling.
 */
class TestSupport {

    static class Ctx extends TSLImportFromFileContext {
        Ctx(URL url, Path dir, boolean throwing) {
            // The throwing argument is passed in two positions; the tests expect true to make
            // failures throw and false to make them recorded.
            super(Countries.AT, url, null, dir.toString(), false, throwing, false, throwing, false,
                    false, null);
        }

        /**
         * Returns null.
         */
        public Boolean doesViolateRawHash(SQLException e, byte[] rawHash) { return null; }

        public FileFilter getCertificateFileFilter() { return null; }
    }

    /**
     * Each call makes a new key pair, so every certificate has its own key identifier.
     */
    static X509Certificate cert(String dn) throws Exception {
        KeyPair kp = KeyPairGenerator.getInstance("EC").generateKeyPair();
        X500Principal name = new X500Principal(dn);
        // Issuer equals subject, serial 1, valid from the epoch until the moment of building.
        JcaX509v3CertificateBuilder b = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(0), new Date(), name, kp.getPublic());
        // Non-critical key identifier extension, which getSKI is compared against.
        b.addExtension(Extension.subjectKeyIdentifier, false,
                new JcaX509ExtensionUtils().createSubjectKeyIdentifier(kp.getPublic()));
        return new JcaX509CertificateConverter().getCertificate(
                b.build(new JcaContentSignerBuilder("SHA256withECDSA").build(kp.getPrivate())));
    }

    /** Unmarshals element tag of the TSL namespace holding content. */
    static <T> T read(Unmarshaller u, String tag, String content, Class<T> type) throws Exception {
        // The default namespace qualifies the root and all children, as the package's qualified
        // element form needs.
        String xml = "<" + tag + " xmlns='" + TSLConstants.NAMESPACE + "'>" + content + "</" + tag + ">";
        // Unmarshalling by declared type accepts any tag name, even for types with no root
        // element.
        return u.unmarshal(new StreamSource(new StringReader(xml)), type).getValue();
    }
}
