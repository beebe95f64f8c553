/*
 * Robolectric tests of updating the recommendation data against a StubServer process that runs for
 * the whole class. They cover the drawer's update item, the check launchApp runs at start, the
 * About dialog's status text, and open pages that must show the new data. Before each test, setUp
 * serves the bundled data again and points the server setting at the stub, so a newer copy served
 * by one test does not carry over. Tests change what is served with serve, then call waitFor,
 * which idles the main looper while background tasks run, until a dialog message or a flag shows
 * the result.
 */
package gov.fenvara.epss;

import static gov.fenvara.epss.StubServer.launchApp;
import static gov.fenvara.epss.StubServer.shownMessage;
import static gov.fenvara.epss.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.browse.BrowseByGradeFragment;
import app.browse.BrowseByGradeFragmentTest;
import app.config.AppConstants;
import app.email.ContentRepository;
import app.email.SearchUtil;
import app.model.Tool;
import app.screens.ToolsFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import gov.fenvara.epss.recomdb.ReleaseInfo;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Updating the recommendations from the drawer, the check at start and About's answer, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateRecommendationsTest {
    /**
     * NEWER is a later lastUpdatedText than launchApp's starting state. NEWER_ETAG is the version
     * text the app is expected to store in devicetimestamp.xml after fetching that copy.
     */
    private static final String NEWER = "12/01/2026 08:00:00 EST";
    private static final String NEWER_ETAG = "json-1|||||||1796130000";
    /**
     * The field is static because one server process serves every test in the class.
     */
    private static StubServer stub;

    @BeforeClass
    public static void startStandIn() throws IOException {
        stub = StubServer.start();
    }

    @AfterClass
    public static void stopStandIn() {
        stub.close();
    }

    @Before
    public void setUp() throws IOException {
        // A null argument serves the bundled data unchanged, with no replacements.
        stub.serve(null);
        StubServer.pointAppAt(stub.url);
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Collects the text of every TextView in depth-first order, hidden ones included, one per
     * line.
     */
    private static String texts(View v) {
        StringBuilder all = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            all.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Reads a whole file from the app's files directory. It throws if the file does not exist.
     */
    private static String file(String name) throws IOException {
        return new String(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void updateFromDrawerFetchesNewerDataThenSaysLatest() throws IOException {
        MainActivity main = launchApp();
        // The served copy carries a later lastUpdatedText and a renamed topic, so the test can see
        // that the new data reached the screen.
        stub.serve(NEWER, "Colorectal Cancer: Screening", "Colorectal Cancer: Screening Updated");
        drawer(main, R.id.nav_updateRecommendations);
        waitFor("the update", () -> "Recommendations have been updated.".equals(shownMessage()));
        assertTrue(file("epss.json").contains(NEWER));
        assertEquals(NEWER, ContentRepository.lastUpdatedText);
        assertTrue(file("devicetimestamp.xml").contains(NEWER_ETAG));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The Topics tab lists the renamed topic, so its list was refreshed from the new data.
        assertTrue(texts(main.getWindow().getDecorView()).contains("Colorectal Cancer: Screening Updated"));

        // The second update request is made only after specRecomLoaded is false again.
        waitFor("the download task to end", () -> !AppConstants.specRecomLoaded);
        drawer(main, R.id.nav_updateRecommendations);
        // With nothing newer served, the same drawer item answers that the data is current.
        waitFor("the answer", () -> "You have the latest recommendations.".equals(shownMessage()));
    }

    @Test
    public void updateOfflineAsksForAConnection() {
        MainActivity main = launchApp();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the update request answer at once with a toast, with no
        // waiting.
        shadowOf(cm).setActiveNetworkInfo(null);
        drawer(main, R.id.nav_updateRecommendations);
        assertEquals("Internet connection is required.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateWithServerDownReportsPoorConnection() throws IOException {
        MainActivity main = launchApp();
        // After launch, the setting moves to a port where nothing listens, so the request fails to
        // connect.
        StubServer.pointAppAt("http://127.0.0.1:" + StubServer.freePort());
        drawer(main, R.id.nav_updateRecommendations);
        waitFor("the answer", () -> "Poor connection... Please check your device connectivity and try again."
                .equals(shownMessage()));
    }

    @Test
    public void checkAtStartFetchesNewerDataAlsoOnASecondStart() throws IOException {
        // The newer copy is served before launch, so the check at start is the one that fetches
        // it.
        stub.serve(NEWER);
        launchApp();
        assertTrue(file("epss.json").contains(NEWER));
        assertTrue(file("devicetimestamp.xml").contains(NEWER_ETAG));

        // a second start reads devicetimestamp.xml, and the setting still points at the stand-in
        stub.serve("12/02/2026 08:00:00 EST");
        // Going through the splash screen without launchApp skips its reset of AppConstants, so
        // this start compares against what the first start stored.
        StubServer.startMain(StubServer.launchSplash());
        assertTrue(file("epss.json").contains("12/02/2026 08:00:00 EST"));
    }

    @Test
    public void aboutSaysWhetherNewerDataExists() throws IOException {
        MainActivity main = launchApp();
        assertTrue(about(main).contains("You have the latest recommendations."));
        stub.serve(NEWER);
        assertFalse(about(main).contains("You have the latest recommendations."));
    }

    /**
     * Opens About, reads text1, then dismisses and idles, so the next call finds a freshly built
     * dialog.
     */
    private static String about(MainActivity main) {
        drawer(main, R.id.nav_github);
        shadowOf(Looper.getMainLooper()).idle();
        InformationDialogFragment about = (InformationDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("Information Dialog");
        String text = ((TextView) about.getView().findViewById(R.id.text1)).getText().toString();
        about.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void failedDownloadAtStartEndsTheCheck() throws IOException {
        // a server that offers a new version but sends no Last-Modified, so the download fails
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the ETag and a 200 with length -1, which in HttpServer means no
        // response body.
        server.createContext("/", ex -> {
            ex.getResponseHeaders().set("ETag", "json-1|||||||1");
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        server.start();
        try {
            StubServer.pointAppAt("http://127.0.0.1:" + server.getAddress().getPort());
            launchApp();
            // After the failure, no temporary data file is left behind and updateInProgress is
            // cleared.
            assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "_epss.json").exists());
            assertFalse(AppConstants.updateInProgress);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aPageLeftBeforeAnUpdateComesBackWithTheNewData() throws IOException {
        MainActivity main = launchApp();
        ViewPager pages = main.findViewById(R.id.view_pager);
        // false switches pages without smooth scrolling, so one idle settles it.
        pages.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // back on Search, the pager destroys the Grades page and keeps its state
        pages.setCurrentItem(2, false);
        stub.serve(NEWER, "screening for colorectal cancer", "screening for colorectal cancer, updated");
        drawer(main, R.id.nav_updateRecommendations);
        waitFor("the update", () -> "Recommendations have been updated.".equals(shownMessage()));
        pages.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Page 0 of the recreated Grades fragment must show the text served by the update.
        View grades = BrowseByGradeFragmentTest.page(MainActivityTest.fragment(main, BrowseByGradeFragment.class), 0);
        assertTrue(BrowseByGradeFragmentTest.rows(grades).contains("Adults aged 50 to 75 years: screening for colorectal cancer, updated"));
    }

    @Test
    public void theToolsShownComeBackWithTheNewDataAfterAnUpdate() throws IOException {
        MainActivity main = launchApp();
        // The first tool's title is taken from the loaded data, so the replacement below targets
        // text that is really present.
        String title = ((Tool) SearchUtil.getAllGroups().get(0)).getTitle();
        MainActivityTest.selectTab(main, 3);
        View tools = MainActivityTest.fragment(main, ToolsFragment.class).getView();
        ((ListView) tools.findViewById(R.id.category_list)).performItemClick(null, 0, 0);
        stub.serve(NEWER, title, title + ", updated");
        drawer(main, R.id.nav_updateRecommendations);
        waitFor("the update", () -> "Recommendations have been updated.".equals(shownMessage()));
        ListView documents = tools.findViewById(R.id.document_list);
        // The document list that was already showing holds the updated title after the update.
        assertEquals(title + ", updated", ((Tool) documents.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theReleaseFileGivesTheUrlOfItsRowData() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        Files.writeString(new File(dir, "release.xml").toPath(), "<DATA><ROWDATA>http://127.0.0.1:1/</ROWDATA></DATA>");
        // ReleaseInfo.url is static, so it is saved before getUrl and restored after it, and later
        // tests see it unchanged.
        String url = ReleaseInfo.url;
        // getUrl reads the ROWDATA element of the given file into ReleaseInfo.url.
        ReleaseInfo.getUrl(dir.getPath(), "release.xml");
        String read = ReleaseInfo.url;
        ReleaseInfo.url = url;
        assertEquals("http://127.0.0.1:1/", read);
    }
}
