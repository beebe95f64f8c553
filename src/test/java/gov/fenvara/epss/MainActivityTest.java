/*
 * Robolectric tests of the main screen: launching from the splash screen, the five bottom tabs and
 * the titles they set, the first-run onboarding flow, and the navigation drawer's entries. Other
 * test classes import the static helpers launch, prefs, title, tabView, selectTab and fragment.
 * Each helper that changes the UI idles the main looper afterwards, so that posted work such as
 * fragment transactions and tab callbacks has run before assertions read the views. Before each
 * test, newProcess resets OnboardingFragment's static finishRequested, because static class state
 * outlives a single test.
 */
package gov.fenvara.epss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.bmi.BmiFragment;
import app.savedsearch.SavedSearchesFragment;
import app.screens.OnboardingFragment;
import app.screens.WebViewFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.search.SearchResultsActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Without this reset, a value left by an earlier test would make later onboarding screens
     * close themselves as soon as they are built. The last test of this class relies on exactly
     * that behaviour.
     */
    @Before
    public void newProcess() throws Exception {
        // static like the app's own process state, which a test run shares
        Field finishRequested = OnboardingFragment.class.getDeclaredField("finishRequested");
        // Reflection plus setAccessible lets the test write the field whatever its access modifier
        // is.
        finishRequested.setAccessible(true);
        // The target is null because the field is static. Zero is the value a fresh process starts
        // with.
        finishRequested.setInt(null, 0);
    }

    /**
     * This is the default preference store of the Robolectric application, where launch writes
     * "server" and "completed_onboarding" and where the onboarding tests read back what the app
     * stored.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Starts the app from its launcher activity until MainActivity shows. Unless a test set it, the
     * server setting points at a port of this machine where nothing listens: no server, no update.
     */
    public static MainActivity launch(boolean onboarded) {
        SharedPreferences.Editor editor = prefs().edit();
        // The address is filled in only when it is empty, so a caller that first pointed the app
        // at a running StubServer keeps that address. freePort returns a port whose probe socket
        // has already been closed, so a connection to it finds nothing listening.
        if (prefs().getString("server", "").isEmpty()) {
            editor.putString("server", "http://127.0.0.1:" + StubServer.freePort());
        }
        if (onboarded) {
            // A completed marker keeps MainActivity from starting OnboardingActivity. Its value
            // equals what the onboarding screen stores when finished.
            editor.putString("completed_onboarding", "4.13.0");
        }
        // commit writes synchronously, unlike apply, so both values are in place before the app
        // starts reading them.
        editor.commit();
        MainActivity main = StubServer.launchApp();
        // Idling runs the queued main-looper work, so the view pager's fragments are attached
        // before callers inspect them.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    public static View tabView(MainActivity main, int position) {
        // The custom view holds the tab's icon and icon_label. This call throws if the position
        // has no tab.
        return ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).getCustomView();
    }

    public static void selectTab(MainActivity main, int position) {
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(position).select();
        // Idling lets the selection listener update the action bar title and the tab look before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first fragment in the activity's own fragment manager that is an instance of
     * type, subclasses included, or null when none is. Child fragments are not searched.
     */
    public static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    @Test
    public void startLoadsDataAndOpensMainOnTheSearchTab() {
        MainActivity main = launch(true);
        Context app = RuntimeEnvironment.getApplication();
        // The launch has stored the data file in the app's files directory.
        assertTrue(new File(app.getFilesDir(), "epss.json").exists());
        assertEquals("Search for Recommendations", title(main));
        TabLayout tabs = main.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        // Index 2 is Search, the tab the app opens on.
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        String[] labels = {"Topics", "Bookmarks", "Search", "Tools", "Grades"};
        for (int i = 0; i < 5; i++) {
            TextView label = tabView(main, i).findViewById(R.id.icon_label);
            assertEquals(labels[i], label.getText().toString());
            // Only the selected tab shows its text label; every other label is GONE.
            assertEquals(i == 2 ? View.VISIBLE : View.GONE, label.getVisibility());
            assertNotNull(tabView(main, i).findViewById(R.id.icon).getBackground());
        }
        assertNotNull(fragment(main, BmiFragment.class).getView());
        assertEquals(8, ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().size());
        // onboarding is done, so nothing opens on top
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Worked example: at density 3, the selected tab's 30 dp icon is 90 px wide and an unselected
     * tab's 42 dp icon is 126 px.
     */
    @Test
    public void tabsChangeTitleAndLookAndReselectingSearchClearsTheForm() {
        MainActivity main = launch(true);
        float density = main.getResources().getDisplayMetrics().density;
        selectTab(main, 0);
        assertEquals("Browse by Topic", title(main));
        assertEquals(View.VISIBLE, tabView(main, 0).findViewById(R.id.icon_label).getVisibility());
        assertEquals(View.GONE, tabView(main, 2).findViewById(R.id.icon_label).getVisibility());
        assertEquals(Math.round(30 * density), tabView(main, 0).findViewById(R.id.icon).getLayoutParams().width);
        assertEquals(Math.round(42 * density), tabView(main, 2).findViewById(R.id.icon).getLayoutParams().width);
        selectTab(main, 1);
        assertEquals("Bookmarks", title(main));
        selectTab(main, 3);
        assertEquals("Tools", title(main));
        selectTab(main, 4);
        assertEquals("Browse by Grade", title(main));
        selectTab(main, 2);
        assertEquals("Search for Recommendations", title(main));

        // Selecting Search while it is already selected counts as a reselect, and that clears the
        // BMI form: "45" becomes empty.
        EditText age = fragment(main, BmiFragment.class).getView().findViewById(R.id.bmi_age_txt);
        age.setText("45");
        selectTab(main, 2);
        assertEquals("", age.getText().toString());
    }

    @Test
    public void firstRunOnboardingSkipsWithConfirmationAndIsNotShownAgain() {
        // With no completed marker, MainActivity records an intent for OnboardingActivity.
        // Robolectric does not start it, so the test builds the activity from that intent.
        MainActivity main = launch(false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OnboardingActivity.class.getName(), intent.getComponent().getClassName());
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_view_pager);
        assertEquals(5, pager.getAdapter().getCount());
        Button skip = onboarding.findViewById(R.id.skip_button);
        assertEquals("SKIP", skip.getText().toString());

        // Skip on an early page does not finish at once. It shows a confirmation fragment tagged
        // "OnBoarding", whose append button confirms.
        skip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = onboarding.getSupportFragmentManager().findFragmentByTag("OnBoarding");
        confirm.getView().findViewById(R.id.append).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onboarding.isFinishing());
        // Confirming stores the completed marker, so the next MainActivity, built at 168, starts
        // nothing on top.
        assertEquals("4.13.0", prefs().getString("completed_onboarding", ""));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void onboardingStartsOnTheLastPageAndNotNowKeepsItForLater() {
        MainActivity main = launch(false);
        Intent intent = shadowOf(main).getNextStartedActivity();
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        ViewPager pager = onboarding.findViewById(R.id.onboarding_view_pager);
        Button skip = onboarding.findViewById(R.id.skip_button);
        // On the last of the five pages, skip reads START and finishes immediately, without a
        // confirmation fragment.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("START", skip.getText().toString());
        assertEquals("Easily Access New Gobal Menu",
                ((TextView) onboarding.findViewById(R.id.hint_text)).getText().toString());
        skip.performClick();
        assertTrue(onboarding.isFinishing());
        assertEquals("4.13.0", prefs().getString("completed_onboarding", ""));

        // Removing the marker brings back the state of a user who has not finished onboarding.
        prefs().edit().remove("completed_onboarding").commit();
        OnboardingActivity later = Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get();
        later.findViewById(R.id.skip_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The keep button of the confirmation closes onboarding without storing the marker.
        later.getSupportFragmentManager().findFragmentByTag("OnBoarding")
                .getView().findViewById(R.id.keep).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(later.isFinishing());
        assertEquals("", prefs().getString("completed_onboarding", ""));
        // for the rest of the process a new onboarding screen closes itself
        assertTrue(Robolectric.buildActivity(OnboardingActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void drawerOpensAboutPagesSavedSearchesAndSettings() {
        MainActivity main = launch(true);
        NavigationView nav = main.findViewById(R.id.nav_view);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // The drawer is opened with animation turned off, so nothing is left pending on the
        // looper.
        drawer.openDrawer(nav, false);
        nav.getMenu().performIdentifierAction(R.id.nav_github, 0);
        shadowOf(Looper.getMainLooper()).idle();
        InformationDialogFragment about = (InformationDialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("Information Dialog");
        // The About page arrives as HTML through loadDataWithBaseURL, so its data string is
        // checked and not a URL.
        String page = shadowOf((WebView) about.getView().findViewById(R.id.webView))
                .getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("About Preventive Recommendations"));
        assertTrue(page.contains("App Version 4.13.0"));
        assertTrue(page.contains("Recommendations Updated on"));
        assertFalse(page.contains("--Test--"));
        about.dismiss();

        nav.getMenu().performIdentifierAction(R.id.nav_grade_definitions, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedUrl(main).endsWith("/uspstf/grade-definitions"));
        nav.getMenu().performIdentifierAction(R.id.nav_acknowledgements, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loadedUrl(main).endsWith("/copyright-notice"));

        // Saved searches and settings both start SearchResultsActivity. Only the
        // ARG_ACTIVITY_NAV_PATH extra tells the two apart.
        nav.getMenu().performIdentifierAction(R.id.nav_saveSearches, 0);
        Intent saved = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("ARG_SAVED_SEARCHES", saved.getStringExtra("ARG_ACTIVITY_NAV_PATH"));
        // Building the activity from the recorded intent checks that this extra selects
        // SavedSearchesFragment for the mainlayout container.
        SearchResultsActivity list = Robolectric.buildActivity(SearchResultsActivity.class, saved).setup().get();
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.mainlayout) instanceof SavedSearchesFragment);
        nav.getMenu().performIdentifierAction(R.id.nav_currentSearch, 0);
        assertEquals("ARG_ACTIVITY_SETTING_PATH",
                shadowOf(main).getNextStartedActivity().getStringExtra("ARG_ACTIVITY_NAV_PATH"));
    }

    /**
     * Keeps the last WebViewFragment in the list. It throws a NullPointerException when there is
     * none. It reads the URL the shadow recorded, then dismisses the fragment and idles, so that
     * only the next drawer action's page is present.
     */
    private static String loadedUrl(MainActivity main) {
        WebViewFragment web = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof WebViewFragment) {
                web = (WebViewFragment) f;
            }
        }
        String url = shadowOf((WebView) web.getView().findViewById(R.id.web_page)).getLastLoadedUrl();
        web.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return url;
    }
}
