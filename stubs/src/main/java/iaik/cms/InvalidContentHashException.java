/*
 * Stand-in for an outside CMS exception class that can't be had.
 */
package iaik.cms;

import java.security.SignatureException;

/**
 * The digest of the content does not match the message digest the signer signed.
 */
public class InvalidContentHashException extends SignatureException {

  public InvalidContentHashException(String message) {
    super(message);
  }
}
