/*
 * Stand-in for an outside CMS crypto provider class that can't be had.
 */
package iaik.cms;

import java.security.Provider;

/**
 * The crypto the CMS classes use to verify signatures.
 */
public class SecurityProvider {

  /**
   * @return the JCA provider for signatures and digests, or null for the JCA's default
   */
  public Provider getProvider() {
    return null;
  }
}
