package iaik.server.modules.cmsverify;

import iaik.server.modules.IAIKException;

/**
 * The CMS signature could not be parsed.
 */
public class CMSSignatureParsingException extends IAIKException {

    public CMSSignatureParsingException(String message, Throwable wrapped, String id) {
        super(message, wrapped, id);
    }
}
