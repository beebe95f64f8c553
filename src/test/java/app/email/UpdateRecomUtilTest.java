package app.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppConstants;

import com.sun.net.httpserver.HttpServer;

import gov.fenvara.epss.StubServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the server steps: which answers count as reachable, as a new version, as a download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecomUtilTest {
    private HttpServer server;
    private int status;
    private String etag;
    private String lastModified;

    @Before
    public void setUp() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            if (etag != null) ex.getResponseHeaders().set("ETag", etag);
            if (lastModified != null) ex.getResponseHeaders().set("Last-Modified", lastModified);
            ex.getResponseHeaders().set("Location", "/elsewhere");
            byte[] body = "{\"lastUpdatedText\": \"12/01/2026 08:00:00 EST\"}\n".getBytes();
            ex.sendResponseHeaders(status, ex.getRequestMethod().equals("HEAD") ? -1 : body.length);
            if (!ex.getRequestMethod().equals("HEAD")) ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        StubServer.pointAppAt("http://127.0.0.1:" + server.getAddress().getPort());
        AppConstants.dataVersion = "json-1|||||||1759761284";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void onlyOkAndAcceptedCountAsReachable() {
        status = 202;
        assertTrue(UpdateRecomUtil.checkServerAvailability2("https://data.uspreventiveservicestaskforce.org/"));
        status = 302;
        assertFalse(UpdateRecomUtil.checkServerAvailability2("https://data.uspreventiveservicestaskforce.org/"));
    }

    @Test
    public void theETagDecidesOnANewVersion() {
        status = 200;
        etag = "JSON-1|||||||1759761284";
        assertFalse(UpdateRecomUtil.checkHasNewJsonVersion2());
        etag = null;
        assertFalse(UpdateRecomUtil.checkHasNewJsonVersion2());
        etag = "json-1|||||||1796130000";
        assertTrue(UpdateRecomUtil.checkHasNewJsonVersion2());
    }

    @Test
    public void aDownloadNeedsLastModifiedAndKeepsItsStamps() {
        status = 200;
        etag = "json-1|||||||1796130000";
        File tmp = new File(RuntimeEnvironment.getApplication().getFilesDir(), "_epss.json");
        assertFalse(UpdateRecomUtil.downloadJson2());
        assertFalse(tmp.exists());
        assertFalse(AppConstants.specRecomLoaded);

        lastModified = "Tue, 01 Dec 2026 12:00:00 GMT";
        assertTrue(UpdateRecomUtil.downloadJson2());
        assertTrue(tmp.exists());
        assertTrue(AppConstants.timeStampChecked);
        assertTrue(AppConstants.lastChecked.equals(etag));
        assertTrue(AppConstants.lastModified.startsWith("12/01/2026"));
    }
}
