/*
 * Stand-in for an outside CMS exception class that can't be had.
 */
package iaik.cms;

/**
 * A CMS structure could not be parsed.
 */
public class CMSParsingException extends CMSException {

  public CMSParsingException(String message) {
    super(message);
  }
}
