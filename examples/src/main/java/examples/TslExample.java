/*
 * Drives one TSL import context from start to finish. It reads the context's TSL stream to its end
 * and prints the download fields the context reports. It then derives a certificate's normalized
 * subject, its hash and its SKI, and unmarshals a small DigitalId fragment with the context's
 * unmarshaller. Finally it stores the subject values in a fresh SQLite table through the context's
 * update call. A second insert of the same key shows how a failed update surfaces, along with the
 * rollback flag and the recorded failure with its cause.
 */
package examples;

import iaik.utils.Util;
import iaik.xml.crypto.tsl.TSLImportFromFileContext;
import iaik.xml.crypto.tsl.constants.Countries;
import iaik.xml.crypto.tsl.ex.TSLTransactionFailedException;
import iaik.xml.crypto.tsl.gen.DigitalIdentityType;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Date;

import javax.xml.bind.Unmarshaller;

/**
 * TSL example, the library's caller: fetches a TSL into the download cache of
 * a working folder, prepares a certificate's values for storage, unmarshals a
 * DigitalId fragment and stores a row through the import context.
 * 
 * Arguments: TSL URL, working folder, certificate file (DER or PEM).
 */
public class TslExample {

    /** This caller's import context: throws failures, logs warnings. */
    static class ExampleContext extends TSLImportFromFileContext {
        /**
         * Passes the EU country constant, the TSL URL and the working folder to the base class;
         * the remaining flags and nulls are the base class's own options, taken as they stand.
         */
        ExampleContext(URL url, String workingFolder) {
            super(Countries.EU, url, null, workingFolder, false, true, false,
                    false, true, false, null);
        }

        /**
         * The Boolean return allows null as a third answer beside true and false.
         */
        public Boolean doesViolateRawHash(SQLException e, byte[] rawHash) {
            return null; // not known to this caller
        }

        /**
         * The match is case-sensitive, so only names ending exactly in ".cer" are accepted, and
         * ".CER" is not.
         */
        public FileFilter getCertificateFileFilter() {
            return f -> f.getName().endsWith(".cer");
        }
    }

    public static void main(String[] args) throws Exception {
        ExampleContext ctx = new ExampleContext(new URL(args[0]), args[1]);

        byte[] tsl;
        // The whole TSL is read and the stream closed before any of the context's download fields
        // are printed.
        try (InputStream in = ctx.getInputStream()) {
            tsl = in.readAllBytes();
        }
        // File(URI) accepts only an absolute, hierarchical file: URI, so a sysId with another
        // scheme throws IllegalArgumentException here.
        System.out.println("file:          " + new File(URI.create(ctx.getSysId())));
        System.out.println("sysId:         " + ctx.getSysId());
        System.out.println("base URI:      " + ctx.getbaseURI());
        System.out.println("location:      " + ctx.getDownloadLocation());
        // The date helper prints "-" for a missing or zero value.
        System.out.println("fetched at:    " + date(ctx.getDownloadSystemDate()));
        System.out.println("server date:   " + date(ctx.getDownloadRemoteDate()));
        System.out.println("last modified: " + date(ctx.getRemoteLastModified()));
        System.out.println("bytes:         " + tsl.length);

        X509Certificate cert = ctx.parseCertificate(new FileInputStream(args[2]));
        String dn = ctx.getNormalizedSubjectDN(cert);
        String dnHash = ctx.hashNormalizedSubjectDN(dn);
        byte[] ski = ctx.getSKI(cert);
        System.out.println("subject:       " + dn);
        System.out.println("subject hash:  " + dnHash);
        // A certificate for which getSKI returns null prints null instead of the joined bytes.
        System.out.println("SKI:           "
                + (ski == null ? null : Util.toString(ski, 0, ski.length, "")));
        System.out.println("status:        " + ctx.compressStatus(
                "http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/granted"));

        Unmarshaller u = ctx.createTSLUnmarshaller();
        ctx.setValidationEventHandler(u.getEventHandler());
        // The fragment's root is in the TSL v2 namespace; the cast fails with ClassCastException
        // if the unmarshaller returns anything but a DigitalIdentityType.
        DigitalIdentityType id = (DigitalIdentityType) u.unmarshal(new StringReader(
                "<DigitalId xmlns='http://uri.etsi.org/02231/v2#'>"
                + "<X509SubjectName>cn=Example CA, o=Example, c=EU</X509SubjectName>"
                + "</DigitalId>"));
        System.out.println("DigitalId:     " + id.getX509SubjectName() + " -> "
                + ctx.getNormalizedDN(id) + " (events: "
                + ctx.getValidationEvents().size() + ")");

        // The database file lives in the context's working directory, and the connection needs an
        // SQLite JDBC driver on the class path.
        String db = new File(ctx.getWorkingdirectory_(), "tsl.db").getPath();
        try (Connection con = DriverManager.getConnection("jdbc:sqlite:" + db)) {
            // The table is dropped first so each run starts empty, and the first insert cannot
            // collide with a row left by an earlier run.
            con.createStatement().execute("DROP TABLE IF EXISTS certificate");
            con.createStatement().execute("CREATE TABLE certificate "
                    + "(dn_hash TEXT PRIMARY KEY, dn TEXT, ski BLOB)");
            PreparedStatement insert = con.prepareStatement(
                    "INSERT INTO certificate (dn_hash, dn, ski) VALUES (?, ?, ?)");
            insert.setString(1, dnHash);
            insert.setString(2, dn);
            insert.setBytes(3, ski);
            System.out.println("INSERT:        " + ctx.executeUpdateSQL(insert)
                    + " row into " + db + ", rollback: " + ctx.doRollback());
            try {
                // The statement still holds the same three parameters, so this repeats dn_hash and
                // is expected to come back as TSLTransactionFailedException.
                ctx.executeUpdateSQL(insert); // same key again
            } catch (TSLTransactionFailedException e) {
                System.out.println("INSERT again:  failed");
            }
            System.out.println("rollback:      " + ctx.doRollback());
            // Prints the Throwable the context returns, together with its cause.
            Throwable first = ctx.dumpTransactionFaliures();
            System.out.println("first failure: " + first + " <- " + first.getCause());
        }
    }

    private static String date(Long millis) {
        // Both null and 0 stand for no date; for example, a missing Last-Modified value prints
        // "-".
        return millis == null || millis == 0 ? "-" : new Date(millis).toString();
    }
}
