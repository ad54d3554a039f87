/*
 * Stand-in for an outside CMS exception class that can't be had.
 */
package iaik.cms;

/**
 * A CMS structure could not be processed.
 */
public class CMSException extends Exception {

  public CMSException(String message) {
    super(message);
  }
}
