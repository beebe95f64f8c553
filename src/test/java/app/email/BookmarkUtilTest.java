package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import A0.BookmarkFragment.BookmarkType;
import android.content.Context;
import app.TestData;
import app.guidance.RecommendationDetail;
import app.model.Bookmark;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Bookmarks added, listed and removed, kept in bookmarks.xml. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkUtilTest {

    /** Drops the cached list, so the next call reads bookmarks.xml as a new start would. */
    private static void restart() throws Exception {
        Field cache = BookmarkUtil.class.getDeclaredField("bookmarks");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @Test
    public void bookmarksAreAddedListedAndRemoved() throws Exception {
        TestData.load();
        restart();
        Context context = TestData.context();
        RecommendationDetail detail = SearchUtil.getEntryDetail(104);

        // as the recommendation and topic detail screens build them
        Bookmark recommendation = new Bookmark();
        recommendation.setRecommendationId(detail.getRecommendationId());
        recommendation.setTitle(detail.getTitle());
        recommendation.setRecommendationFlag(detail.getRecommendationFlag());
        recommendation.setNormalizedTitle("A" + RecomDetailsUtil.stripHtmlTags(detail.getTitle()));
        BookmarkUtil.addBookmark(context, recommendation);
        Bookmark topic = new Bookmark();
        topic.setPosition(detail.getPosition());
        topic.setSummary(detail.getSummary());
        topic.setRecommendationFlag(detail.getRecommendationFlag());
        topic.setTopicDescription(detail.getTopicDescription());
        BookmarkUtil.addBookmark(context, topic);

        restart();
        List<Bookmark> recommendations = BookmarkUtil.getBookmarks(context, BookmarkType.Recommendations);
        assertEquals(1, recommendations.size());
        assertEquals(104, recommendations.get(0).getSpecId());
        assertEquals(detail.getTitle(), recommendations.get(0).getTitle());
        assertTrue(BookmarkUtil.containsTitle(context, detail.getTitle()));
        List<Bookmark> topics = BookmarkUtil.getBookmarks(context, BookmarkType.Topics);
        assertEquals(1, topics.size());
        assertEquals(203, topics.get(0).getTopicId());
        assertEquals("high-blood-pressure-screening", topics.get(0).getToken());

        // the screens remove with a newly built bookmark
        Bookmark same = new Bookmark();
        same.setRecommendationId(104);
        same.setTitle(detail.getTitle());
        same.setRecommendationFlag(detail.getRecommendationFlag());
        same.setNormalizedTitle(recommendation.getToken());
        BookmarkUtil.removeBookmark(context, same);
        restart();
        assertTrue(BookmarkUtil.getBookmarks(context, BookmarkType.Recommendations).isEmpty());
        assertFalse(BookmarkUtil.containsTitle(context, detail.getTitle()));
        assertEquals(1, BookmarkUtil.getBookmarks(context, BookmarkType.Topics).size());
        String xml = new String(Files.readAllBytes(new File(context.getFilesDir(), "bookmarks.xml").toPath()), "UTF-8");
        assertTrue(xml.contains("<TOPICID>203</TOPICID>"));
        assertFalse(xml.contains("<SPECID>104</SPECID>"));
    }
}
