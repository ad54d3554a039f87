/*
 * Stand-in for the outside XAdES property classes that can't be had: one class for each element of
 * the property chain, read with the JDK's DOM.
 */
package iaik.xml.crypto.xades;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A XAdES property element (QualifyingProperties, SignedProperties, SignedSignatureProperties,
 * SignerRole); a getter gives null when its element is missing.
 */
public class XAdESProperties {

  /** The namespaces read: XAdES v1.3.2, v1.4.1 and XML-DSig. */
  static final List<String> NAMESPACES = Arrays.asList("http://uri.etsi.org/01903/v1.3.2#",
      "http://uri.etsi.org/01903/v1.4.1#", XMLSignature.XMLNS);

  private final Element element_;

  XAdESProperties(Element element) {
    element_ = element;
  }

  public XAdESProperties getSignedProperties() {
    return child("SignedProperties");
  }

  public XAdESProperties getSignedSignatureProperties() {
    return child("SignedSignatureProperties");
  }

  public XAdESProperties getSignerRole() {
    return child("SignerRole");
  }

  /**
   * @return the roles in CertifiedRoles, empty when there are none
   */
  public List<CertifiedRole> getCertifiedRoles() {
    List<CertifiedRole> roles = new ArrayList<CertifiedRole>();
    for (Element e : find(element_, "CertifiedRoles", "CertifiedRole")) {
      roles.add(new CertifiedRole(e));
    }
    return roles;
  }

  private XAdESProperties child(String name) {
    Element e = first(find(element_, name));
    return e == null ? null : new XAdESProperties(e);
  }

  /**
   * @return the elements reached from start along the path of local names (none when start is null)
   */
  static List<Element> find(Element start, String... path) {
    List<Element> found = new ArrayList<Element>();
    if (start == null) {
      return found;
    }
    found.add(start);
    for (String name : path) {
      List<Element> next = new ArrayList<Element>();
      for (Element e : found) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
          if (n instanceof Element && name.equals(n.getLocalName())
              && NAMESPACES.contains(n.getNamespaceURI())) {
            next.add((Element) n);
          }
        }
      }
      found = next;
    }
    return found;
  }

  static Element first(List<Element> elements) {
    return elements.isEmpty() ? null : elements.get(0);
  }

  /**
   * @return the element's base64 content decoded
   */
  static byte[] decode(Element e) {
    return Base64.getMimeDecoder().decode(e.getTextContent().trim());
  }
}
