/*
 * Drives the Search tab under Robolectric as a user would, from the BMI form through
 * SearchResultsActivity to the details screens, their dialogs, email, printing, bookmarks and
 * saved searches. Before each test, TestData.load rebuilds the bundled data and drops static state
 * from the last test. Form tests host BmiFragment in a bare activity, fill it in and read the
 * SearchCriteria from the intent that Search started. Results and details tests build
 * SearchResultsActivity with such criteria and keep it in the results and controller fields, so
 * openResults must run before currentTab, rows, count, row, details or info. The main looper is
 * idled after each action so that posted UI work is done before the asserts.
 */
package app.bmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.TestData;
import app.email.BookmarkUtil;
import app.email.DeviceConfigurationXmlUtil;
import app.email.SavedSearchXmlUtil;
import app.guidance.ContentSection;
import app.guidance.DetailSection;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;
import app.model.DeviceConfiguration;
import app.savedsearch.SaveSearchTabFragment;
import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;

/** The Search tab's jobs, driven as a user would: the form, the results by grade, the details. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {
    /**
     * The application context, used to build intents and passed to the XML, bookmark and settings
     * utilities that read and write the app's files.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadBundledData() throws Exception {
        // Every test starts from the same data, so a bookmark, setting or saved search written by
        // one test cannot change what another one sees.
        TestData.load();
    }

    private static void idle() {
        // Runs every task queued on the main looper, such as pending fragment transactions, so
        // views and lists are up to date before they are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------------------ the form

    private static BmiFragment openForm() {
        // A bare AppCompatActivity is enough to hold the form; setup takes it through create,
        // start and resume.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BmiFragment form = BmiFragment.newInstance();
        // commitNow adds the fragment synchronously, so getView is not null once this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        idle();
        // The form keeps its answers for the whole app run; start each job from an empty one.
        form.getView().findViewById(R.id.bmi_btn_clear).performClick();
        return form;
    }

    /**
     * Sets the text directly, without key events, as if the user had finished typing.
     */
    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /**
     * Clicks the child at this index within the group's own children. In these tests, index 1 of
     * the sex group is Female and index 2 is Male.
     */
    private static void choose(View root, int groupId, int index) {
        ((ViewGroup) root.findViewById(groupId)).getChildAt(index).performClick();
    }

    /** Presses Search; the criteria that SearchResultsActivity was started with, or null. */
    private static SearchCriteria search(BmiFragment form) {
        form.getView().findViewById(R.id.bmi_btn_calculate).performClick();
        // getNextStartedActivity removes the intent it returns, so each press sees only the
        // activities started since the last call.
        Intent started = shadowOf(form.getActivity()).getNextStartedActivity();
        // When the form refuses its input, nothing is started and the caller gets null.
        if (started == null) return null;
        assertEquals(SearchResultsActivity.class.getName(), started.getComponent().getClassName());
        return (SearchCriteria) started.getSerializableExtra("criteria");
    }

    @Test
    public void formSendsEveryAnswerWithTheImperialBmi() {
        BmiFragment form = openForm();
        View v = form.getView();
        type(v, R.id.bmi_age_txt, "30");
        choose(v, R.id.bmi_sex_group, 1);
        choose(v, R.id.bmi_pregnant_group, 1);
        choose(v, R.id.bmi_tobacco_group, 1);
        choose(v, R.id.bmi_sexually_active_group, 2);
        type(v, R.id.bmi_weight_txt, "150");
        type(v, R.id.bmi_height_feet_txt, "5");
        type(v, R.id.bmi_height_inches_txt, "6");

        // With 150 lb and 5 ft 6 in (66 in), the BMI is 703 × 150 / 66² = 105450 / 4356 ≈ 24.21,
        // which the form sends as "24.2".
        SearchCriteria sc = search(form);
        assertEquals("30", sc.getAge());
        assertEquals("Female", sc.getSex());
        assertEquals("YES", sc.getPregnant());
        assertEquals("1", sc.getPregnancyCode());
        assertEquals("YES", sc.getTobacco());
        assertEquals("NO", sc.getSexuallyActive());
        assertEquals("24.2", sc.getBmi());
    }

    @Test
    public void metricSettingAsksForCentimetresAndGivesTheMetricBmi() {
        DeviceConfiguration config = new DeviceConfiguration();
        config.setMetric("true");
        // The setting is saved before openForm, so the form finds it on creation and lays out the
        // metric height field.
        DeviceConfigurationXmlUtil.saveDeviceConfiguration(context, config);
        BmiFragment form = openForm();
        View v = form.getView();
        // The feet field is INVISIBLE rather than GONE, so it still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, v.findViewById(R.id.bmi_height_feet_txt).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bmi_height_cm_txt).getVisibility());
        type(v, R.id.bmi_weight_txt, "70");
        type(v, R.id.bmi_height_cm_txt, "175");

        SearchCriteria sc = search(form);
        // 70 kg at 175 cm gives 70 / 1.75² = 70 / 3.0625 ≈ 22.86, rounded to "22.9".
        assertEquals("22.9", sc.getBmi());
        // No age was typed, and an empty age is sent as "-1".
        assertEquals("-1", sc.getAge());
    }

    @Test
    public void weightWithoutHeightIsRefused() {
        BmiFragment form = openForm();
        type(form.getView(), R.id.bmi_weight_txt, "150");

        // Null means no SearchResultsActivity was started, so the form stopped before searching.
        assertNull(search(form));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Please enter weight and height.", shadowOf(alert).getMessage().toString());
    }

    @Test
    public void pregnancyIsAskedOnlyForWomen() {
        BmiFragment form = openForm();
        View v = form.getView();
        View pregnant = v.findViewById(R.id.bmi_pregnant_group);
        // The pregnancy group stays disabled until Female is chosen.
        assertFalse(pregnant.isEnabled());
        choose(v, R.id.bmi_sex_group, 1);
        assertTrue(pregnant.isEnabled());
        choose(v, R.id.bmi_pregnant_group, 1);
        // After answering yes as a woman, switching to Male disables the group again.
        choose(v, R.id.bmi_sex_group, 2);
        assertFalse(pregnant.isEnabled());

        SearchCriteria sc = search(form);
        assertEquals("Male", sc.getSex());
        // The yes given earlier is not sent: a man's pregnancy code is "0".
        assertEquals("0", sc.getPregnancyCode());
    }

    @Test
    public void clearEmptiesTheForm() {
        BmiFragment form = openForm();
        View v = form.getView();
        type(v, R.id.bmi_age_txt, "44");
        type(v, R.id.bmi_weight_txt, "150");
        choose(v, R.id.bmi_sex_group, 2);
        choose(v, R.id.bmi_tobacco_group, 1);

        v.findViewById(R.id.bmi_btn_clear).performClick();
        assertEquals("", ((EditText) v.findViewById(R.id.bmi_age_txt)).getText().toString());
        assertEquals("", ((EditText) v.findViewById(R.id.bmi_weight_txt)).getText().toString());
        SearchCriteria sc = search(form);
        // An empty age comes through as "-1", while the cleared sex and tobacco answers come
        // through as null.
        assertEquals("-1", sc.getAge());
        assertNull(sc.getSex());
        assertNull(sc.getTobacco());
    }

    // ------------------------------------------------------------------------------ the results

    private SearchResultsActivity results;
    /**
     * openResults sets these two fields. After a recreate, results must be read again from the
     * controller, because a new activity instance takes its place.
     */
    private ActivityController<SearchResultsActivity> controller;

    private SearchResultsActivity openResults(SearchCriteria sc) {
        // The criteria go under the same "criteria" extra that the form's Search button fills.
        Intent intent = new Intent(context, SearchResultsActivity.class).putExtra("criteria", sc);
        controller = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup();
        results = controller.get();
        idle();
        return results;
    }

    /**
     * Only age and sex are set; every other answer is left at the SearchCriteria default.
     */
    private static SearchCriteria man(String age) {
        SearchCriteria sc = new SearchCriteria();
        sc.setAge(age);
        sc.setSex("Male");
        return sc;
    }

    private Fragment currentTab() {
        ViewPager pager = results.findViewById(R.id.pager);
        // For the current position, instantiateItem returns the fragment the adapter already holds
        // for that page, so this reads the tab on screen rather than a new copy.
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    private void selectTab(int position) {
        TabLayout tabs = results.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(position).select();
        idle();
    }

    /** Binds every row of the current tab as the list would; the title, or the header text. */
    private List<RecyclerView.ViewHolder> rows() {
        // The list belongs to the current tab only, so rows and rowTexts follow whichever tab
        // selectTab chose last.
        RecyclerView list = currentTab().getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound through the adapter, not laid out by the RecyclerView,
            // so every position is bound whatever the screen height. The holders are never
            // attached to the list.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row);
        }
        return rows;
    }

    private List<String> rowTexts() {
        List<String> texts = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows()) {
            TextView title = row.itemView.findViewById(R.id.title);
            TextView header = row.itemView.findViewById(R.id.section_title);
            // A row with neither a title nor a section header view is recorded as "-".
            texts.add(title != null ? title.getText().toString() : header != null ? header.getText().toString() : "-");
        }
        return texts;
    }

    private String count() {
        return ((TextView) currentTab().getView().findViewById(R.id.count)).getText().toString();
    }

    private RecyclerView.ViewHolder row(String titleStart) {
        for (RecyclerView.ViewHolder row : rows()) {
            TextView title = row.itemView.findViewById(R.id.title);
            // Matching by prefix lets callers name a recommendation by the start of its title, and
            // the first match wins.
            if (title != null && title.getText().toString().startsWith(titleStart)) return row;
        }
        // The message lists every row text, so a failed lookup shows what the tab did hold.
        throw new AssertionError("no row " + titleStart + " in " + rowTexts());
    }

    @Test
    public void resultsListEachGradesMatchingRecommendations() {
        openResults(man("72"));
        TabLayout tabs = results.findViewById(R.id.sliding_tabs);
        // Five tabs, with grades A and B sharing tab 1.
        assertEquals(5, tabs.getTabCount());
        assertEquals("A & B", tabs.getTabAt(1).getText().toString());
        assertTrue(((TextView) results.findViewById(R.id.search_criteria)).getText().length() > 0);

        // Tab 0 opens with a grade header, followed by that grade's first recommendation.
        assertEquals(Arrays.asList("A - Recommended", "Adults 18 years or older: screening for high blood pressure"), rowTexts().subList(0, 2));
        assertEquals("8", count());
        assertEquals(13, rowTexts().size()); // eight rows under five grade headers
        selectTab(3);
        // Single-grade tabs list their recommendations with no header row.
        assertEquals(Arrays.asList("Men 70 years and older: screening for prostate cancer"), rowTexts());
        selectTab(2);
        assertEquals(Arrays.asList("Adults aged 40 to 75 years with obesity: statin use"), rowTexts());
    }

    @Test
    public void recreatingTheResultsKeepsTheChosenGradeTab() {
        openResults(man("72"));
        selectTab(3);
        // recreate destroys the activity and builds a new one from its saved instance state.
        controller.recreate();
        results = controller.get();
        idle();
        // The selected tab position, 3, is restored and not reset to the first tab.
        assertEquals(3, ((TabLayout) results.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
        assertEquals(Arrays.asList("Men 70 years and older: screening for prostate cancer"), rowTexts());
    }

    @Test
    public void keywordNarrowsTheResultsAndOffersSuggestions() {
        openResults(man("60"));
        Toolbar bar = results.findViewById(R.id.toolbar);
        // The SearchView is the action view of the toolbar's search menu item.
        SearchView searchView = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
        // With submit false, only the query text changes, and that alone narrows the list.
        searchView.setQuery("prost", false);
        idle();

        assertEquals(Arrays.asList("C - Selectively Recommended", "Men aged 55 to 69 years: screening for prostate cancer"), rowTexts());
        RecyclerView suggestions = results.findViewById(R.id.suggestions_list);
        // Only the first suggestion is created and bound, with view type 0.
        RecyclerView.ViewHolder first = suggestions.getAdapter().createViewHolder(suggestions, 0);
        suggestions.getAdapter().bindViewHolder(first, 0);
        TextView suggestion = first.itemView.findViewById(R.id.search_suggestion_text);
        assertTrue(suggestion.getText().toString(), suggestion.getText().toString().toLowerCase().contains("prost"));

        suggestion.performClick();
        idle();
        // Tapping a suggestion copies its text into the search field.
        assertEquals(suggestion.getText().toString(), searchView.getQuery().toString());
    }

    @Test
    public void keywordCountOfAnotherTabStaysWithTheCriteria() {
        openResults(man("60"));
        Toolbar bar = results.findViewById(R.id.toolbar);
        ((SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("prost", false);
        idle();
        selectTab(3); // D: only men of 70 or more match "prost", and this man is 60
        // The count reads "0", and the list holds a single row with neither a title nor a header.
        assertEquals("0", count());
        assertEquals(Arrays.asList("-"), rowTexts());
    }

    // ------------------------------------------------------------------------------ the details

    private Fragment details() {
        // Idles first, so that the transaction which put a fragment into mainlayout has run.
        idle();
        return results.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
    }

    private Fragment openDetails(String age, String titleStart) {
        openResults(man(age));
        // The details button opens the details inside the same activity, in its mainlayout
        // container.
        row(titleStart).itemView.findViewById(R.id.detailsButton).performClick();
        return details();
    }

    /** Each tab's page, as the user selects it: the HTML that its WebView shows. */
    private static List<String> tabPages(Fragment details, int pagerId, int tabsId) {
        ViewPager pager = details.getView().findViewById(pagerId);
        TabLayout tabs = details.getView().findViewById(tabsId);
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            tabs.getTabAt(i).select();
            idle();
            // The page fragment for tab i, taken after the tab is selected and the looper idled,
            // so its WebView has loaded.
            Fragment page = (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
            WebView web = page.getView().findViewById(R.id.web_view_details);
            // The shadow records the last data given to loadData, which is the HTML the page
            // shows.
            pages.add(shadowOf(web).getLastLoadData().data);
        }
        return pages;
    }

    @Test
    public void newerTopicOpensTheMainDetailsWithAllTabs() {
        Fragment details = openDetails("60", "Adults aged 50 to 75");
        assertTrue(details instanceof RecomDetailsMainFragment);
        List<String> pages = tabPages(details, R.id.recommendation_pager, R.id.recommendation_tabs);
        // The main details show one tab per ContentSection value.
        assertEquals(ContentSection.values().length, pages.size());
        for (String page : pages) assertTrue(page.length() > 0);
        assertTrue(String.join("", pages).contains("colorectal"));

        // The email menu item starts an ACTION_SEND intent.
        shadowOf(results).clickMenuItem(R.id.menu_item_email_details);
        assertEquals(Intent.ACTION_SEND, shadowOf(results).getNextStartedActivity().getAction());
        // The info menu item shows the Clinician Summary dialog once the looper is idled.
        shadowOf(results).clickMenuItem(R.id.menu_info);
        idle();
        assertNotNull(results.getSupportFragmentManager().findFragmentByTag("Clinician Summary"));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void densePhoneGetsTheNarrowMainDetails() {
        Fragment details = openDetails("60", "Adults aged 50 to 75");
        assertEquals(ContentSection.values().length,
                tabPages(details, R.id.recommendation_pager, R.id.recommendation_tabs).size());
    }

    @Test
    public void olderTopicOpensTheGuidanceDetailsWithAllTabs() {
        Fragment details = openDetails("60", "Men aged 55 to 69");
        // The older topic opens RecommendationDetailsFragment, with one tab per DetailSection
        // value.
        assertTrue(details instanceof RecommendationDetailsFragment);
        List<String> pages = tabPages(details, R.id.fragment_guidance_pager, R.id.fragment_guidance_details_tabs);
        assertEquals(DetailSection.values().length, pages.size());
        assertTrue(String.join("", pages).contains("prostate"));
    }

    @Test
    public void mainDetailsSurviveARecreateInAProcessWhoseLastTabsWereOfTheOtherKind() throws Exception {
        openDetails("60", "Adults aged 50 to 75");
        // a new process starts with the flag at its default, whatever the restored tabs are
        Field flag = RecommendationTabFragment.class.getDeclaredField("useCriteriaTab");
        flag.setAccessible(true);
        // The static flag is flipped to the opposite of its current value, so the recreated
        // activity finds it differing from the tabs it restores.
        flag.set(null, !(Boolean) flag.get(null));
        controller.recreate();
        results = controller.get();
        Fragment details = details();
        // The restored details stay the main kind, with all ContentSection tabs.
        assertTrue(details instanceof RecomDetailsMainFragment);
        assertEquals(ContentSection.values().length,
                tabPages(details, R.id.recommendation_pager, R.id.recommendation_tabs).size());
    }

    @Test
    public void rowButtonsShowRiskFrequencyAndClinicianSummary() {
        openResults(man("60"));
        // Each expected string is the dialog's text after its heading, as info returns it.
        assertEquals("Adults at average risk", info(R.id.riskFactorButton, "Risk Factor"));
        assertEquals("Every 1 to 10 years, by test", info(R.id.frequencyButton, "Frequency of Service"));

        // The clinician summary button shows its dialog in the activity's fragment manager.
        row("Adults aged 50 to 75").itemView.findViewById(R.id.clinicianSummaryButton).performClick();
        idle();
        assertNotNull(results.getSupportFragmentManager().findFragmentByTag("Clinician Summary"));
    }

    /** Taps a row button of the colorectal recommendation; the text its dialog shows under the heading. */
    private String info(int button, String tag) {
        row("Adults aged 50 to 75").itemView.findViewById(button).performClick();
        idle();
        // The dialog is looked up by tag in the current tab's parent fragment manager.
        RecomInfoDialogFragment info = (RecomInfoDialogFragment) currentTab().getParentFragmentManager().findFragmentByTag(tag);
        String html = shadowOf((WebView) info.getView().findViewById(R.id.webview)).getLastLoadData().data;
        // The loaded HTML is URL-encoded, so it is decoded as UTF-8 before its text is compared.
        html = java.net.URLDecoder.decode(html, java.nio.charset.StandardCharsets.UTF_8);
        // The dialog is dismissed and the looper idled, so the next call's lookup by tag cannot
        // find this one.
        info.dismiss();
        idle();
        // The greedy pattern removes everything up to and including the last </h3> on its line,
        // then the closing tags are removed, leaving only the body text.
        return html.replaceAll(".*</h3>", "").replace("</body></html>", "");
    }

    @Test
    public void detailsMenuOpensTheClinicianSummary() {
        openDetails("60", "Men aged 55 to 69");
        // The details menu opens the Clinician Summary dialog, which loads a URL rather than HTML
        // data.
        shadowOf(results).clickMenuItem(R.id.action_clinician_details);
        idle();
        InformationDialogFragment summary = (InformationDialogFragment) results.getSupportFragmentManager()
                .findFragmentByTag("Clinician Summary");
        org.robolectric.shadows.ShadowWebView page = shadowOf((WebView) summary.getView().findViewById(R.id.webView));
        assertTrue(page.getLastLoadedUrl().endsWith("/prevent/clinicalsummary/prostate-cancer-screening"));
    }

    @Test
    public void bookmarkIsToggledFromTheDetails() throws Exception {
        Fragment details = openDetails("60", "Adults aged 50 to 75");
        String title = "Adults aged 50 to 75 years: screening for colorectal cancer";
        // TestData.load reset the bookmarks, so the topic starts out unbookmarked.
        assertFalse(BookmarkUtil.containsTitle(context, title));
        details.getView().findViewById(R.id.button_toggle_bookmark).performClick();
        idle();
        assertTrue(BookmarkUtil.containsTitle(context, title));

        // A second tap removes the bookmark that the first tap added.
        details.getView().findViewById(R.id.button_toggle_bookmark).performClick();
        idle();
        assertFalse(BookmarkUtil.containsTitle(context, title));
    }

    @Test
    public void detailsAreEmailedAsAnHtmlReportAndPrinted() throws Exception {
        Fragment details = openDetails("60", "Men aged 55 to 69");
        shadowOf(results).clickMenuItem(R.id.action_email_recom_details);
        Intent mail = shadowOf(results).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The report is attached as a content Uri under the app's FileProvider authority.
        Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("gov.fenvara.epss.fileprovider", report.getAuthority());
        // The file is read from the app's "cache" directory, using the Uri's last path segment as
        // its name.
        String html = new String(java.nio.file.Files.readAllBytes(
                new java.io.File(context.getDir("cache", Context.MODE_PRIVATE), report.getLastPathSegment()).toPath()));
        assertTrue(html.contains("Men aged 55 to 69"));

        shadowOf(results).clickMenuItem(R.id.action_print_recom_details);
        // printWebView is private, so it is read by reflection.
        Field held = RecommendationDetailsFragment.class.getDeclaredField("printWebView");
        held.setAccessible(true);
        WebView printed = (WebView) held.get(details);
        // The print page is loaded with a base URL and carries the same report text.
        assertTrue(shadowOf(printed).getLastLoadDataWithBaseURL().data.contains("Men aged 55 to 69"));
        shadowOf(printed).getWebViewClient().onPageFinished(printed, null); // the page is ready: print it
        // After onPageFinished, the fragment no longer holds the print WebView.
        assertNull(held.get(details));
    }

    @Test
    public void currentSearchIsSavedUnderAName() throws Exception {
        openResults(man("60"));
        // The save menu item opens the dialog tagged "Save a Search".
        shadowOf(results).clickMenuItem(R.id.menu_save);
        idle();
        SaveSearchDialogFragment dialog = (SaveSearchDialogFragment) results.getSupportFragmentManager()
                .findFragmentByTag("Save a Search");
        View form = dialog.getView();
        ((EditText) form.findViewById(R.id.nameEditText)).setText("Older men");
        form.findViewById(R.id.saveButton).performClick();
        idle();

        // Saved searches are read back from the files directory, and the first entry is the one
        // just saved.
        List<SavedSearch> saved = SavedSearchXmlUtil.readXmlFile(context.getFilesDir().getAbsolutePath());
        assertEquals("Older men", saved.get(0).getTitle());
        assertEquals("Male", saved.get(0).getCriteria().getSex());
        // After saving, mainlayout shows the saved-search tab.
        assertTrue(details() instanceof SaveSearchTabFragment);
    }
}
