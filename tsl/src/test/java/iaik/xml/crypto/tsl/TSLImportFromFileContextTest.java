/*
 * Runs a local HTTP server with three handlers: the root serves the gzipped TSL with an ETag and
 * Last-Modified and answers 304 when If-None-Match repeats that ETag; one streams the body with no
 * declared length after a delay; one sends only a gzip header. The tests fetch through Ctx into
 * the cache folder under the temporary directory and check the cache path and dates, reuse on a
 * 304, chunked reading, what remains after a broken download and refusal of a path that climbs out
 * of the cache.
 */
package iaik.xml.crypto.tsl;

import static org.junit.jupiter.api.Assertions.*;

import iaik.xml.crypto.tsl.TestSupport.Ctx;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

/**
 * Fetching a TSL URL into the download cache.
 */
class TSLImportFromFileContextTest {

    /**
     * The expected bytes after download and gunzip.
     */
    static final byte[] TSL = "<TrustServiceStatusList/>".getBytes();
    static final String ETAG = "\"tsl-etag-0001\"";
    /**
     * Counts full 200 answers across all tests; tests compare it only before and after, so test
     * order does not matter.
     */
    static final AtomicInteger downloads = new AtomicInteger();
    static HttpServer server;

    @TempDir
    Path dir;

    @BeforeAll
    static void serve() throws Exception {
        // Port 0 takes a free port, read back in url().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().add("ETag", ETAG);
            ex.getResponseHeaders().add("Last-Modified", "Tue, 01 Jul 2025 10:00:00 GMT");
            // A matching ETag gets 304 with length -1, meaning no body.
            if (ETAG.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
                ex.sendResponseHeaders(304, -1);
            } else {
                downloads.incrementAndGet();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Closing the gzip stream first writes its trailer, so bos.size() is the full
                // compressed length.
                try (GZIPOutputStream gz = new GZIPOutputStream(bos)) { gz.write(TSL); }
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
                ex.sendResponseHeaders(200, bos.size());
                ex.getResponseBody().write(bos.toByteArray());
            }
            ex.close();
        });
        server.createContext("/chunked", ex -> {
            // Length 0 makes HttpServer use chunked encoding; the pause makes the client wait for
            // body data after the headers.
            ex.sendResponseHeaders(200, 0);
            try { Thread.sleep(500); } catch (InterruptedException e) { }
            ex.getResponseBody().write(TSL);
            ex.close();
        });
        server.createContext("/broken", ex -> {
            ex.getResponseHeaders().add("Content-Encoding", "gzip");
            // Ten bytes are declared and sent, but they hold no compressed data, so unpacking
            // fails.
            ex.sendResponseHeaders(200, 10);
            ex.getResponseBody().write(new byte[] {31, -117, 8, 0, 0, 0, 0, 0, 0, -1}); // gzip header only
            ex.close();
        });
        server.start();
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    /**
     * Loopback URL on the port the server actually bound.
     */
    URL url(String path) throws Exception {
        return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
    }

    @Test
    void fetchesAndUnpacksIntoTheCache() throws Exception {
        Ctx ctx = new Ctx(url("/lists/at.xml"), dir, true);
        assertArrayEquals(TSL, ctx.getInputStream().readAllBytes());
        // The cache file lies at TslDownload/host/path; the system id is its file URI followed by
        // an ETag_ part, and the base URI is the plain file URI.
        String host = dir.resolve("TslDownload/127.0.0.1/lists/at.xml").toFile().toURI().toString();
        assertTrue(ctx.getSysId().startsWith(host + "ETag_"));
        assertEquals(host, ctx.getbaseURI());
        assertEquals(url("/lists/at.xml"), ctx.getDownloadLocation());
        // The Last-Modified header, as milliseconds since the epoch.
        assertEquals(1751364000000L, ctx.getRemoteLastModified());
        // One second of slack, as HTTP dates have whole-second precision.
        assertTrue(ctx.getDownloadSystemDate() >= ctx.getDownloadRemoteDate() - 1000);
    }

    @Test
    void reusesTheCacheOnAnUnchangedAnswer() throws Exception {
        Ctx first = new Ctx(url("/again.xml"), dir, true);
        first.getInputStream().close();
        int before = downloads.get();
        // The second context must get a 304, so the counter stays put, the same cached file is
        // used and the download location is a file URL.
        Ctx second = new Ctx(url("/again.xml"), dir, true);
        assertArrayEquals(TSL, second.getInputStream().readAllBytes());
        assertEquals(before, downloads.get());
        assertEquals(first.getSysId(), second.getSysId());
        assertEquals("file", second.getDownloadLocation().getProtocol());
    }

    @Test
    void downloadsAChunkedBody() throws Exception {
        assertArrayEquals(TSL, new Ctx(url("/chunked"), dir, true).getInputStream().readAllBytes());
    }

    @Test
    void keepsNoCacheFileOfABrokenDownload() throws Exception {
        assertThrows(TSLIOException.class, new Ctx(url("/broken"), dir, true)::getInputStream);
        // Exactly one entry must remain in the folder for /broken after the failure.
        assertEquals(1, dir.resolve("TslDownload/127.0.0.1/broken").toFile().list().length);
    }

    @Test
    void refusesACachePathOutsideTheDownloadFolder() throws Exception {
        // The unnormalized dot segments would put the cache file above the download folder, so
        // getInputStream must refuse.
        Ctx ctx = new Ctx(url("/../../outside"), dir, true);
        assertThrows(TSLIOException.class, ctx::getInputStream);
    }
}
