package iaik.server;

import iaik.server.modules.IAIKException;

/**
 * Thrown when the configuration a module needs is missing or invalid.
 */
public class ConfigurationException extends IAIKException {

  public ConfigurationException(String message, Throwable wrapped, String id) {
    super(message, wrapped, id);
  }
}
