/*
 * Stand-in for an outside CMS SignedData class that can't be had: BouncyCastle parses the
 * SignedData and verifies its signers.
 */
package iaik.cms;

import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.util.io.TeeInputStream;

/**
 * A CMS SignedData with its content encapsulated (implicit) or given apart (explicit).
 */
public class SignedDataStream {

  public static final int IMPLICIT = 1;
  public static final int EXPLICIT = 2;

  private final byte[] encoded_;
  private final CMSSignedData signedData_;
  private final SecurityProvider provider_;
  private final List<X509CertificateHolder> holders_ = new ArrayList<>();
  private final List<X509Certificate> certs_ = new ArrayList<>();
  private final List<X509CRL> crls_ = new ArrayList<>();
  private final SignerInfo[] signerInfos_;
  private InputStream content_;
  private final ByteArrayOutputStream contentRead_ = new ByteArrayOutputStream();

  public SignedDataStream(InputStream is, SecurityProvider provider) throws IOException, CMSParsingException {
    encoded_ = is.readAllBytes();
    provider_ = provider;
    try {
      signedData_ = new CMSSignedData(encoded_);
      for (X509CertificateHolder holder : signedData_.getCertificates().getMatches(null)) {
        holders_.add(holder);
        certs_.add(new X509Certificate(holder.getEncoded()));
      }
      for (X509CRLHolder holder : signedData_.getCRLs().getMatches(null)) {
        crls_.add(new X509CRL(holder.getEncoded()));
      }
    } catch (Exception e) {
      throw new CMSParsingException("Not a CMS SignedData: " + e.getMessage());
    }
    List<SignerInfo> infos = new ArrayList<>();
    for (SignerInformation signer : signedData_.getSignerInfos().getSigners()) {
      infos.add(new SignerInfo(this, signer, infos.size()));
    }
    signerInfos_ = infos.toArray(new SignerInfo[0]);
  }

  /**
   * @return EXPLICIT when the content is not encapsulated, else IMPLICIT
   */
  public int getMode() {
    return signedData_.getSignedContent() == null ? EXPLICIT : IMPLICIT;
  }

  /**
   * Gives the content of an explicit signature.
   */
  public void setInputStream(InputStream content) {
    content_ = content;
  }

  /**
   * @return the content; read it to its end before verifying
   */
  public InputStream getInputStream() {
    if (getMode() == IMPLICIT) {
      return new ByteArrayInputStream((byte[]) signedData_.getSignedContent().getContent());
    }
    contentRead_.reset();
    return new TeeInputStream(content_ == null ? InputStream.nullInputStream() : content_, contentRead_);
  }

  /**
   * @return the encapsulated content, or for an explicit signature the content read so far
   */
  public byte[] getContent() {
    return getMode() == IMPLICIT ? (byte[]) signedData_.getSignedContent().getContent() : contentRead_.toByteArray();
  }

  public SignerInfo[] getSignerInfos() {
    return signerInfos_;
  }

  /**
   * @return the certificate of the signer identified, or null
   */
  public X509Certificate getCertificate(SignerId signerIdentifier) throws CMSException {
    for (int i = 0; i < holders_.size(); i++) {
      if (signerIdentifier.match(holders_.get(i))) {
        return certs_.get(i);
      }
    }
    return null;
  }

  public X509Certificate[] getCertificates() {
    return certs_.toArray(new X509Certificate[0]);
  }

  public X509CRL[] getCRLs() {
    return crls_.toArray(new X509CRL[0]);
  }

  SecurityProvider getSecurityProvider() {
    return provider_;
  }

  /**
   * @return the signer of that index over the content as it is now
   */
  SignerInformation signerWithContent(int index) throws org.bouncycastle.cms.CMSException {
    CMSSignedData data = getMode() == IMPLICIT ? signedData_
        : new CMSSignedData(new CMSProcessableByteArray(getContent()), encoded_);
    return new ArrayList<>(data.getSignerInfos().getSigners()).get(index);
  }
}
