/*
 * Robolectric tests for the topic detail screen reached from the browse tabs. A topic is opened
 * with openTopic and its first recommendation with openFirst, and the resulting details fragment
 * is then checked tab by tab and through its e-mail and print menu items. The colorectal topic
 * gives TopicRecomDetailsFragment2, with one tab per ContentSection, and the folic acid topic
 * gives TopicRecomDetailsFragment, with one tab per DetailSection. checkTabs and
 * checkEmailAndPrint take the pager id, the menu ids and the WebView field name as parameters so
 * that both layouts share one check. Bookmarks set in the details are read back by hosting a new
 * browse fragment.
 */
package app.browse2;

import static app.browse2.BrowseByTopicFragmentTest.openTopic;
import static app.browse2.BrowseByTopicFragmentTest.page;
import static app.browse2.BrowseByTopicFragmentTest.row;
import static app.browse2.BrowseHost.host;
import static app.browse2.BrowseHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.R;
import gov.fenvara.epss.topics.TopicDetailActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLDecoder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicRecomListFragmentTest {

    @Before
    public void setUp() throws Exception {
        // Resets the bookmarks file and the kept keyword so that bookmark icons and list counts
        // start from the bundled data alone.
        BrowseHost.loadData();
    }

    /** Opens the topic's first recommendation from its list, as a tap on the row does. */
    static Fragment openFirst(TopicDetailActivity detail, int count, String topic) {
        ListView list = detail.findViewById(R.id.list_view);
        // Checks the count and the header before tapping, so a wrong topic or an unloaded list
        // fails here rather than in the details.
        assertEquals(count, list.getAdapter().getCount());
        assertEquals(topic, ((TextView) detail.findViewById(R.id.header_text)).getText().toString());
        // performItemClick needs a row view, so the adapter builds one for position 0; this runs
        // the list's item click listener as a tap would.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        // The chosen recommendation's details are placed in mainlayout2 of the detail activity.
        return detail.getSupportFragmentManager().findFragmentById(R.id.mainlayout2);
    }

    /** Every tab of the details shows its section in the WebView. */
    static void checkTabs(Fragment details, int pagerId, int count) {
        ViewPager pager = details.getView().findViewById(pagerId);
        TabLayout tabs = details.getView().findViewById(R.id.tabs);
        assertEquals(count, tabs.getTabCount());
        java.util.Set<String> pages = new java.util.HashSet<>();
        for (int i = 0; i < count; i++) {
            // Each tab is selected and idled before its fragment is fetched, so the pager has
            // created it and its WebView has loaded.
            tabs.getTabAt(i).select();
            idle();
            Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            WebView web = tab.getView().findViewById(R.id.webview);
            // The loaded data is URL-decoded before searching; every section page shares the same
            // template title.
            String page = URLDecoder.decode(shadowOf(web).getLastLoadData().data);
            assertTrue(page.contains("<title>Recommendation Detail</title>"));
            pages.add(page);
        }
        // each tab shows its own section
        assertEquals(count, pages.size());
    }

    /** E-mail sends the HTML report; print renders it off screen and prints once it has loaded. */
    static void checkEmailAndPrint(TopicDetailActivity detail, Fragment details, int email, int print, String webField, String topic) throws Exception {
        // clickMenuItem runs the activity's menu handler directly, and the next started activity
        // is the send intent it built.
        shadowOf(detail).clickMenuItem(email);
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The HTML report travels as a stream extra, so a missing attachment fails here.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        shadowOf(detail).clickMenuItem(print);
        // The print WebView is a private field read by reflection; its name is passed in because
        // the two layouts name it differently.
        Field field = details.getClass().getDeclaredField(webField);
        field.setAccessible(true);
        WebView web = (WebView) field.get(details);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(topic));
        // the page is handed to the PrintManager once it has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertNull(field.get(details));
    }

    @Test
    public void topicListsRecommendationsOpenedInTheNewLayout() throws Exception {
        TopicDetailActivity detail = openTopic("Colorectal Cancer: Screening");
        Fragment details = openFirst(detail, 2, "Colorectal Cancer: Screening");
        assertTrue(details instanceof TopicRecomDetailsFragment2);
        // One tab per ContentSection constant in the new layout.
        checkTabs(details, R.id.view_pager, app.guidance.ContentSection.values().length);
        checkEmailAndPrint(detail, details, R.id.action_email_recom_details, R.id.action_print_recom_details, "printWebView", "Colorectal Cancer: Screening");
    }

    @Test
    public void aTopicEmailWhoseAttachmentCannotBeWrittenIsReported() throws Exception {
        TopicDetailActivity detail = openTopic("Colorectal Cancer: Screening");
        openFirst(detail, 2, "Colorectal Cancer: Screening");
        // a non-empty folder where the attachment goes makes the write fail
        File blocked = new File(detail.getDir("cache", Context.MODE_PRIVATE), "PreventionTaskForce_Recommendations_Rx_Topic.html");
        new File(blocked, "x").mkdirs();
        shadowOf(detail).clickMenuItem(R.id.action_email_recom_details);
        // On that failure no send intent is started and a toast reports the error instead.
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals("Unable to send the email.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void topicListsRecommendationsOpenedInTheOldLayout() throws Exception {
        TopicDetailActivity detail = openTopic("Folic Acid for Neural Tube Defects: Preventive Medication");
        // The folic acid topic has one recommendation and opens in the old layout.
        Fragment details = openFirst(detail, 1, "Folic Acid for Neural Tube Defects: Preventive Medication");
        assertTrue(details instanceof TopicRecomDetailsFragment);
        checkTabs(details, R.id.viewpager, app.guidance.DetailSection.values().length);
        checkEmailAndPrint(detail, details, R.id.email_button, R.id.print_button, "myWebView", "Folic Acid for Neural Tube Defects");
    }

    @Test
    public void favoriteInTheDetailsBookmarksTheTopic() {
        TopicDetailActivity detail = openTopic("Prostate Cancer: Screening");
        Fragment details = openFirst(detail, 2, "Prostate Cancer: Screening");
        // The first child fragment is the first tab of the details.
        Fragment tab = details.getChildFragmentManager().getFragments().get(0);
        tab.getView().findViewById(R.id.favorite_button).performClick();
        idle();
        // every tab is rebuilt and shows the bookmark
        for (Fragment each : details.getChildFragmentManager().getFragments()) {
            assertEquals(R.drawable.favorite, shadowOf(((ImageView) each.getView().findViewById(R.id.favorite_button))
                    .getDrawable()).getCreatedFromResId());
        }
        // A new browse fragment reads the bookmarks file, so the filled icon on Prostate and the
        // empty one on Skin show the bookmark was saved for that topic alone.
        BrowseByTopicFragment topics = BrowseByTopicFragment.newInstance();
        host(topics);
        RecyclerView list = page(topics, 0);
        assertEquals(R.drawable.ic_baseline_bookmark_24, icon(list, "Prostate Cancer: Screening"));
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(list, "Skin Cancer: Screening"));

        // The tab is fetched again because the first tap rebuilt the tabs; the second tap removes
        // the bookmark, and a new browse fragment shows the empty icon again.
        tab = details.getChildFragmentManager().getFragments().get(0);
        tab.getView().findViewById(R.id.favorite_button).performClick();
        idle();
        topics = BrowseByTopicFragment.newInstance();
        host(topics);
        assertEquals(R.drawable.ic_baseline_bookmark_border_24, icon(page(topics, 0), "Prostate Cancer: Screening"));
    }

    /**
     * Returns the drawable resource id behind the topic row's icon, so tests compare ids rather
     * than images.
     */
    static int icon(RecyclerView list, String topic) {
        return shadowOf(((ImageView) row(list, topic).findViewById(R.id.topic_icon)).getDrawable()).getCreatedFromResId();
    }
}
