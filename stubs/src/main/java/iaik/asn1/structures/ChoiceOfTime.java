/*
 * Stand-in for an outside time class that can't be had: BouncyCastle reads the time.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;

import java.util.Date;

import org.bouncycastle.asn1.x509.Time;

/**
 * A UTCTime or GeneralizedTime value.
 */
public class ChoiceOfTime {

  private final Date date_;

  public ChoiceOfTime(ASN1Object value) throws CodingException {
    try {
      date_ = Time.getInstance(value.toASN1Primitive()).getDate();
    } catch (RuntimeException e) {
      throw new CodingException("Not a time: " + value);
    }
  }

  public Date getDate() {
    return date_;
  }
}
