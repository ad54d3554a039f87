/*
 * Runs the BES checks on a XAdES file given on the command line and prints each check's outcome on
 * its own line. The file is parsed into a namespace-aware DOM, and each remaining argument is read
 * as one trust anchor certificate. The signer's public key from the signature's signing
 * certificate is used for the DOM validate context.
 */
package examples;

import iaik.x509.X509Certificate;
import iaik.xml.crypto.pki.CertificatePathValidator;
import iaik.xml.crypto.xades.XAdESSignature;
import iaik.xml.crypto.xades.form.BES;
import iaik.xml.crypto.xades.form.BESResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Form example: runs the XAdES BES checks (SignatureTimeStamps, ArchiveTimeStamps, certified
 * signer roles) on a XAdES signature and prints each sub result.
 *
 * Arguments: XAdES file, then one or more trust anchor certificate files (DER or PEM).
 */
public class FormExample {

  public static void main(String[] args) throws Exception {
    // At least one trust anchor is required, so the signature file alone is rejected with exit
    // code 1.
    if (args.length < 2) {
      System.err.println("Usage: FormExample <xades file> <trust anchor>...");
      System.exit(1);
    }
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware(true);
    Document document = factory.newDocumentBuilder().parse(new File(args[0]));
    // Arguments 1 to n-1 fill anchors 0 to n-2, one certificate per file, and each stream is
    // closed once read.
    X509Certificate[] anchors = new X509Certificate[args.length - 1];
    for (int i = 1; i < args.length; i++) {
      try (InputStream in = new FileInputStream(args[i])) {
        anchors[i - 1] = new X509Certificate(in);
      }
    }

    XAdESSignature signature = new XAdESSignature(document);
    X509Certificate signer = signature.getSigningCertificate();
    System.out.println("Signing time: " + signature.getSigningTime());
    System.out.println("Signer: " + (signer == null ? "none" : signer.getSubjectDN()));
    BESResult result = new BES(new CertificatePathValidator(anchors)).verify(signature,
        new DOMValidateContext(signer.getPublicKey(), document));
    // Sub results come out in the order BES added them, printed as status, name and text separated
    // by tabs.
    for (BESResult.SubResult sub : result.getSubResults()) {
      System.out.println(sub.getStatus() + "\t" + sub.getName() + "\t" + sub.getText());
    }
  }
}
