/*
 * Stand-in for an outside ASN.1 object identifier class that can't be had.
 */
package iaik.asn1;

/**
 * An object identifier, equal to another of the same dotted form.
 */
public class ObjectID {

  public static final ObjectID signingTime = new ObjectID("1.2.840.113549.1.9.5");
  public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3");

  private final String id_;

  public ObjectID(String id) {
    id_ = id;
  }

  public String getID() {
    return id_;
  }

  public boolean equals(Object obj) {
    return obj instanceof ObjectID && ((ObjectID) obj).id_.equals(id_);
  }

  public int hashCode() {
    return id_.hashCode();
  }

  public String toString() {
    return id_;
  }
}
