/*
 * Stand-in for an outside constants class that can't be had.
 */
package iaik.pki.utils;

/**
 * Common constants.
 */
public class Constants {

  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
