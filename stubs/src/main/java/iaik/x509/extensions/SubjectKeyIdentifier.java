/*
 * Stand-in for an outside subject key identifier extension class that can't be had.
 */
package iaik.x509.extensions;

import iaik.asn1.ObjectID;

/**
 * The subject key identifier extension (2.5.29.14).
 */
public class SubjectKeyIdentifier {

  public static final ObjectID oid = new ObjectID("2.5.29.14");

  private final byte[] keyIdentifier_;

  public SubjectKeyIdentifier(byte[] keyIdentifier) {
    keyIdentifier_ = keyIdentifier;
  }

  public byte[] get() {
    return keyIdentifier_;
  }
}
