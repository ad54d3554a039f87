/*
 * Stand-in for an outside exception class that can't be had.
 */
package iaik.utils;

/**
 * Thrown when a string is no RFC 2253 name.
 */
public class RFC2253NameParserException extends Exception {

  public RFC2253NameParserException(String message) {
    super(message);
  }
}
