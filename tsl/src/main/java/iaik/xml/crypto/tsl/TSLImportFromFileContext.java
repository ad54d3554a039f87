/*
 * Fetches a trusted list from a URL into a per-host cache directory under the working directory
 * and hands it out as a file stream. getInputStream builds the cache path and moves an empty
 * placeholder file into the host directory. It then calls processUrl, which sends a conditional
 * request based on the newest "ETag_" or "LM_" file beside the placeholder and either writes a
 * fresh copy or reuses the cached one. processUrl also fills the download date, last-modified and
 * location fields of the parent class. tslFile_ is set only by getInputStream, so getbaseURI and
 * getSysId give useful results only after that call.
 */
package iaik.xml.crypto.tsl;

import iaik.util.logging.GeneralLog;
import iaik.xml.crypto.tsl.constants.Countries;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public abstract class TSLImportFromFileContext extends TSLImportContext {

    /**
     * Cache files with this prefix are named "ETag_" + last-modified millis + "_" + URL-encoded
     * ETag; processUrl writes names in this form and parses them back.
     */
    private static final String E_TAG_FILE_PREFIX = "ETag_";

    /**
     * Cache files with this prefix are named "LM_" + last-modified millis, used when the server
     * sends no usable ETag.
     */
    private static final String LAST_MODIFIED_PREFIX = "LM_";

    /**
     * The cache file that processUrl returned to getInputStream; null before that, so getSysId
     * returns null and getbaseURI cannot resolve a parent.
     */
    private File tslFile_;
    
    /**
     * Id of the pointer to the other TSL, if any.
     */
    private Number otherTslPointerId_;

    /**
     * Where we fetch the data from through the input stream
     */
    protected URL url_;

    protected final Countries expectedTerritory_;

    @Override
    public Countries getExpectedTerritory() {
        return expectedTerritory_;
    }

    public TSLImportFromFileContext(Countries expectedTerritory,
            URL url,
            Number otherTslPointerId,
            String workingdirectory,
            boolean sqlMultithreaded, boolean throwExceptions,
            boolean logExceptions, boolean throwWarnings, boolean logWarnings,
            boolean nullRedundancies, TSLThreadContext parentContext)
    {
        super(workingdirectory, sqlMultithreaded, throwExceptions,
                logExceptions, throwWarnings, logWarnings, nullRedundancies,
                parentContext);
        otherTslPointerId_ = otherTslPointerId;

        expectedTerritory_ = expectedTerritory;
        url_ = url;
    }
   
    /**
     * Redirects the url-stream into a file beside the targetFile.
     * 
     * Makes use of TSLConstants.buffersize.
     * 
     * Provides support for compression.
     * 
     * Only transfers, if the local LM-file does NOT exists or the remote LM or the ETag has changed.
     * 
     * @param url
     * @param targetFile
     * @return
     */
    protected File processUrl(URL url, File targetFile) {

        try {
            // Opening does not connect yet, so the request headers and conditional fields below
            // can still be set before connect().
            URLConnection uc = url.openConnection();

            // Asks for compressed transfer; the body is decoded below according to the
            // Content-Encoding the server answers with.
            uc.setRequestProperty("Accept-Encoding", "gzip, deflate");

            // The newest ETag file is preferred to the newest last modified
            // file. Its name holds the last modified time and the ETag of the
            // previous download.
            File eventualTargetFile = targetFile;
            File eTagFile = getNewestPeerETagFile(targetFile);
            Long localLastModified = null;
            String eTag = null;
            
            // An empty ETag file is skipped and the LM branch is tried instead.
            if (eTagFile != null && eTagFile.length() > 0) {
                eTag = eTagFile.getName().substring(E_TAG_FILE_PREFIX.length());

                // Splits at the first underscore, after the millis part. Example:
                // "ETag_1000_%22x%22" leaves "1000_%22x%22", pos_ 4, localLastModified 1000 and
                // the decoded ETag "x" in quotes.
                int pos_ = eTag.indexOf('_');
                try {
                    localLastModified = Long.valueOf(eTag.substring(0, pos_));
                    eTag = URLDecoder.decode(eTag.substring(pos_ + 1));
                    uc.addRequestProperty("If-None-Match", eTag);
                    uc.setIfModifiedSince(localLastModified);
                } catch (NumberFormatException e) {
                    // Wrong filename scheme, ignore. That is: just download and
                    // rename.
                }
                // The ETag file stays the candidate for reuse even when its name could not be
                // parsed, so a bad name leads to a full download that replaces it.
                eventualTargetFile = eTagFile;
            } else {
                // Falls back to the newest "LM_" file, which only allows an If-Modified-Since
                // request.
                File localLastModifiedFile = getLocalLastModified(targetFile);
                if (localLastModifiedFile != null && localLastModifiedFile.length() > 0) {
                    String localLastModifiedS = localLastModifiedFile.getName()
                            .substring(LAST_MODIFIED_PREFIX.length());

                    try {
                        localLastModified = Long.valueOf(localLastModifiedS);
                        uc.setIfModifiedSince(localLastModified);
                    } catch (NumberFormatException e) {
                        // Wrong filename scheme, ignore. That is: just download and
                        // rename.
                    }
                    eventualTargetFile = localLastModifiedFile;
                }                
            }

            uc.connect();
            GeneralLog.info("" + uc.getHeaderFields());

            GeneralLog.info("ContentType: " + uc.getContentType());
            String encoding = uc.getContentEncoding();
            GeneralLog.info("ContentEncoding: " + encoding);
            InputStream is;

            // Inflater(true) reads raw deflate data with no zlib header; any other or missing
            // encoding is read unchanged.
            if (encoding != null && encoding.equalsIgnoreCase("gzip"))
                is = new GZIPInputStream(uc.getInputStream());
            else if (encoding != null && encoding.equalsIgnoreCase("deflate"))
                is = new InflaterInputStream(uc.getInputStream(), new Inflater(
                        true));
            else
                is = uc.getInputStream();

            // These fields are set on every response, reuse included. URLConnection gives 0 for a
            // missing Date or Last-Modified header, which the tests below depend on.
            downloadSystemDate_ = System.currentTimeMillis();
            downloadRemoteDate_ = uc.getDate();
            remoteLastModified_ = uc.getLastModified();
            dldLoc_ = uc.getURL();

            GeneralLog.warn(uc.getContentType());
            // A new copy is written only when a body is present (a length, a chunked body or bytes
            // already buffered) and the local copy is unknown, has time 0, or is older than the
            // remote one. A remote time of 0 means the header is missing, which also forces a
            // download.
            if ((uc.getContentLength() > 0 || "chunked".equalsIgnoreCase(uc.getHeaderField("Transfer-Encoding")) || is.available() > 0) && (localLastModified == null  || localLastModified == 0 || remoteLastModified_ == 0 || localLastModified < remoteLastModified_)) {
                // Picks the time for the new cache name: remote Last-Modified, else the Date
                // header, else the local clock. Example: Last-Modified missing (0) and Date 5000
                // gives 5000.
                final Long bestLastModifiedDate;
                if (remoteLastModified_ != 0)
                    bestLastModifiedDate = remoteLastModified_;
                else if (downloadRemoteDate_ != 0) {
                    GeneralLog.warn("No remote last modified date available.");
                    bestLastModifiedDate = downloadRemoteDate_;
                } else {
                    GeneralLog.warn("No remote date available.");
                    bestLastModifiedDate = downloadSystemDate_;
                }

                // An ETag of 10 characters or fewer is not used, and the copy gets an "LM_" name
                // instead.
                String remoteETag = uc.getHeaderField("ETag");
                // E.g. 4cc6ce5-7-483d9400-0270-481ba6c724080;4cca621-3c-4817e232-d95b-481ba6cb26280

                if (remoteETag != null && remoteETag.length() > 10) {
                    String eTagFileName = E_TAG_FILE_PREFIX
                            + bestLastModifiedDate + "_" + URLEncoder.encode(remoteETag);
                    // The new file sits beside the placeholder in the same host directory. Older
                    // ETag or LM files with other names stay in place and sort before it only by
                    // name order.
                    eventualTargetFile = new File(targetFile.getParent(), eTagFileName);

                } else {
                    String lmFileName = LAST_MODIFIED_PREFIX + bestLastModifiedDate;
                    eventualTargetFile = new File(targetFile.getParent(), lmFileName);
                    
                }

                // The copy is written to a temporary file and takes its cache name only when
                // complete, so a broken download leaves no cache file behind.
                File partFile = File.createTempFile("Download_", ".part", targetFile.getParentFile());
                FileOutputStream fop = new FileOutputStream(partFile);

                // Copies the (already decoded) body in chunks of TSLConstants.buffersize bytes.
                int buffersize = TSLConstants.buffersize;
                byte[] buf = new byte[buffersize];
                int nbytes;
                try {
                    while ((nbytes = is.read(buf, 0, buffersize)) != -1) {
                        fop.write(buf, 0, nbytes);
                    }
                    fop.close();
                    // REPLACE_EXISTING overwrites a same-named earlier copy. After a successful
                    // move, the delete in the finally block finds nothing; after a failure it
                    // removes the partial file.
                    Files.move(partFile.toPath(), eventualTargetFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } finally {
                    fop.close();
                    partFile.delete();
                }

                // Stamps the file with the same time that is encoded in its name.
                if (eventualTargetFile.setLastModified(bestLastModifiedDate) == false)
                    GeneralLog
                            .warn("targetFile.setLastModified(...) was unsuccessful, hoping the system sets it to current time.");

                GeneralLog.info("Download new TSL, localLastModified: "
                        + (localLastModified == null ? null : new Date(
                                localLastModified)) + " <= remoteLastModified:"
                        + new Date(remoteLastModified_));
            } else {
                GeneralLog.info("Reuse existing TSL, localLastModified: "
                        + (localLastModified == null ? null : new Date(
                                localLastModified)) + " >= remoteLastModified");
                // On reuse, getDownloadLocation points at the local cache file rather than the
                // remote URL. A 304 reply has no body, so it always ends here.
                dldLoc_ = eventualTargetFile.toURL();
            }
            // The returned file is the new copy, the reused ETag or LM file, or, with no cache
            // files and no body, the empty placeholder itself.
            return eventualTargetFile;
        } catch (IOException e) {
            // IO failures are wrapped in TSLOpenURIException; the returned File is whatever
            // throwException yields under the context's throw settings.
            return (File) throwException(
                    new TSLOpenURIException("Error opening TSL-URL: " + url, e),
                    new Object() {
                    }.getClass().getEnclosingMethod(), this, new Object[] {
                            url, targetFile });
        }
    }

    /**
     * Returns the last "LM_" file in pathname order. The order compares strings, not numbers, so
     * the digit count of the millis part affects the result.
     */
    protected File getLocalLastModified(File targetFile) {
        File[] lmFiles = targetFile.getParentFile().listFiles(new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(LAST_MODIFIED_PREFIX);    
            }
        });
        
        // listFiles gives null when the parent is not a readable directory; both null and no match
        // mean there is no cached copy.
        if (lmFiles == null || lmFiles.length == 0)
            return null;
        Arrays.sort(lmFiles);
        return lmFiles[lmFiles.length-1];
    }

    /**
     * Same selection as getLocalLastModified for "ETag_" files; the millis part right after the
     * prefix decides the order first.
     */
    protected File getNewestPeerETagFile(File targetFile) {
        File[] eTagFiles = targetFile.getParentFile().listFiles(new FilenameFilter() {
            
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(E_TAG_FILE_PREFIX);    
            }
        });
        
        if (eTagFiles == null || eTagFiles.length == 0)
            return null;
        Arrays.sort(eTagFiles);
        return eTagFiles[eTagFiles.length-1];
    }
    
    @Override
    public String getbaseURI() {
        // Relative references in the list resolve against the host cache directory that holds the
        // downloaded file.
        return tslFile_.getParentFile().toURI().toString();
    }

    @Override
    public InputStream getInputStream() {
        try {
            String filename = url2filename(url_);
            GeneralLog.info("Filename=" + filename + " | workingDir=" + getWorkingdirectory_() + "TslDownload/");

            File dir = new File(getWorkingdirectory_() + "TslDownload/");
            if (!dir.exists())
                //True, iff all directories have created.
                dir.mkdirs();

            // An empty placeholder is created so that a file exists to move into the host
            // directory below.
            File f = new File(getWorkingdirectory_() + "TslDownload/", filename);
            if (!f.exists())
                f.createNewFile();

            // Host plus path becomes a nested directory, e.g. "example.org/tsl/list.xml" becomes
            // TslDownload/example.org/tsl/list.xml/.
            String hostAndPath = url_.getHost() + url_.getPath();
            if (hostAndPath != null) {
                File hostDir = new File(f.getParentFile(), hostAndPath);
                // Canonical paths are compared, so ".." segments in the URL path cannot put the
                // cache outside TslDownload.
                if (!isWithinDirectory(f.getParentFile(), hostDir))
                    throw new IOException("Download cache path outside of " + f.getParentFile());
                if (!hostDir.isDirectory() && hostDir.mkdirs())
                    GeneralLog.info("Created " + hostDir);
                if (!hostDir.isDirectory())
                    throw new IOException("Download cache problem, try to delete " + hostDir);
                
                String name = f.getName();
                if (name == null || name.length() == 0)
                    name = "default.tsl.xml";
                
                // moves the file into the host directory
                if (f.renameTo(f = new File(hostDir, name)))
                    GeneralLog.info("Moved to " + f);

                else {
                    if (f.exists())
                        GeneralLog.info("Use existing " + f);
                    else
                        throw new IOException("Download cache problem.");
                }
            }
            // processUrl may return a peer "ETag_"/"LM_" file instead of f, and that file is what
            // gets read.
            tslFile_ = processUrl(url_, f);

            return new FileInputStream(tslFile_);

        } catch (FileNotFoundException e) {
            // Both IO failures are wrapped in TSLIOException and passed to throwException with no
            // arguments.
            return (InputStream) throwException(new TSLIOException(
                    "Error opening TSL-File.", e), new Object() {
            }.getClass().getEnclosingMethod(), this, null);
        } catch (IOException e) {
            return (InputStream) throwException(new TSLIOException(
                    "Error opening TSL-File.", e), new Object() {
            }.getClass().getEnclosingMethod(), this, null);
        }
    }

    /**
     * Returns true, if the given file is the given directory or lies below it.
     * 
     * @param dir
     * @param file
     * @return
     * @throws IOException
     */
    private static boolean isWithinDirectory(File dir, File file)
            throws IOException {
        // Canonical forms resolve ".." and links. Appending the separator keeps "/cache2" from
        // counting as inside "/cache".
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        if (path.equals(base))
            return true;
        String prefix = base.endsWith(File.separator) ? base : base
                + File.separator;
        return path.startsWith(prefix);
    }

    /**
     * Converts the given URL into a filename.
     * 
     * @param url
     * @return
     */
    private String url2filename(URL url) {
        return URLEncoder.encode(url.toString()).replace('\\', '_')
                .replace('/', '~');
    }

    /**
     * For diagnostics: We like to print the origin of a parsed element, that
     * has caused some failure.
     * 
     * @return
     */
    @Override
    public String getSysId() {
        return tslFile_ == null ? null : tslFile_.toURI().toString();
    }
    
    @Override
    public Number getOtherTSLPointerId() {
        return otherTslPointerId_;
    }

    public URL getUrl() {
        return url_;
    }

    public void setUrl(URL url) {
        this.url_ = url;
    }

    @Override
    protected final BaseClass getCurrentBaseClass() {
        final TSLListener listener = getTSLListener();
        // Returns null before a listener is set instead of failing.
        return listener == null ? null : getTSLListener().getCurrentBaseClass();
    }
    
    
    @Override
    protected long howLongWaitForThreads() {
        return 10000;
    }
    
    
    protected String getNcName(Thread currentThread) {
        // Joins the context hint and the thread name, e.g. hint "AT" and thread "pool-1" give
        // "AT-pool-1".
        return getHint() + "-" + currentThread.getName();
    }
}
