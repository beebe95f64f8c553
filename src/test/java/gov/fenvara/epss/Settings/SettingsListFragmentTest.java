/*
 * Robolectric tests of the settings screen reached from MainActivity's drawer. They cover the BMI
 * unit toggle, which must switch the Search tab's height and weight fields through the stored
 * device configuration, and the account form, whose saved details sign the e-mailed report.
 * openSettings follows the drawer's recorded intent into a SearchResultsActivity. row returns the
 * first row of a settings list, and report builds the report HTML for an empty saved search.
 * settle advances the main looper clock by 100 ms instead of only idling, so work posted with a
 * short delay also runs before the assertions.
 */
package gov.fenvara.epss.Settings;

import static gov.fenvara.epss.MainActivityTest.fragment;
import static gov.fenvara.epss.MainActivityTest.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.bmi.BmiFragment;
import app.email.DeviceConfigurationXmlUtil;
import app.email.RecommendationEmail;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

import com.google.android.material.navigation.NavigationView;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsListFragmentTest {
    /**
     * The application context: both the device configuration file and the report builder read from
     * it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Opens the settings from MainActivity's drawer, as a user does. */
    private static SearchResultsActivity openSettings(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_currentSearch, 0);
        // Robolectric records the started intent without starting the activity, so settings are
        // built from that intent and set up here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        SearchResultsActivity settings = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        settle();
        return settings;
    }

    private static void settle() {
        // idleFor moves the clock forward as well as running ready messages, so delayed posts up
        // to 100 ms are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static View row(SearchResultsActivity settings, int list) {
        RecyclerView rows = settings.getSupportFragmentManager().findFragmentById(R.id.mainlayout)
                .getView().findViewById(list);
        // This is the first row laid out in the list. It is null if the list has no child views.
        return rows.getChildAt(0);
    }

    /** The e-mailed report of a saved search. */
    private String report() {
        // An empty SearchCriteria is enough here, because only the signature part of the report is
        // checked.
        SavedSearch search = new SavedSearch(new SearchCriteria());
        search.setTitle("Visit");
        return RecommendationEmail.buildRecommendedTableHtml(context, search);
    }

    @Test
    public void unitsChosenInSettingsAreTheSearchTabsHeightAndWeightUnits() {
        MainActivity main = launch(true);
        View form = fragment(main, BmiFragment.class).getView();
        assertEquals(View.VISIBLE, form.findViewById(R.id.bmi_height_feet_txt).getVisibility());
        SearchResultsActivity settings = openSettings(main);
        // In segment_bmi, child 0 is the imperial choice and child 1 the metric one, as the
        // assertions below show.
        ViewGroup units = row(settings, R.id.recyclerview_bmi).findViewById(R.id.segment_bmi);

        units.getChildAt(1).performClick();
        // The choice is read back from the stored device configuration, not from the view.
        assertTrue(DeviceConfigurationXmlUtil.getDeviceConfiguration(context).isMetric());
        // The BMI form already on the Search tab follows the change without being rebuilt. The
        // feet field becomes INVISIBLE rather than GONE.
        assertEquals(View.VISIBLE, form.findViewById(R.id.bmi_height_cm_txt).getVisibility());
        assertEquals(View.INVISIBLE, form.findViewById(R.id.bmi_height_feet_txt).getVisibility());

        units.getChildAt(0).performClick();
        assertFalse(DeviceConfigurationXmlUtil.getDeviceConfiguration(context).isMetric());
        assertEquals(View.VISIBLE, form.findViewById(R.id.bmi_height_feet_txt).getVisibility());
    }

    @Test
    public void unitsAreSavedOverAnEmptyFileLeftByAFailedWrite() throws IOException {
        MainActivity main = launch(true);
        // A zero-byte configuration file must not stop the metric choice from being saved and read
        // back.
        Files.write(new File(context.getFilesDir(), "deviceconfiguration.xml").toPath(), new byte[0]);
        SearchResultsActivity settings = openSettings(main);
        ((ViewGroup) row(settings, R.id.recyclerview_bmi).findViewById(R.id.segment_bmi)).getChildAt(1).performClick();
        assertTrue(DeviceConfigurationXmlUtil.getDeviceConfiguration(context).isMetric());
    }

    @Test
    public void accountDetailsAreSavedAndSignTheEmailedReports() {
        SearchResultsActivity settings = openSettings(launch(true));
        // The account row replaces the settings list in the mainlayout container with
        // AccountFragment.
        row(settings, R.id.recyclerview_account).findViewById(R.id.textview_settings_item).performClick();
        settle();
        AccountFragment account = (AccountFragment) settings.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
        View form = account.getView();
        ((EditText) form.findViewById(R.id.edittext_account_name)).setText("Roe");
        ((EditText) form.findViewById(R.id.edittext_account_title)).setText("Dr.");
        ((EditText) form.findViewById(R.id.edittext_account_institution)).setText("Lakeside Clinic");
        ((EditText) form.findViewById(R.id.edittext_account_address)).setText("1 Lake Road");
        ((ViewGroup) form.findViewById(R.id.segment_include_infor)).getChildAt(1).performClick();
        // Saving returns to SettingsListFragment in the same container, as the next assertion
        // checks.
        form.findViewById(R.id.button_account_save).performClick();
        settle();
        assertTrue(settings.getSupportFragmentManager().findFragmentById(R.id.mainlayout) instanceof SettingsListFragment);

        String report = report();
        // The signature line joins title, name and institution as "title name, institution".
        assertTrue(report.contains("Dr. Roe, Lakeside Clinic"));
        assertTrue(report.contains("1 Lake Road"));

        // reopened, the account screen shows what was saved; Cancel keeps it
        row(settings, R.id.recyclerview_account).findViewById(R.id.textview_settings_item).performClick();
        settle();
        form = settings.getSupportFragmentManager().findFragmentById(R.id.mainlayout).getView();
        assertEquals("Lakeside Clinic", ((EditText) form.findViewById(R.id.edittext_account_institution)).getText().toString());
        ((EditText) form.findViewById(R.id.edittext_account_name)).setText("Other");
        // Cancel discards the edited name, so the report is still signed with the saved one.
        form.findViewById(R.id.button_account_cancel).performClick();
        settle();
        assertTrue(report().contains("Dr. Roe,"));
    }
}
