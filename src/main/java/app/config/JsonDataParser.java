/*
 * Reads a JSON data file named epss.json from a given directory and turns its sections into model
 * lists: categories, risks, specific recommendations (as Entry and as Recommendation with
 * target-population limits), general recommendations as Topic, topic-to-tool links, and tools,
 * plus the lastUpdatedText stamp. Each loader re-reads the whole file on its own, joining lines
 * with a space, and parses it independently. A read failure is logged and leaves an empty string,
 * which then fails the JSON parse, so the method returns an empty or partial list. loadCategories
 * and loadRisks also fill the static lists searched by getCategoryName and getRiskIdByCode, so
 * loadCategories must run before loadTopics for category names to resolve.
 */
package app.config;

import app.model.Category;
import app.model.Risk;
import app.model.Entry;
import app.model.Recommendation;
import app.model.GroupLink;
import app.model.Tool;
import app.model.Topic;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonDataParser {

    /**
     * Filled only by loadCategories and replaced on each call; it stays null until then, so
     * getCategoryName and loadTopics need loadCategories to have run first.
     */
    public static List<Category> categories;
    /**
     * Filled only by loadRisks and replaced on each call; getRiskIdByCode searches it and is
     * null-dependent on loadRisks having run.
     */
    public static List<Risk> risks;

    /**
     * Returns a new list of Category objects and also rebuilds the static categories list with the
     * same objects, one per key of the "categories" object.
     */
    public static List loadCategories(String xmlDir) {
        categories = new ArrayList<>();
        List cats = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();
        // Lines are joined with a single space instead of their line breaks, which keeps JSON
        // tokens split across lines apart without changing string values that sit on one line.
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read categoriesJsonParse");
        }
        String content = text.toString();

        try {
            // If the read failed, content is empty and this constructor throws, so the method
            // falls through to the log and returns the empty list.
            JSONObject jsonObject = new JSONObject(content);
            JSONObject cat = jsonObject.getJSONObject("categories");
            Iterator<String> iterator = cat.keys();
            while (iterator.hasNext()) {
                Category aCat = new Category();
                String catKey = iterator.next();
                // Keys are category ids as text; a non-numeric key throws NumberFormatException,
                // which ends the loop and leaves only the categories added before it.
                int catId = Integer.parseInt(catKey);
                aCat.setId(catId);
                // A key whose value is not an object still yields a Category carrying just its id,
                // because the add below sits outside this check.
                if (cat.get(catKey) instanceof JSONObject) {
                    JSONObject category = new JSONObject(cat.get(catKey).toString());
                    if (category.has("name")) {
                        String name = category.get("name").toString();
                        aCat.setName(name);
                    }
                }
                cats.add(aCat);
                categories.add(aCat);
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser categoriesJsonParse");
        }
        return cats;
    }

    /**
     * Linear search for the first category with this id; returns "" when no category matches, so
     * callers always get a non-null string for an unknown id.
     */
    public static String getCategoryName(int id) {
        String name = "";
        for (int i = 0; i < categories.size(); i++) {
            Category cat = categories.get(i);
            if (cat.getId() == id) {
                name = cat.getName();
                break;
            }
        }
        return name;
    }

    /**
     * Matches risk codes ignoring case, so "abc" and "ABC" find the same risk; returns -1 when no
     * risk has the code.
     */
    public static int getRiskIdByCode(String code) {
        int id = -1;
        for (int i = 0; i < risks.size(); i++) {
            Risk risk = risks.get(i);
            if (risk.getCode().compareToIgnoreCase(code) == 0) {
                id = risk.getId();
                break;
            }
        }
        return id;
    }

    /**
     * Builds Risk objects from the "risks" object the same way loadCategories builds categories,
     * additionally taking "code", and rebuilds the static risks list that getRiskIdByCode
     * searches.
     */
    public static List loadRisks(String xmlDir) {
        risks = new ArrayList<>();
        List rcks = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read risksJsonParse");
        }
        String content = text.toString();

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject rks = jsonObject.getJSONObject("risks");
            Iterator<String> iterator = rks.keys();
            while (iterator.hasNext()) {
                Risk aRisk = new Risk();
                String catKey = iterator.next();
                int catId = Integer.parseInt(catKey);
                aRisk.setId(catId);
                // Non-object values still produce a Risk with only its id set, since the add is
                // outside this branch.
                if (rks.get(catKey) instanceof JSONObject) {
                    JSONObject char1JsonObject = new JSONObject(rks.get(catKey).toString());
                    if (char1JsonObject.has("name")) {
                        String name = char1JsonObject.get("name").toString();
                        aRisk.setName(name);
                    }
                    if (char1JsonObject.has("code")) {
                        String code = char1JsonObject.get("code").toString();
                        aRisk.setCode(code);
                    }
                }
                rcks.add(aRisk);
                risks.add(aRisk);
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser risksJsonParse");
        }
        return rcks;
    }


    /**
     * Turns each element of the "specificRecommendations" array into an Entry of type "2"; unlike
     * loadSpecificTargetPops it keeps every id regardless of length.
     */
    public static List loadSpecificRecommendations(String xmlDir) {
        List recomms = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read specRecomJsonParse");
        }
        String content = text.toString();


        new Tool();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray rek = jsonObject.getJSONArray("specificRecommendations");
            for (int i = 0; i < rek.length(); i++) {
                Entry recomm = new Entry();
                recomm.setType("2");
                // Service frequency, rationale and text start as the literal string "null", so an
                // element lacking those keys yields "null" rather than a Java null.
                recomm.setServiceFrequency("null");
                recomm.setRationale("null");
                recomm.setText("null");
                JSONObject char1JsonObject = rek.getJSONObject(i);

                // The "id" key is required: get throws when it is absent and Integer.parseInt
                // throws on non-numeric text, and either ends the loop with only the earlier
                // entries kept.
                int entryId = Integer.parseInt(char1JsonObject.get("id").toString());
                recomm.setId(entryId);


                if (char1JsonObject.has("title")) {
                    String title = char1JsonObject.get("title").toString();
                    // Strips anything shaped like an HTML tag and trims, leaving plain text for
                    // the bold markup built next.
                    title = title.toString().replaceAll("<[^>]+>", "").trim();
                    // Bolds the lead of the title: every colon gets a closing tag after it, and
                    // the "<strong>" prefix is added below. For "Breast Cancer: Screening" this
                    // gives "<strong>Breast Cancer:</strong> Screening".
                    String titleC = title.toString().replaceAll(":", ":</strong>");
                    // An unchanged length means there was no colon, so the closing tag goes before
                    // "--" instead; "Colorectal Cancer -- Adults" becomes "<strong>Colorectal
                    // Cancer </strong>-- Adults".
                    if (titleC.length() == title.length()) {
                        titleC = titleC.toString().replaceAll("--", "</strong>--");
                        // Still unchanged means neither separator occurs, so the whole title is
                        // bold: "Obesity" becomes "<strong>Obesity</strong>".
                        if (titleC.length() == title.length()) {
                            titleC = titleC + "</strong>";
                        }
                    }
                    recomm.setTitle("<strong>" + titleC.toString());
                }
                if (char1JsonObject.has("grade")) {
                    recomm.setGrade(char1JsonObject.get("grade").toString());
                }
                if (char1JsonObject.has("gradeVer")) {
                    // getInt accepts a number or numeric text and throws otherwise, which would
                    // end the loop.
                    int grader = char1JsonObject.getInt("gradeVer");
                    recomm.setGradeVersion(grader);
                }
                if (char1JsonObject.has("general")) {
                    int general = Integer.parseInt(char1JsonObject.get("general").toString());
                    recomm.setGeneralId(general);
                }
                if (char1JsonObject.has("ageRange")) {
                    char1JsonObject.getJSONArray("ageRange");
                }
                if (char1JsonObject.has("servFreq")) {
                    recomm.setServiceFrequency(char1JsonObject.get("servFreq").toString());
                }
                char1JsonObject.has("riskName");
                char1JsonObject.has("riskText");
                if (char1JsonObject.has("text")) {
                    recomm.setText(char1JsonObject.get("text").toString());
                }
                if (char1JsonObject.has("rationale")) {
                    recomm.setRationale(char1JsonObject.get("rationale").toString());
                }
                recomms.add(recomm);
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser specRecomJsonParse");
        }
        return recomms;
    }

    /**
     * Builds Recommendation objects holding the target-population criteria (age, sex, BMI, risk
     * ids) from the same "specificRecommendations" array.
     */
    public static List loadSpecificTargetPops(String xmlDir) {
        List specRecommendations = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read specRecomTargetPopJsonParse " + e.toString());
        }
        String content = text.toString();

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONArray rek = jsonObject.getJSONArray("specificRecommendations");
            for (int i = 0; i < rek.length(); i++) {
                Recommendation specRecom = new Recommendation();
                JSONObject char1JsonObject = rek.getJSONObject(i);

                String entryIdTxt = char1JsonObject.get("id").toString();
                // Ids whose text is longer than six characters are skipped entirely, so "123456"
                // is kept while "1234567" is not.
                if (entryIdTxt.length() > 6) {
                    continue;
                }
                int entryId = char1JsonObject.getInt("id");
                specRecom.setId(entryId);
                if (char1JsonObject.has("title")) {
                    String title = char1JsonObject.get("title").toString();
                    title = title.toString().replaceAll("<[^>]+>", "").trim();
                    String titleC = title.toString().replaceAll(":", ":</strong>");
                    if (titleC.length() == title.length()) {
                        titleC = titleC.toString().replaceAll("--", "</strong>--");
                        if (titleC.length() == title.length()) {
                            titleC = titleC + "</strong>";
                        }
                    }
                    // The same bolding as in loadSpecificRecommendations, so both lists show
                    // identical titles for the same id.
                    specRecom.setTitle("<strong>" + titleC.toString());
                }
                if (char1JsonObject.has("grade")) {
                    String grade = char1JsonObject.get("grade").toString();
                    specRecom.setGrade(grade);
                }
                if (char1JsonObject.has("gradeVer")) {
                    int gradeVer = char1JsonObject.getInt("gradeVer");
                    specRecom.setGradeVersion(gradeVer);
                }
                if (char1JsonObject.has("riskText")) {
                    String riskText = char1JsonObject.get("riskText").toString();
                    specRecom.setRiskText(riskText);
                }
                else {
                            // Missing risk text is stored as the string "null", matching the
                            // placeholder convention used for Entry fields.
                            specRecom.setRiskText("null");
                }
                if (char1JsonObject.has("riskName")) {
                    String riskName = char1JsonObject.get("riskName").toString();
                    specRecom.setRiskName(riskName);
                }
                if (char1JsonObject.has("ageRange")) {
                    // ageRange is read as [min, max]: index 0 is the minimum and index 1 the
                    // maximum, so [40, 74] gives min 40 and max 74; an array shorter than two
                    // throws and ends the loop.
                    JSONArray ageRange = char1JsonObject.getJSONArray("ageRange");
                    specRecom.setMaxAge(ageRange.getInt(1));
                    specRecom.setMinAge(ageRange.getInt(0));
                    // Both limits are set to -1 only when an age range exists; without ageRange
                    // they keep whatever the Recommendation constructor gives them.
                    specRecom.setLowerLimit(-1);
                    specRecom.setUpperLimit(-1);
                }
                if (char1JsonObject.has("sex")) {
                    String sex = char1JsonObject.get("sex").toString();
                    specRecom.setSex(sex);
                }
                if (char1JsonObject.has("bmi")) {
                    String bmi = char1JsonObject.get("bmi").toString();
                    specRecom.setBmi(bmi);
                }
                if (char1JsonObject.has("risk")) {
                    // Each entry of the "risk" array must be an integer id; they are appended in
                    // order to the recommendation's riskIds list.
                    JSONArray risIds = char1JsonObject.getJSONArray("risk");
                    for (int r = 0; r < risIds.length(); r++) {
                        int riskId = risIds.getInt(r);
                        specRecom.riskIds.add(Integer.valueOf(riskId));
                    }

                }
                specRecommendations.add(specRecom);
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser specRecomTargetPopJsonParse " + e.toString());
        }
        return specRecommendations;
    }

    /**
     * Produces one GroupLink per topic-tool pair from the "tool" arrays of
     * "generalRecommendations"; topic "12" with tools [3, 5] yields links (12, 3) and (12, 5).
     */
    public static List loadTopicTools(String xmlDir) {
        List topicLinks = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read specRecomToolsJsonParse " + e.toString());
        }
        String content = text.toString();

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject topics = jsonObject.getJSONObject("generalRecommendations");
            Iterator iterator = topics.keys();
            while (iterator.hasNext()) {
                String topicKey = iterator.next().toString();
                // Topic keys longer than six characters are skipped, mirroring the id-length rule
                // in loadSpecificTargetPops.
                if (topicKey.length() > 6 || topicKey.length() > 6) {
                    continue;
                }
                int topicId = Integer.parseInt(topicKey);
                // Topics whose value is not an object, or that have no "tool" array, contribute no
                // links.
                if (topics.get(topicKey) instanceof JSONObject) {
                    JSONObject charJsonObject = new JSONObject(topics.get(topicKey).toString());
                    if (charJsonObject.has("tool")) {
                        JSONArray toolIds = charJsonObject.getJSONArray("tool");
                        for (int t = 0; t < toolIds.length(); t++) {
                            int toolId = toolIds.getInt(t);
                            GroupLink topicLink = new GroupLink();
                            topicLink.setTopicId(topicId);
                            topicLink.setToolId(toolId);
                            topicLinks.add(topicLink);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser topicJsonParse " + e.toString());
        }
        return topicLinks;
    }

    /**
     * Builds one Topic per object in "generalRecommendations"; unlike the other loaders it returns
     * an immutable empty list at once when the file cannot be read.
     */
    public static List loadTopics(String xmlDir) {
        List topics = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read topicJsonParse " + e.toString());
            // Collections.emptyList cannot be added to, so callers must not modify the result of
            // this early return.
            return Collections.emptyList();
        }
        String content = text.toString();
        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject typs = jsonObject.getJSONObject("generalRecommendations");
            Iterator iterator = typs.keys();
            while (iterator.hasNext()) {
                Topic topic = new Topic();
                String typKey = iterator.next().toString();
                // No length filter here, so topics skipped by loadTopicTools still appear as Topic
                // objects as long as their key parses as an int.
                int topicId = Integer.parseInt(typKey);
                topic.setId(topicId);
                // A non-object value produces no Topic at all, since the add is inside this
                // branch.
                if (typs.get(typKey) instanceof JSONObject) {
                    JSONObject char1JsonObject = new JSONObject(typs.get(typKey).toString());
                    if (char1JsonObject.has("topicType")) {
                        String topicType = char1JsonObject.get("topicType").toString();
                        topic.setTopicType(topicType);
                    }
                    if (char1JsonObject.has("topicYear")) {
                        String topicYear = char1JsonObject.get("topicYear").toString();
                        topic.setTopicYear(topicYear);
                    }
                    if (char1JsonObject.has("uspstfAlias")) {
                        String uspstfAlias = char1JsonObject.get("uspstfAlias").toString();
                        topic.setUspstfAlias(uspstfAlias);
                    }
                    if (char1JsonObject.has("title")) {
                        String title = char1JsonObject.get("title").toString();
                        topic.setTitle(title);
                    }
                    if (char1JsonObject.has("rationale")) {
                        String rationale = char1JsonObject.get("rationale").toString();
                        topic.setRationale(rationale);
                    }
                    if (char1JsonObject.has("clinical")) {
                        String clinical = char1JsonObject.get("clinical").toString();
                        topic.setClinical(clinical);
                    }
                    char1JsonObject.has("clinicalUrl");
                    if (char1JsonObject.has("other")) {
                        String other = char1JsonObject.get("other").toString();
                        topic.setOther(other);
                    }
                    char1JsonObject.has("otherUrl");
                    if (char1JsonObject.has("discussion")) {
                        String discussion = char1JsonObject.get("discussion").toString();
                        topic.setDiscussion(discussion);
                    }
                    if (char1JsonObject.has("topic")) {
                        String topicType = char1JsonObject.get("topic").toString();
                        topic.setTopic(topicType);
                    }
                    if (char1JsonObject.has("keywords")) {
                        String keywords = char1JsonObject.get("keywords").toString();
                        topic.setKeywords(keywords);
                    }
                    if (char1JsonObject.has("categories")) {
                        // Category ids are turned into names through getCategoryName and joined
                        // with "|", so ids [1, 4] naming "A" and "B" give "A|B"; an unknown id
                        // contributes an empty segment, as in "A|".
                        JSONArray categories = char1JsonObject.getJSONArray("categories");
                        String tmp = "";
                        for (int c = 0; c < categories.length(); c++) {
                            String catName = getCategoryName(categories.getInt(c));
                            tmp = tmp + catName;
                            // The separator is added only between names, never after the last one.
                            if (c < categories.length() - 1)
                                tmp = tmp + "|";
                        }
                        topic.setCategories(tmp);
                    }
                    if (char1JsonObject.has("pubDate")) {
                        String pubDate = char1JsonObject.get("pubDate").toString();
                        topic.setPubDate(pubDate);
                    }
                    if (char1JsonObject.has("pathwayToBenefit")) {
                        String ptb = char1JsonObject.get("pathwayToBenefit").toString();
                        topic.setPathwayToBenefit(ptb);
                    }
                    topics.add(topic);
                }
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser topicJsonParse " + e.toString());
        }
        return topics;
    }



    /**
     * Returns the "lastUpdatedText" value of epss.json, or "" when the file cannot be read, is not
     * valid JSON, or lacks that key (getString throws and the catch keeps the empty default).
     */
    public static String readTimeStamp(String xmlDir) {
        File file = new File(xmlDir, "epss.json");
        StringBuilder text = new StringBuilder();

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read timeStampJsonParse");
        }
        String content = text.toString();
        String ts = "";

        try {
            JSONObject jsonObject = new JSONObject(content);
            ts = jsonObject.getString("lastUpdatedText");

        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser risksJsonParse");
        }
        return ts;
    }

    /**
     * Same as readTimeStamp but reads _epss.json, so the stamps of the two files can be read and
     * compared separately; it also returns "" on any failure.
     */
    public static String readBackupTimeStamp(String xmlDir) {
        File file = new File(xmlDir, "_epss.json");
        StringBuilder text = new StringBuilder();

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in read timeStampJsonParse");
        }
        String content = text.toString();
        String ts = "";

        try {
            JSONObject jsonObject = new JSONObject(content);
            ts = jsonObject.getString("lastUpdatedText");

        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in parser risksJsonParse");
        }
        return ts;
    }

    /**
     * Builds Tool objects from the "tools" object; before reading it logs whether epss.json exists
     * or, if not, the names in the directory, to help trace a missing file.
     */
    public static List loadTools(String xmlDir) {
        List tools = new ArrayList();
        File file = new File(xmlDir, "epss.json");
        if (file.exists()) {
            Log.d("XMLDataParser", "epss.json  file exists");
        } else {
            // File.list returns null when the path is not a readable directory, hence the null
            // check before looping.
            String[] directories = new File(xmlDir).list();
            // list() returns null when the directory itself is missing
            if (directories != null) {
                for (String directory : directories) {
                    Log.d("XMLDataParser", "file list" + directory);
                }
            }
        }
        StringBuilder text = new StringBuilder();

        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                text.append(line);
                text.append(" ");
            }
        } catch (Exception e) {
            Log.e("XMLDataParser", "Error in  =" + e);
        }
        String content = text.toString();

        try {
            JSONObject jsonObject = new JSONObject(content);
            JSONObject tls = jsonObject.getJSONObject("tools");
            Iterator keys = tls.keys();

            while (keys.hasNext()) {
                Tool tl = new Tool();
                String tlsKey = keys.next().toString();
                int id = Integer.parseInt(tlsKey);
                tl.setId(id);
                // Values that are not objects are skipped and produce no Tool.
                if (tls.get(tlsKey) instanceof JSONObject) {
                    JSONObject char1JsonObject = new JSONObject(tls.get(tlsKey).toString());
                    // url, title, text and keywords are all required: get throws if any is
                    // missing, which ends the loop and returns only the tools added so far.
                    String url = char1JsonObject.get("url").toString();
                    // The URL is trimmed so stray whitespace around it does not end up in the
                    // stored address.
                    tl.setUrl(url.trim());
                    String title = char1JsonObject.get("title").toString();
                    tl.setTitle(title);
                    String text2 = char1JsonObject.get("text").toString();
                    tl.setText(text2);
                    String keywords = char1JsonObject.get("keywords").toString();
                    tl.setKeywords(keywords);
                    tools.add(tl);
                }
            }

        } catch (Exception e) {
        }
        // Any parse failure leaves the list holding whatever was added before it, and nothing is
        // logged for it.
        return tools;
    }
}
