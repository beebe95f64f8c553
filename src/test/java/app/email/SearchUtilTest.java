/*
 * Tests of the query layer over the bundled data. setUp loads the data through TestData into a
 * ContentRepository; each test then calls static SearchUtil, BmiFilter, Highlighter or
 * RecomDetailsUtil methods and compares results by id. ids reduces a result list to its sorted ids
 * so that result order does not affect the asserts, and criteria builds a SearchCriteria from the
 * answers on the BMI screen. In this data, recommendation ids run in the 100s and topic ids in the
 * 200s.
 */
package app.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.TestData;
import app.config.AppConstants;
import app.guidance.ContentSection;
import app.guidance.DetailSection;
import app.guidance.Grade;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;
import app.guidance.ServiceCategory;
import app.guidance.TopicSummary;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The bundled data loaded as the splash screen loads it, and the queries the screens run on it. */
@RunWith(RobolectricTestRunner.class)
public class SearchUtilTest {
    private ContentRepository repository;

    @Before
    public void setUp() throws Exception {
        // Reloaded before each test, so a test that changes the data does not leak into the next.
        repository = TestData.load();
    }

    private static List<Integer> ids(List<?> rows) {
        List<Integer> ids = new ArrayList<>();
        for (Object row : rows) {
            // Rows are either TopicSummary, taken by topic id, or RecommendationSummary, taken by
            // recommendation id; any other type fails the cast.
            ids.add(row instanceof TopicSummary ? ((TopicSummary) row).getTopicId()
                    : ((RecommendationSummary) row).getSpecRecomId());
        }
        // Sorting makes results comparable to fixed ascending lists whatever order the query
        // returned.
        Collections.sort(ids);
        return ids;
    }

    /** The criteria BmiFragment builds: age, sex, pregnancy, tobacco, sexually active, BMI. */
    private static SearchCriteria criteria(String age, String sex, String pregnant, String tobacco, String active, String bmi) {
        SearchCriteria c = new SearchCriteria();
        c.setAge(age);
        c.setSex(sex);
        // Unanswered pregnancy gives code "0", "YES" gives "1", and any other answer such as "NO"
        // gives "2".
        c.setPregnancyCode(pregnant == null ? "0" : pregnant.equals("YES") ? "1" : "2");
        c.setPregnant(pregnant);
        c.setTobacco(tobacco);
        c.setSexuallyActive(active);
        c.setBmi(bmi);
        return c;
    }

    @Test
    public void bundledDataIsCopiedAndLoaded() {
        // Loading copies the bundled epss.json into the files folder before parsing it.
        assertTrue(new File(TestData.context().getFilesDir(), "epss.json").exists());
        assertEquals(13, repository.getSpecificRecommendations().size());
        assertEquals(13, repository.getTargetPopulations().size());
        assertEquals(9, repository.getTopics().size());
        assertEquals(4, repository.getTools().size());
        assertEquals(4, repository.getCategories().size());
        assertEquals(6, repository.getTopicTools().size());
        assertEquals(AppConstants.lastUpdateStamp, ContentRepository.lastUpdatedText);
        // The question ids that answers to pregnancy, tobacco and sexual activity refer to in the
        // risk rules.
        assertEquals(Arrays.asList(10, 11, 12), Arrays.asList(ContentRepository.pregnantId,
                ContentRepository.tobaccoId, ContentRepository.sexuallyActiveId));
    }

    @Test
    public void criteriaSearchGivesEachGradesMatches() {
        SearchCriteria man = criteria("60", "Male", null, "YES", "NO", "27.0");
        // Each grade is queried on its own, so one criteria set yields separate lists; grade D is
        // empty for this man.
        assertEquals(Arrays.asList(101, 104, 105), ids(SearchUtil.searchEntries(man, "A")));
        assertEquals(Arrays.asList(108), ids(SearchUtil.searchEntries(man, "B")));
        assertEquals(Arrays.asList(110), ids(SearchUtil.searchEntries(man, "C")));
        assertEquals(Arrays.asList(), ids(SearchUtil.searchEntries(man, "D")));
        assertEquals(Arrays.asList(112), ids(SearchUtil.searchEntries(man, "I")));
        // Merging the A and B results gives their sorted union.
        assertEquals(Arrays.asList(101, 104, 105, 108), ids(SearchUtil.mergeSorted(
                SearchUtil.searchEntries(man, "A"), SearchUtil.searchEntries(man, "B"))));

        // BmiFilter drops the rows of the other BMI bands from a list.
        SearchCriteria adult = criteria("50", "", null, null, null, "");
        // With no BMI answer, the All search keeps rows of every BMI band, including 108 and 109.
        List<?> all = SearchUtil.searchEntries(adult, "All");
        assertTrue(ids(all).containsAll(Arrays.asList(108, 109)));
        adult.setBmi("22.0");
        // filterByBmi edits the list in place; with BMI 22.0 it drops the rows of other bands, 108
        // and 109 among them.
        BmiFilter.filterByBmi(adult, all);
        assertEquals(Arrays.asList(101, 103, 104, 105, 106, 107, 112), ids(all));
    }

    @Test
    public void pregnancyTobaccoAndSexualActivityAnswersSelectRiskRules() {
        SearchCriteria pregnant = criteria("30", "Female", "YES", "NO", "YES", "17.0");
        // A pregnant woman gets the pregnancy rows in grade B.
        assertEquals(Arrays.asList(103, 107, 113), ids(SearchUtil.searchEntries(pregnant, "B")));
        assertEquals(Arrays.asList(104, 106), ids(SearchUtil.searchEntries(pregnant, "A")));

        SearchCriteria notPregnant = criteria("30", "Female", "NO", "YES", "NO", "");
        // Answering not pregnant but tobacco yes gives no grade B rows for her, and grade A adds
        // 105.
        assertEquals(Arrays.asList(), ids(SearchUtil.searchEntries(notPregnant, "B")));
        assertEquals(Arrays.asList(104, 105, 106), ids(SearchUtil.searchEntries(notPregnant, "A")));
    }

    @Test
    public void keywordSearchAndSuggestions() {
        SearchCriteria man = criteria("60", "Male", null, "YES", "NO", "");
        // by title, and by the topic's keywords
        assertEquals(Arrays.asList(104), ids(SearchUtil.searchEntriesFiltered(man, "All", "blood")));
        // "Hypertension" is not in the topic title, so this match comes from the topic's keywords.
        assertEquals(Arrays.asList(104), ids(SearchUtil.searchEntriesFiltered(man, "A", "Hypertension")));
        assertEquals(Arrays.asList(), ids(SearchUtil.searchEntriesFiltered(man, "B", "smok")));
        // searchNames finds "pr" inside a name as well as at its start, as "blood pressure" shows.
        assertEquals(Arrays.asList("blood pressure", "pregnancy", "prostate"), SearchUtil.searchNames("pr"));
        assertEquals(Arrays.asList("heart"), SearchUtil.filterNames("hea"));
    }

    @Test
    public void keywordIsHighlightedLiterally() {
        // The parenthesis in "(psa" is matched as plain text, and the match ignores case while the
        // span wraps the text as written in the page.
        assertEquals("<p>Test <span style=\"background-color:#ffdc01\" ><b>(PSA</b></span>) yearly</p>",
                Highlighter.highlightText("<p>Test (PSA) yearly</p>", "(psa"));
    }

    @Test
    public void browseByGradeQueries() {
        assertEquals(Arrays.asList(101), ids(SearchUtil.filterEntriesByCategory(Grade.A, "colon")));
        // Grade.AB covers both grades, so pregnancy rows of grade A and of grade B come back.
        assertEquals(Arrays.asList(103, 106, 113), ids(SearchUtil.filterEntriesByCategory(Grade.AB, "pregnan")));
        assertEquals(Arrays.asList(108, 109), ids(SearchUtil.filterEntriesByCategory(Grade.All, "statin")));
        assertEquals(Arrays.asList(111), ids(SearchUtil.filterEntriesByCategory(Grade.D, "prostate")));
        assertEquals(Arrays.asList(110, 111), ids(SearchUtil.searchPageNames("PSA")));
    }

    @Test
    public void browseByTopicQueries() {
        // An empty query returns every topic of the category, here the four screening topics.
        assertEquals(Arrays.asList(201, 203, 208, 209), ids(SearchUtil.searchByQuery("", ServiceCategory.SCREENING)));
        assertEquals(Arrays.asList(201, 208, 209), ids(SearchUtil.searchByQuery("cancer", ServiceCategory.SCREENING)));
        assertEquals(Arrays.asList(202), ids(SearchUtil.searchByQuery("diet", ServiceCategory.COUNSELING)));
        assertEquals(Arrays.asList(205, 207), ids(SearchUtil.searchPages(ServiceCategory.PREVENTIVE.getSlug())));
        assertEquals(9, SearchUtil.getAllPages().size());
        // "melanoma" is not in the skin cancer title, so the match comes from other topic text.
        List<?> skin = SearchUtil.searchPageResults("melanoma");
        assertEquals(Arrays.asList(209), ids(skin));
    }

    @Test
    public void recommendationDetailPagesInBothLayouts() {
        RecommendationDetail recent = SearchUtil.getEntryDetail(101);
        // A topic newer than the data date uses the ContentSection builder, and an older one uses
        // the DetailSection builder below.
        assertTrue(SearchUtil.isTopicNewerThanDataDate(recent.getTopicId()));
        String general = RecomDetailsUtil.buildPracticeDetail(recent, ContentSection.General);
        assertTrue(general.contains("Screen adults aged 50 to 75 years"));
        assertTrue(general.contains("Every 1 to 10 years, by test"));
        assertTrue(general.contains("Adults at average risk"));
        String tools = RecomDetailsUtil.buildPracticeDetail(recent, ContentSection.Tools);
        // The tools section renders each tool as an anchor with its link and name.
        assertTrue(tools.contains("<A HREF='https://example.org/tools/colorectal-decision-aid'>Colorectal Screening Decision Aid</A>"));

        RecommendationDetail older = SearchUtil.getEntryDetail(103);
        assertFalse(SearchUtil.isTopicNewerThanDataDate(older.getTopicId()));
        assertTrue(RecomDetailsUtil.buildClinicalDetail(older, DetailSection.Rationale).contains("Weight gain outside the advised range"));
        assertTrue(RecomDetailsUtil.buildClinicalDetail(older, DetailSection.Clinical).contains("Advice covers diet"));
    }

    @Test
    public void topicDetailPage() {
        // Topic 207 carries two recommendation details; the first is recommendation 108.
        List<?> details = SearchUtil.getEntryDetails(207);
        assertEquals(2, details.size());
        RecommendationDetail first = (RecommendationDetail) details.get(0);
        assertEquals(108, first.getRecommendationId());
        // The topic page builder includes the recommendation's title and its population text.
        String page = RecomDetailsUtil.buildTopicClinicalDetail(first, DetailSection.General);
        assertTrue(page.contains("Statin Use for Cardiovascular Prevention"));
        assertTrue(page.contains("Adults with a BMI of 25 to 29.9"));
        String tools = RecomDetailsUtil.buildTopicClinicalDetail(first, DetailSection.Tools);
        assertTrue(tools.contains("https://example.org/tools/heart-risk"));
    }
}
