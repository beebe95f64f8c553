/*
 * Drives the saved-searches screen of SearchResultsActivity under Robolectric, using searches
 * written to the app's files directory through SavedSearchXmlUtil. Setup saves two searches with
 * the same criteria, opens the activity on the saved-searches path and idles the paused main
 * looper. The tests then use helpers that lay out the RecyclerView, reach the ItemTouchHelper
 * callback by reflection and fake swipes and taps. Results are checked on screen and by reading
 * the XML back from disk, covering listing, opening, tagging by swipe, renaming, deleting, reading
 * older file formats, and the email and print reports.
 */
package app.savedsearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.TestData;
import app.bmi.RecomDetailsMainFragment;
import app.bmi.RecommendationDetailsFragment;
import app.email.SavedSearchXmlUtil;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.R;
import gov.fenvara.epss.search.SearchResultsActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The fields are set anew by the setup method before each test; criteria is the object both saved
 * searches were made from, so rows can be compared with criteria.toString().
 */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchesFragmentTest {
    Context ctx;
    SearchResultsActivity activity;
    SearchCriteria criteria;

    /**
     * Saves 'Annual visit' with notes and then 'Second look' without, so the list holds them in
     * that order. The activity is opened with the nav-path extra set to ARG_SAVED_SEARCHES, and
     * the looper is idled so the list fragment is attached before any test looks for it.
     */
    @Before
    public void saveTwoSearchesAndOpenTheList() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        TestData.load();

        // what the Search tab's form gives for a 55 year old woman who does not smoke
        criteria = new SearchCriteria();
        criteria.setAge("55");
        criteria.setSex("Female");
        criteria.setPregnancyCode("2");
        criteria.setPregnant("NO");
        criteria.setTobacco("NO");
        criteria.setSexuallyActive("NO");
        save("Annual visit", "yearly", criteria);
        save("Second look", "", criteria);

        activity = Robolectric.buildActivity(SearchResultsActivity.class,
                new Intent(ctx, SearchResultsActivity.class).putExtra("ARG_ACTIVITY_NAV_PATH", "ARG_SAVED_SEARCHES"))
                .setup().get();
        idle();
    }

    /**
     * Wraps the criteria in a SavedSearch and stores it through SavedSearchXmlUtil in the files
     * directory, the same place titles() reads from.
     */
    static void save(String title, String notes, SearchCriteria criteria) throws Exception {
        SavedSearch search = new SavedSearch(criteria);
        search.setTitle(title);
        search.setNotes(notes);
        SavedSearchXmlUtil.saveSearch(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath(), search);
        // Two saves within the same millisecond would share an id, so each save waits before
        // returning.
        Thread.sleep(2); // ids are the save time in milliseconds
    }

    /**
     * Runs every task queued on Robolectric's paused main looper, so that posted work such as
     * fragment transactions takes effect before the next assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the fragment in the R.id.mainlayout container, which changes as the user moves
     * between the list, a search and the details.
     */
    Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainlayout);
    }

    /**
     * RecyclerView creates and binds view holders only during layout, so the list is measured and
     * laid out at exactly 1080 by 1600 before rows are looked up; callers fetch it again after
     * each change so it is laid out afresh.
     */
    RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.search_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1600);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * ItemTouchHelper attaches itself to the RecyclerView as an item decoration and keeps its
     * callback in the private field mCallback. The first decoration of that type is found and the
     * field is read by reflection; null means no swipe helper is attached.
     */
    static ItemTouchHelper.Callback swipeCallback(RecyclerView list) throws Exception {
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                return (ItemTouchHelper.Callback) callback.get(list.getItemDecorationAt(i));
            }
        }
        return null;
    }

    /**
     * Returns the titles of the searches as read back from the XML file, in file order, so tests
     * check what was actually stored.
     */
    static List<String> titles() throws Exception {
        List<String> titles = new java.util.ArrayList<>();
        for (SavedSearch s : SavedSearchXmlUtil.readXmlFile(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath())) {
            titles.add(s.getTitle());
        }
        return titles;
    }

    /**
     * Swipes a row left as ItemTouchHelper reports it (drawn half way, then swiped) and taps the
     * underlay button at the given place from the right: 0 is DELETE, 1 is EMAIL & PRINT.
     */
    void swipeAndTap(int position, int button) throws Exception {
        RecyclerView list = list();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        ItemTouchHelper.Callback callback = swipeCallback(list);
        // Reports the row as dragged left by half its width, -540 for a 1080 wide row, during an
        // active swipe, before onSwiped tells the callback the swipe is complete.
        callback.onChildDraw(new Canvas(), list, row, -row.itemView.getWidth() / 2f, 0,
                ItemTouchHelper.ACTION_STATE_SWIPE, true);
        callback.onSwiped(row, ItemTouchHelper.LEFT);
        Rect global = new Rect();
        row.itemView.getGlobalVisibleRect(global);
        // Aims at the centre of the chosen button counting from the right edge, taking each button
        // as 110 wide: with the row's right edge at 1080, button 0 gives x 1025 and button 1 gives
        // 915.
        float x = row.itemView.getRight() - 55 - 110 * button;
        float y = (row.itemView.getTop() + row.itemView.getBottom()) / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and then an up at the same point and time form a tap; each event is built with
        // the global centre y and then moved to the row's own vertical middle before it goes to
        // the list.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, global.centerY(), 0);
            event.setLocation(x, y);
            list.dispatchTouchEvent(event);
        }
        // Moves the looper clock past the double-tap timeout, so that any tap handling held back
        // until a second tap is ruled out gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
        idle();
    }

    @Test
    public void theListShowsEachSavedSearch() {
        assertEquals("Saved Searches", activity.getSupportActionBar().getTitle().toString());
        RecyclerView list = list();
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Annual visit", text(first, R.id.saved_search_title));
        // The modified-line view shows the criteria text and the content view shows the notes, so
        // 'yearly' belongs to the first search.
        assertEquals(criteria.toString(), text(first, R.id.last_modified_txt_view));
        assertEquals("yearly", text(first, R.id.last_modified_content_txt));
        assertEquals("Second look", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.saved_search_title));
    }

    @Test
    public void openingASearchShowsItsCriteriaAndGradeTabsWithRelevanceSections() {
        // Opening the first search replaces the list with a SaveSearchTabFragment holding five
        // tabs, the first labelled All.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        SaveSearchTabFragment search = (SaveSearchTabFragment) shown();
        assertEquals("Annual visit", text(search.getView(), R.id.nameTextView));
        assertEquals(criteria.toString(), text(search.getView(), R.id.criteriaTextView));
        TabLayout tabs = search.getView().findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("All", tabs.getTabAt(0).getText().toString());

        RecyclerView rows = laidOut(page(search, 0).getView().findViewById(R.id.tab_recycler_view));
        SaveSearchTabAdapter adapter = (SaveSearchTabAdapter) rows.getAdapter();
        // On the All page the list starts with the RELEVANT header, then the grade header, then
        // recommendation rows. The last item has view type 1, the type nonRelevantHeader looks
        // for, so no row sits below it yet.
        assertEquals("RELEVANT", text(rows.getChildAt(0), R.id.relevanceHeaderText));
        assertEquals("A - Recommended", text(rows.getChildAt(1), R.id.emptyHeaderText));
        assertEquals(1, adapter.getItemViewType(adapter.getItemCount() - 1));

        // a row's details open in the same screen, and Back returns to the search, then the list
        rows.getChildAt(2).findViewById(R.id.detailsButton).performClick();
        idle();
        // Either details fragment is accepted; the test only needs the details to replace the
        // search screen.
        assertTrue(shown() instanceof RecomDetailsMainFragment || shown() instanceof RecommendationDetailsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof SaveSearchTabFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof SavedSearchesFragment);
    }

    /**
     * Lays out a tab's list 3000 tall, so more rows of a page are bound than the 1600 used for the
     * saved-search list.
     */
    static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 3000);
        return rows;
    }

    /**
     * Moves the ViewPager without animation and idles so the page fragment is resumed. The page
     * returned is the resumed child whose user-visible hint is set, or null if none matches.
     */
    static Fragment page(SaveSearchTabFragment search, int position) {
        ViewPager pager = search.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        idle();
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (f.isResumed() && f.getUserVisibleHint()) {
                return f;
            }
        }
        return null;
    }

    /**
     * Returns the index of the first item with view type 1, or -1 if no item has it; the rows
     * between index 0 and that index are the relevant ones.
     */
    static int nonRelevantHeader(SaveSearchTabAdapter adapter) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getItemViewType(i) == 1) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void swipingARowMovesItBetweenRelevantAndNonRelevantAndSavesTheSearch() throws Exception {
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // Page 1 is the A & B tab named in the assertion below.
        Fragment page = page((SaveSearchTabFragment) shown(), 1);
        RecyclerView rows = laidOut(page.getView().findViewById(R.id.tab_recycler_view));
        int header = nonRelevantHeader((SaveSearchTabAdapter) rows.getAdapter());
        // Index 0 is the relevant header, so a value above 1 means there is at least one relevant
        // row to swipe.
        assertTrue("no relevant row on the A & B tab", header > 1);

        // Swiping the first relevant row right moves it to the end of the list: the header index
        // drops by one (for example from 4 to 3), the last item becomes view type 2, and the
        // stored search gains one tag.
        swipeCallback(rows).onSwiped(rows.findViewHolderForAdapterPosition(1), ItemTouchHelper.RIGHT);
        idle();
        SaveSearchTabAdapter moved = (SaveSearchTabAdapter) rows.getAdapter();
        assertEquals(header - 1, nonRelevantHeader(moved));
        assertEquals(2, moved.getItemViewType(moved.getItemCount() - 1));
        SavedSearch stored = SavedSearchXmlUtil.readXmlFile(ctx.getFilesDir().getAbsolutePath()).get(0);
        assertEquals(1, stored.getTags().size());

        // The adapter changed, so the list is laid out again to bind a holder for the new last
        // position before that row is swiped back.
        laidOut(rows);
        swipeCallback(rows).onSwiped(rows.findViewHolderForAdapterPosition(moved.getItemCount() - 1), ItemTouchHelper.RIGHT);
        idle();
        // Swiping the moved row right again returns it, putting the header back at its old index
        // and leaving the stored search with no tags.
        assertEquals(header, nonRelevantHeader((SaveSearchTabAdapter) rows.getAdapter()));
        stored = SavedSearchXmlUtil.readXmlFile(ctx.getFilesDir().getAbsolutePath()).get(0);
        assertTrue(stored.getTags() == null || stored.getTags().isEmpty());
    }

    @Test
    public void editingRenamesTheSearch() throws Exception {
        // Opens the second search, 'Second look', so the rename can be checked against its old
        // title.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.edit);
        idle();
        // The edit dialog is found by its fragment tag. After saving, both the name on screen and
        // the stored title change and the old title is gone, so the search is renamed rather than
        // saved again.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("Edit Saved Search");
        ((TextView) dialog.getView().findViewById(R.id.nameEditText)).setText("Renamed");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        idle();
        assertEquals("Renamed", text(shown().getView(), R.id.nameTextView));
        assertTrue(titles().contains("Renamed"));
        assertFalse(titles().contains("Second look"));
    }

    @Test
    public void deleteFromTheSwipeButtonsRemovesTheSearchUntilTheListIsEmpty() throws Exception {
        // Button 0 is DELETE; the confirmation dialog must be accepted before anything is removed.
        swipeAndTap(0, 0);
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Are you sure you want to delete?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 'Annual visit' was first, so after deleting it 'Second look' moves up to position 0 and
        // one search is left on disk.
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("Second look", text(list().findViewHolderForAdapterPosition(0).itemView, R.id.saved_search_title));
        assertEquals(1, titles().size());

        swipeAndTap(0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(titles().isEmpty());
        // the list now holds the one message row
        RecyclerView list = list();
        // With no searches left, the list shows one TextView child holding the empty message
        // instead of rows.
        assertEquals(1, list.getChildCount());
        assertEquals("No data in Saved Searches.", ((TextView) list.getChildAt(0)).getText().toString());
    }

    @Test
    public void aTouchBelowTheRowsAfterDeletingTheBottomSearchIsIgnored() throws Exception {
        // Deletes the bottom search, leaving one row at the top. The down event at y 1500 then
        // falls in the empty space below that row, inside the 1600 tall list, and must leave the
        // stored searches unchanged.
        swipeAndTap(1, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        RecyclerView list = list();
        assertEquals(1, list.getAdapter().getItemCount());
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 1500, 0));
        idle();
        assertEquals(Arrays.asList("Annual visit"), titles());
    }

    @Test
    public void savingASearchKeepsTheSearchesOfBothOlderFiles() throws Exception {
        // Removes the current file and writes one search in each older format: the first uses
        // upper-case tags with PATIENTNAME as its title, the second lower-case tags with an id.
        // Saving a new search must keep both.
        File dir = ctx.getFilesDir();
        new File(dir, "searchresult_v3.xml").delete();
        Files.write(new File(dir, "searchresults.xml").toPath(), ("<SEARCHRESULTS><SEARCHRESULT><PATIENTNAME>From version one</PATIENTNAME>"
                + "<DESCRIPTION></DESCRIPTION><AGE>40</AGE><SEX>Male</SEX><RISK></RISK></SEARCHRESULT></SEARCHRESULTS>").getBytes());
        Files.write(new File(dir, "searchresult_v2.xml").toPath(), ("<SEARCHRESULTS><SEARCHRESULT><id>7</id><title>From version two</title>"
                + "<notes></notes><age>50</age><sex>Female</sex></SEARCHRESULT></SEARCHRESULTS>").getBytes());
        save("New one", "", criteria);

        // A fresh activity with the same intent reads the files again; the list shows three
        // searches, in the order older format, newer format, new save.
        activity = Robolectric.buildActivity(SearchResultsActivity.class, activity.getIntent()).setup().get();
        idle();
        RecyclerView list = list();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("From version one", "From version two", "New one"), titles());
    }

    @Test
    public void aSearchIsSavedOverAnEmptyFileLeftByAFailedWrite() throws Exception {
        // A zero-length current file must not block saving; the new search becomes the only one
        // stored.
        Files.write(new File(ctx.getFilesDir(), "searchresult_v3.xml").toPath(), new byte[0]);
        save("New one", "", criteria);
        assertEquals(Arrays.asList("New one"), titles());
    }

    /**
     * Swipes the first row and taps button 1, EMAIL & PRINT, then clicks each dialog button named
     * by its resource id name, looked up with getIdentifier; with no names the dialog is only
     * opened.
     */
    EmailDialogFragment emailDialog(String... choices) throws Exception {
        swipeAndTap(0, 1);
        EmailDialogFragment dialog = (EmailDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Email Saved Search");
        for (String choice : choices) {
            dialog.getView().findViewById(ctx.getResources().getIdentifier(choice, "id", ctx.getPackageName())).performClick();
        }
        return dialog;
    }

    /** The e-mail intent once the report task has run, and the HTML report it shares. */
    String mailed() throws Exception {
        Intent mail = null;
        // Polls for up to 20 seconds, idling the looper every 20 ms, until the activity has
        // started the mail intent; if none appears in that time, the assertions below cannot pass.
        for (long end = System.currentTimeMillis() + 20000; mail == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
            mail = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("text/html", mail.getType());
        // The report is shared as a content URI from the app's file provider, and its last path
        // segment is taken as the file name inside the cache directory returned by getDir.
        Uri report = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("gov.fenvara.epss.fileprovider", report.getAuthority());
        return new String(Files.readAllBytes(new File(ctx.getDir("cache", Context.MODE_PRIVATE), report.getLastPathSegment()).toPath()));
    }

    @Test
    public void emailSendsTheChosenReportThroughTheFileProvider() throws Exception {
        // With only the email button chosen, the report includes the colorectal screening text but
        // not skin cancer, and sending closes the dialog.
        emailDialog("emailButton");
        String ab = mailed();
        assertTrue(ab.contains("screening for colorectal cancer"));
        assertFalse(ab.contains("skin cancer"));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Email Saved Search"));

        // Choosing the summary and all recommendations gives a report with an HTML table that also
        // includes skin cancer.
        emailDialog("summaryButton", "allRecsButton", "emailButton");
        String all = mailed();
        assertTrue(all.contains("<table"));
        assertTrue(all.contains("skin cancer"));
    }

    @Test
    public void aReportThatCannotBeWrittenSaysTheEmailFailed() throws Exception {
        // a folder where the report file goes
        File blocked = new File(ctx.getDir("cache", Context.MODE_PRIVATE), "PreventionTaskForce_Recommendations_Rx.html");
        // Creating a child inside it makes mkdirs leave a directory at the report's path, so the
        // report cannot be written; the test then waits up to 20 seconds for a toast.
        new File(blocked, "x").mkdirs();
        emailDialog("emailButton");
        for (long end = System.currentTimeMillis() + 20000; ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
        assertEquals("Email Failed", ShadowToast.getTextOfLatestToast());
        // No mail intent is started after the failure.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void printPrintsTheChosenReportOnceItHasLoaded() throws Exception {
        emailDialog("allRecsButton", "printButton");
        // printWebView is private, so it is read by reflection from the fragment currently shown,
        // which is the saved-searches list.
        Field held = SavedSearchesFragment.class.getDeclaredField("printWebView");
        held.setAccessible(true);
        WebView page = (WebView) held.get(shown());
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("skin cancer"));
        // Reporting the page load as finished clears the held WebView to null; after idling, the
        // dialog is gone too.
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
        assertNull(held.get(shown()));
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Email Saved Search"));

        // The summary alone prints tables without the skin cancer text.
        emailDialog("summaryButton", "printButton");
        String tables = shadowOf((WebView) held.get(shown())).getLastLoadDataWithBaseURL().data;
        assertTrue(tables.contains("<table"));
        assertFalse(tables.contains("skin cancer"));
    }

    @Test
    public void aConfigurationChangeClosesTheEmailDialog() throws Exception {
        // Opens the dialog without choosing anything; a configuration change must dismiss it and
        // leave both searches in the list.
        emailDialog();
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("Email Saved Search"));
        assertEquals(2, list().getAdapter().getItemCount());
    }
}
