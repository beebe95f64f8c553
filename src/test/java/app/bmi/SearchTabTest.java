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
import org.robolectric.shadows.ShadowAlertDialog;

import app.email.BookmarkUtil;
import app.email.ContentRepository;
import app.email.DeviceConfigurationXmlUtil;
import app.email.SavedSearchXmlUtil;
import app.email.UpdateRecomUtil;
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
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadBundledData() throws Exception {
        UpdateRecomUtil.copyAssetFile(context, "epss.json");
        ContentRepository.setInstance(null);
        Field cache = BookmarkUtil.class.getDeclaredField("bookmarks");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ------------------------------------------------------------------------------ the form

    private static BmiFragment openForm() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        BmiFragment form = BmiFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, form).commitNow();
        idle();
        return form;
    }

    private static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    private static void choose(View root, int groupId, int index) {
        ((ViewGroup) root.findViewById(groupId)).getChildAt(index).performClick();
    }

    /** Presses Search; the criteria that SearchResultsActivity was started with, or null. */
    private static SearchCriteria search(BmiFragment form) {
        form.getView().findViewById(R.id.bmi_btn_calculate).performClick();
        Intent started = shadowOf(form.getActivity()).getNextStartedActivity();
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

        SearchCriteria sc = search(form);
        assertEquals("30", sc.getAge());
        assertEquals("Female", sc.getRace());
        assertEquals("YES", sc.getPregnant());
        assertEquals("1", sc.getPregnancyCode());
        assertEquals("YES", sc.getTobacco());
        assertEquals("NO", sc.getSex());
        assertEquals("24.2", sc.getBmi());
    }

    @Test
    public void metricSettingAsksForCentimetresAndGivesTheMetricBmi() {
        DeviceConfiguration config = new DeviceConfiguration();
        config.setMetric("true");
        DeviceConfigurationXmlUtil.saveDeviceConfiguration(context, config);
        BmiFragment form = openForm();
        View v = form.getView();
        assertEquals(View.INVISIBLE, v.findViewById(R.id.bmi_height_feet_txt).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.bmi_height_cm_txt).getVisibility());
        type(v, R.id.bmi_weight_txt, "70");
        type(v, R.id.bmi_height_cm_txt, "175");

        SearchCriteria sc = search(form);
        assertEquals("22.9", sc.getBmi());
        assertEquals("-1", sc.getAge());
    }

    @Test
    public void weightWithoutHeightIsRefused() {
        BmiFragment form = openForm();
        type(form.getView(), R.id.bmi_weight_txt, "150");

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
        assertFalse(pregnant.isEnabled());
        choose(v, R.id.bmi_sex_group, 1);
        assertTrue(pregnant.isEnabled());
        choose(v, R.id.bmi_pregnant_group, 1);
        choose(v, R.id.bmi_sex_group, 2);
        assertFalse(pregnant.isEnabled());

        SearchCriteria sc = search(form);
        assertEquals("Male", sc.getRace());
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
        assertEquals("-1", sc.getAge());
        assertNull(sc.getRace());
        assertNull(sc.getTobacco());
    }

    // ------------------------------------------------------------------------------ the results

    private SearchResultsActivity results;

    private SearchResultsActivity openResults(SearchCriteria sc) {
        Intent intent = new Intent(context, SearchResultsActivity.class).putExtra("criteria", sc);
        results = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        idle();
        return results;
    }

    private static SearchCriteria man(String age) {
        SearchCriteria sc = new SearchCriteria();
        sc.setAge(age);
        sc.setRace("Male");
        return sc;
    }

    private Fragment currentTab() {
        ViewPager pager = results.findViewById(R.id.pager);
        return (Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem());
    }

    private void selectTab(int position) {
        TabLayout tabs = results.findViewById(R.id.sliding_tabs);
        tabs.getTabAt(position).select();
        idle();
    }

    /** Binds every row of the current tab as the list would; the title, or the header text. */
    private List<RecyclerView.ViewHolder> rows() {
        RecyclerView list = currentTab().getView().findViewById(R.id.recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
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
            if (title != null && title.getText().toString().startsWith(titleStart)) return row;
        }
        throw new AssertionError("no row " + titleStart + " in " + rowTexts());
    }

    @Test
    public void resultsListEachGradesMatchingRecommendations() {
        openResults(man("72"));
        TabLayout tabs = results.findViewById(R.id.sliding_tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("A & B", tabs.getTabAt(1).getText().toString());
        assertTrue(((TextView) results.findViewById(R.id.search_criteria)).getText().length() > 0);

        assertEquals(Arrays.asList("A - ", "Adults 18 years or older: screening for high blood pressure"), rowTexts().subList(0, 2));
        assertEquals("6", count());
        selectTab(3);
        assertEquals(Arrays.asList("Men 70 years and older: screening for prostate cancer"), rowTexts());
        selectTab(2);
        assertEquals(Arrays.asList("Adults aged 76 to 85 years: screening for colorectal cancer"), rowTexts());
    }

    @Test
    public void keywordNarrowsTheResultsAndOffersSuggestions() {
        openResults(man("60"));
        Toolbar bar = results.findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) bar.getMenu().findItem(R.id.menu_search).getActionView();
        searchView.setQuery("prost", false);
        idle();

        assertEquals(Arrays.asList("C - ", "Men aged 55 to 69 years: screening for <b>prost</b>ate cancer"), rowTexts());
        RecyclerView suggestions = results.findViewById(R.id.suggestions_list);
        RecyclerView.ViewHolder first = suggestions.getAdapter().createViewHolder(suggestions, 0);
        suggestions.getAdapter().bindViewHolder(first, 0);
        TextView suggestion = first.itemView.findViewById(R.id.search_suggestion_text);
        assertTrue(suggestion.getText().toString(), suggestion.getText().toString().toLowerCase().contains("prost"));

        suggestion.performClick();
        idle();
        assertEquals(suggestion.getText().toString(), searchView.getQuery().toString());
    }
}
