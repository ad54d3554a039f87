/*
 * Holds the state shared by the validation steps of one run: the signature or a bare signer
 * certificate, the chain and revocation infos from path validation, the first PKI result, the POE
 * container, and the certificates, CRLs and OCSP responses supplied with the signature. Steps read
 * and overwrite these fields in place rather than passing results to each other. backup() moves
 * the chain-related fields into a snapshot and clears them, and restore() puts them back, so the
 * two must be called in that order.
 */
package iaik.esi.sva.validation;

import iaik.ades.AdESSignature;
import iaik.esi.sva.util.AdESUtil;
import iaik.pki.PKIProfile;
import iaik.pki.PKIResult;
import iaik.pki.pathvalidation.ValidationResult;
import iaik.pki.store.revocation.RevocationInfo;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.ocsp.OCSPResponse;

import java.util.List;

/**
 * ValidationData is container class which has all objects required during validation like AdESSignature, 
 * Certificate, ValidationResult, RevocationInfos etc. 
 * All ValidationObjects have access to ValidationData.
 * 
 */
public class ValidationData {

	/**
	 * used by POEs 
	 */
	private POEContainer poeContainer;
	
	/**
	 * SignatureFormat enumeration
	 */
	public enum SignatureFormat {
		XAdES,
		PAdES,
		CAdES
	}	
	
	private AdESSignature adESSignature;
	
	private X509Certificate signerCert;
	
	private List<X509Certificate> chain;

	private List<RevocationInfo> revocationInfos;
	
	private ValidationResult validationResult;
	
	private ValidationData backupData = null;
	
	private X509Certificate[] suppliedCertificates = null;
	
	private X509CRL[] suppliedCRLs = null;
	
	private OCSPResponse[] suppliedOCSPResponses = null;
	
	private PKIProfile pkiProfile;
	
	private PKIResult pkiResult;
	
	/**
	 * Used when only a certificate is validated; the signature and supplied arrays stay null, so
	 * X509CertValidation passes an empty certificate array and null CRL and OCSP arrays to path
	 * validation.
	 */
	public ValidationData(X509Certificate signerCert) {
		super();
		this.signerCert = signerCert;
	}
	
	public ValidationData(AdESSignature adESSignature) {
		super();
		this.adESSignature = adESSignature;
		
		this.suppliedCertificates = AdESUtil.extractSuppliedCertificates(adESSignature);
		this.suppliedCRLs = AdESUtil.extractSuppliedCRLs(adESSignature);
		this.suppliedOCSPResponses = AdESUtil.extractSuppliedOCSPResponses(adESSignature);
	}

	/**
	 * Replaces only the signature; the supplied certificates, CRLs and OCSP responses extracted by
	 * the constructor are not extracted again.
	 */
	public void setAdESSignature(AdESSignature adESSignature) {
		this.adESSignature = adESSignature;
	}

	public AdESSignature getAdESSignature() {
		return adESSignature;
	}
	
	public X509Certificate getSignerCert() {
		return signerCert;
	}

	public void setSignerCert(X509Certificate signerCert) {
		this.signerCert = signerCert;
	}

	public List<X509Certificate> getChain() {
		return chain;
	}

	public void setChain(List<X509Certificate> chain) {
		this.chain = chain;
	}

	public POEContainer getPoeContainer() {
		return poeContainer;
	}

	public void setPoeContainer(POEContainer poeContainer) {
		this.poeContainer = poeContainer;
	}

	public List<RevocationInfo> getRevocationInfos() {
		return revocationInfos;
	}

	public void setRevocationInfos(List<RevocationInfo> revocationInfos) {
		this.revocationInfos = revocationInfos;
	}
	
	public ValidationResult getValidationResult() {
		return validationResult;
	}
	
	public void setValidationResult(ValidationResult validationResult) {
		this.validationResult = validationResult;
	}
	
	public X509Certificate[] getSuppliedCertificates() {
		return suppliedCertificates;
	}

	public X509CRL[] getSuppliedCRLs() {
		return suppliedCRLs;
	}

	public OCSPResponse[] getSuppliedOCSPResponses() {
		return suppliedOCSPResponses;
	}

	public void setSuppliedCertificates(X509Certificate[] suppliedCertificates) {
		this.suppliedCertificates = suppliedCertificates;
	}

	public void setSuppliedCRLs(X509CRL[] suppliedCRLs) {
		this.suppliedCRLs = suppliedCRLs;
	}

	public void setSuppliedOCSPResponses(OCSPResponse[] suppliedOCSPResponses) {
		this.suppliedOCSPResponses = suppliedOCSPResponses;
	}
	
	public void setPKIProfile(PKIProfile pkiProfile) {
		this.pkiProfile = pkiProfile;
	}

	public PKIProfile getPKIProfile() {
		return pkiProfile;
	}

	public PKIResult getPKIResult() {
		return pkiResult;
	}

	public void setPKIResult(PKIResult pkiResult) {
		// Keeps only the first result: once set, later calls, including ones with null, are
		// ignored, and neither backup nor restore touches this field.
		if (this.pkiResult == null){
			this.pkiResult = pkiResult;
		}
	}
	
	/**
	 * The snapshot is built through the signature constructor, which runs the AdESUtil extraction
	 * again before the setters below overwrite those arrays with the current ones. The signature,
	 * POE container and PKI result stay in place. A second backup before restore would snapshot
	 * the already-cleared fields.
	 */
	public void backup() {
		this.backupData = new ValidationData(this.adESSignature);
		backupData.setSignerCert(this.signerCert);
		backupData.setRevocationInfos(this.revocationInfos);
		backupData.setValidationResult(this.validationResult);
		backupData.setChain(this.chain);
		backupData.setSuppliedCertificates(this.suppliedCertificates);
		backupData.setSuppliedCRLs(this.suppliedCRLs);
		backupData.setSuppliedOCSPResponses(this.suppliedOCSPResponses);
		backupData.setPKIProfile(this.pkiProfile);
		
		// After clearing, code running before restore sees no chain, revocation infos, validation
		// result or supplied material, e.g. getChain() returns null.
		this.signerCert = null;
		this.revocationInfos = null;
		this.validationResult = null;
		this.chain = null;
		this.suppliedCertificates = null;
		this.suppliedCRLs = null;
		this.suppliedOCSPResponses = null;
		this.pkiProfile = null;
	}
	
	/**
	 * Puts back the signer certificate, revocation infos, validation result, chain, supplied
	 * material and PKI profile, then drops the snapshot. Without a pending snapshot it does nothing.
	 */
	public void restore() {
		if(this.backupData == null) {
			return;
		}
		
		this.setSignerCert(backupData.getSignerCert());
		this.setRevocationInfos(backupData.getRevocationInfos());
		this.setValidationResult(backupData.getValidationResult());
		this.setChain(backupData.getChain());
		this.setSuppliedCertificates(backupData.suppliedCertificates);
		this.setSuppliedCRLs(backupData.suppliedCRLs);
		this.setSuppliedOCSPResponses(backupData.suppliedOCSPResponses);
		this.setPKIProfile(backupData.getPKIProfile());
		
		// Clearing the snapshot lets a later backup take a fresh one.
		this.backupData = null;
	}
	
}
