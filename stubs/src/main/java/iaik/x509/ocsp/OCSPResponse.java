/*
 * Stand-in for an outside OCSP response class that can't be had: it holds the encoded response.
 */
package iaik.x509.ocsp;

/**
 * An encoded OCSP response.
 */
public class OCSPResponse {

  private final byte[] encoded_;

  public OCSPResponse(byte[] encoded) {
    encoded_ = encoded;
  }

  public byte[] getEncoded() {
    return encoded_;
  }
}
