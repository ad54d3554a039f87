package iaik.xml.crypto.tsl;

import javax.xml.bind.Unmarshaller;

/**
 * Follows the unmarshalling: knows the object being read and links each read
 * object to its parent.
 */
public class TSLListener extends Unmarshaller.Listener {

    private BaseClass current_;

    /**
     * Returns the object being read, or null.
     */
    public BaseClass getCurrentBaseClass() {
        return current_;
    }

    @Override
    public void beforeUnmarshal(Object target, Object parent) {
        if (target instanceof BaseClass)
            current_ = (BaseClass) target;
    }

    @Override
    public void afterUnmarshal(Object target, Object parent) {
        if (target instanceof BaseClass) {
            BaseClass p = parent instanceof BaseClass ? (BaseClass) parent
                    : null;
            ((BaseClass) target).setParent(p);
            current_ = p;
        }
    }
}
