/*
 * Stand-in for an outside ASN.1 exception class that can't be had.
 */
package iaik.asn1;

/**
 * An ASN.1 value could not be decoded as the expected type.
 */
public class CodingException extends Exception {

  public CodingException(String message) {
    super(message);
  }
}
