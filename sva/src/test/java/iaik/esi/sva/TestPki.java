/*
 * Builds throwaway PKI objects for the tests: 256-bit EC keys, certificates, CRLs and RFC 3161
 * time stamp tokens made with BouncyCastle and wrapped as IAIK types. Every time is given as hours
 * from NOW. The static serial counter numbers both certificates and tokens. config writes a
 * configuration folder and installs it in the static ValidationFactory, where it stays until the
 * next call.
 */
package iaik.esi.sva;

import iaik.ades.AdESSignature;
import iaik.ades.TimeStamp;
import iaik.ades.TimeStamps;
import iaik.esi.sva.validation.ValidationFactory;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * Makes keys, certificates, CRLs, time stamps, signatures and configurations for the tests.
 * Times are given in hours from now.
 */
public class TestPki {

	/**
	 * Truncated to whole seconds so that times read back from certificates, CRLs and tokens equal
	 * the dates from at.
	 */
	public static final long NOW = System.currentTimeMillis() / 1000 * 1000;
	
	/**
	 * timeStamp wraps every token with these bytes, so only tokens whose imprint was made over
	 * them verify.
	 */
	public static final byte[] SIGNATURE_VALUE = {1, 2, 3};
	
	private static long serial = 1;
	
	public final KeyPair key;
	
	public final X509Certificate cert;
	
	private TestPki(KeyPair key, X509Certificate cert) {
		this.key = key;
		this.cert = cert;
	}
	
	/**
	 * Hours become milliseconds, and the cast truncates toward zero; for example, at(-4.5) is NOW
	 * - 16200000.
	 */
	public static Date at(double hours) {
		return new Date(NOW + (long) (hours * 3600000));
	}
	
	private static ContentSigner signer(PrivateKey key) throws Exception {
		return new JcaContentSignerBuilder("SHA256withECDSA").build(key);
	}
	
	/**
	 * @param issuer null for a self-signed CA
	 * @param keyUsage BouncyCastle KeyUsage bits, 0 for none
	 */
	public static TestPki issue(String cn, TestPki issuer, double from, double to, boolean ca, int keyUsage, boolean tsa) throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(256);
		KeyPair key = generator.generateKeyPair();
		X500Name subject = new X500Name("CN=" + cn);
		// With no issuer the subject is also the issuer name; otherwise the issuer's encoded
		// subject is used.
		X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer == null ? subject
				: X500Name.getInstance(issuer.cert.getSubjectX500Principal().getEncoded()), BigInteger.valueOf(serial++),
				at(from), at(to), subject, key.getPublic());
		if (ca) {
			// Critical basic constraints with the CA flag set.
			builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		}
		if (keyUsage != 0) {
			builder.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		}
		if (tsa) {
			// Critical extended key usage for time stamping, which the TSA tests rely on.
			builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping));
		}
		// A self-signed certificate is signed with its own key, any other with the issuer's key.
		PrivateKey signKey = issuer == null ? key.getPrivate() : issuer.key.getPrivate();
		// The BouncyCastle certificate is re-read from its encoding as an IAIK certificate.
		return new TestPki(key, new X509Certificate(builder.build(signer(signKey)).getEncoded()));
	}
	
	public static TestPki ca(String cn, TestPki issuer) throws Exception {
		// CAs are valid for 48 hours either side of NOW and may sign certificates and CRLs.
		return issue(cn, issuer, -48, 48, true, KeyUsage.keyCertSign | KeyUsage.cRLSign, false);
	}
	
	public static TestPki ee(String cn, TestPki issuer) throws Exception {
		// End entities are valid for 24 hours either side of NOW, for digital signatures only.
		return issue(cn, issuer, -24, 24, false, KeyUsage.digitalSignature, false);
	}
	
	/**
	 * @return a CRL of the issuer listing the given certificates as revoked at revokedAt (key compromise)
	 */
	public X509CRL crl(double thisUpdate, double nextUpdate, double revokedAt, X509Certificate... revoked) throws Exception {
		// Issued under this certificate's subject and signed with this key.
		X509v2CRLBuilder builder = new X509v2CRLBuilder(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()), at(thisUpdate));
		builder.setNextUpdate(at(nextUpdate));
		for (X509Certificate c : revoked) {
			// Every listed certificate gets the same revocation time and the reason keyCompromise.
			builder.addCRLEntry(c.getSerialNumber(), at(revokedAt), CRLReason.keyCompromise);
		}
		return new X509CRL(builder.build(signer(key.getPrivate())).getEncoded());
	}
	
	/**
	 * @return a time stamp of this TSA made at the given time over the data, checked against SIGNATURE_VALUE
	 */
	public TimeStamp timeStamp(double time, byte[] data) throws Exception {
		// Tokens are signed with this key and certificate, under policy 1.2.3.
		TimeStampTokenGenerator generator = new TimeStampTokenGenerator(new JcaSimpleSignerInfoGeneratorBuilder()
				.build("SHA256withECDSA", key.getPrivate(), cert), new JcaDigestCalculatorProviderBuilder().build()
				.get(new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"))), new ASN1ObjectIdentifier("1.2.3"));
		generator.addCertificates(new JcaCertStore(List.of(cert)));
		TimeStampRequestGenerator request = new TimeStampRequestGenerator();
		// Together with the certificate store, this puts the TSA certificate into the token, where
		// getTSACertificate can find it.
		request.setCertReq(true);
		// The imprint is the SHA-256 hash of data.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(data);
		byte[] token = generator.generate(request.generate(TSPAlgorithms.SHA256, digest),
				BigInteger.valueOf(serial++), at(time)).getEncoded();
		return new TimeStamp(token, SIGNATURE_VALUE);
	}
	
	public static AdESSignature signature(X509Certificate signer, Date signingTime, List<TimeStamp> timeStamps, X509CRL... crls) {
		// A fixed signature that always reports a valid signature value and carries no
		// certificates or OCSP responses.
		return new AdESSignature() {
			public X509Certificate getSignerCertificate() { return signer; }
			public Date getSigningTime() { return signingTime; }
			// A new TimeStamps object is made on each call.
			public TimeStamps getTimeStamps() { return new TimeStamps(timeStamps, null); }
			public X509Certificate[] getCertificates() { return null; }
			public X509CRL[] getCRLs() { return crls; }
			public OCSPResponse[] getOCSPResponses() { return null; }
			public int getSignatureValueCheckResult() { return SIGNATURE_VALID; }
			public String getSignatureAlgorithm() { return "SHA256withECDSA"; }
		};
	}
	
	/**
	 * Writes .svaconfig with the lines into a new folder (with the anchors in its folder "trust"),
	 * points the system property at it and sets a new library configuration.
	 */
	public static File config(List<TestPki> anchors, String... lines) throws Exception {
		// Each call uses a new temporary folder, so earlier configurations do not mix in.
		File folder = Files.createTempDirectory("sva").toFile();
		new File(folder, "trust").mkdir();
		for (TestPki anchor : anchors) {
			// Anchors are written as DER files named by serial number.
			Files.write(new File(folder, "trust/" + anchor.cert.getSerialNumber() + ".der").toPath(), anchor.cert.toByteArray());
		}
		// truststore=trust always comes first, followed by the given lines.
		Files.write(new File(folder, ".svaconfig").toPath(), ("truststore=trust\n" + String.join("\n", lines)).getBytes());
		System.setProperty(SVAConstants.SYSTEM_PROPERTY_LOCATION, folder.getPath());
		SVAConstants.overrideConfigFileLocation(".svaconfig");
		// Creating the configuration only after the property and override are set lets it read
		// this folder.
		ValidationFactory.setLibraryConfiguration(new LibraryConfiguration());
		return folder;
	}
}
