/*
 * Stand-in for an outside XAdES signature class that can't be had: the signature's properties are
 * read from the parsed document with the JDK's DOM.
 */
package iaik.xml.crypto.xades;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.datatype.DatatypeFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The first ds:Signature of a (namespace aware) parsed document and its XAdES properties.
 */
public class XAdESSignature {

  private final Element signature_;
  private final Element qualifyingProperties_;

  public XAdESSignature(Document document) {
    signature_ = (Element) document.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0);
    qualifyingProperties_ = XAdESProperties.first(XAdESProperties.find(signature_, "Object",
        "QualifyingProperties"));
  }

  /**
   * @return the QualifyingProperties, or null
   */
  public XAdESProperties getQualifyingProperties() {
    return qualifyingProperties_ == null ? null : new XAdESProperties(qualifyingProperties_);
  }

  /**
   * @return the SigningTime property, or null
   */
  public Date getSigningTime() {
    Element e = XAdESProperties.first(signed("SignedSignatureProperties", "SigningTime"));
    return e == null ? null : DatatypeFactory.newDefaultInstance()
        .newXMLGregorianCalendar(e.getTextContent().trim()).toGregorianCalendar().getTime();
  }

  /**
   * @return the certificate of getCertificates() whose digest a SigningCertificate(V2) property
   *         holds; without that property the first one; or null
   */
  public X509Certificate getSigningCertificate() throws Exception {
    List<X509Certificate> certs = getCertificates();
    List<Element> digests = signed("SignedSignatureProperties", "SigningCertificate", "Cert", "CertDigest");
    digests.addAll(signed("SignedSignatureProperties", "SigningCertificateV2", "Cert", "CertDigest"));
    if (digests.isEmpty()) {
      return certs.isEmpty() ? null : certs.get(0);
    }
    for (Element digest : digests) {
      // the digest method URIs end in #sha1, #sha256, ...
      String uri = XAdESProperties.first(XAdESProperties.find(digest, "DigestMethod")).getAttribute("Algorithm");
      MessageDigest md = MessageDigest.getInstance("SHA-" + uri.substring(uri.indexOf("#sha") + 4));
      byte[] value = XAdESProperties.decode(XAdESProperties.first(XAdESProperties.find(digest, "DigestValue")));
      for (X509Certificate cert : certs) {
        if (Arrays.equals(md.digest(cert.getEncoded()), value)) {
          return cert;
        }
      }
    }
    return null;
  }

  /**
   * @return the certificates of KeyInfo/X509Data and of the CertificateValues property
   */
  public List<X509Certificate> getCertificates() throws Exception {
    List<Element> elements = XAdESProperties.find(signature_, "KeyInfo", "X509Data", "X509Certificate");
    elements.addAll(unsigned("CertificateValues", "EncapsulatedX509Certificate"));
    List<X509Certificate> certs = new ArrayList<X509Certificate>();
    for (Element e : elements) {
      certs.add(new X509Certificate(XAdESProperties.decode(e)));
    }
    return certs;
  }

  /**
   * @return the CRLs of the RevocationValues property
   */
  public List<X509CRL> getCRLs() throws Exception {
    List<X509CRL> crls = new ArrayList<X509CRL>();
    for (Element e : unsigned("RevocationValues", "CRLValues", "EncapsulatedCRLValue")) {
      crls.add(new X509CRL(XAdESProperties.decode(e)));
    }
    return crls;
  }

  public List<SignatureTimeStamp> getSignatureTimeStamps() {
    List<SignatureTimeStamp> stamps = new ArrayList<SignatureTimeStamp>();
    for (Element e : unsigned("SignatureTimeStamp")) {
      stamps.add(new SignatureTimeStamp(e, signature_));
    }
    return stamps;
  }

  public List<XAdESTimeStamp> getArchiveTimeStamps() {
    return timeStamps(unsigned("ArchiveTimeStamp"));
  }

  /**
   * @return the AllDataObjectsTimeStamps and IndividualDataObjectsTimeStamps
   */
  public List<XAdESTimeStamp> getDataObjectTimeStamps() {
    List<Element> elements = signed("SignedDataObjectProperties", "AllDataObjectsTimeStamp");
    elements.addAll(signed("SignedDataObjectProperties", "IndividualDataObjectsTimeStamp"));
    return timeStamps(elements);
  }

  private static List<XAdESTimeStamp> timeStamps(List<Element> elements) {
    List<XAdESTimeStamp> stamps = new ArrayList<XAdESTimeStamp>();
    for (Element e : elements) {
      stamps.add(new XAdESTimeStamp(e));
    }
    return stamps;
  }

  private List<Element> signed(String... path) {
    Element properties = XAdESProperties.first(XAdESProperties.find(qualifyingProperties_, "SignedProperties"));
    return XAdESProperties.find(properties, path);
  }

  private List<Element> unsigned(String... path) {
    Element properties = XAdESProperties.first(XAdESProperties.find(qualifyingProperties_,
        "UnsignedProperties", "UnsignedSignatureProperties"));
    return XAdESProperties.find(properties, path);
  }
}
