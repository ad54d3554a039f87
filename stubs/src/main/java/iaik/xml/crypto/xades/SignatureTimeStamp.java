/*
 * Stand-in for an outside XAdES SignatureTimeStamp class that can't be had: the ds:SignatureValue
 * is canonicalized with the JDK's javax.xml.crypto TransformService.
 */
package iaik.xml.crypto.xades;

import javax.xml.crypto.Data;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dom.DOMCryptoContext;
import javax.xml.crypto.dom.DOMURIReference;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.TransformService;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.XMLValidateContext;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SignatureTimeStamp: a time stamp over the signature's canonicalized ds:SignatureValue.
 */
public class SignatureTimeStamp extends XAdESTimeStamp {

  private final Element signature_;

  SignatureTimeStamp(Element element, Element signature) {
    super(element);
    signature_ = signature;
  }

  /**
   * @return whether the token's signature verifies and its imprint is the digest of the
   *         ds:SignatureValue element canonicalized with the time stamp's CanonicalizationMethod
   *         (inclusive C14N when none is given)
   */
  public boolean validate(XMLValidateContext context) throws XMLSignatureException {
    Element method = XAdESProperties.first(XAdESProperties.find(element_, "CanonicalizationMethod"));
    String algorithm = method == null ? CanonicalizationMethod.INCLUSIVE : method.getAttribute("Algorithm");
    Element value = XAdESProperties.first(XAdESProperties.find(signature_, "SignatureValue"));
    if (value == null) {
      throw new XMLSignatureException("No ds:SignatureValue");
    }
    try {
      TransformService c14n = TransformService.getInstance(algorithm, "DOM");
      c14n.init(null);
      Data data = c14n.transform(subtree(value), context);
      return getTimeStampToken().verify(((OctetStreamData) data).getOctetStream().readAllBytes());
    } catch (Exception e) {
      throw new XMLSignatureException("Cannot canonicalize the ds:SignatureValue", e);
    }
  }

  /**
   * @return the element's subtree as the JDK's same-document dereferencing gives it, the element
   *         being looked up through a context of its own ("0" is no XML ID, so the document
   *         itself never answers it)
   */
  private static Data subtree(final Element element) throws Exception {
    final Attr uri = element.getOwnerDocument().createAttributeNS(null, "URI");
    uri.setValue("#0");
    DOMCryptoContext context = new DOMCryptoContext() {
      public Element getElementById(String id) {
        return element;
      }
    };
    DOMURIReference reference = new DOMURIReference() {
      public Node getHere() {
        return uri;
      }

      public String getURI() {
        return uri.getValue();
      }

      public String getType() {
        return null;
      }
    };
    return XMLSignatureFactory.getInstance("DOM").getURIDereferencer().dereference(reference, context);
  }
}
