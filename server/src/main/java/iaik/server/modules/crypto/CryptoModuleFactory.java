package iaik.server.modules.crypto;

import iaik.logging.TransactionId;

import java.security.Provider;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * Hands out the crypto module: software crypto through a JCA provider.
 */
public class CryptoModuleFactory {

  private static final Provider PROVIDER = new BouncyCastleProvider();

  private static final CryptoModule SOFTWARE = new CryptoModule() {
    public Provider getProvider() {
      return PROVIDER;
    }
  };

  /**
   * @return the crypto module for that transaction
   */
  public static CryptoModule getInstance(TransactionId transactionId) {
    return SOFTWARE;
  }

  private CryptoModuleFactory() {
  }
}
