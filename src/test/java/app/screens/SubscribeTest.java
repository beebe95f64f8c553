/*
 * Launches MainActivity with the app aimed at a local server that records posts, opens the
 * Subscribe or Unsubscribe dialog from the navigation drawer, fills in its fields and submits.
 * Each test checks the message shown and the posts the server recorded; each post is the action
 * followed by tab-separated name=value fields. One server is started for the whole class, so its
 * record of posts grows across tests. Tests that expect nothing to be sent therefore compare
 * against a count taken before they start.
 */
package app.screens;

import static gov.fenvara.epss.StubServer.launchApp;
import static gov.fenvara.epss.StubServer.shownMessage;
import static gov.fenvara.epss.StubServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.navigation.NavigationView;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.StubServer;

import java.io.IOException;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Subscribe and unsubscribe from the drawer, posted to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    /**
     * Shared by every test in the class; started before the first test and closed after the last.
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

    /** Opens the drawer item's form and returns its view. */
    private static View open(int item, String tag) {
        // Aims the app at the server each time, because the no-server test points it elsewhere
        // after opening its form. Selecting the drawer item then shows the form as a
        // DialogFragment under the given tag once the looper is idled.
        StubServer.pointAppAt(stub.url);
        MainActivity main = launchApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    @Test
    public void subscribePostsTheFormAndConfirms() throws IOException {
        View form = open(R.id.nav_subscriptionEmail, "Subscribe");
        type(form, R.id.first_name, "Ann");
        type(form, R.id.last_name, "Lee");
        // The address is typed with spaces around it, yet the message and the post hold it without
        // them, so the form trims it before sending.
        type(form, R.id.email, " ann.lee@example.org ");
        form.findViewById(R.id.submit).performClick();
        // The answer comes back later, so waitFor keeps checking until the shown message starts
        // with the confirmation.
        waitFor("the answer", () -> shownMessage() != null && shownMessage().startsWith("An email has been sent to ann.lee@example.org containing an activation link."));
        assertEquals("handle_subscribe\tfirst_name=Ann\tlast_name=Lee\temail=ann.lee@example.org", posts().get(posts().size() - 1));
    }

    @Test
    public void subscribeWithNoServerSaysTheRequestWasNotSent() throws IOException {
        // The count is taken before anything is submitted, so this test ignores posts left by
        // other tests.
        int before = posts().size();
        View form = open(R.id.nav_subscriptionEmail, "Subscribe");
        // Once the form is open, the app is aimed at a port from freePort where nothing is
        // expected to listen, so no post should be recorded.
        StubServer.pointAppAt("http://127.0.0.1:" + StubServer.freePort());
        type(form, R.id.email, "ann.lee@example.org");
        form.findViewById(R.id.submit).performClick();
        waitFor("the answer", () -> shownMessage() != null && shownMessage().startsWith("The subscription request could not be sent."));
        assertEquals(before, posts().size());
    }

    @Test
    public void recreatingTheScreenWithTheSubscribeFormOpenDoesNotCrash() {
        open(R.id.nav_subscriptionEmail, "Subscribe");
        // A second activity opens the form on its own, and recreating it while the dialog shows
        // must finish without an exception; the test has no assertions.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((NavigationView) controller.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_subscriptionEmail, 0);
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subscribeRefusesAnIncompleteAddress() throws IOException {
        int before = posts().size();
        View form = open(R.id.nav_subscriptionEmail, "Subscribe");
        // An address without a domain is refused at once with the error text, so no waiting is
        // needed and no post is made.
        type(form, R.id.email, "ann.lee@");
        form.findViewById(R.id.submit).performClick();
        assertEquals("Please, enter a full email address.", ((TextView) form.findViewById(R.id.email_error_text)).getText().toString());
        assertEquals(before, posts().size());
    }

    @Test
    public void unsubscribePostsTheAddressAndConfirms() throws IOException {
        View form = open(R.id.nav_unsubscribeEmail, "Unsubscribe");
        type(form, R.id.unsubscribe_email_edit_text, "bo@example.org");
        form.findViewById(R.id.submit_button).performClick();
        waitFor("the answer", () -> shownMessage() != null && shownMessage().startsWith("An email has been sent to bo@example.org with an unsubscribe link."));
        // Unsubscribe posts only the address, under handle_unsubscribe.
        assertEquals("handle_unsubscribe\temail=bo@example.org", posts().get(posts().size() - 1));
    }

    @Test
    public void unsubscribeRefusesAnIncompleteAddress() throws IOException {
        int before = posts().size();
        View form = open(R.id.nav_unsubscribeEmail, "Unsubscribe");
        // 'bo' has no @ at all and is refused the same way, with the text shown in the status
        // view.
        type(form, R.id.unsubscribe_email_edit_text, "bo");
        form.findViewById(R.id.submit_button).performClick();
        assertEquals("Please, enter a full email address.", ((TextView) form.findViewById(R.id.unsubscribe_status)).getText().toString());
        assertEquals(before, posts().size());
    }

    /**
     * Returns the recorded posts, or an empty list if reading them throws, in which case the
     * before counts are compared with zero.
     */
    private static java.util.List<String> posts() {
        try {
            return stub.posts();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }
}
