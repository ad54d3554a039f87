package iaik.server.modules.cmsverify;

import iaik.pki.PKIProfile;

/**
 * The verification parameters the caller hands in.
 */
public interface CMSSignatureVerificationProfile {

    /**
     * @return the baseline level to validate a CAdES signature at: B, T, LT or LTA
     */
    public String getTargetLevel();

    /**
     * @return the profile the signer certificate is validated with
     */
    public PKIProfile getCertificateValidationProfile();
}
