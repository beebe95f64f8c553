/*
 * Robolectric tests of the bookmarks tab: each test starts with one recommendation bookmark and
 * one topic bookmark saved, opens the main screen on tab index 1, and checks the two lists, what
 * tapping a row opens, and how a left swipe removes a bookmark from both the list and the file,
 * with a Snackbar undo. Helpers find the BookmarkFragment, force a layout so view holders exist,
 * fire the swipe callback directly and read bookmarks.xml back. Bookmarks are saved before the
 * activity launches, so the fragment sees them on its first load.
 */
package A0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.TestData;
import app.bmi.RecomDetailsMainFragment;
import app.browse2.TopicRecomListFragment;
import app.email.BookmarkUtil;
import app.email.SearchUtil;
import app.guidance.RecommendationDetail;
import app.model.Bookmark;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.MainActivityTest;
import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.topics.TopicDetailActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    private Context ctx;
    private MainActivity main;

    @Before
    public void startWithBookmarks() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Comes before the SearchUtil lookups below, which build both bookmarks from entry 101.
        TestData.load();

        // what the details screens' bookmark buttons store: a recommendation and a topic
        RecommendationDetail detail = SearchUtil.getEntryDetail(101);
        // Only title, recommendation id and newGrade are set, leaving topicId at -1.
        Bookmark recommendation = new Bookmark();
        recommendation.setTitle(detail.getTitle());
        recommendation.setRecommendationId(detail.getRecommendationId());
        recommendation.setNewGrade(detail.getRecommendationFlag());
        BookmarkUtil.addBookmark(ctx, recommendation);
        // Mirrors the first bookmark with the roles swapped: specId stays -1 and token holds the
        // topic description.
        Bookmark topic = new Bookmark();
        topic.setTitle(detail.getTopicTitle());
        topic.setTopicId(detail.getTopicId());
        topic.setToken(detail.getTopicDescription());
        BookmarkUtil.addBookmark(ctx, topic);

        // Launched only after both bookmarks are saved, so the lists are built with them.
        main = MainActivityTest.launch(true);

        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        // Idling the main looper runs the tab change and any pending fragment work before a test
        // looks for views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BookmarkFragment fragment() {
        // Returns null if no BookmarkFragment is attached, and callers then fail with a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookmarkFragment) {
                return (BookmarkFragment) f;
            }
        }
        return null;
    }

    private RecyclerView list(int id) {
        RecyclerView list = fragment().getView().findViewById(id);
        // A fixed 1080 by 1000 measure and layout makes the RecyclerView bind its rows; without a
        // layout pass, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1000);
        return list;
    }

    private static TextView title(RecyclerView list, int position) {
        // The position must already be laid out by list(), or this throws on the null holder.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.rowItemTitle);
    }

    /** The swipe as ItemTouchHelper reports it to the list's callback. */
    private static void swipeLeft(RecyclerView list, int position) throws Exception {
        // ItemTouchHelper attaches itself as an item decoration, which is how it is found here; if
        // none is attached, the loop does nothing and no row is removed.
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                // Reading the private callback and calling onSwiped skips the touch gesture but
                // reaches the same handler a real swipe ends in.
                Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
                callback.setAccessible(true);
                ((ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i)))
                        .onSwiped(list.findViewHolderForAdapterPosition(position), ItemTouchHelper.LEFT);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void undo() {
        // Clicks the Snackbar's action button by Material's view id; a Snackbar must be showing,
        // or findViewById returns null.
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String file(Context ctx) throws Exception {
        // Bytes are decoded with the platform default charset; the tests only check whether a
        // title is contained.
        return new String(java.nio.file.Files.readAllBytes(new File(ctx.getFilesDir(), "bookmarks.xml").toPath()));
    }

    @Test
    public void listsBookmarkedRecommendationsAndTopics() {
        BookmarkFragment fragment = fragment();
        assertEquals("Bookmarked From Search", ((TextView) fragment.getView().findViewById(R.id.bookmarkRecommsHeader)).getText().toString());
        RecyclerView recommendations = list(R.id.recommendationsRecyclerBasic);
        assertEquals(1, recommendations.getAdapter().getItemCount());
        // The row shows the title with tags removed by "<[^>]+>": e.g. "<i>X</i> screening"
        // becomes "X screening".
        assertEquals(SearchUtil.getEntryDetail(101).getTitle().replaceAll("<[^>]+>", ""), title(recommendations, 0).getText().toString());
        RecyclerView topics = list(R.id.topicsRecyclerBasic);
        assertEquals(1, topics.getAdapter().getItemCount());
        // Topic titles are compared as they are, unstripped.
        assertEquals(SearchUtil.getEntryDetail(101).getTopicTitle(), title(topics, 0).getText().toString());
    }

    @Test
    public void openingARecommendationShowsItsDetails() {
        title(list(R.id.recommendationsRecyclerBasic), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchResultsActivity.class.getName(), intent.getComponent().getClassName());
        // The list passes this navigation-path value with the intent it starts.
        assertEquals("ARG_BOOKMARKED_RECOMS", intent.getStringExtra("ARG_ACTIVITY_NAV_PATH"));

        // Building the activity from the captured intent checks that its extras are enough to show
        // the details screen.
        SearchResultsActivity details = Robolectric.buildActivity(SearchResultsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment shown = details.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
        // its topic is published after 2019-09-04: the newer details screen
        assertTrue(shown instanceof RecomDetailsMainFragment);
        assertNotNull(shown.getView());
    }

    @Test
    public void openingATopicShowsItsRecommendations() {
        title(list(R.id.topicsRecyclerBasic), 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The default of -1 makes a missing extra fail rather than match.
        assertEquals(SearchUtil.getEntryPageId(101), intent.getIntExtra("ARG_TOPIC_ID", -1));
        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the first attached fragment is checked.
        assertTrue(topic.getSupportFragmentManager().getFragments().get(0) instanceof TopicRecomListFragment);
    }

    @Test
    public void aBookmarkWhoseRecommendationIsGoneOpensNothingAndSaysSo() throws Exception {
        Bookmark gone = new Bookmark();
        gone.setTitle("A recommendation that was withdrawn");
        gone.setRecommendationId(999);
        BookmarkUtil.addBookmark(ctx, gone);
        // Relaunched so the list is built again from the file that now holds the extra bookmark.
        main = MainActivityTest.launch(true);
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView recommendations = list(R.id.recommendationsRecyclerBasic);
        // Its position depends on the list's ordering, so the row is found by its text; with two
        // rows it is 0 or 1.
        int row = title(recommendations, 0).getText().toString().equals(gone.getTitle()) ? 0 : 1;
        title(recommendations, row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No activity may start: the tap should only raise the alert.
        assertEquals(null, shadowOf(main).getNextStartedActivity());
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        // Compared exactly, including the two spaces after the first sentence.
        assertEquals("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void removingARecommendationTakesItOffTheListAndTheFileAndUndoPutsItBack() throws Exception {
        String name = SearchUtil.getEntryDetail(101).getTitle();
        RecyclerView recommendations = list(R.id.recommendationsRecyclerBasic);
        swipeLeft(recommendations, 0);
        // Fetched and laid out again so the holders reflect the removal.
        recommendations = list(R.id.recommendationsRecyclerBasic);
        // With its only bookmark gone, position 0 holds the placeholder row.
        assertEquals("No Recommendation in bookmarks.", title(recommendations, 0).getText().toString());
        // The file is checked with the raw title, not the stripped text the row shows.
        assertFalse(file(ctx).contains(name));

        undo();
        recommendations = list(R.id.recommendationsRecyclerBasic);
        assertEquals(1, recommendations.getAdapter().getItemCount());
        assertEquals(name.replaceAll("<[^>]+>", ""), title(recommendations, 0).getText().toString());
        // the restored row shows its icon again, though its holder showed the empty row
        assertEquals(View.VISIBLE, recommendations.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.rowItemIcon).getVisibility());
        // Undo also writes the bookmark back to bookmarks.xml.
        assertTrue(file(ctx).contains(name));
    }

    @Test
    public void removingATopicTakesItOffTheListAndTheFileAndUndoPutsItBack() throws Exception {
        String name = SearchUtil.getEntryDetail(101).getTopicTitle();
        swipeLeft(list(R.id.topicsRecyclerBasic), 0);
        assertEquals("No Recommendation in bookmarks.", title(list(R.id.topicsRecyclerBasic), 0).getText().toString());
        assertFalse(file(ctx).contains(name));
        // Reading back through BookmarkUtil confirms that no topic bookmark remains in storage,
        // not just that the row is gone.
        List left = BookmarkUtil.getBookmarks(ctx, BookmarkFragment.BookmarkType.Topics);
        assertTrue(left.isEmpty());

        undo();
        // Undo puts the topic back at row 0.
        assertEquals(name, title(list(R.id.topicsRecyclerBasic), 0).getText().toString());
        assertTrue(file(ctx).contains(name));
    }

    @Test
    public void thePlaceholderLeftByTheOnlyRecommendationOpensNothing() throws Exception {
        swipeLeft(list(R.id.recommendationsRecyclerBasic), 0);
        TextView placeholder = title(list(R.id.recommendationsRecyclerBasic), 0);
        assertEquals("No Recommendation in bookmarks.", placeholder.getText().toString());
        // Tapping the placeholder must start nothing, unlike a real row.
        placeholder.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }
}
