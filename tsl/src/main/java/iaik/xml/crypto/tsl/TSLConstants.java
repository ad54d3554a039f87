package iaik.xml.crypto.tsl;

/**
 * Constants of the TSL import.
 */
public interface TSLConstants {

    /** Namespace of the TSL schema. */
    String NAMESPACE = "http://uri.etsi.org/02231/v2#";

    /** Size of the copy buffer for downloads. */
    int buffersize = 8192;

    /** The hash of normalized subject names. */
    interface CertHash {
        String NAME = "SHA-256";
    }
}
