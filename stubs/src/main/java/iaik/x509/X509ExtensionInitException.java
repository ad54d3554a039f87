/*
 * Stand-in for an outside exception class that can't be had.
 */
package iaik.x509;

/**
 * Thrown when a certificate extension can't be decoded.
 */
public class X509ExtensionInitException extends Exception {

  public X509ExtensionInitException(String message) {
    super(message);
  }
}
