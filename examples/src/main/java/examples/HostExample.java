package examples;

import iaik.logging.Log;
import iaik.logging.TransactionId;
import iaik.logging.impl.TransactionIdImpl;
import iaik.pki.PKIProfile;
import iaik.server.modules.IAIKException;
import iaik.server.modules.ResultCode;
import iaik.server.modules.cmsverify.CMSSignatureVerificationProfile;
import iaik.server.modules.cmsverify.ExtendedCMSSignatureVerificationResult;
import iaik.server.modules.cmsverify.SecurityLayerVerificationModule;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.InputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Host example: does the loading server's part for the CMS / CAdES verification module. It sets a
 * log, initializes the module with a profile, reads the content stream to its end and verifies the
 * signature as CMS (no level) or CAdES (with a level), printing each signer's result.
 * 
 * Arguments: signature file, then any of -content file (detached signatures), -anchor certificate
 * file, -crl file (both repeatable; CRLs turn revocation checking on), -time ISO-8601 instant and
 * -level B, T, LT or LTA. The SVA configuration folder is given by the system property
 * iaik.esi.sva.configuration.location.
 */
public class HostExample {

    /** A log that prints each line. */
    static class PrintLog implements Log {
        public void info(TransactionId id, Object message, Throwable t) {
            print("INFO", id, message, t);
        }

        public void warn(TransactionId id, Object message, Throwable t) {
            print("WARN", id, message, t);
        }

        public void error(TransactionId id, Object message, Throwable t) {
            print("ERROR", id, message, t);
        }

        private static void print(String level, TransactionId id, Object message, Throwable t) {
            System.out.println("[" + level + " " + id + "] " + message + (t == null ? "" : " (" + t + ")"));
        }
    }

    public static void main(String[] args) throws Exception {
        InputStream content = null;
        List<X509Certificate> anchors = new ArrayList<>();
        List<X509CRL> crls = new ArrayList<>();
        Date time = null;
        String level = null;
        for (int i = 1; i + 1 < args.length; i += 2) {
            String value = args[i + 1];
            switch (args[i]) {
                case "-content": content = new FileInputStream(value); break;
                case "-anchor": anchors.add(new X509Certificate(new FileInputStream(value))); break;
                case "-crl": crls.add(new X509CRL(new FileInputStream(value))); break;
                case "-time": time = Date.from(Instant.parse(value)); break;
                case "-level": level = value; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        PKIProfile pki = new PKIProfile(anchors.toArray(new X509Certificate[0]),
                crls.toArray(new X509CRL[0]), !crls.isEmpty());
        String targetLevel = level;
        CMSSignatureVerificationProfile profile = new CMSSignatureVerificationProfile() {
            public String getTargetLevel() {
                return targetLevel;
            }

            public PKIProfile getCertificateValidationProfile() {
                return pki;
            }
        };

        SecurityLayerVerificationModule module = new SecurityLayerVerificationModule();
        module.setLog(new PrintLog());
        try {
            module.init(new FileInputStream(args[0]), content, profile, new TransactionIdImpl("host-example"));
            System.out.println("Content read: " + module.getInputStream().readAllBytes().length + " bytes");
            List results = level == null ? module.verifySignature(time) : module.verifyCAdESSignature(time);
            for (int i = 0; i < results.size(); i++) {
                System.out.println("==== Signer " + (i + 1) + " ====");
                Object result = results.get(i);
                if (result instanceof ExtendedCMSSignatureVerificationResult) {
                    ResultCode code = ((ExtendedCMSSignatureVerificationResult) result).getResultCode();
                    System.out.println(((ExtendedCMSSignatureVerificationResult) result).getInfo());
                    System.out.println("Result code: " + code.getClass().getSimpleName() + ", code " + code.getCode()
                            + " (" + code + ")");
                } else {
                    System.out.println(result);
                }
            }
        } catch (IAIKException e) {
            System.out.println("Failed: " + e.getClass().getSimpleName() + ", id " + e.getUniqueId());
            e.printStackTrace(System.out);
        }
    }
}
