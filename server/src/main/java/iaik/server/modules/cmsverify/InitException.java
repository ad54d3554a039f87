package iaik.server.modules.cmsverify;

import iaik.server.modules.IAIKException;

/**
 * The module was not initialized as the call needs.
 */
public class InitException extends IAIKException {

    public InitException(String message, Throwable wrapped, String id) {
        super(message, wrapped, id);
    }
}
