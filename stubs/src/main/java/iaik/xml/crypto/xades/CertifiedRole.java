/*
 * Stand-in for an outside XAdES certified role class that can't be had: read with the JDK's DOM.
 */
package iaik.xml.crypto.xades;

import org.w3c.dom.Element;

/**
 * A CertifiedRole of the SignerRole property: an encapsulated attribute certificate.
 */
public class CertifiedRole {

  private final Element element_;

  CertifiedRole(Element element) {
    element_ = element;
  }

  /**
   * @return the DER encoded attribute certificate
   */
  public byte[] getAttributeCertificate() {
    return XAdESProperties.decode(element_);
  }
}
