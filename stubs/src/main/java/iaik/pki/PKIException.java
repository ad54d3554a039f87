/*
 * Stand-in for an outside PKI exception class that can't be had.
 */
package iaik.pki;

/**
 * Thrown when a certificate can't be validated at all.
 */
public class PKIException extends Exception {

  public PKIException(String message) {
    super(message);
  }
}
