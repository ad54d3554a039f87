package examples;

import iaik.esi.sva.LibraryConfiguration;
import iaik.esi.sva.SVAConstants;
import iaik.esi.sva.exception.ValidationException;
import iaik.esi.sva.util.SpecificTimeStrategy;
import iaik.esi.sva.validation.ValidationData;
import iaik.esi.sva.validation.ValidationReport;
import iaik.esi.sva.validation.X509CertValidation;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.Date;
import java.util.stream.Collectors;

/**
 * SVA example: validates a certificate and its chain with X509CertValidation at a given time
 * against the SVA configuration, prints the report tree, then shows backup() and restore() of the
 * validation data.
 * 
 * Arguments: configuration folder (holding .svaconfig), certificate file (DER or PEM), time as an
 * ISO-8601 instant such as 2025-01-01T00:00:00Z (now when left out).
 */
public class SvaExample {

    public static void main(String[] args) throws Exception {
        System.setProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION, args[0]);
        System.out.println("Configuration read: " + new LibraryConfiguration().isConfigured());
        X509Certificate cert;
        try (InputStream in = new FileInputStream(args[1])) {
            cert = new X509Certificate(in);
        }
        Date time = args.length > 2 ? Date.from(Instant.parse(args[2])) : new Date();

        X509CertValidation validation = new X509CertValidation();
        validation.setTimeStrategy(new SpecificTimeStrategy(time));
        ValidationData data = new ValidationData(cert);
        ValidationReport report = new ValidationReport("Certificate validation at " + time);
        try {
            validation.validate(data, report);
        } catch (ValidationException e) {
            System.out.println("Validation failed: " + e.getMessage());
        }
        System.out.print(report);

        print("Validation data", data);
        data.backup();
        print("After backup()", data);
        data.restore();
        print("After restore()", data);
    }

    private static void print(String title, ValidationData data) {
        System.out.println(title + ": signer certificate "
                + (data.getSignerCert() == null ? null : data.getSignerCert().getSubjectDN()) + ", chain "
                + (data.getChain() == null ? null
                        : data.getChain().stream().map(c -> c.getSubjectDN().getName()).collect(Collectors.toList())));
    }
}
