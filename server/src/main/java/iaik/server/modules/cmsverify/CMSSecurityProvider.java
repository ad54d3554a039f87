package iaik.server.modules.cmsverify;

import iaik.cms.SecurityProvider;
import iaik.server.modules.crypto.CryptoModule;

import java.security.Provider;

/**
 * Lets the CMS classes use the crypto of a CryptoModule.
 */
public class CMSSecurityProvider extends SecurityProvider {

    /** the crypto module used */
    protected CryptoModule cryptoModule_;

    public CMSSecurityProvider(CryptoModule cryptoModule) {
        cryptoModule_ = cryptoModule;
    }

    public Provider getProvider() {
        return cryptoModule_.getProvider();
    }
}
