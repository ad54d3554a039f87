/*
 * Stand-in for an outside utility class that can't be had: called members only.
 */
package iaik.utils;

import iaik.x509.X509Certificate;

import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

/**
 * Certificate conversion, chain building and hex output.
 */
public class Util {

  public static X509Certificate convertCertificate(Certificate cert) throws CertificateException {
    if (cert instanceof X509Certificate) {
      return (X509Certificate) cert;
    }
    return new X509Certificate(cert.getEncoded());
  }

  /**
   * @return the bytes as upper case hex, two digits each, joined by the separator
   */
  public static String toString(byte[] bytes, int off, int len, String separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = off; i < off + len; i++) {
      if (i > off) {
        sb.append(separator);
      }
      sb.append(String.format("%02X", bytes[i] & 0xff));
    }
    return sb.toString();
  }

  /**
   * @return the chain from cert up through the issuers found in certs, cert first
   */
  public static X509Certificate[] createCertificateChain(X509Certificate cert, X509Certificate[] certs) {
    List<X509Certificate> chain = new ArrayList<X509Certificate>();
    X509Certificate current = cert;
    while (current != null && !chain.contains(current)) {
      chain.add(current);
      X509Certificate issuer = null;
      if (!current.getIssuerX500Principal().equals(current.getSubjectX500Principal())) {
        for (X509Certificate candidate : certs) {
          if (candidate.getSubjectX500Principal().equals(current.getIssuerX500Principal())) {
            issuer = candidate;
          }
        }
      }
      current = issuer;
    }
    return chain.toArray(new X509Certificate[0]);
  }
}
