/*
 * Serves every request from a loopback HTTP server on a free port and points the app at it before
 * each test. Each reply has a Location header, no body, and the status held in the status field,
 * which is read when each request arrives. The tests set that status and then check two things:
 * UpdateRecomUtil.checkServerAvailability accepts 202 but not a 302 redirect, and a 200 answer
 * lacking an ETag header is not reported as a new JSON version.
 */
package app.email;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.AppConstants;

import com.sun.net.httpserver.HttpServer;

import gov.fenvara.epss.StubServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the server steps that the stand-in never answers: other statuses, no ETag. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecomUtilTest {
    private HttpServer server;
    private int status;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back through getAddress to build
        // the app's URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("Location", "/elsewhere");
            ex.sendResponseHeaders(status, -1);
            ex.close();
        });
        server.start();
        StubServer.pointAppAt("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void onlyOkAndAcceptedCountAsReachable() {
        status = 202;
        assertTrue(UpdateRecomUtil.checkServerAvailability(AppConstants.apiUrl));
        status = 302;
        assertFalse(UpdateRecomUtil.checkServerAvailability(AppConstants.apiUrl));
    }

    @Test
    public void anAnswerWithoutAnETagIsNoNewVersion() {
        status = 200;
        assertFalse(UpdateRecomUtil.checkHasNewJsonVersion());
    }
}
