package iaik.xml.crypto.tsl;

import iaik.asn1.structures.Name;
import iaik.util.logging.GeneralLog;
import iaik.utils.RFC2253NameParser;
import iaik.utils.RFC2253NameParserException;
import iaik.utils.Util;
import iaik.x509.X509ExtensionInitException;
import iaik.x509.extensions.SubjectKeyIdentifier;
import iaik.xml.crypto.tsl.ex.TSLEngineFatalException;
import iaik.xml.crypto.tsl.ex.TSLRuntimeWarning;
import iaik.xml.crypto.tsl.ex.TSLTransactionFailedException;
import iaik.xml.crypto.tsl.ex.ThrowableAndLocatorAndMitigation;
import iaik.xml.crypto.tsl.gen.DigitalIdentityType;
import iaik.xml.crypto.tsl.gen.ExtensionsListType;

import java.io.ByteArrayOutputStream;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.zip.DeflaterOutputStream;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.ValidationEventHandler;
import javax.xml.bind.util.ValidationEventCollector;

import org.xml.sax.Locator;

/**
 * This is our context that leaks into the import process. You may implement a
 * XxxTSLImportContext, which derives from this class to provide your own
 * environment.
 * 
 * You may extend this class to customize additional data.
 * 
 * In particular this class provides
 * <ul>
 * <li>compressions for String's
 * <li>access to a validation event handler that may collect events.
 * </ul>
 * 
 * 
 */
public abstract class TSLImportContext extends TSLContext {
    /** See {@link ValidationEventHandler}. */
    ValidationEventHandler validationEventHandler_;

    /** See {@link #nullRedundancies()} */
    private boolean nullRedundancies_;

    /**
     * The listener which receives the unmarshalling events.
     */
    private TSLListener tslListener_;

    /**
     * 
     * @param workingdirectory
     *            The working directory.
     * @param nullRedundancies
     *            See {@link #nullRedundancies_}.
     */
    public TSLImportContext(String workingdirectory,
            boolean sqlMultithreaded, boolean throwExceptions,
            boolean logExceptions, boolean throwWarnings, boolean logWarnings,
            boolean nullRedundancies, TSLThreadContext parentContext) {
        super(workingdirectory, sqlMultithreaded, throwExceptions,
                logExceptions, throwWarnings, logWarnings, parentContext);
        nullRedundancies_ = nullRedundancies;
    }

    /**
     * See {@link ValidationEventHandler}.
     */
    public ValidationEventHandler getValidationEventHandler() {
        return validationEventHandler_;
    }

    /**
     * See {@link ValidationEventHandler}.
     */
    public void setValidationEventHandler(
            ValidationEventHandler validationEventHandler) {
        validationEventHandler_ = validationEventHandler;
    }

    /**
     * If true, we should explicitly set unspecified redundand information to
     * null.
     * 
     * Lets say we duplicate the status attribute for each trust service status
     * list, then if this flag is set, we re-initialize the status field with
     * null to relief the storage.
     * 
     * If false, we should try to keep same information.
     * 
     * @return
     */
    public boolean nullRedundancies() {
        return nullRedundancies_;
    }

    /**
     * Returns true, if we can not trust the XML-document. As long there is at
     * least one error, do not commit, do not import certificates.
     * 
     * @return
     */
    public boolean doRollback() {
        // Any recorded error counts, so a single error is enough to block the commit and the
        // certificate import.
        return hasErrors();
    }

    /**
     * If the {@link #getValidationEventHandler()} is an instance of
     * {@link ValidationEventCollector}, we return a list of all validation
     * events thrown during JAXB-Validation.
     * 
     * @return
     */
    public List<ValidationEvent> getValidationEvents() {
        // A handler that is unset or is not a ValidationEventCollector yields null rather than an
        // empty list.
        if (getValidationEventHandler() instanceof ValidationEventCollector)
            return Arrays
                    .asList(((ValidationEventCollector) getValidationEventHandler())
                            .getEvents());
        else
            return null;
    }

    public abstract String getbaseURI();

    public abstract InputStream getInputStream();

    /**
     * Returns the id of the pointer to the other TSL, if any.
     * 
     * @return
     */
    public abstract Number getOtherTSLPointerId();

    ////////////////////////////////////////////////////////////////////////////

    /** See {@link #getDownloadSystemDate} */
    protected Long downloadSystemDate_ = null;

    /** See {@link #getDownloadRemoteDate} */
    protected Long downloadRemoteDate_ = null;

    /**
     * Time given via Last-Modified.
     * 
     * See {@link #getRemoteLastModified}
     */
    protected Long remoteLastModified_ = null;

    /** See {@link #getDownloadLocation} */
    protected URL dldLoc_ = null;

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the id for inserting this TSTL into the database. Without setting
     * an id (ether #setDownloadlId(Number)) or persisting the TSL (ether
     * #getDldId) the behavior is undefined.
     * 
     * @category GEN
     * 
     * @return
     */
    public Number getDldId() {
        return dldId_;
    }

    /** See {@link #getDldId()}. */
    protected Number dldId_ = null;

    /** See {@link #getDldId()}. */
    void setDownloadlId(Number dldId) {
        dldId_ = dldId;
    }

    /**
     * Returns the downloadLocation, if any, otherwise null.
     * 
     * The downloadLocation is a URI of the TSL-Location. Either it's an
     * HTTP-URI or a Unicode-File-URI.
     * 
     */
    public URL getDownloadLocation() {
        return dldLoc_;
    }

    /**
     * Returns the time (as in System.currentTimeMillis()) when the TSL has been
     * persisted (here called download).
     * 
     * If downloaded via http, may be more recent than the time given via HTTP-
     * Header entry Date. ({@link #getDownloadRemoteDate}).
     * 
     * @return
     */
    public Long getDownloadSystemDate() {
        return downloadSystemDate_;
    }

    /**
     * Returns the download time, if the XML has been download via HTTP.
     * Otherwise null.
     * 
     * Time given via Date HTTP-Header.
     * 
     * @return
     */
    public Long getDownloadRemoteDate() {
        return downloadRemoteDate_;
    }

    /**
     * Returns the last modified time, if the XML has been download via HTTP.
     * Otherwise null.
     * 
     * Time given via Last-Modified HTTP-Header.
     * 
     * @return
     */
    public Long getRemoteLastModified() {
        return remoteLastModified_;
    }

    public abstract String getSysId();

    /**
     * Locator without line and column information.
     */
    protected final class LocatorNoLC implements Locator {

        /**
         * Line and column are reported as -1, which SAX defines as "not available". The system id
         * is null until the subclass has a source file.
         */
        public String getSystemId() {
            return TSLImportContext.this.getSysId();
        }

        public String getPublicId() {
            // The public id is the download location. After a cached copy is reused, this can be a
            // local file URL rather than the remote one.
            URL url = TSLImportContext.this.getDownloadLocation();
            return url == null ? null : url.toString();
        }

        public int getLineNumber() {
            return -1;
        }

        public int getColumnNumber() {
            return -1;
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    protected TSLListener getTSLListener() {
        return tslListener_;
    }

    public void setTSLListener(TSLListener tslListener) {
        tslListener_ = tslListener;
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * Returns the subject normal form (RFC 2253).
     * 
     * @param x509Cert
     * @return
     */
    public String getNormalizedSubjectDN(X509Certificate x509Cert) {
        if (x509Cert == null)
            return null;

        iaik.x509.X509Certificate x509CertIAIK;
        // Certificates from other providers are converted first, because only the IAIK class
        // exposes the subject as a Name that can be rendered in RFC 2253 form.
        if (x509Cert instanceof iaik.x509.X509Certificate)
            x509CertIAIK = (iaik.x509.X509Certificate) x509Cert;
        else
            try {
                x509CertIAIK = Util.convertCertificate(x509Cert);
            } catch (CertificateException e) {
                // The anonymous class only serves to pass the enclosing Method to throwException
                // for reporting. If throwException returns instead of throwing, its result becomes
                // this method's value; the same holds for every such call below.
                return (String) throwException(e, new Object() {
                }
                // anonymous inner class to get the enclosing method
                .getClass().getEnclosingMethod(), this,
                        new Object[] { x509Cert });
            }

        try {
            return getNormalizedDN((Name) x509CertIAIK.getSubjectDN());
        } catch (RFC2253NameParserException e) {
            return (String) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this, new Object[] { x509Cert });
        }
    }

    /**
     * Returns the normal form (RFC 2253) of the given name.
     * 
     * @param x509Subject
     * @return
     * @throws RFC2253NameParserException
     */
    private String getNormalizedDN(String x509Subject)
            throws RFC2253NameParserException {
        // The string is parsed and re-rendered, so equivalent spellings of one name come out in a
        // single normal form.
        return getNormalizedDN((Name) new RFC2253NameParser(x509Subject)
                .parse());
    }

    /**
     * Returns the normal form (RFC 2253) of the given name.
     * 
     * @param x509Subject
     * @return
     * @throws RFC2253NameParserException
     */
    private String getNormalizedDN(Name x509Subject)
            throws RFC2253NameParserException {
        return x509Subject.getRFC2253String();
    }

    /**
     * Returns the normal form (RFC 2253) of the X509SubjectName of the given
     * digital identity, which is null, if not found.
     * 
     * @param digitalId
     * @return
     */
    public String getNormalizedDN(DigitalIdentityType digitalId) {
        // Null is returned both for a missing identity and for an identity without an
        // X509SubjectName.
        if (digitalId == null)
            return null;

        String x509SubjectName = digitalId.getX509SubjectName();

        if (x509SubjectName == null)
            return null;

        try {
            return getNormalizedDN(x509SubjectName);
        } catch (RFC2253NameParserException e) {
            return (String) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this,
                    new Object[] { digitalId });
        }
    }

    /**
     * Only the first matching prefix is stripped. A value equal to the first prefix followed by
     * "granted" becomes "granted". Null and unknown values come back unchanged.
     */
    public String compressStatus(String status)
    {
        if (  status != null
            && status.startsWith("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/"))
            status = status.substring("http://uri.etsi.org/TrstSvc/TrustedList/Svcstatus/"
                    .length());
        else if (  status != null
                && status.startsWith("http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/Svcstatus/"))
            status = status.substring("http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/Svcstatus/"
                    .length());
        return status;
    }

    /**
     * Strips the service type prefix, leaving just the trailing type name. Null and values with
     * other prefixes are returned as given.
     */
    public String compressServiceType(String sType)
    {
        if (  sType != null && sType.startsWith("http://uri.etsi.org/TrstSvc/Svctype/"))
            sType = sType.substring("http://uri.etsi.org/TrstSvc/Svctype/".length());

        return sType;
    }

    /**
     * Same scheme as compressStatus, for the single TSL type prefix.
     */
    public String compressTSLType(String tslType)
    {
        if (  tslType != null
            && tslType.startsWith("http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/TSLType/"))
            tslType = tslType
                    .substring("http://uri.etsi.org/TrstSvc/eSigDir-1999-93-EC-TrustedList/TSLType/"
                            .length());
        return tslType;
    }

    /**
     * Creates our store specific X509Certificate. Here we construct an
     * iaik.x509.X509Certificate. The stream is closed afterwards.
     * 
     * @param rawX509Cert
     * @return
     * @throws IOException
     */
    public X509Certificate parseCertificate(InputStream rawX509Cert)
            throws IOException {
        try {
            return new iaik.x509.X509Certificate(rawX509Cert);
        } catch (CertificateException e) {
            return (X509Certificate) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this,
                    new Object[] { rawX509Cert });
        } finally {
            // The stream is closed on every path, including when parsing fails, so callers must
            // not reuse it.
            rawX509Cert.close();
        }
    }

    /**
     * Creates our store specific X509Certificate. Here we construct an
     * iaik.x509.X509Certificate.
     * 
     * @param rawX509Cert
     * @return
     */
    public X509Certificate parseCertificate(byte[] rawX509Cert,
            DigitalIdentityType digitalId) {
        try {
            return new iaik.x509.X509Certificate(rawX509Cert);
        } catch (CertificateException e) {
            return (X509Certificate) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this, new Object[] {
                    rawX509Cert, digitalId });
        }
    }

    /**
     * Creates our store specific SubjectKeyIdentifier.
     * 
     * @param rawSki
     * @return
     */
    public SubjectKeyIdentifier parseSKI(byte[] rawSki,
            DigitalIdentityType digitalId) {
        return new SubjectKeyIdentifier(rawSki);
    }

    public byte[] getSKI(X509Certificate x509Cert) {
        iaik.x509.X509Certificate x509CertIAIK;
        // Non-IAIK certificates are converted so the extension can be read as a typed
        // SubjectKeyIdentifier.
        if (!(x509Cert instanceof iaik.x509.X509Certificate))
            try {
                x509CertIAIK = Util.convertCertificate(x509Cert);
            } catch (CertificateException e) {
                return (byte[]) throwException(e, new Object() {
                }.getClass().getEnclosingMethod(), this,
                        new Object[] { x509Cert });
            }
        else
            x509CertIAIK = (iaik.x509.X509Certificate) x509Cert;

        SubjectKeyIdentifier skiExt;
        try {
            skiExt = (SubjectKeyIdentifier) x509CertIAIK
                    .getExtension(SubjectKeyIdentifier.oid);
        } catch (X509ExtensionInitException e) {
            return (byte[]) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this, new Object[] { x509Cert });
        }
        // Null means the certificate carries no subject key identifier extension.
        return skiExt == null ? null : skiExt.get();
    }

    /**
     * Throws a runtime warning that there occurred some text that would be
     * ignored.
     * 
     * Whitespace-only text is ignored silently.
     * 
     * @param text
     * @return
     */
    public String ignoredTextInMixedContent(String text, BaseClass parent) {
        // The text must not be null. Text that is only whitespace is dropped silently and yields
        // null; anything else is logged, reported as a runtime warning, and returned.
        if (text.trim().length() > 0) {
            GeneralLog.warn("ignored: \"" + text + "\"");
            throwException(new TSLRuntimeWarning("ignored text: \"" + text
                    + "\""));
            return text;
        } else
            return null;
    }

    public abstract Boolean doesViolateRawHash(SQLException e, byte[] rawHash);

    /**
     * This should not be changed, if you do not really extend functionality
     * (such as counting, etc.)
     * 
     * @param insertIntoTSLDownload
     * @return
     * @throws TSLTransactionFailedException
     * @throws TSLEngineFatalException
     */
    public int executeUpdateSQL(PreparedStatement insertIntoTSLDownload)
            throws TSLTransactionFailedException, TSLEngineFatalException {
        return DbTables.executeUpdate(insertIntoTSLDownload, this);
    }

    /**
     * Serializes the extensions list as deflated Java object stream.
     * 
     * The parent of the given sie is reset to null before serialization.
     * 
     * @param sie
     * @return
     * @throws TSLTransactionFailedException
     */
    public byte[] extension2Bytes(ExtensionsListType sie)
            throws TSLTransactionFailedException {
        if (sie == null)
            return null;

        // Assumption: Enclosing objects are not initialized (not deep copied).
        JAXBElement<? extends BaseClass> sieE = sie.asJAXBElement();
        sie.setParent(null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(
                    new DeflaterOutputStream(baos));
            out.writeObject(sieE);
            // Closing finishes the deflater and flushes it into baos. Reading the array before
            // close would give truncated data. To restore the value, wrap the bytes in an
            // InflaterInputStream and then an ObjectInputStream.
            out.close();
            return baos.toByteArray();
        } catch (IOException e) {
            throw new TSLTransactionFailedException(
                    "Error inserting into Service.", e, sie.sourceLocation());
        }
    }

    /**
     * Returns a locator without line and column information.
     */
    public Locator getLocator() {
        return new LocatorNoLC();
    }

    public Unmarshaller createTSLUnmarshaller() throws TSLEngineFatalException {
        return TSLEngine.createTSLUnmarshaller(true, getTSLListener());
    }

    /**
     * Returns the cause of the first fatal, if there is one.
     * 
     * In the multithreaded case all unmitigated fatals are logged.
     * 
     * Returns null, iff there for sure does NOT occur any fatality.
     * 
     * @category JUMA
     */
    public Throwable dumpFatals() {
        // With no fatals recorded, null is returned and nothing is logged.
        if (fatals_.size() == 0)
            return null;

        // Only the multithreaded case logs, and only entries without a mitigation. In every case
        // the first recorded fatal is returned.
        if (sqlMultithreaded_)
            for (ThrowableAndLocatorAndMitigation talam : fatals_)
                if (talam.getMitigation() == null)
                    GeneralLog.err("Fatal: ", talam.getThrowable());

        return fatals_.get(0).getThrowable();
    }

    /**
     * Returns the cause of the first transaction fault, if there is one.
     * 
     * In the multithreaded case all unmitigated transaction faults are logged.
     * 
     * Returns null, iff no transaction failed.
     * 
     * @category JUMA
     */
    public Throwable dumpTransactionFaliures() {
        if (faildTransactions_.size() == 0)
            // No transactions failed.
            return null;

        // Same scheme as dumpFatals: log unmitigated failures only when multithreaded, and return
        // the first one.
        if (sqlMultithreaded_)
            for (ThrowableAndLocatorAndMitigation talam : faildTransactions_)
                if (talam.getMitigation() == null)
                    GeneralLog.err("Failed Transaction : ", talam.getThrowable());

        return faildTransactions_.get(0).getThrowable();
    }

    MessageDigest createDigest() throws TSLEngineFatalException {
        try {
            // A missing SHA-1 provider cannot be worked around, so it is raised as fatal rather
            // than routed through throwException.
            return MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new TSLEngineFatalException(e);
        }
    }

    public abstract FileFilter getCertificateFileFilter();

    public String hashNormalizedSubjectDN(String x509SubjectName) {
       // Lower-casing first makes names that differ only in letter case produce the same hash.
       x509SubjectName = x509SubjectName.toLowerCase(Locale.ROOT);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance(TSLConstants.CertHash.NAME);
        } catch (NoSuchAlgorithmException e) {
            return (String) throwException(e, new Object() {
            }.getClass().getEnclosingMethod(), this,
                    new Object[] { x509SubjectName });
        }
        md.update(x509SubjectName.getBytes(StandardCharsets.UTF_8));

        byte[] digestOutput = md.digest();

        // The digest bytes are rendered as one string with an empty separator.
        return Util.toString(digestOutput, 0, digestOutput.length, "");
    }
}
