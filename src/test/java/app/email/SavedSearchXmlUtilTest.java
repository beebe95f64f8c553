package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import app.TestData;
import app.guidance.RecommendationSummary;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saved searches saved, read, updated (rows marked not relevant) and deleted in searchresult_v3.xml. */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchXmlUtilTest {

    private static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(((RecommendationSummary) row).getSpecRecomId());
        }
        return ids;
    }

    @Test
    public void savedSearchesAreSavedReadUpdatedAndDeleted() throws Exception {
        TestData.load();
        Context context = TestData.context();
        String dir = context.getFilesDir().getAbsolutePath();
        SearchCriteria criteria = new SearchCriteria();
        criteria.setAge("60");
        criteria.setRace("Male");
        criteria.setTobacco("YES");
        criteria.setBmi("27.0");

        SavedSearch search = new SavedSearch(criteria);
        search.setTitle("Patient B");
        search.setNotes("yearly visit");
        SavedSearchXmlUtil.saveSearch(dir, search);
        Thread.sleep(2); // a new search takes the current millisecond as its id
        SavedSearch other = new SavedSearch(new SearchCriteria());
        other.setTitle("Patient A");
        other.setNotes("");
        SavedSearchXmlUtil.saveSearch(dir, other);

        List<SavedSearch> read = SavedSearchXmlUtil.readXmlFile(dir);
        assertEquals(2, read.size());
        SavedSearch stored = read.get(1);
        assertEquals("Patient B", stored.getTitle());
        assertEquals("yearly visit", stored.getNotes());
        assertEquals("60", stored.getCriteria().getAge());
        assertEquals("Male", stored.getCriteria().getRace());
        assertEquals("27.0", stored.getCriteria().getBmi());
        assertTrue(ids(SearchUtil.searchWithCriteria(stored, "A")).contains(104));

        // marking a row not relevant, as the saved-search result screen does
        RecommendationSummary row = SearchUtil.getResult(104);
        String tag = RecomDetailsUtil.stripHtmlTags(row.getShortTitle())
                .replace(" ", "").replace(",", "").replace(":", "").replace("-", "");
        stored.addTag(tag);
        stored.addEntry("104");
        SavedSearchXmlUtil.updateSearch(context, stored);
        SavedSearch updated = SavedSearchXmlUtil.readXmlFile(dir).get(1);
        assertEquals(List.of(tag), updated.getTags());
        assertEquals(List.of("104"), updated.getEntries());
        assertFalse(ids(SearchUtil.searchWithCriteria(updated, "A")).contains(104));
        assertEquals(List.of(104), ids(SearchUtil.searchByName(tag)));

        SavedSearchXmlUtil.deleteSearch(context, updated);
        read = SavedSearchXmlUtil.readXmlFile(dir);
        assertEquals(1, read.size());
        assertEquals("Patient A", read.get(0).getTitle());
    }
}
