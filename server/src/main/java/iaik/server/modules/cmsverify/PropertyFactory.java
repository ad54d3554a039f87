/*
 * Turns a CMS attribute into a line of text. A known attribute type gets its name from a fixed
 * table, any other type keeps its dotted OID, and the values follow in order. A single shared
 * instance is handed out.
 */
package iaik.server.modules.cmsverify;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

import java.util.HashMap;
import java.util.Map;

/**
 * Makes readable properties of CMS attributes.
 */
public class PropertyFactory {

    private static final PropertyFactory instance_ = new PropertyFactory();

    /** attribute names by OID */
    private static final Map names_ = new HashMap();
    static {
        // Every entry shares this prefix and is keyed by the full dotted OID string that
        // getProperty looks up.
        String p = "1.2.840.113549.1.9.";
        names_.put(p + "3", "contentType");
        names_.put(p + "4", "messageDigest");
        names_.put(p + "5", "signingTime");
        names_.put(p + "15", "smimeCapabilities");
        names_.put(p + "52", "cmsAlgorithmProtection");
        names_.put(p + "16.2.12", "signingCertificate");
        names_.put(p + "16.2.47", "signingCertificateV2");
        names_.put(p + "16.2.19", "otherSigningCertificate");
        names_.put(p + "16.2.14", "signatureTimeStampToken");
        names_.put(p + "16.2.20", "contentTimeStamp");
    }

    public static PropertyFactory getInstance() {
        return instance_;
    }

    /**
     * @return the property of one attribute: its name (or OID) and its values as text
     */
    public Object getProperty(ObjectID type, ASN1Object[] value) {
        Object name = names_.get(type.getID());
        StringBuffer b = new StringBuffer(name != null ? name.toString() : type.getID()).append(": ");
        // Values are joined with ", " through their toString. For example, a signingTime attribute
        // with one value gives "signingTime: " followed by that value, and a null array leaves
        // just "signingTime: ".
        for (int i = 0; value != null && i < value.length; i++) {
            b.append(i > 0 ? ", " : "").append(value[i]);
        }
        return b.toString();
    }

    private PropertyFactory() {
    }
}
