package iaik.server.modules.crypto;

import java.security.Provider;

/**
 * The crypto the modules verify with.
 */
public interface CryptoModule {

  /**
   * @return the JCA provider of signatures and digests
   */
  public Provider getProvider();
}
