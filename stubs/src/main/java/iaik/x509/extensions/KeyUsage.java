/*
 * Stand-in for an outside key usage extension class that can't be had.
 */
package iaik.x509.extensions;

/**
 * Key usage bits: bit i of the mask is key usage bit i of RFC 5280, so set(1) means
 * digitalSignature.
 */
public class KeyUsage {

  private int mask_;

  public void set(int mask) {
    mask_ = mask;
  }

  /**
   * @return the nine key usage bits in the order of java.security.cert.X509Certificate.getKeyUsage()
   */
  public boolean[] getBooleanArray() {
    boolean[] bits = new boolean[9];
    for (int i = 0; i < bits.length; i++) {
      bits[i] = (mask_ & (1 << i)) != 0;
    }
    return bits;
  }
}
