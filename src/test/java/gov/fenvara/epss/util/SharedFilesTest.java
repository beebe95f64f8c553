package gov.fenvara.epss.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import A0.BookmarkFragment;
import app.model.Bookmark;
import app.model.DeviceSetting;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.recomdb.bean.DeviceSettingsBean;

/** Files that an old util class writes stay readable by the current code that owns them. */
@RunWith(RobolectricTestRunner.class)
public class SharedFilesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static void clearCache(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Both bookmark caches live for the whole process; other tests start from the file too. */
    @Before
    @After
    public void clearBookmarkCaches() throws Exception {
        clearCache(BookmarkUtil.class, "bookmarklist");
        clearCache(app.email.BookmarkUtil.class, "bookmarks");
    }

    @Test
    public void topicBookmarkWrittenByOldUtilIsListedAsTopicOnly() throws Exception {
        BookmarkBean bean = new BookmarkBean();
        bean.setTopicId(7);
        bean.setBookmarkTitle("<i>Aspirin</i> Use");
        BookmarkUtil.bookmark(context, bean);

        List<Bookmark> topics = app.email.BookmarkUtil.getBookmarks(context, BookmarkFragment.BookmarkType.Topics);
        assertEquals(1, topics.size());
        assertEquals(7, topics.get(0).getTopicId());
        assertEquals("<i>Aspirin</i> Use", topics.get(0).getTitle());
        assertTrue(app.email.BookmarkUtil.getBookmarks(context, BookmarkFragment.BookmarkType.Recommendations).isEmpty());
    }

    @Test
    public void settingsWrittenByOldUtilAreReadByTheEmails() {
        DeviceSettingsBean bean = new DeviceSettingsBean();
        bean.setName("Doe");
        bean.setInstitution("Clinic");
        bean.setFlag_e_p("YES");
        DeviceSettingsXmlUtil.saveSettings(context, bean);

        DeviceSetting setting = app.email.DeviceSettingsXmlUtil.getDeviceSetting(context);
        assertEquals("Doe", setting.getLastName());
        assertEquals("", setting.getFirstName());
        assertEquals("Clinic", setting.getLocation());
        assertEquals("YES", setting.getIncludeName());
    }
}
