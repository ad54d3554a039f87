/*
 * Stand-in for an outside CMS SignerInfo class that can't be had: BouncyCastle reads the signer
 * and verifies its signature.
 */
package iaik.cms;

import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.PublicKey;
import java.security.SignatureException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * One signer of a SignedData.
 */
public class SignerInfo {

  private final SignedDataStream signedData_;
  private final SignerInformation signer_;
  private final int index_;

  SignerInfo(SignedDataStream signedData, SignerInformation signer, int index) {
    signedData_ = signedData;
    signer_ = signer;
    index_ = index;
  }

  public AlgorithmID getDigestAlgorithm() {
    return AlgorithmID.get(signer_.getDigestAlgOID());
  }

  public AlgorithmID getSignatureAlgorithm() {
    return AlgorithmID.get(signer_.getEncryptionAlgOID());
  }

  public SignerId getSignerIdentifier() {
    return signer_.getSID();
  }

  public byte[] getSignatureValue() {
    return signer_.getSignature();
  }

  /**
   * @return the signed attributes, or null
   */
  public Attribute[] getSignedAttributes() {
    return attributes(signer_.getSignedAttributes());
  }

  /**
   * @return the unsigned attributes, or null
   */
  public Attribute[] getUnsignedAttributes() {
    return attributes(signer_.getUnsignedAttributes());
  }

  /**
   * @return the first signed attribute of that type, or null
   */
  public Attribute getSignedAttribute(ObjectID type) {
    AttributeTable table = signer_.getSignedAttributes();
    org.bouncycastle.asn1.cms.Attribute attribute =
        table == null ? null : table.get(new ASN1ObjectIdentifier(type.getID()));
    return attribute == null ? null : new Attribute(attribute);
  }

  /**
   * @return the value of that signed attribute as the class registered for its type, or null
   */
  public Object getSignedAttributeValue(ObjectID type) throws CodingException {
    Attribute attribute = getSignedAttribute(type);
    return attribute == null ? null : attribute.getDecodedValue();
  }

  /**
   * @return whether the signer identifier names this certificate
   */
  public boolean isSignerCertificate(X509Certificate cert) {
    try {
      return signer_.getSID().match(new X509CertificateHolder(cert.toByteArray()));
    } catch (IOException e) {
      return false;
    }
  }

  /**
   * @return false when the signature value is wrong
   * @throws InvalidContentHashException when the content's digest is not the signed one
   * @throws SignatureException when the signature cannot be checked
   */
  public boolean verifySignature(PublicKey key) throws SignatureException {
    try {
      JcaSimpleSignerInfoVerifierBuilder builder = new JcaSimpleSignerInfoVerifierBuilder();
      if (signedData_.getSecurityProvider() != null && signedData_.getSecurityProvider().getProvider() != null) {
        builder.setProvider(signedData_.getSecurityProvider().getProvider());
      }
      return signedData_.signerWithContent(index_).verify(builder.build(key));
    } catch (CMSSignerDigestMismatchException e) {
      throw new InvalidContentHashException(e.getMessage());
    } catch (Exception e) {
      throw new SignatureException(e.getMessage(), e);
    }
  }

  private static Attribute[] attributes(AttributeTable table) {
    if (table == null) {
      return null;
    }
    org.bouncycastle.asn1.cms.Attribute[] attributes = table.toASN1Structure().getAttributes();
    Attribute[] result = new Attribute[attributes.length];
    for (int i = 0; i < attributes.length; i++) {
      result[i] = new Attribute(attributes[i]);
    }
    return result;
  }
}
