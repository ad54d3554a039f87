/*
 * Stand-in for an outside ASN.1 value class that can't be had: it holds a BouncyCastle ASN.1
 * value.
 */
package iaik.asn1;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.util.encoders.Hex;

/**
 * An ASN.1 value, such as one value of an attribute.
 */
public class ASN1Object {

  private final ASN1Primitive value_;

  public ASN1Object(ASN1Encodable value) {
    value_ = value.toASN1Primitive();
  }

  /**
   * @return the BouncyCastle form of the value
   */
  public ASN1Primitive toASN1Primitive() {
    return value_;
  }

  /**
   * @return an OID in dotted form, a time as date, a string or octet string as text or hex, else
   *         the type and encoded size
   */
  public String toString() {
    if (value_ instanceof ASN1ObjectIdentifier) {
      return ((ASN1ObjectIdentifier) value_).getId();
    }
    if (value_ instanceof ASN1String) {
      return ((ASN1String) value_).getString();
    }
    if (value_ instanceof ASN1OctetString) {
      return Hex.toHexString(((ASN1OctetString) value_).getOctets());
    }
    try {
      return Time.getInstance(value_).getDate().toString();
    } catch (RuntimeException e) {
      try {
        return value_.getClass().getSimpleName() + ", " + value_.getEncoded().length + " bytes";
      } catch (IOException io) {
        return value_.getClass().getSimpleName();
      }
    }
  }
}
