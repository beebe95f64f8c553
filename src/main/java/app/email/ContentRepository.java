/*
 * Keeps the app's parsed content in one shared instance built from a JSON data path. The
 * constructor loads categories, tools, topics, target populations, topic tools, specific
 * recommendations and risks through JsonDataParser, stores the timestamp text and three risk ids
 * in static fields, then builds the keyword lists from topics and tools. Each getter fills its
 * field on demand while it is still null, and every getter except getEntries returns an immutable
 * empty list when loading gives null. Summaries and entries are built only when first requested.
 */
package app.email;

import android.text.Html;
import android.util.Log;

import app.config.JsonDataParser;
import app.model.Entry;
import app.model.InfoItem;
import app.model.Tool;
import app.model.Topic;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ContentRepository {
    private static ContentRepository instance;
    /**
     * Static, so the path from the most recent constructor call is the one every getter loads
     * from.
     */
    private static String filePath;

    private List categories;
    private List summaries;
    private List topics;
    private List tools;
    private List specificRecommendations;
    private List topicTools;
    private List targetPopulations;
    private List risks;
    private List entries;
    private List tagList;
    private List valueList;

    public static String lastUpdatedText = "";
    /**
     * Each stays -1 if the constructor fails before reaching its lookup.
     */
    public static int pregnantId = -1;
    public static int tobaccoId = -1;
    public static int sexuallyActiveId = -1;

    private boolean loaded = false;

    private ContentRepository(String filePath) {
        // All lists are loaded up front; if any step throws, the fields after it stay null and the
        // getters load them later from this path.
        this.filePath = filePath;
        new File(filePath).list();

        // Load files by parsing json

        try {
            Log.d("Files", "Parser Json file ");
            // The timestamp is read first, so a failure here leaves every list for the getters to
            // load later.
            lastUpdatedText = JsonDataParser.readTimeStamp(filePath);
            categories = JsonDataParser.loadCategories(filePath);
            tools = JsonDataParser.loadTools(filePath);
            topics = JsonDataParser.loadTopics(filePath);
            targetPopulations = JsonDataParser.loadSpecificTargetPops(filePath);
            topicTools = JsonDataParser.loadTopicTools(filePath);
            specificRecommendations = JsonDataParser.loadSpecificRecommendations(filePath);
            risks = JsonDataParser.loadRisks(filePath);

            // These lookups follow loadRisks in the same try block, so a failure in any earlier
            // load leaves all three ids at -1.
            pregnantId = JsonDataParser.getRiskIdByCode("Pregnant");
            tobaccoId = JsonDataParser.getRiskIdByCode("Tobacco user");
            sexuallyActiveId = JsonDataParser.getRiskIdByCode("Sexually Active");

            // Runs after topics and tools are set, because buildTagList and buildValueList read
            // them through getters that would otherwise load them again.
            tagList = buildTagList();
            valueList = buildValueList();

            Log.d("Files", "End of Parser Json file ");
        } catch (Exception ex) {
            Log.e("Files", "Error in Parser Json file", ex);
        }
    }

    /**
     * Builds one InfoItem per specific recommendation, and each element must be an Entry or the
     * cast throws. The note is the title with HTML markup stripped, newlines removed, trimmed and
     * followed by one space, so a title of "<b>Screen</b>" gives the note "Screen ".
     */
    private void buildEntries() {
        entries = new ArrayList();

        List recommendations = this.getSpecificRecommendations();
        InfoItem item;
        String desc;
        String name;

        Iterator iterator = recommendations.iterator();
        while (iterator.hasNext()) {
            Entry entry = (Entry) iterator.next();

            item = new InfoItem();
            item.setEntryId(entry.getEntryId());
            item.setTitle(entry.getTitle());
            item.setGrade(entry.getGrade());
            desc = Html.fromHtml(entry.getTitle()).toString();
            name = desc.replaceAll("\n", "").trim() + " ";
            item.setNote(name);
            // Removal runs after the trailing space is added, so a title made only of that phrase
            // leaves a note of a single space.
            item.setNote(item.getNote().replaceAll("No information available", ""));
            entries.add(item);
        }
    }

    /**
     * Splits every tool value on '|' into a list that is sorted and unique ignoring case,
     * keeping the first spelling seen. Empty values and "null" in any case are skipped.
     */
    private ArrayList buildValueList() {
        ArrayList list = new ArrayList();
        List tools = this.getTools();

        Iterator iterator = tools.iterator();
        while (iterator.hasNext()) {
            Tool tool = (Tool) iterator.next();
            String value = tool.getKeywords();

            if (value.length() > 0 && !value.toLowerCase().equals("null")) {
                // The bar is escaped because a bare | is regex alternation; an empty piece inside
                // the value, as in "a||b", is kept as an empty tag, while trailing empty pieces
                // are dropped by split.
                String[] tags = value.split("\\|");
                for (String tag : tags) {
                    boolean tagFound = false;
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        String s = (String) it.next();
                        // The case-insensitive scan keeps the first spelling, so
                        // "Diet|diet|Exercise" adds only "Diet" and "Exercise".
                        if (s.equalsIgnoreCase(tag)) {
                            tagFound = true;
                            break;
                        }
                    }
                    if (tagFound == false) {
                        list.add(tag);
                    }
                }
            }
        }

        //Sort list
        Set unique = new HashSet(list);
        // The HashSet removes nothing more because the list is already unique, but it loses
        // insertion order, which is why the sort follows.
        ArrayList result = new ArrayList(unique);

        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    /**
     * Builds one InfoItem per topic whose note is the topic keywords plus a space, with "No
     * information available" removed; only getSummaries calls it, so summaries are built lazily.
     */
    private ArrayList buildSummaries() {
        ArrayList list = new ArrayList();
        List topics = this.getTopics();

        InfoItem item;
        String desc;
        String name;

        Iterator iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic topic = (Topic) iterator.next();

            item = new InfoItem();
            item.setTopicId(topic.getTopicId());
            desc = topic.getKeywords() + " ";
            item.setNote(desc);
            item.setNote(item.getNote().replaceAll("No information available", ""));
            list.add(item);
        }
        return list;

    }

    /**
     * Same rules as buildValueList, applied to topic keywords.
     */
    private ArrayList buildTagList() {
        ArrayList list = new ArrayList();
        List topics = this.getTopics();

        Iterator iterator = topics.iterator();
        while (iterator.hasNext()) {
            Topic topic = (Topic) iterator.next();
            String value = topic.getKeywords();

            if (value.length() > 0 && !value.toLowerCase().equals("null")) {
                String[] tags = value.split("\\|");
                for (String tag : tags) {
                    boolean tagFound = false;
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        String s = (String) it.next();
                        if (s.equalsIgnoreCase(tag)) {
                            tagFound = true;
                            break;
                        }
                    }
                    if (tagFound == false) {
                        list.add(tag);
                    }
                }
            }
        }

        //Sort list
        Set unique = new HashSet(list);
        ArrayList result = new ArrayList(unique);
        Collections.sort(result, String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    /**
     * Only the first call's path is used; later calls return the existing instance whatever path
     * they pass, until setInstance replaces it.
     */
    public static ContentRepository getInstance(String jsonFilePath) {


            if(instance==null)
            {
                instance = new ContentRepository(jsonFilePath);
            }


        return instance;
    }

    /**
     * Setting null makes the next getInstance build a fresh repository, which also resets the
     * shared path.
     */
    public static void setInstance(ContentRepository instance){
        ContentRepository.instance=instance;
    }

    public List getCategories() {
        if (categories == null) {categories = JsonDataParser.loadCategories(filePath);}
        // Collections.emptyList is immutable, so callers must not add to the list returned when
        // loading gave null.
        return categories == null ? Collections.emptyList() : categories;
    }

    public List getSummaries() {
        if (summaries == null) {
            summaries = buildSummaries();
        }
        return summaries == null
                ? Collections.emptyList()
                : summaries;
    }

    /**
     * buildEntries assigns a fresh list before filling it, so this returns a list even when no
     * recommendations were loaded.
     */
    public List getEntries() {
        if (entries == null) {
            buildEntries();
        }
        return entries;
    }

    /**
     * Also called by buildEntries, so the first request for entries can trigger the recommendation
     * load.
     */
    public List getSpecificRecommendations() {
        if (specificRecommendations == null) {
            specificRecommendations = JsonDataParser.loadSpecificRecommendations(filePath);
        }
        return specificRecommendations == null ? Collections.emptyList() : specificRecommendations;
    }

    public List getTargetPopulations() {
        if (targetPopulations == null) {
            targetPopulations = JsonDataParser.loadSpecificTargetPops(filePath);
        }
        return targetPopulations == null
                ? Collections.emptyList()
                : targetPopulations;
    }

    public List getTopicTools() {
        if (topicTools == null) {
            topicTools = JsonDataParser.loadTopicTools(filePath);
        }
        return topicTools == null
                ? Collections.emptyList()
                : topicTools;
    }

    public List getTools() {
        if (tools == null) {
            tools = JsonDataParser.loadTools(filePath);
        }
        return tools == null
                ? Collections.emptyList()
                : tools;
    }

    public List getValueList() {
        if (valueList == null) {
            // Built from the tools list, which this call loads first if it is still null.
            valueList = buildValueList();
        }
        return valueList == null ? Collections.emptyList() : valueList;
    }

    public List getTagList() {
        if (tagList == null) {
            // Runs when construction stopped before the tag list was built; the topics it reads
            // are loaded on demand.
            tagList = buildTagList();;
        }
        return tagList == null ? Collections.emptyList() : tagList;
    }

    public List getTopics() {
        if (topics== null) {
            topics= JsonDataParser.loadTopics(filePath);
        }

        return topics == null ? Collections.emptyList() : topics;
    }
}
