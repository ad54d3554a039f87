package iaik.servertools;

/**
 * Constants shared by the server modules.
 */
public class Constants {

  /** the line separator of the platform */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");
}
