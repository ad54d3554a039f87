/*
 * Stand-in for an outside attribute class that can't be had: it reads a BouncyCastle attribute.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bouncycastle.asn1.ASN1Encodable;

/**
 * An attribute: a type and its values.
 */
public class Attribute {

  /** value classes by attribute type; each has a public constructor taking an ASN1Object */
  private static final Map<ObjectID, Class<?>> VALUE_CLASSES = new ConcurrentHashMap<>();

  private final ObjectID type_;
  private final ASN1Object[] values_;

  public Attribute(org.bouncycastle.asn1.cms.Attribute attribute) {
    type_ = new ObjectID(attribute.getAttrType().getId());
    ASN1Encodable[] values = attribute.getAttributeValues();
    values_ = new ASN1Object[values.length];
    for (int i = 0; i < values.length; i++) {
      values_[i] = new ASN1Object(values[i]);
    }
  }

  /**
   * Registers the class that the first value of attributes of this type is decoded into.
   */
  public static void register(ObjectID type, Class<?> valueClass) {
    VALUE_CLASSES.put(type, valueClass);
  }

  public ObjectID getType() {
    return type_;
  }

  public ASN1Object[] getValue() {
    return values_;
  }

  /**
   * @return the first value, decoded into the class registered for this type if there is one
   */
  public Object getDecodedValue() throws CodingException {
    Class<?> valueClass = VALUE_CLASSES.get(type_);
    if (valueClass == null || values_.length == 0) {
      return values_.length == 0 ? null : values_[0];
    }
    try {
      return valueClass.getConstructor(ASN1Object.class).newInstance(values_[0]);
    } catch (ReflectiveOperationException e) {
      Throwable cause = e.getCause() != null ? e.getCause() : e;
      throw new CodingException("Cannot decode attribute " + type_ + ": " + cause);
    }
  }
}
