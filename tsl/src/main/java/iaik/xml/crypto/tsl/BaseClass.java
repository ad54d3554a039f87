package iaik.xml.crypto.tsl;

import java.io.ObjectStreamField;
import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;

import org.xml.sax.Locator;

import com.sun.xml.bind.annotation.XmlLocation;

/**
 * Superclass of the JAXB classes of the TSL schema: knows its parent and where
 * in the document it was read.
 */
@XmlTransient
public abstract class BaseClass implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Only the parent is serialized: the runtime's locator can not be. */
    private static final ObjectStreamField[] serialPersistentFields = { new ObjectStreamField(
            "parent_", BaseClass.class) };

    /** Set by the JAXB runtime while unmarshalling. */
    @XmlLocation
    @XmlTransient
    private Locator locator_;

    /** Set by the {@link TSLListener}. */
    private BaseClass parent_;

    public void setParent(BaseClass parent) {
        parent_ = parent;
    }

    /**
     * Returns where this object was read, or null if it was not unmarshalled.
     */
    public Locator sourceLocation() {
        return locator_;
    }
}
