/*
 * Keeps saved searches as an XML file in a given directory. An XmlPullParser reads the file into
 * SaveSearchBean objects, each carrying a SearchCriteriaBean, and an XmlSerializer writes them
 * back. Edits to the current version three file follow one path: parse it into a sorted list, add,
 * replace or remove beans by their equals, then rewrite the whole file from that list. saveSearch
 * first migrates the two older layouts: it parses the version one or version two file in the same
 * directory, deletes it, and writes the merged list plus the new search as the version three file.
 * All methods are static and share only the file names and the tag enum.
 */
package gov.fenvara.epss.util;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SearchCriteriaBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SavedSearchXmlUtil {

	private static final String TAG = "SavedSearchXmlUtil";
	
	/**
	 * Constant names match the element names of the version three layout, and parseXmlFile
	 * compares them case-insensitively, while createXmlfile writes the same names as string
	 * literals, so renaming a constant or a literal on its own breaks reading back what was
	 * written. The wrapper constants nonRelevants and nonRelevantTokens are written but ignored on
	 * reading; only their child elements are picked up.
	 */
	enum SearchResultsTags {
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
		pounds,feet,inches,bmi
	}

	/**
	 * All three names resolve inside the same directory passed as path; the version one and
	 * version two files are only read during migration and then deleted, while the version three
	 * file holds the live data.
	 */
	private static final String XML_FILE_NAME = "searchresults.xml";
	private static final String XML_FILE_NAME_VERSION_2 = "searchresult_v2.xml";
	private static final String XML_FILE_NAME_VERSION_3 = "searchresult_v3.xml";


	/**
	 * Stores one search: checks the title, gives a new bean an id, migrates any legacy files, then
	 * either writes a fresh file or merges into the existing one. An empty title throws a plain
	 * Exception before anything on disk is touched.
	 */
	public static void saveSearch(String path, SaveSearchBean saveSearchObj) throws Exception {
		if(saveSearchObj.getSaveSearchTitle().equals("")) {
			throw new Exception("Title is a required field.");
		}
		
		// An id of 0 marks a bean that was never stored; the current time in milliseconds becomes
		// its id, so later appends, removals and updates can match it against stored entries.
		if (saveSearchObj.getId() == 0) {
			saveSearchObj.setId(Calendar.getInstance().getTimeInMillis());
		}

		// Stays null unless a legacy file was found, which is how the branch at the end tells a
		// migration from a normal save.
		List<SaveSearchBean> savedSearchList = null;
		//check if there is an old version of this searchresults.xml file
		// if there is a version one searchresults.xml file convert it and delete it
		if (new File(path, XML_FILE_NAME).exists()) {
			Log.d(TAG, "saveSearch: oldVersion searchresults.xml should be converted to the new version.");
			// The converter parses before it deletes, so a parse failure propagates out of
			// saveSearch and the version one file stays on disk for another attempt.
			savedSearchList = SavedSearchXmlUtil.convertVersionOneXmlfile(path);
		}
		
		if(new File(path, XML_FILE_NAME_VERSION_2).exists()) {
			Log.d(TAG, "parseXmlFile: convert version two to version 3 to include bmi values");
			// Version two entries are merged after any version one entries; either list may be
			// null when its file was empty and got deleted during parsing.
			List<SaveSearchBean> versionTwoList = SavedSearchXmlUtil.convertVersionTwoXmlfile(path);
			if (savedSearchList == null) {
				savedSearchList = versionTwoList;
			} else if (versionTwoList != null) {
				savedSearchList.addAll(versionTwoList);
			}
		}

		if (savedSearchList != null)  {
			// createXmlfile replaces the version three file's contents with exactly this list,
			// that is the migrated entries followed by the new bean.
			savedSearchList.add(saveSearchObj);
			createXmlfile(path, savedSearchList);
		} else {
			File file = new File(path, XML_FILE_NAME_VERSION_3);
			// createNewFile returns true only when the file did not exist and was just created
			// empty; then the single bean is written directly. Otherwise the existing file is read
			// and merged, and if it is zero bytes parseXmlFile deletes it and returns null, which
			// appendXmlFile treats as an empty list.
			if (file.createNewFile()) {
				createNewXmlfile(path, saveSearchObj);
			} else {
				appendXmlFile(path, saveSearchObj);
			}
		}
	}


	/**
	 * Reads the version three file into a list sorted by SaveSearchBean's natural order. Returns
	 * null when the file is missing or zero bytes, deleting the empty one; I/O and XML errors are
	 * logged and rethrown.
	 */
	public static List<SaveSearchBean> parseXmlFile(String path) throws FileNotFoundException, XmlPullParserException,
			IOException {
		XmlPullParser parser = Xml.newPullParser();
		// Only the version three name is read here; legacy files are handled by saveSearch alone.
		File file  = new File(path, XML_FILE_NAME_VERSION_3);
		FileInputStream fileIS = null;
		//if the file does not exist then return null
		if (!file.exists()) {
			return null;
		}

		int eventType;
		//the xml was empty so lets delete it.
		if (file.exists() && file.length() == 0) {
			// An empty file holds no searches; deleting it lets the next save recreate it through
			// the createNewFile branch in saveSearch.
			file.delete();
			return null;
		}
		try {
			boolean done = false;
			SearchCriteriaBean searchCriteria = null;
			SaveSearchBean saveSearchObj = null;
			ArrayList<SaveSearchBean> savedSearchList = null;
			fileIS = new FileInputStream(file);
			// A null encoding lets the parser take it from the XML declaration, which
			// createXmlfile writes as UTF-8.
			parser.setInput(fileIS, null);
			// Right after setInput the event is START_DOCUMENT, so the first loop pass creates
			// savedSearchList before any tag is handled.
			eventType = parser.getEventType();
			// done stops the loop at the closing SEARCHRESULTS tag, so anything after the root
			// element is never read.
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					savedSearchList = new ArrayList<SaveSearchBean>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					// Each SEARCHRESULT start replaces both beans; child elements seen before the
					// first SEARCHRESULT are skipped because saveSearchObj is still null.
					if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
						saveSearchObj = new SaveSearchBean();
						searchCriteria = new SearchCriteriaBean();
					} else if (saveSearchObj != null) {
						if (name.equalsIgnoreCase(SearchResultsTags.id.name())) {
							// nextText returns the element's text and leaves the parser on its
							// END_TAG, so the loop's next() moves past it. A non-numeric id throws
							// NumberFormatException, which none of the catch blocks handle, so it
							// leaves the method without being logged.
							saveSearchObj.setId(Long.parseLong(parser.nextText()));
						}
						if (name.equalsIgnoreCase(SearchResultsTags.title.name())) {
							saveSearchObj.setSaveSearchTitle(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.notes.name())) {
							saveSearchObj.setNotes(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.age.name())) {
							searchCriteria.setAge(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.sex.name())) {
							searchCriteria.setSex(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.pregnant.name())) {
							searchCriteria.setPregnant(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.tobaccoUser.name())) {
							searchCriteria.setTobaccoUser(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.sexuallyActive.name())) {
							searchCriteria.setSexuallyActive(parser.nextText());
						}
						
						// Repeated nonRelevantId and nonRelevantToken elements accumulate into the
						// bean's lists in document order.
						if (name.equalsIgnoreCase(SearchResultsTags.nonRelevantId.name())) {
							saveSearchObj.addNonRelevant(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.nonRelevantToken.name())) {
							saveSearchObj.addNonRelevantToken(parser.nextText());
						}
						
						// pounds, feet, inches and bmi exist only in this layout; an entry missing
						// them leaves those criteria fields as SearchCriteriaBean initialises
						// them.
						if (name.equalsIgnoreCase(SearchResultsTags.pounds.name())) {
							searchCriteria.setPounds(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.feet.name())) {
							searchCriteria.setFeet(parser.nextText());
						}
						if (name.equalsIgnoreCase(SearchResultsTags.inches.name())) {
							searchCriteria.setInches(parser.nextText());
						}
						if(name.equalsIgnoreCase(SearchResultsTags.bmi.name())){
							searchCriteria.setBmiValue(parser.nextText());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					// Criteria are attached and the entry is added only here, so a SEARCHRESULT
					// that is never closed is not returned.
					if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
						saveSearchObj.setSearchCriteria(searchCriteria);
						savedSearchList.add(saveSearchObj);
					} else if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULTS.name())) {
						// The break below leaves the switch only; this flag is what ends the while
						// loop.
						done = true;
						break;
					}
				}
				eventType = parser.next();
			}
			fileIS.close();
			// Sorting uses SaveSearchBean's compareTo, so callers receive entries in that order
			// rather than in file order.
			Collections.sort(savedSearchList);
			return savedSearchList;

		} catch (FileNotFoundException fnf) {
			Log.d(TAG, "parseXmlFile: " + fnf.getMessage());
			throw fnf;
		} catch (XmlPullParserException xppe) {
			Log.d(TAG, "parseXmlFile: " + xppe.getMessage());
			throw xppe;
		} catch (IOException ioe) {
			Log.d(TAG, "parseXmlFile: " + ioe.getMessage());
			throw ioe;
		}
		finally {
			// Covers the exception paths, where the close inside the try was skipped.
			if (fileIS != null) {
				fileIS.close();
			}
		}
	}

	/**
	 * Same migration as the path overload, with the directory taken from the app's private files
	 * directory.
	 */
	private static List<SaveSearchBean> convertVersionOneXmlfile(Context ctx) throws FileNotFoundException,
			XmlPullParserException, IOException {

		List<SaveSearchBean> list = parseVersionOneXmlFile(ctx);


		File file  = new File(ctx.getFilesDir().getAbsolutePath(), XML_FILE_NAME);
		//delete the xml old version file
		file.delete();


		return list;

	}
	
	/**
	 * Reads the version one file and then deletes it, returning the converted beans, or null when
	 * the file was absent or empty. If parsing throws, the delete is never reached and the file
	 * remains.
	 */
	private static List<SaveSearchBean> convertVersionOneXmlfile(String path) throws FileNotFoundException,
	XmlPullParserException, IOException {
		
		List<SaveSearchBean> list = parseVersionOneXmlFile(path);
		
		
		File file  = new File(path, XML_FILE_NAME);
		//delete the xml old version file
		file.delete();
		
		
		return list;
		
	}
	
	//Convert the old version 2 to the latest version 3 xml file
	private static List<SaveSearchBean> convertVersionTwoXmlfile(String path) throws XmlPullParserException,
			IOException {

		// The version two file is deleted only after a successful parse; the returned beans carry
		// no pounds, feet, inches or bmi values because that layout lacks them.
		List<SaveSearchBean> list = parseVersionTwoXmlFile(path);


		File file  = new File(path, XML_FILE_NAME_VERSION_2);
		//delete the xml old version 2 file
		file.delete();


		return list;

	}

	/**
	 * Serialises the list into a string first and writes it in one call. The FileOutputStream is
	 * opened before serialising, which truncates the file, so the file ends up holding exactly the
	 * given list. Every bean must have a non-null search criteria.
	 */
	private static void createXmlfile(String path, List<SaveSearchBean> savedSearchList) throws IOException {
		File file  = new File(path, XML_FILE_NAME_VERSION_3);
		XmlSerializer serializer = Xml.newSerializer();
		FileOutputStream fout = null;
		StringWriter writer = new StringWriter();


		try {
			fout = new FileOutputStream(file);

			serializer.setOutput(writer);
			// Writes an XML declaration with encoding UTF-8 and standalone set to yes.
			serializer.startDocument("UTF-8", true);
			// Root element; the readers stop at its closing tag.
			serializer.startTag(null, "SEARCHRESULTS");

			//Create the tags for each saved search
			for (SaveSearchBean savedSearchBean : savedSearchList) {
				serializer.startTag(null, "SEARCHRESULT");
				serializer.startTag(null, "id");
				serializer.text(String.valueOf(savedSearchBean.getId()));
				serializer.endTag(null, "id");
				serializer.startTag(null, "title");
				serializer.text(savedSearchBean.getSaveSearchTitle());
				serializer.endTag(null, "title");
				serializer.startTag(null, "notes");
				serializer.text(savedSearchBean.getNotes());
				serializer.endTag(null, "notes");
				serializer.startTag(null, "age");
				// Null criteria values are written as empty elements, so reading them back yields
				// empty strings rather than null.
				serializer.text(savedSearchBean.getSearchCriteria().getAge() != null ? savedSearchBean.getSearchCriteria().getAge() : "");
				serializer.endTag(null, "age");
				serializer.startTag(null, "sex");
				serializer.text(savedSearchBean.getSearchCriteria().getSex() != null ? savedSearchBean.getSearchCriteria().getSex() : "");
				serializer.endTag(null, "sex");
				serializer.startTag(null, "pregnant");
				serializer.text(savedSearchBean.getSearchCriteria().getPregnant() != null ? savedSearchBean.getSearchCriteria().getPregnant() : "");
				serializer.endTag(null, "pregnant");
				serializer.startTag(null, "tobaccoUser");
				serializer.text(savedSearchBean.getSearchCriteria().getTobaccoUser() != null ? savedSearchBean.getSearchCriteria().getTobaccoUser() : "");
				serializer.endTag(null, "tobaccoUser");
				serializer.startTag(null, "sexuallyActive");
				serializer.text(savedSearchBean.getSearchCriteria().getSexuallyActive() != null ? savedSearchBean.getSearchCriteria().getSexuallyActive() : "");
				serializer.endTag(null, "sexuallyActive");
				serializer.startTag(null, "pounds");
				serializer.text(savedSearchBean.getSearchCriteria().getPounds() != null ? savedSearchBean.getSearchCriteria().getPounds() : "");
				serializer.endTag(null, "pounds");
				serializer.startTag(null, "feet");
				serializer.text(savedSearchBean.getSearchCriteria().getFeet() != null ? savedSearchBean.getSearchCriteria().getFeet() : "");
				serializer.endTag(null, "feet");
				serializer.startTag(null, "inches");
				serializer.text(savedSearchBean.getSearchCriteria().getInches() != null ? savedSearchBean.getSearchCriteria().getInches() : "");
				serializer.endTag(null, "inches");
				serializer.startTag(null, "bmi");
				serializer.text(savedSearchBean.getSearchCriteria().getBmiValue() != null ? savedSearchBean.getSearchCriteria().getBmiValue() : "");
				serializer.endTag(null, "bmi");

				//create the tags to hold list of list items
				serializer.startTag(null, "nonRelevants");
				// Wrapper elements are always written, empty when the list is null or has no
				// items, so each entry has the same structure either way.
				if (savedSearchBean.getNonRelevantList() != null) {
					for (String listItem : savedSearchBean.getNonRelevantList()) {
						serializer.startTag(null, "nonRelevantId");
						serializer.text(listItem);
						serializer.endTag(null, "nonRelevantId");
					}
				}
				serializer.endTag(null, "nonRelevants");
				serializer.startTag(null, "nonRelevantTokens");
				if (savedSearchBean.getNonRelevantTokenList() != null) {
					for (String listItem : savedSearchBean.getNonRelevantTokenList()) {
						serializer.startTag(null, "nonRelevantToken");
						serializer.text(listItem);
						serializer.endTag(null, "nonRelevantToken");
					}
				}
				serializer.endTag(null, "nonRelevantTokens");
				serializer.endTag(null, "SEARCHRESULT");
			}

			serializer.endTag(null, "SEARCHRESULTS");
			serializer.endDocument();
			serializer.flush();
			fout.write(writer.toString().getBytes());
			fout.close();
		} catch (FileNotFoundException fnf) {
			Log.d(TAG, "createXmlfile: " + fnf.getMessage());
			throw fnf;
		} catch (IOException ioe) {
			// On a write failure the stream is closed and a file left at zero bytes is removed, so
			// a failed save does not leave an empty file behind.
			if (fout != null) {
				fout.close();
			}
			//the xml was empty so lets delete it.
			if (file.exists() && file.length() == 0) {
				file.delete();
			}
			Log.d(TAG, "createXmlfile: " + ioe.getMessage());
			throw ioe;
		}
	}

	/**
	 * Builds a one-item list and writes it; sorting a single element changes nothing but keeps
	 * this path the same as appendXmlFile.
	 */
	private static void createNewXmlfile(String path, SaveSearchBean bean) throws IOException {
		ArrayList<SaveSearchBean> saveSearchList = new ArrayList<SaveSearchBean>();
		saveSearchList.add(bean);
		Collections.sort(saveSearchList);
		createXmlfile(path, saveSearchList);
	}

	/**
	 * Read-modify-write merge: loads the current list, replaces an entry equal to data or adds it,
	 * re-sorts, and rewrites the whole file.
	 */
	private static void appendXmlFile(String path, SaveSearchBean data) throws XmlPullParserException, IOException {
		List<SaveSearchBean> list = parseXmlFile(path);
		if (list == null) list = new ArrayList<SaveSearchBean>();
		// Matching uses SaveSearchBean.equals, so what counts as the same saved search is decided
		// there.
		boolean contains = list.contains(data);
		if (contains) {
			Log.d(TAG, "appendXmlFile: Update - " + data.getId());
			// Removing and then adding swaps in the new object with its updated fields; the sort
			// afterwards decides its final position.
			list.remove(data);
			// add new data
			list.add(data);
		} else {
			Log.d(TAG, "appendXmlFile: Add new - " + data.getId());
			// add new data
			list.add(data);
		}
		Collections.sort(list);						
		createXmlfile(path, list);
	}

	/**
	 * Same reader as the path overload of parseVersionTwoXmlFile, with the directory taken from
	 * the app's private files directory.
	 */
	private static List<SaveSearchBean> parseVersionTwoXmlFile(Context ctx) throws XmlPullParserException, IOException {
		String path = ctx.getFilesDir().getAbsolutePath();
		XmlPullParser parser = Xml.newPullParser();
		File file  = new File(path, XML_FILE_NAME_VERSION_2);
		FileInputStream fileIS = null;
		//if the file does not exist then return null
		if (!file.exists()) {
			return null;
		}

		int eventType;
		//the xml was empty so lets delete it.
		if (file.exists() && file.length() == 0) {
			file.delete();
			return null;
		}
		try {
			boolean done = false;
			SearchCriteriaBean searchCriteria = null;
			SaveSearchBean saveSearchObj = null;
			ArrayList<SaveSearchBean> savedSearchList = null;
			fileIS = new FileInputStream(file);
			parser.setInput(fileIS, null);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						savedSearchList = new ArrayList<SaveSearchBean>();
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
							saveSearchObj = new SaveSearchBean();
							searchCriteria = new SearchCriteriaBean();
						} else if (saveSearchObj != null) {
							if (name.equalsIgnoreCase("id")) {
								saveSearchObj.setId(Long.parseLong(parser.nextText()));
							}
							if (name.equalsIgnoreCase("title")) {
								saveSearchObj.setSaveSearchTitle(parser.nextText());
							}
							if (name.equalsIgnoreCase("notes")) {
								saveSearchObj.setNotes(parser.nextText());
							}
							if (name.equalsIgnoreCase("age")) {
								searchCriteria.setAge(parser.nextText());
							}
							if (name.equalsIgnoreCase("sex")) {
								searchCriteria.setSex(parser.nextText());
							}
							if (name.equalsIgnoreCase("pregnant")) {
								searchCriteria.setPregnant(parser.nextText());
							}
							if (name.equalsIgnoreCase("tobaccoUser")) {
								searchCriteria.setTobaccoUser(parser.nextText());
							}
							if (name.equalsIgnoreCase("sexuallyActive")) {
								searchCriteria.setSexuallyActive(parser.nextText());
							}

							if (name.equalsIgnoreCase("nonRelevantId")) {
								saveSearchObj.addNonRelevant(parser.nextText());
							}
							if (name.equalsIgnoreCase("nonRelevantToken")) {
								saveSearchObj.addNonRelevantToken(parser.nextText());
							}

						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
							saveSearchObj.setSearchCriteria(searchCriteria);
							savedSearchList.add(saveSearchObj);
						} else if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULTS.name())) {
							done = true;
							break;
						}
				}
				eventType = parser.next();
			}
			fileIS.close();
			Collections.sort(savedSearchList);
			return savedSearchList;

		} catch (FileNotFoundException fnf) {
			Log.d(TAG, "parseXmlFile: " + fnf.getMessage());
			throw fnf;
		} catch (XmlPullParserException xppe) {
			Log.d(TAG, "parseXmlFile: " + xppe.getMessage());
			throw xppe;
		} catch (IOException ioe) {
			Log.d(TAG, "parseXmlFile: " + ioe.getMessage());
			throw ioe;
		}
		finally {
			if (fileIS != null) {
				fileIS.close();
			}
		}
	}


	/**
	 * Reads the version two layout, which has the same elements as version three except pounds,
	 * feet, inches and bmi; tag names are string literals here, matched case-insensitively.
	 * Missing and empty files are handled as in parseXmlFile.
	 */
	private static List<SaveSearchBean> parseVersionTwoXmlFile(String path) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		File file  = new File(path, XML_FILE_NAME_VERSION_2);
		FileInputStream fileIS = null;
		//if the file does not exist then return null
		if (!file.exists()) {
			return null;
		}

		int eventType;
		//the xml was empty so lets delete it.
		if (file.exists() && file.length() == 0) {
			file.delete();
			return null;
		}
		try {
			boolean done = false;
			SearchCriteriaBean searchCriteria = null;
			SaveSearchBean saveSearchObj = null;
			ArrayList<SaveSearchBean> savedSearchList = null;
			fileIS = new FileInputStream(file);
			parser.setInput(fileIS, null);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
					case XmlPullParser.START_DOCUMENT:
						savedSearchList = new ArrayList<SaveSearchBean>();
						break;
					case XmlPullParser.START_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
							saveSearchObj = new SaveSearchBean();
							searchCriteria = new SearchCriteriaBean();
						} else if (saveSearchObj != null) {
							if (name.equalsIgnoreCase("id")) {
								saveSearchObj.setId(Long.parseLong(parser.nextText()));
							}
							if (name.equalsIgnoreCase("title")) {
								saveSearchObj.setSaveSearchTitle(parser.nextText());
							}
							if (name.equalsIgnoreCase("notes")) {
								saveSearchObj.setNotes(parser.nextText());
							}
							if (name.equalsIgnoreCase("age")) {
								searchCriteria.setAge(parser.nextText());
							}
							if (name.equalsIgnoreCase("sex")) {
								searchCriteria.setSex(parser.nextText());
							}
							if (name.equalsIgnoreCase("pregnant")) {
								searchCriteria.setPregnant(parser.nextText());
							}
							if (name.equalsIgnoreCase("tobaccoUser")) {
								searchCriteria.setTobaccoUser(parser.nextText());
							}
							if (name.equalsIgnoreCase("sexuallyActive")) {
								searchCriteria.setSexuallyActive(parser.nextText());
							}

							if (name.equalsIgnoreCase("nonRelevantId")) {
								saveSearchObj.addNonRelevant(parser.nextText());
							}
							if (name.equalsIgnoreCase("nonRelevantToken")) {
								saveSearchObj.addNonRelevantToken(parser.nextText());
							}

						}
						break;
					case XmlPullParser.END_TAG:
						name = parser.getName();
						if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULT.name())) {
							saveSearchObj.setSearchCriteria(searchCriteria);
							savedSearchList.add(saveSearchObj);
						} else if (name.equalsIgnoreCase(SearchResultsTags.SEARCHRESULTS.name())) {
							done = true;
							break;
						}
				}
				eventType = parser.next();
			}
			fileIS.close();
			Collections.sort(savedSearchList);
			return savedSearchList;

		} catch (FileNotFoundException fnf) {
			Log.d(TAG, "parseXmlFile: " + fnf.getMessage());
			throw fnf;
		} catch (XmlPullParserException xppe) {
			Log.d(TAG, "parseXmlFile: " + xppe.getMessage());
			throw xppe;
		} catch (IOException ioe) {
			Log.d(TAG, "parseXmlFile: " + ioe.getMessage());
			throw ioe;
		}
		finally {
			if (fileIS != null) {
				fileIS.close();
			}
		}
	}

	/**
	 * Context overload of the version one reader, resolving the directory from the app's private
	 * files directory.
	 */
	private static List<SaveSearchBean> parseVersionOneXmlFile(Context ctx) throws FileNotFoundException,
		XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		File file  = new File(ctx.getFilesDir().getAbsolutePath(), XML_FILE_NAME);
		FileInputStream fileIS = null;
		//if the file does not exist then return null
		if (!file.exists()) {
			return null;
		}

		int eventType;
		//the xml was empty so lets delete it.
		if (file.exists() && file.length() == 0) {
			file.delete();
			return null;
		}
		try {
			boolean done = false;
			SearchCriteriaBean searchCriteria = null;
			SaveSearchBean saveSearchObj = null;
			ArrayList<SaveSearchBean> savedSearchList = null;
			fileIS = new FileInputStream(file);
			parser.setInput(fileIS, null);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					savedSearchList = new ArrayList<SaveSearchBean>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SEARCHRESULT")) {
						saveSearchObj = new SaveSearchBean();
						searchCriteria = new SearchCriteriaBean();
					} else if (saveSearchObj != null) {
						// Version one stores the title as PATIENTNAME and the notes as DESCRIPTION
						// and has no id element, so migrated entries keep whatever id
						// SaveSearchBean starts with.
						if (name.equalsIgnoreCase("PATIENTNAME")) {
							saveSearchObj.setSaveSearchTitle(parser.nextText());
						}
						if (name.equalsIgnoreCase("DESCRIPTION")) {
							saveSearchObj.setNotes(parser.nextText());
						}
						if (name.equalsIgnoreCase("AGE")) {
							searchCriteria.setAge(parser.nextText());
						}
						if (name.equalsIgnoreCase("SEX")) {
							searchCriteria.setSex(parser.nextText());
						}
						// RISK holds flags joined by '~'. Each recognised flag sets one criteria
						// field, unrecognised pieces are ignored, and when flags conflict the
						// later piece wins. For example "Pregnant~No Tobacco user" sets pregnant
						// to YES and tobaccoUser to NO and leaves sexuallyActive unset.
						if (name.equalsIgnoreCase("RISK")) {
							String risk = parser.nextText();
							String[] sp = risk.split("~");
							for (int i = 0; i < sp.length; i++) {
								String val = sp[i];
								if (val != null && val.length() > 0) {
									if (val.equalsIgnoreCase("Pregnant")) {
										searchCriteria.setPregnant("YES");
									}
									if (val.equalsIgnoreCase("Tobacco user")) {
										searchCriteria.setTobaccoUser("YES");
									}
									if (val.equalsIgnoreCase("No Tobacco user")) {
										searchCriteria.setTobaccoUser("NO");
									}
									if (val.equalsIgnoreCase("Sexually Active")) {
										searchCriteria.setSexuallyActive("YES");
									}
									if (val.equalsIgnoreCase("No Sexually Active")) {
										searchCriteria.setSexuallyActive("NO");
									}
								}
							}
						}
						// GRADE_RECOM is a comma-separated list; only pieces that parse as
						// positive integers are kept, stored as their original text. For example
						// "12,0,abc,-3,7" adds "12" and "7": "abc" is logged and skipped, and 0
						// and -3 are dropped. A piece with surrounding spaces fails parseInt and
						// is skipped as well.
						if (name.equalsIgnoreCase("GRADE_RECOM")) {
							String gradeRecomm = parser.nextText();
							String[] sp = gradeRecomm.split(",");
							for (int i = 0; i < sp.length; i++) {
								String val = sp[i];
								if (val != null) {
									if (val.length() > 0) {
										try {
											if (Integer.parseInt(val) > 0) {
												//positive ids are kept as non relevant entries
												saveSearchObj.addNonRelevant(val);
											}
										} catch (NumberFormatException nfe) {
											Log.d(TAG, "parseOldXmlFile: not a valid integer - " + nfe.getMessage());
										}
									}
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SEARCHRESULT")) {
						saveSearchObj.setSearchCriteria(searchCriteria);
						savedSearchList.add(saveSearchObj);
					} else if (name.equalsIgnoreCase("SEARCHRESULTS")) {
						done = true;
						break;
					}
				}
				eventType = parser.next();
			}
			fileIS.close();
			Collections.sort(savedSearchList);
			return savedSearchList;

		} catch (FileNotFoundException fnf) {
			Log.d(TAG, "parseXmlFile: " + fnf.getMessage());
			throw fnf;
		} catch (XmlPullParserException xppe) {
			Log.d(TAG, "parseXmlFile: " + xppe.getMessage());
			throw xppe;
		} catch (IOException ioe) {
			Log.d(TAG, "parseXmlFile: " + ioe.getMessage());
			throw ioe;
		}
		finally {
			if (fileIS != null) {
				fileIS.close();
			}
		}
	}

	/**
	 * Path-based reader for the version one layout, used by saveSearch's migration. It maps the
	 * same legacy elements as the Context overload and logs failures at error level before
	 * rethrowing.
	 */
	private static List<SaveSearchBean> parseVersionOneXmlFile(String path) throws FileNotFoundException,
	XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		File file  = new File(path, XML_FILE_NAME);
		FileInputStream fileIS = null;
		//if the file does not exist then return null
		if (!file.exists()) {
			return null;
		}
		
		int eventType;
		//the xml was empty so lets delete it.
		if (file.exists() && file.length() == 0) {
			file.delete();
			return null;
		}
		try {
			boolean done = false;
			SearchCriteriaBean searchCriteria = null;
			SaveSearchBean saveSearchObj = null;
			ArrayList<SaveSearchBean> savedSearchList = null;
			fileIS = new FileInputStream(file);
			parser.setInput(fileIS, null);
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT && !done) {
				String name = null;
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					savedSearchList = new ArrayList<SaveSearchBean>();
					break;
				case XmlPullParser.START_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SEARCHRESULT")) {
						saveSearchObj = new SaveSearchBean();
						searchCriteria = new SearchCriteriaBean();
					} else if (saveSearchObj != null) {
						if (name.equalsIgnoreCase("PATIENTNAME")) {
							saveSearchObj.setSaveSearchTitle(parser.nextText());
						}
						if (name.equalsIgnoreCase("DESCRIPTION")) {
							saveSearchObj.setNotes(parser.nextText());
						}
						if (name.equalsIgnoreCase("AGE")) {
							searchCriteria.setAge(parser.nextText());
						}
						if (name.equalsIgnoreCase("SEX")) {
							searchCriteria.setSex(parser.nextText());
						}
						if (name.equalsIgnoreCase("RISK")) {
							String risk = parser.nextText();
							String[] sp = risk.split("~");
							for (int i = 0; i < sp.length; i++) {
								String val = sp[i];
								if (val != null && val.length() > 0) {
									if (val.equalsIgnoreCase("Pregnant")) {
										searchCriteria.setPregnant("YES");
									}
									if (val.equalsIgnoreCase("Tobacco user")) {
										searchCriteria.setTobaccoUser("YES");
									}
									if (val.equalsIgnoreCase("No Tobacco user")) {
										searchCriteria.setTobaccoUser("NO");
									}
									if (val.equalsIgnoreCase("Sexually Active")) {
										searchCriteria.setSexuallyActive("YES");
									}
									if (val.equalsIgnoreCase("No Sexually Active")) {
										searchCriteria.setSexuallyActive("NO");
									}
								}
							}
						}
						if (name.equalsIgnoreCase("GRADE_RECOM")) {
							String gradeRecomm = parser.nextText();
							String[] sp = gradeRecomm.split(",");
							for (int i = 0; i < sp.length; i++) {
								String val = sp[i];
								if (val != null) {
									if (val.length() > 0) {
										try {
											if (Integer.parseInt(val) > 0) {
												//positive ids are kept as non relevant entries
												saveSearchObj.addNonRelevant(val);
											}
										} catch (NumberFormatException nfe) {
											Log.d(TAG, "parseOldXmlFile: not a valid integer - " + nfe.getMessage());
										}
									}
								}
							}
						}
					}
					break;
				case XmlPullParser.END_TAG:
					name = parser.getName();
					if (name.equalsIgnoreCase("SEARCHRESULT")) {
						saveSearchObj.setSearchCriteria(searchCriteria);
						savedSearchList.add(saveSearchObj);
					} else if (name.equalsIgnoreCase("SEARCHRESULTS")) {
						done = true;
						break;
					}
				}
				eventType = parser.next();
			}
			fileIS.close();
			Collections.sort(savedSearchList);
			return savedSearchList;
			
		} catch (FileNotFoundException fnf) {
			Log.e(TAG, "parseXmlFile: " + fnf.getMessage());
			throw fnf;
		} catch (XmlPullParserException xppe) {
			Log.e(TAG, "parseXmlFile: " + xppe.getMessage());
			throw xppe;
		} catch (IOException ioe) {
			Log.e(TAG, "parseXmlFile: " + ioe.getMessage());
			throw ioe;
		}
		finally {
			if (fileIS != null) {
				fileIS.close();
			}
		}
	}

	/**
	 * Loads the version three file from the app's private files directory, drops any entry equal
	 * to bean, and rewrites the file even when nothing matched. Does nothing when the file is
	 * missing or empty, and does not migrate legacy files.
	 */
	public static void removeSearch(Context ctx, SaveSearchBean bean) throws IOException, XmlPullParserException {					
		List<SaveSearchBean> list = parseXmlFile(ctx.getFilesDir().getAbsolutePath());
		if (list == null) return;
		list.remove(bean);
		createXmlfile(ctx.getFilesDir().getAbsolutePath(), list);
	}

	/**
	 * Replaces a stored entry equal to bean with bean itself. When no entry matches, the bean is
	 * not added and the file is rewritten with the same entries.
	 */
	public static void updateSavedSearches(Context ctx, SaveSearchBean bean) throws IOException, XmlPullParserException {
		List<SaveSearchBean> list = parseXmlFile(ctx.getFilesDir().getAbsolutePath());
		if (list == null) return;
		boolean remove = list.remove(bean);
		// The replacement goes to the end without re-sorting, so the file order differs from
		// sorted order until the next parse sorts it again.
		if(remove)
			list.add(bean);
		createXmlfile(ctx.getFilesDir().getAbsolutePath(), list);
	}


	/**
	 * Recursively renders a DOM node as markup. Text nodes contribute their value as is, elements
	 * are wrapped in open and close tags, and a document node contributes an ISO-8859-1
	 * declaration with no closing tag. Attributes are not written; for example, an element a
	 * holding the text x becomes "<a >x</a>".
	 */
	private static String getStringFromNode(Node domElement) throws IOException {
		StringBuilder xml = new StringBuilder();
		if(domElement.getNodeType() == Node.TEXT_NODE) {
			xml.append(domElement.getNodeValue());
		}
		else {
			if(Node.DOCUMENT_NODE != domElement.getNodeType()) {
				StringBuffer attrs = new StringBuffer();
				xml.append("<")
				.append(domElement.getNodeName())
				.append(" ")
				.append(attrs)
				.append(">");
			}
			else {
				xml.append("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"); 
			}
			
			
			NodeList nodes = domElement.getChildNodes();
			int length = nodes.getLength();
			for(int i=0;i < length; i++) {
				Node currentNode = nodes.item(i);
				xml.append(getStringFromNode(currentNode));
			}
			
			if(Node.DOCUMENT_NODE != domElement.getNodeType()) {
				xml.append("</").append(domElement.getNodeName()).append(">");
			}
			
		}
		return xml.toString();
	}
	

}
