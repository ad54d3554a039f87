/*
 * Stand-in for an outside algorithm identifier class that can't be had.
 */
package iaik.asn1.structures;

import iaik.asn1.ObjectID;

import java.util.HashMap;
import java.util.Map;

/**
 * An algorithm identifier; two are equal when their OIDs are, whatever their parameters.
 */
public class AlgorithmID {

  private static final Map<String, AlgorithmID> KNOWN = new HashMap<>();

  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
  public static final AlgorithmID sha224 = new AlgorithmID("2.16.840.1.101.3.4.2.4", "SHA-224");
  public static final AlgorithmID sha256 = new AlgorithmID("2.16.840.1.101.3.4.2.1", "SHA-256");
  public static final AlgorithmID sha384 = new AlgorithmID("2.16.840.1.101.3.4.2.2", "SHA-384");
  public static final AlgorithmID sha512 = new AlgorithmID("2.16.840.1.101.3.4.2.3", "SHA-512");

  public static final AlgorithmID rsaEncryption = new AlgorithmID("1.2.840.113549.1.1.1", "rsaEncryption");
  public static final AlgorithmID sha1WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.5", "sha1WithRSAEncryption");
  public static final AlgorithmID sha224WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.14", "sha224WithRSAEncryption");
  public static final AlgorithmID sha256WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.11", "sha256WithRSAEncryption");
  public static final AlgorithmID sha384WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.12", "sha384WithRSAEncryption");
  public static final AlgorithmID sha512WithRSAEncryption = new AlgorithmID("1.2.840.113549.1.1.13", "sha512WithRSAEncryption");

  public static final AlgorithmID ecPublicKey = new AlgorithmID("1.2.840.10045.2.1", "ecPublicKey");
  public static final AlgorithmID ecdsa_With_SHA1 = new AlgorithmID("1.2.840.10045.4.1", "ecdsa-with-SHA1");
  public static final AlgorithmID ecdsa_With_SHA224 = new AlgorithmID("1.2.840.10045.4.3.1", "ecdsa-with-SHA224");
  public static final AlgorithmID ecdsa_With_SHA256 = new AlgorithmID("1.2.840.10045.4.3.2", "ecdsa-with-SHA256");
  public static final AlgorithmID ecdsa_With_SHA384 = new AlgorithmID("1.2.840.10045.4.3.3", "ecdsa-with-SHA384");
  public static final AlgorithmID ecdsa_With_SHA512 = new AlgorithmID("1.2.840.10045.4.3.4", "ecdsa-with-SHA512");

  private final ObjectID algorithm_;
  private final String name_;

  public AlgorithmID(String oid, String name) {
    algorithm_ = new ObjectID(oid);
    name_ = name;
    if (name != null) {
      KNOWN.putIfAbsent(oid, this);
    }
  }

  /**
   * @return the constant of that OID, or a new unnamed identifier
   */
  public static AlgorithmID get(String oid) {
    AlgorithmID known = KNOWN.get(oid);
    return known != null ? known : new AlgorithmID(oid, null);
  }

  public boolean equals(Object obj) {
    return obj instanceof AlgorithmID && ((AlgorithmID) obj).algorithm_.equals(algorithm_);
  }

  public int hashCode() {
    return algorithm_.hashCode();
  }

  public String toString() {
    return name_ != null ? name_ : algorithm_.getID();
  }
}
