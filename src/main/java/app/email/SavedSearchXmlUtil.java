/*
 * Stores a list of saved searches as one XML document in a directory the caller gives, reading and
 * rewriting the whole file on each change. The current format lives in the version 3 file. On a
 * save, saveSearch first migrates any version 1 or version 2 file: it parses the file with its own
 * reader, deletes it, and writes the merged list plus the new search as version 3. Otherwise the
 * search is written as a fresh one-entry file or merged into the list that readXmlFile returns.
 * updateSearch and deleteSearch read the version 3 file from the app's files directory, change the
 * list and overwrite it, and every reader returns its list sorted by SavedSearch's natural order.
 */
package app.email;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract with only static members, so it serves as a holder of helpers and cannot be
 * instantiated directly.
 */
public abstract class SavedSearchXmlUtil {
    /**
     * These file names are resolved against the directory passed as xmlfilepath. The version 1 and
     * 2 names are only read for migration, and every write goes to the version 3 name.
     */
    private static final String SEARCH_FILE_VERSION_1_NAME = "searchresults.xml";
    private static final String SEARCH_FILE_VERSION_2_NAME = "searchresult_v2.xml";
    private static final String SEARCH_FILE_VERSION_3_NAME = "searchresult_v3.xml";


    /**
     * Each constant's name() is written verbatim as an element name, so renaming a constant
     * changes the file format. Readers compare names ignoring case, so ID and id both match on
     * read.
     */
    enum SearchXmlTag {
        SEARCHRESULTS,
        SEARCHRESULT,
        id,
        title,
        notes,
        age,
        sex,
        pregnant,
        tobaccoUser,
        sexuallyActive,
        nonRelevants,
        nonRelevantId,
        nonRelevantTokens,
        nonRelevantToken,
        pounds,
        feet,
        inches,
        bmi
    }

    /**
     * Parses the version 3 file in xmlfilepath into a sorted list, or returns null when the file
     * is absent or empty, deleting an empty one first. A search is built only between a
     * SEARCHRESULT start tag and its end tag. Leaf elements before the first SEARCHRESULT are
     * ignored because search is still null.
     */
    public static List<SavedSearch> readXmlFile(String xmlfilepath) throws IOException, XmlPullParserException {
        List<SavedSearch> results = null;
        XmlPullParser parser = null;

        new File(xmlfilepath, SEARCH_FILE_VERSION_1_NAME);
        File searchresultsFile = null;

        parser = Xml.newPullParser();
        searchresultsFile = new File(xmlfilepath, SEARCH_FILE_VERSION_3_NAME);

        // A missing file is the first-run case, and callers treat null as nothing stored.
        if (!searchresultsFile.exists()) {
            return null; //nothing to parse
        }

        // A zero-length file, such as the one saveSearch creates with createNewFile before
        // writing, is removed and treated like a missing one, so the next save starts fresh.
        if (searchresultsFile.exists() && searchresultsFile.length() == 0)  {
            searchresultsFile.delete();
            return null; //nothing to parse
        }

        InputStream is = null;
        // The stream opened here is closed in finally, whether parsing succeeds or throws.
        try {
            is = new FileInputStream(searchresultsFile);
            parser.setInput(is, null);
            // A freshly set input starts at START_DOCUMENT, so the first loop pass always creates
            // results and the sort at the end never gets null.
            int event = parser.getEventType();

            int end = XmlPullParser.END_DOCUMENT;
            SavedSearch search = null;
            SearchCriteria criteria = null;
            boolean done = false;
            // The done flag lets the loop stop at the closing SEARCHRESULTS tag without reading
            // any trailing content up to END_DOCUMENT.
            while (event != end && !done) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT: {
                        results = new ArrayList<SavedSearch>();
                        break;
                    }
                    case XmlPullParser.START_TAG: {
                        name = parser.getName();
                        // Each SEARCHRESULT start replaces search and criteria with new objects,
                        // so values from one entry never carry into the next.
                        if (name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULT.name())) {
                            search = new SavedSearch();
                            criteria = new SearchCriteria();
                        } else if (null != search) {
                            // nextText reads the element's text and leaves the parser on that
                            // element's END_TAG, so the following next() moves past it. As a
                            // result, the END_TAG case below only sees container tags such as
                            // SEARCHRESULT. The later checks compare the same name, so at most one
                            // branch runs per tag.
                            if (name.equalsIgnoreCase(SearchXmlTag.id.name())) {
                                // An id whose text is empty or not a number throws
                                // NumberFormatException, which is not among the caught types and
                                // reaches the caller.
                                search.setId(Long.parseLong(parser.nextText()));
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.title.name())) {
                                search.setTitle(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.notes.name())) {
                                search.setNotes(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.age.name())) {
                                criteria.setAge(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.sex.name())) {
                                criteria.setSex(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.pregnant.name())) {
                                criteria.setPregnant(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.tobaccoUser.name())) {
                                criteria.setTobacco(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.sexuallyActive.name())) {
                                criteria.setSexuallyActive(parser.nextText());
                            }
                            // nonRelevantId and nonRelevantToken are matched wherever they sit
                            // inside a SEARCHRESULT. Their nonRelevants and nonRelevantTokens
                            // wrappers match no branch and are passed over.
                            if(name.equalsIgnoreCase(SearchXmlTag.nonRelevantId.name())) {
                                search.addEntry(parser.nextText());
                            }
                            if(name.equalsIgnoreCase(SearchXmlTag.nonRelevantToken.name())) {
                                search.addTag(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.pounds.name())) {
                                criteria.setPounds(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.feet.name())) {
                                criteria.setFeet(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.inches.name())) {
                                criteria.setInches(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.bmi.name())) {
                                criteria.setBmi(parser.nextText());
                            }

                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        name = parser.getName();
                        // Criteria are attached only when the entry closes, after all its leaf
                        // values have been set.
                        if (name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULT.name())) {
                            search.setCriteria(criteria);
                            results.add(search);
                        } else if (name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULTS.name())) {
                            done = true;
                        }
                        break;
                    }
                }
                event = parser.next();
            }
        } catch (FileNotFoundException e) {
            // Each failure is logged under the class tag and rethrown unchanged, so callers see
            // the original exception type.
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (XmlPullParserException e) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } finally {
            if(null != is) is.close();
        }

        // The ordering comes from SavedSearch's compareTo, and callers that rewrite the file keep
        // this order only if they sort again.
        Collections.sort(results);

        return results;
    }

    /**
     * Writes a one-element list through writeXmlFile; sorting a single item leaves it as is.
     * saveSearch calls this right after it has created the empty version 3 file.
     */
    private static void createSearchFile(String xmlfilepath, SavedSearch search) throws IOException {
        List<SavedSearch> searchList = new ArrayList<SavedSearch>();
        searchList.add(search);
        Collections.sort(searchList);
        writeXmlFile(xmlfilepath, searchList);

    }

    /**
     * Serialises the whole list into memory first and then writes the bytes in one call, replacing
     * any existing version 3 file. Every entry gets every criteria element, with an empty string
     * in place of a null value. After a round trip through readXmlFile, a null criterion therefore
     * comes back as an empty string.
     */
    private static void writeXmlFile(String xmlfilepath, List<SavedSearch> list) throws IOException {
        File resultsFile = new File(xmlfilepath, SEARCH_FILE_VERSION_3_NAME);
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        FileOutputStream stream = null;
        try {
            // Opening the output stream empties the existing file at once, before any XML is
            // built.
            stream = new FileOutputStream(resultsFile);
            serializer.setOutput(writer);
            // Passing true writes standalone="yes" into the XML declaration.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, SearchXmlTag.SEARCHRESULTS.name());
            for(SavedSearch search : list) {
                serializer.startTag(null, SearchXmlTag.SEARCHRESULT.name());
                serializer.startTag(null, SearchXmlTag.id.name());
                serializer.text(String.valueOf(search.getId()));
                serializer.endTag(null, SearchXmlTag.id.name());
                serializer.startTag(null, SearchXmlTag.title.name());
                serializer.text(search.getTitle());
                serializer.endTag(null, SearchXmlTag.title.name());
                serializer.startTag(null, SearchXmlTag.notes.name());
                serializer.text(search.getNotes());
                serializer.endTag(null, SearchXmlTag.notes.name());
                serializer.startTag(null, SearchXmlTag.age.name());
                // getCriteria() is called without a null check for every entry, so each saved
                // search must carry criteria before it is written.
                serializer.text((null != search.getCriteria().getAge() ? search.getCriteria().getAge() : ""));
                serializer.endTag(null, SearchXmlTag.age.name());
                serializer.startTag(null, SearchXmlTag.sex.name());
                serializer.text((null != search.getCriteria().getSex() ? search.getCriteria().getSex() : ""));
                serializer.endTag(null, SearchXmlTag.sex.name());
                serializer.startTag(null, SearchXmlTag.pregnant.name());
                serializer.text((null != search.getCriteria().getPregnant() ? search.getCriteria().getPregnant() : ""));
                serializer.endTag(null, SearchXmlTag.pregnant.name());
                serializer.startTag(null, SearchXmlTag.tobaccoUser.name());
                serializer.text((null != search.getCriteria().getTobacco() ? search.getCriteria().getTobacco() : ""));
                serializer.endTag(null, SearchXmlTag.tobaccoUser.name());
                serializer.startTag(null, SearchXmlTag.sexuallyActive.name());
                serializer.text((null != search.getCriteria().getSexuallyActive() ? search.getCriteria().getSexuallyActive() : ""));
                serializer.endTag(null, SearchXmlTag.sexuallyActive.name());
                serializer.startTag(null, SearchXmlTag.pounds.name());
                serializer.text((null != search.getCriteria().getPounds() ? search.getCriteria().getPounds() : ""));
                serializer.endTag(null, SearchXmlTag.pounds.name());
                serializer.startTag(null, SearchXmlTag.feet.name());
                serializer.text((null != search.getCriteria().getFeet() ? search.getCriteria().getFeet() : ""));
                serializer.endTag(null, SearchXmlTag.feet.name());
                serializer.startTag(null, SearchXmlTag.inches.name());
                serializer.text((null != search.getCriteria().getInches() ? search.getCriteria().getInches() : ""));
                serializer.endTag(null, SearchXmlTag.inches.name());
                serializer.startTag(null, SearchXmlTag.bmi.name());
                serializer.text((null != search.getCriteria().getBmi() ? search.getCriteria().getBmi() : ""));
                serializer.endTag(null, SearchXmlTag.bmi.name());
                // The wrapper element is always written. When getEntries() is null this gives an
                // empty nonRelevants element, which the reader ignores; the same holds for the
                // tokens wrapper below.
                serializer.startTag(null, SearchXmlTag.nonRelevants.name());
                if (null != search.getEntries()) {
                    for(String nonRelevantId : search.getEntries()) {
                        serializer.startTag(null, SearchXmlTag.nonRelevantId.name());
                        serializer.text(nonRelevantId);
                        serializer.endTag(null, SearchXmlTag.nonRelevantId.name());
                    }
                }
                serializer.endTag(null, SearchXmlTag.nonRelevants.name());
                serializer.startTag(null, SearchXmlTag.nonRelevantTokens.name());
                if(null != search.getTags()) {
                    for(String nonRelevantTag : search.getTags()) {
                        serializer.startTag(null, SearchXmlTag.nonRelevantToken.name());
                        serializer.text(nonRelevantTag);
                        serializer.endTag(null, SearchXmlTag.nonRelevantToken.name());
                    }
                }
                serializer.endTag(null, SearchXmlTag.nonRelevantTokens.name());
                serializer.endTag(null, SearchXmlTag.SEARCHRESULT.name());
            }
            serializer.endTag(null, SearchXmlTag.SEARCHRESULTS.name());
            serializer.endDocument();
            serializer.flush();
            stream.write(writer.toString().getBytes());
            stream.close();
        } catch (FileNotFoundException e) {
            // FileNotFoundException is caught ahead of its parent IOException. A file that cannot
            // be opened is therefore only logged and rethrown, without the cleanup below.
            Log.d("SavedSearchXmlUtil", "createXmlfile: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            // On a write failure the stream is closed and a file left at zero length is removed,
            // so readers do not meet an empty file; a partly written file is kept as is.
            if(null != stream) stream.close();
            if(resultsFile.exists() && resultsFile.length() == 0) {
                resultsFile.delete(); //if there is nothing in this file, just delete it
            }
            Log.d("SavedSearchXmlUtil", "createXmlfile: " + e.getMessage());
            throw e;
        }
    }



    /**
     * Reads the version 1 format, which uses other element names and packs several values into
     * delimited strings, and maps them onto the current SavedSearch and SearchCriteria fields.
     * This format has no id element, so no id is set here. Returns null when the file is missing
     * or empty, deleting an empty file first.
     */
    private static List<SavedSearch> parseV1XmlFile(String xmlfilepath) throws IOException, XmlPullParserException {
        List<SavedSearch> results = null;
        XmlPullParser parser = Xml.newPullParser();
        File resultsFile = new File(xmlfilepath, SEARCH_FILE_VERSION_1_NAME);
        if (!resultsFile.exists()) {
            return null; //nothing to parse
        }

        if (resultsFile.exists() && resultsFile.length() == 0)  {
            resultsFile.delete();
            return null; //nothing to parse
        }

        InputStream is = null;
        try {
            is = new FileInputStream(resultsFile);
            parser.setInput(is, null);
            int event = parser.getEventType();

            int end = XmlPullParser.END_DOCUMENT;
            SavedSearch search = null;
            SearchCriteria criteria = null;
            boolean done = false;
            while (event != end && !done) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        results = new ArrayList<SavedSearch>();
                        break;
                    }

                    case XmlPullParser.START_TAG:
                    {
                        name = parser.getName();
                        // The old tag names are string literals rather than SearchXmlTag
                        // constants, since this format has its own vocabulary.
                        if(name.equalsIgnoreCase("SEARCHRESULT")){
                            search = new SavedSearch();
                            criteria = new SearchCriteria();
                        } else if(null != search) {
                            // PATIENTNAME becomes the title and DESCRIPTION becomes the notes.
                            if(name.equalsIgnoreCase("PATIENTNAME")) {
                                search.setTitle(parser.nextText());
                            }
                            if (name.equalsIgnoreCase("DESCRIPTION")) {
                                search.setNotes(parser.nextText());
                            }
                            if (name.equalsIgnoreCase("AGE")) {
                                criteria.setAge(parser.nextText());
                            }
                            if (name.equalsIgnoreCase("SEX")) {
                                criteria.setSex(parser.nextText());
                            }
                            // RISK holds flags joined by "~", and each known phrase sets one
                            // criterion to "YES" or "NO". For "Pregnant~No Tobacco user", pregnant
                            // becomes "YES" and tobacco "NO", while sexuallyActive stays unset.
                            // Phrases are compared whole, ignoring case, so unknown or padded
                            // phrases are skipped.
                            if (name.equalsIgnoreCase("RISK")) {
                                String[] risks = (parser.nextText()).split("~");
                                for(int i = 0; i < risks.length; i++) {
                                    String thisVal = risks[i];
                                    // split never yields null, but it yields an empty piece when
                                    // the text starts with "~" or holds a doubled "~", hence the
                                    // length check.
                                    if(null != thisVal && thisVal.length() > 0) {
                                        if(thisVal.equalsIgnoreCase("Pregnant")) criteria.setPregnant("YES");
                                        if(thisVal.equalsIgnoreCase("Tobacco user")) criteria.setTobacco("YES");
                                        if(thisVal.equalsIgnoreCase("No Tobacco user")) criteria.setTobacco("NO");
                                        if(thisVal.equalsIgnoreCase("Sexually Active")) criteria.setSexuallyActive("YES");
                                        if(thisVal.equalsIgnoreCase("No Sexually Active")) criteria.setSexuallyActive("NO");
                                    }
                                }
                            }
                            // GRADE_RECOM is a comma list, and each piece that parses as a
                            // positive integer is kept as an entry in its original text. For
                            // "12,0,abc, 7" only "12" is kept: "0" fails the greater-than-zero
                            // test, while "abc" and " 7" fail parseInt and are logged.
                            if(name.equalsIgnoreCase("GRADE_RECOM")) {
                                String[] gradeRecoms = (parser.nextText()).split(",");
                                for (int i = 0; i < gradeRecoms.length; i++) {
                                    String thisVal = gradeRecoms[i];
                                    if(null != thisVal) {
                                        int l = thisVal.length();
                                        try {
                                            // The length test runs first, so an empty piece is
                                            // dropped before parseInt and is never logged as an
                                            // error.
                                            if (l > 0 && Integer.parseInt(thisVal) > 0) {
                                                search.addEntry(thisVal);
                                            }
                                        } catch (NumberFormatException e) {
                                            // A bad number skips only that piece; the rest of the
                                            // list and the entry are still read.
                                            Log.d("SavedSearchXmlUtil", "parseOldXmlFile: not a valid integer - " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        name = parser.getName();
                        if(name.equalsIgnoreCase("SEARCHRESULT")) {
                            search.setCriteria(criteria);
                            results.add(search);
                        } else if(name.equalsIgnoreCase("SEARCHRESULTS")) {
                            done = true;
                        }
                        break;
                    }
                }
                event = parser.next();
            }

        } catch (FileNotFoundException e) {
            Log.e("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (XmlPullParserException e) {
            Log.e("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.e("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } finally {
            if(null != is) is.close();
        }
        Collections.sort(results);
        return results;
    }


    /**
     * Reads the version 2 format, which has the same element names as version 3 but no pounds,
     * feet, inches or bmi. Those criteria stay unset and are written back as empty elements when
     * the list is rewritten as version 3. Missing and empty files are handled as in readXmlFile.
     */
    private static List<SavedSearch> parseV2XmlFile(String xmlfilepath) throws IOException, XmlPullParserException {
        List<SavedSearch> results = null;
        XmlPullParser parser = Xml.newPullParser();
        File resultsFile = new File(xmlfilepath, SEARCH_FILE_VERSION_2_NAME);
        if (!resultsFile.exists()) {
            return null; //nothing to parse
        }

        if (resultsFile.exists() && resultsFile.length() == 0)  {
            resultsFile.delete();
            return null; //nothing to parse
        }

        InputStream is = null;
        try {
            is = new FileInputStream(resultsFile);
            parser.setInput(is, null);
            int event = parser.getEventType();

            int end = XmlPullParser.END_DOCUMENT;
            SavedSearch search = null;
            SearchCriteria criteria = null;
            boolean done = false;
            while (event != end && !done) {
                String name = null;
                switch (event) {
                    case XmlPullParser.START_DOCUMENT:
                    {
                        results = new ArrayList<SavedSearch>();
                        break;
                    }

                    case XmlPullParser.START_TAG:
                    {
                        name = parser.getName();
                        if(name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULT.name())) {
                            search = new SavedSearch();
                            criteria = new SearchCriteria();
                        } else if(null != search) {
                            // As in readXmlFile, nextText consumes each leaf's END_TAG here, so
                            // only container ends reach the END_TAG case.
                            if (name.equalsIgnoreCase(SearchXmlTag.id.name())) {
                                search.setId(Long.parseLong(parser.nextText()));
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.title.name())) {
                                search.setTitle(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.notes.name())) {
                                search.setNotes(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.age.name())) {
                                criteria.setAge(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.sex.name())) {
                                criteria.setSex(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.pregnant.name())) {
                                criteria.setPregnant(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.tobaccoUser.name())) {
                                criteria.setTobacco(parser.nextText());
                            }
                            if (name.equalsIgnoreCase(SearchXmlTag.sexuallyActive.name())) {
                                criteria.setSexuallyActive(parser.nextText());
                            }
                            if(name.equalsIgnoreCase(SearchXmlTag.nonRelevantId.name())) {
                                search.addEntry(parser.nextText());
                            }
                            if(name.equalsIgnoreCase(SearchXmlTag.nonRelevantToken.name())) {
                                search.addTag(parser.nextText());
                            }
                        }
                        break;
                    }

                    case XmlPullParser.END_TAG:
                    {
                        name = parser.getName();
                        if(name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULT.name())) {
                            search.setCriteria(criteria);
                            results.add(search);
                        } else if(name.equalsIgnoreCase(SearchXmlTag.SEARCHRESULTS.name())) {
                            done = true;
                        }
                        break;
                    }
                }
                event = parser.next();
            }

        } catch (FileNotFoundException e) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (XmlPullParserException e) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } catch (IOException e) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: " + e.getMessage());
            throw e;
        } finally {
            if(null != is) is.close();
        }
        Collections.sort(results);
        return results;
    }


    /**
     * Parses the version 1 file and then deletes it, so the migration runs once. If parsing
     * throws, the delete is never reached and the old file stays for a later attempt.
     */
    private static List<SavedSearch> loadLegacyV1(String xmlfilepath) throws IOException, XmlPullParserException {
        List<SavedSearch> results = null;
        results = parseV1XmlFile(xmlfilepath);
        File oldFile = new File(xmlfilepath, SEARCH_FILE_VERSION_1_NAME);
        oldFile.delete();
        return results;
    }

    /**
     * Same as loadLegacyV1, but for the version 2 file.
     */
    private static List<SavedSearch> loadLegacyV2(String xmlfilepath) throws IOException, XmlPullParserException {
        List<SavedSearch> results = null;
        results = parseV2XmlFile(xmlfilepath);
        File oldFile = new File(xmlfilepath, SEARCH_FILE_VERSION_2_NAME);
        oldFile.delete();
        return results;
    }

    /**
     * Adds or replaces one search. When legacy files exist, their entries plus this search become
     * the whole new version 3 file. Otherwise the search goes into the version 3 file through
     * createSearchFile or appendSearch.
     */
    public static void saveSearch(String xmlfilepath, SavedSearch search) throws Exception {
        // An empty title is rejected before anything on disk is touched.
        if(search.getTitle().equals("")) throw new Exception("Title is a required field.");
        // An id of 0 marks a search not yet stored and is replaced by the current time in
        // milliseconds. A nonzero id is kept, which lets an existing search keep its identity when
        // saved again.
        if(search.getId() == 0) search.setId(Calendar.getInstance().getTimeInMillis());

        List<SavedSearch> loadResults = null;
        // Version 1 is loaded first, and version 2 results are appended after its entries.
        File legacyV1File = new File(xmlfilepath, SEARCH_FILE_VERSION_1_NAME);
        if(legacyV1File.exists()) {
            Log.d("SavedSearchXmlUtil", "saveSearch: oldVersion searchresults.xml should be converted to the new version.");
            loadResults = loadLegacyV1(xmlfilepath);
        }

        File legacyV2File = new File(xmlfilepath, SEARCH_FILE_VERSION_2_NAME);
        if(legacyV2File.exists()) {
            Log.d("SavedSearchXmlUtil", "parseXmlFile: convert version two to version 3 to include bmi values");
            List<SavedSearch> v2Results = loadLegacyV2(xmlfilepath);
            // If only one legacy file yields a list, that list is used as is; if both do, the v2
            // entries are added to the v1 list.
            if(null == loadResults) loadResults = v2Results;
            else if(null != v2Results) loadResults.addAll(v2Results);
        }

        // The merged legacy list is written without reading the version 3 file, so it becomes the
        // whole content of that file.
        if(null != loadResults) { //legacy files exist
            // The new search is added without the equality check that appendSearch performs, and
            // the list is not sorted before writing; the next readXmlFile sorts it.
            loadResults.add(search);
            writeXmlFile(xmlfilepath, loadResults);
        } else {
            /*
            This is a newer version based on the file name
             */
            File searchIndexFile = new File(xmlfilepath, SEARCH_FILE_VERSION_3_NAME);
            // createNewFile creates an empty file and returns true only if none existed, which
            // leads to a one-entry write. False means a file is already there, and the search is
            // merged into it.
            if (searchIndexFile.createNewFile()) {
                createSearchFile(xmlfilepath, search);
            } else {
                appendSearch(xmlfilepath, search);
            }
        }
    }

    /**
     * Reads the current list, replaces a search equal to the given one or adds it, sorts the list
     * and rewrites the whole file. Equality comes from SavedSearch.equals, so the stored copy is
     * swapped for the passed object rather than changed in place.
     */
    private static void appendSearch(String xmlfilepath, SavedSearch search) throws IOException, XmlPullParserException {
        List<SavedSearch> searches = readXmlFile(xmlfilepath);
        // readXmlFile returns null for a missing or empty file, and in the empty case it has
        // already deleted the file; writeXmlFile then creates it again.
        if(null == searches) searches = new ArrayList<SavedSearch>();
        if(searches.contains(search)) { //update
            Log.d("SavedSearchXmlUtil", "appendXmlFile: Update - " + search.getId());
            // Removing and then adding puts the passed object in place of the old one, and the
            // sort below puts it back in order.
            searches.remove(search);
            searches.add(search);
        } else { //add
            Log.d("SavedSearchXmlUtil", "appendXmlFile: Add new - " + search.getId());
            searches.add(search);
        }
        Collections.sort(searches);
        writeXmlFile(xmlfilepath, searches);
    }

    /**
     * Replaces the stored copy of an existing search in the version 3 file under the app's files
     * directory. A search not found there is not added, and legacy files are not consulted.
     */
    public static void updateSearch(Context context, SavedSearch search) throws IOException, XmlPullParserException {
        List<SavedSearch> searches = readXmlFile(context.getFilesDir().getAbsolutePath());
        if(null == searches) return; //nothing stored to update
        // remove returns false when no equal search is stored; the search is then not added, but
        // the file is still rewritten with the list as read. The list is not sorted again, so an
        // updated entry sits last in the file until the next read sorts it.
        if(searches.remove(search)) {
            searches.add(search);
        }

        //overwrite entire file of searches
        writeXmlFile(context.getFilesDir().getAbsolutePath(), searches);
    }

    /**
     * Removes a search equal to the given one from the version 3 file in the app's files directory
     * and rewrites the file. If none matches, the file is rewritten with the same entries.
     */
    public static void deleteSearch(Context context, SavedSearch search) throws IOException, XmlPullParserException {
        List<SavedSearch> searches = readXmlFile(context.getFilesDir().getAbsolutePath());
        if(null == searches) return; //nothing stored to delete
        // List.remove drops only the first equal entry, so a second equal entry would stay in the
        // file.
        searches.remove(search);

        //overwrite entire file of searches
        writeXmlFile(context.getFilesDir().getAbsolutePath(), searches);
    }
}
