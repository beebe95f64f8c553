/*
 * Reads the app's recommendation data from a JSON file in a given directory and turns each section
 * into a list of beans; bookmarks come from a separate XML file. Each JSON method opens and reads
 * the whole file itself, joins its lines with spaces, and parses it again. Read or parse errors
 * are caught and logged, and the method returns whatever it has built so far, which may be an
 * empty list or an empty string. categoriesJsonParse and risksJsonParse also fill static lists
 * that the lookup methods scan, so categoriesJsonParse has to run before topicJsonParse for
 * category names to resolve.
 */
package gov.fenvara.epss.recomdb;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Log;
import android.util.Xml;

import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.recomdb.bean.CategoryBean;
import gov.fenvara.epss.recomdb.bean.RiskBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomToolBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XMLDataParser {
	private static final String LOG_TAG = "XMLDataParser";

	/**
	 * Holds the categories from the latest categoriesJsonParse call, which replaces this list on
	 * each call. getCategoryName scans it.
	 */
	public static List<CategoryBean> categoriesList;

	/**
	 * Holds the risks from the latest risksJsonParse call, which replaces this list on each call.
	 * The three risk lookup methods scan it.
	 */
	public static List<RiskBean> risksList;

	/**
	 * Returns the top-level "lastUpdatedText" string from _epss.json, the same name
	 * XmlFile.JSON.tempFile() gives. It returns "" if the file can't be read or the key is
	 * missing, because both failures are caught.
	 */
	public static String timeStampJsonParse_tmpFile(String xmldirPath) {
		File configFile = new File(xmldirPath, "_epss.json");

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			// A space is appended after each line so that tokens on adjacent lines stay separate
			// once the lines are joined.
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read timeStampJsonParse");
		}
		String jsonTxt = text.toString();

		String timeStr = "";
		try {
			JSONObject rootJsonObj = new JSONObject(jsonTxt);
			timeStr = rootJsonObj.getString("lastUpdatedText");

		} catch (Exception e1) {

			Log.e(XMLDataParser.LOG_TAG, "Error in parser risksJsonParse");

		}

		return timeStr;

	}

	/**
	 * Same as timeStampJsonParse_tmpFile, but reads epss.json, the main file.
	 */
	public static String timeStampJsonParse(String xmldirPath) {
		File configFile = new File(xmldirPath, "epss.json");
		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read timeStampJsonParse");
		}
		String jsonTxt = text.toString();

		String timeStr = "";
		try {
			JSONObject rootJsonObj = new JSONObject(jsonTxt);
			timeStr = rootJsonObj.getString("lastUpdatedText");

		} catch (Exception e1) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser risksJsonParse");
		}

		return timeStr;
	}

	/**
	 * Builds one ToolsBean for each entry of the "tools" object, using the entry's key, parsed as
	 * an integer, as the tool id.
	 */
	public static List<ToolsBean> toolsJsonParse(String xmldirPath) {

		List<ToolsBean> toolsList = new ArrayList<ToolsBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());
		// The existence check only decides what gets logged. If the file is missing, the directory
		// listing is logged to help diagnose it, the read below fails, and the empty text makes
		// the JSON parse fail, so an empty list is returned.
		if (configFile.exists()) {
			Log.d(XMLDataParser.LOG_TAG, "epss.json  file exists");
		} else {

			File f = new File(xmldirPath);
			String[] fileList = f.list();
			// f.list() returns null when the path is not a readable directory, and s is set to 0
			// in that case so the loop does not run.
			for (int i = 0, s = fileList == null ? 0 : fileList.length; i < s; i++) {
				Log.d(LOG_TAG, "file list" + fileList[i]);
			}
		}
		StringBuilder fullTxt = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				fullTxt.append(line);
				fullTxt.append(' ');
			}

		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in  =" + e);
		}
		String jsonTxt = fullTxt.toString();

		try {
			JSONObject toolsObj = new JSONObject(jsonTxt);
			toolsObj = toolsObj.getJSONObject("tools");
			Iterator x = toolsObj.keys();
			while (x.hasNext()) {
				ToolsBean toolsbean = new ToolsBean();
				String key = (String) x.next();
				// A key that isn't numeric throws here and ends the whole loop; the tools added
				// before it are kept.
				toolsbean.setToolId(Integer.parseInt(key));
				Object jsonObj1 = toolsObj.get(key);
				// Entries whose value is not a JSON object are skipped and never added.
				if (jsonObj1 instanceof JSONObject) {
					JSONObject jsonObj = new JSONObject(
							toolsObj.get(key).toString());

					// get throws if url, title or keywords is missing, which ends parsing at that
					// tool.
					toolsbean.setToolUrl(jsonObj.get("url").toString().trim());
					toolsbean.setToolName(jsonObj.get("title").toString());
					toolsbean.setKeywords(jsonObj.get("keywords").toString());
					toolsList.add(toolsbean);
				}
			}
		} catch (Exception e) {
			// parse errors are ignored; the tools read so far are returned
		}
		return toolsList;

	}

	/**
	 * Builds one SpecRecomBean for each element of the "specificRecommendations" array, in array
	 * order.
	 */
	public static List<SpecRecomBean> specRecomJsonParse(String xmldirPath) {
		List<SpecRecomBean> specRecomList = new ArrayList<SpecRecomBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read specRecomJsonParse");
		}
		String jsonTxt = text.toString();

		ToolsBean toolsbean = new ToolsBean();

		try {
			JSONObject jsonObject = new JSONObject(jsonTxt);

			JSONArray jArray = jsonObject
					.getJSONArray("specificRecommendations");
			for (int i = 0; i < jArray.length(); i++) {
				SpecRecomBean specRecombean = new SpecRecomBean();
				// Defaults are set before reading, so a recommendation without servFreq, rationale
				// or text keeps the literal string "null" in that field, and displayRationale is
				// always "2".
				specRecombean.setDisplayRationale("2");
				specRecombean.setFreqOfServ("null");
				specRecombean.setRationale("null");
				specRecombean.setRecom("null");
				JSONObject jsonObj = jArray.getJSONObject(i);
				specRecombean
						.setSpecRecomId(Integer.parseInt(jsonObj.get("id")
								.toString()));
				String shortTitle = "";
				if (jsonObj.has("title")) {

					shortTitle = jsonObj.get("title").toString();

					// HTML tags are stripped first, then a bold lead-in is built. "Adults: screen
					// yearly" becomes "<strong>Adults:</strong> screen yearly". With no colon,
					// "--" is used: "Adults -- screen" becomes "<strong>Adults </strong>--
					// screen". With neither, the whole title is bolded.
					shortTitle = shortTitle.toString().replaceAll("<[^>]+>",
							"");
					shortTitle = shortTitle.trim();
					String temp = shortTitle.toString().replaceAll(":",
							":</strong>");

					// An unchanged length means no colon was present, which is how the code
					// decides to fall back to "--". Every colon is replaced, so "A: b: c" gets two
					// closing tags.
					if (temp.length() == shortTitle.length()) {
						temp = temp.toString().replaceAll("--", "</strong>--");
						if (temp.length() == shortTitle.length()) {
							temp = temp + "</strong>";
						}
					}
					shortTitle = "<strong>" + temp.toString();
					specRecombean.setShortTitle(shortTitle);
				}

				if (jsonObj.has("grade")) {
					specRecombean.setGradeCode(jsonObj.get("grade").toString());
				}
				if (jsonObj.has("gradeVer")) {
					specRecombean.setVersionId(jsonObj.getInt("gradeVer"));
				}

				if (jsonObj.has("general")) {
					// "general" holds the id of the parent topic, given as a string or number and
					// parsed to an int.
					specRecombean.setTopicId(Integer.parseInt(jsonObj.get(
							"general").toString()));
				}
				if (jsonObj.has("ageRange")) {
					JSONArray agerangeArray = jsonObj.getJSONArray("ageRange");
				}
				if (jsonObj.has("servFreq")) {
					specRecombean.setFreqOfServ(jsonObj.get("servFreq")
							.toString());

				}

				if (jsonObj.has("riskName")) {
				}
				if (jsonObj.has("riskText")) {
				}

				if (jsonObj.has("text")) {
					specRecombean.setRecom(jsonObj.get("text").toString());
				}

				if (jsonObj.has("rationale")) {
					specRecombean
							.setRationale(jsonObj.get("rationale").toString());
				}
				specRecomList.add(specRecombean);
			}

		} catch (Exception e1) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser specRecomJsonParse");
		}
		return specRecomList;
	}

	/**
	 * Builds one TopicBean for each object-valued entry of "generalRecommendations". The entry's
	 * key, parsed as an integer, is the topic id, and each optional field is copied only when
	 * present.
	 */
	public static List<TopicBean> topicJsonParse(String xmldirPath) {
		List<TopicBean> topicList = new ArrayList<TopicBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read topicJsonParse " + e.toString());
		}

		String jsonTxt = text.toString();

		try {
			JSONObject topicObj = new JSONObject(jsonTxt);
			topicObj = topicObj.getJSONObject("generalRecommendations");
			Iterator x = topicObj.keys();
			while (x.hasNext()) {
				TopicBean topic = new TopicBean();
				String key = (String) x.next();
				topic.setTopicId(Integer.parseInt(key));
				Object jsonObj1 = topicObj.get(key);
				if (jsonObj1 instanceof JSONObject) {
					// The nested object is parsed again from its string form before its fields are
					// read.
					JSONObject jsonObj = new JSONObject(
							topicObj.get(key).toString());
					if (jsonObj.has("topicType")) {
						topic.setTopicTypeName(jsonObj.get("topicType")
								.toString());
					}
					if (jsonObj.has("topicYear")) {
						topic.setYear(jsonObj.get("topicYear").toString());
					}
					if (jsonObj.has("uspstfAlias")) {
						topic.setUspstfAlias(jsonObj.get("uspstfAlias")
								.toString());
					}
					if (jsonObj.has("title")) {
						topic.setShortTitle(jsonObj.get("title").toString());
					}

					if (jsonObj.has("rationale")) {
						topic.setRationale(jsonObj.get("rationale").toString());
					}
					if (jsonObj.has("clinical")) {
						topic.setClinicalConsideration(jsonObj.get("clinical")
								.toString());
					}
					if (jsonObj.has("clinicalUrl")) {
					}
					if (jsonObj.has("other")) {
						topic.setOtherRecom(jsonObj.get("other").toString());
					}
					if (jsonObj.has("otherUrl")) {

					}
					if (jsonObj.has("discussion")) {
						topic.setDiscussion(jsonObj.get("discussion")
								.toString());
					}
					if (jsonObj.has("topic")) {
						topic.setTopicName(jsonObj.get("topic").toString());
					}
					if (jsonObj.has("keywords")) {
						topic.setKeywords(jsonObj.get("keywords").toString());
					}
					// Category indices are mapped to names through getCategoryName and joined with
					// "|". For example, [2, 5] gives "Screening|Counseling" when both are known;
					// an unknown index adds "", so the result would be "|Counseling".
					if (jsonObj.has("categories")) {
						JSONArray cateArray = jsonObj.getJSONArray("categories");
						String catename = "";
						for (int j = 0; j < cateArray.length(); j++) {
							catename = catename
									+ getCategoryName(cateArray.getInt(j));

							if (j < cateArray.length() - 1) {
								catename = catename + "|";

							}
						}
						topic.setCategories(catename);
					}
					if (jsonObj.has("pubDate")) {
						topic.setPubDate(jsonObj.get("pubDate").toString());
					}
					if (jsonObj.has("pathwayToBenefit")) {
						topic.setPathwayToBenefit(jsonObj.get("pathwayToBenefit").toString());
					}
					topicList.add(topic);
				}
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser topicJsonParse " + e.toString());
		}

		return topicList;
	}

	/**
	 * Builds one SpecRecomTargetPopBean for each qualifying element of "specificRecommendations".
	 * Each bean carries the target population: age range, sex, BMI and risk indices.
	 */
	public static List<SpecRecomTargetPopBean> specRecomTargetPopJsonParse(
			String xmldirPath) {
		List<SpecRecomTargetPopBean> specRecomTPopList = new ArrayList<SpecRecomTargetPopBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read specRecomTargetPopJsonParse " + e.toString());
		}
		String jsonTxt = text.toString();
		try {
			JSONObject jsonObject = new JSONObject(jsonTxt);

			JSONArray jArray = jsonObject
					.getJSONArray("specificRecommendations");
			for (int i = 0; i < jArray.length(); i++) {
				SpecRecomTargetPopBean specRecomTPopbean = new SpecRecomTargetPopBean();
				JSONObject jsonObj = jArray.getJSONObject(i);
				// only ids of at most six characters are taken
				if (jsonObj.get("id").toString().length() <= 6) {

					specRecomTPopbean.setSpecRecomId(jsonObj.getInt("id"));

					String shortTitle = "";
					if (jsonObj.has("title")) {

						shortTitle = jsonObj.get("title").toString();

						shortTitle = shortTitle.toString().replaceAll(
								"<[^>]+>", "");
						shortTitle = shortTitle.trim();
						String temp = shortTitle.toString().replaceAll(":",
								":</strong>");

						if (temp.length() == shortTitle.length()) {
							temp = temp.toString().replaceAll("--",
									"</strong>--");
							if (temp.length() == shortTitle.length()) {
								temp = temp + "</strong>";
							}
						}
						shortTitle = "<strong>" + temp.toString();
						specRecomTPopbean.setShortTitle(shortTitle);
					}

					if (jsonObj.has("grade")) {
						specRecomTPopbean.setGradeCode(jsonObj.get("grade")
								.toString());
					}
					if (jsonObj.has("gradeVer")) {
						specRecomTPopbean.setVersionId(jsonObj
								.getInt("gradeVer"));
					}
					if (jsonObj.has("riskText")) {
						specRecomTPopbean.setRiskFactorComments(jsonObj.get(
								"riskText").toString());
					} else {
						// When riskText is absent, the literal string "null" is stored.
						specRecomTPopbean.setRiskFactorComments("null");
					}
					if (jsonObj.has("riskName")) {
						specRecomTPopbean.setRiskFactorName(jsonObj.get(
								"riskName").toString());
					}
					if (jsonObj.has("ageRange")) {
						JSONArray agerangeArray = jsonObj
								.getJSONArray("ageRange");
						// ageRange is read as [min, max]. For example, [18, 75] gives ahrqMin 18
						// and ahrqMax 75, while both taskforce bounds are set to -1. An array
						// shorter than two elements throws and ends parsing.
						specRecomTPopbean.setAhrqMax(agerangeArray.getInt(1));
						specRecomTPopbean.setAhrqMin(agerangeArray.getInt(0));
						specRecomTPopbean.setTaskforceMax(-1);
						specRecomTPopbean.setTaskforceMin(-1);
					}

					if (jsonObj.has("sex")) {
						specRecomTPopbean.setGenderName(jsonObj.get("sex")
								.toString());
					}
					if (jsonObj.has("bmi")) {
						specRecomTPopbean.setBMI(jsonObj.get("bmi").toString());
					}
					if (jsonObj.has("risk")) {
						JSONArray riskArray = jsonObj.getJSONArray("risk");
						for (int j = 0; j < riskArray.length(); j++) {
							// Each integer in "risk" is appended to risksList, reached through the
							// bean.
							specRecomTPopbean.risksList.add(riskArray.getInt(j));
						}
					}
					specRecomTPopList.add(specRecomTPopbean);
				}
			}
		} catch (Exception e1) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser specRecomTargetPopJsonParse " + e1.toString());
		}

		return specRecomTPopList;
	}

	/**
	 * Flattens each topic's "tool" array into topic-tool pairs. For example, key "12" with tool
	 * [3, 7] gives two beans, (12, 3) and (12, 7).
	 */
	public static List<SpecRecomToolBean> specRecomToolsJsonParse(
			String xmldirPath) {
		List<SpecRecomToolBean> recomToolsList = new ArrayList<SpecRecomToolBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read specRecomToolsJsonParse " + e.toString());
		}
		String jsonTxt = text.toString();
		try {
			JSONObject topicObj = new JSONObject(jsonTxt);
			topicObj = topicObj.getJSONObject("generalRecommendations");
			Iterator x = topicObj.keys();
			while (x.hasNext()) {
				String key = (String) x.next();

				// only keys of at most six characters are taken
				if (key.length() <= 6) {

					if (key.length() <= 6) {

						// A non-numeric key throws here and ends the loop; the pairs collected so
						// far are returned.
						int topicId = Integer.parseInt(key);
						Object jsonObj1 = topicObj.get(key);
						if (jsonObj1 instanceof JSONObject) {
							JSONObject jsonObj = new JSONObject(
									topicObj.get(key).toString());
							if (jsonObj.has("tool")) {
								JSONArray toolIdArray = jsonObj
										.getJSONArray("tool");
								for (int j = 0; j < toolIdArray.length(); j++) {
									SpecRecomToolBean recomToolbean = new SpecRecomToolBean();
									recomToolbean.setTopicId(topicId);
									recomToolbean.setToolId(toolIdArray
											.getInt(j));
									recomToolsList.add(recomToolbean);
								}
							}

						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser topicJsonParse " + e.toString());
		}

		return recomToolsList;
	}

	/**
	 * Returns a fresh list of categories and also fills the static categoriesList with the same
	 * bean objects. The static list is reset first, so it never keeps entries from an earlier
	 * call.
	 */
	public static List<CategoryBean> categoriesJsonParse(String xmldirPath) {
		categoriesList = new ArrayList<CategoryBean>();

		List<CategoryBean> categoryList = new ArrayList<CategoryBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read categoriesJsonParse");
		}
		String jsonTxt = text.toString();
		try {
			JSONObject catObj = new JSONObject(jsonTxt);
			catObj = catObj.getJSONObject("categories");
			Iterator x = catObj.keys();
			while (x.hasNext()) {
				CategoryBean cats = new CategoryBean();
				String key = (String) x.next();
				cats.setIndex(Integer.parseInt(key));
				Object jsonObj1 = catObj.get(key);
				if (jsonObj1 instanceof JSONObject) {
					JSONObject jsonObj = new JSONObject(catObj.get(key)
							.toString());
					if (jsonObj.has("name")) {
						cats.setCategory(jsonObj.get("name").toString());
					}
				}
				// A bean is added even when the entry's value is not an object; it then has only
				// its index set.
				categoryList.add(cats);
				categoriesList.add(cats);
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser categoriesJsonParse");
		} 
		return categoryList;
	}

	/**
	 * Works like categoriesJsonParse for the "risks" object, filling both the returned list and
	 * the static risksList with the same beans. Each bean takes the entry's key, parsed as an
	 * integer, as its index, plus its name and code when present.
	 */
	public static List<RiskBean> risksJsonParse(String xmldirPath) {
		risksList = new ArrayList<RiskBean>();
		List<RiskBean> riskList = new ArrayList<RiskBean>();

		File configFile = new File(xmldirPath, XmlFile.JSON.fileName());

		StringBuilder text = new StringBuilder();
		try (FileReader reader = new FileReader(configFile);
		     BufferedReader br = new BufferedReader(reader)) {

			String line;
			while ((line = br.readLine()) != null) {
				text.append(line);
				text.append(' ');
			}
		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in read risksJsonParse");
		}
		String jsonTxt = text.toString();

		try {
			JSONObject riskObj = new JSONObject(jsonTxt);
			riskObj = riskObj.getJSONObject("risks");
			Iterator x = riskObj.keys();
			while (x.hasNext()) {
				RiskBean risk = new RiskBean();
				String key = (String) x.next();
				risk.setIndex(Integer.parseInt(key));
				Object jsonObj1 = riskObj.get(key);
				if (jsonObj1 instanceof JSONObject) {
					JSONObject jsonObj = new JSONObject(riskObj.get(key)
							.toString());
					if (jsonObj.has("name")) {
						risk.setName(jsonObj.get("name").toString());
					}
					if (jsonObj.has("code")) {
						risk.setCode(jsonObj.get("code").toString());
					}
				}
				riskList.add(risk);
				risksList.add(risk);
			}

		} catch (Exception e) {
			Log.e(XMLDataParser.LOG_TAG, "Error in parser risksJsonParse");
		}
		return riskList;
	}

	/**
	 * Scans categoriesList in order and returns the name of the first category with a matching
	 * index, or "" if none matches.
	 */
	public static String getCategoryName(int index) {
		for (int i = 0; i < categoriesList.size(); i++) {
			CategoryBean cat = categoriesList.get(i);

			if (cat.getIndex() == index) {
				return cat.getCategory();
			}
		}
		return "";
	}

	/**
	 * Returns the index of the first risk whose name equals the argument, ignoring case, or -1 if
	 * no risk matches.
	 */
	public static int getRiskNameIndex(String risk) {
	
		for (int i = 0; i < risksList.size(); i++) {

			RiskBean riskBean = risksList.get(i);
			if (riskBean.getName().compareToIgnoreCase(risk) == 0) {
				return riskBean.getIndex();
			}
		}
		return -1;
	}

	/**
	 * Returns the name of the first risk with the given index, or "" if there is none.
	 */
	public static String getRiskName(int index) {
		for (int i = 0; i < risksList.size(); i++) {
			RiskBean riskBean = risksList.get(i);
			if (riskBean.getIndex() == index) {
				return riskBean.getName();
			}
		}
		return "";
	}

	/**
	 * Returns the code of the first risk with the given index, or "" if there is none.
	 */
	public static String getRiskCode(int index) {
		for (int i = 0; i < risksList.size(); i++) {
			RiskBean riskBean = risksList.get(i);
			if (riskBean.getIndex() == index) {
				return riskBean.getCode();
			}
		}
		return "";
	}

	/**
	 * Parses bookmarks.xml with android.sax listeners. A single shared bean is filled by the
	 * child-element listeners, and a copy of it is added when each BOOKMARK element ends.
	 */
	public static List<BookmarkBean> bookmarksXMLParse(String xmldirPath) {

		final BookmarkBean bookmarkBean = new BookmarkBean();
		final List<BookmarkBean> bookmarkBeanList = new ArrayList<BookmarkBean>();

		RootElement root = new RootElement("", "BOOKMARKS");
		Element item = root.getChild("", "BOOKMARK");
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				// A copy is added because the same bean is reused for every bookmark. As a result,
				// a field missing from a later BOOKMARK keeps the value set by the previous one.
				bookmarkBeanList.add(bookmarkBean.copy());

			}
		});
		item.getChild("", "SPECID").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						// A non-numeric SPECID throws, which the Throwable catch below turns into
						// returning the bookmarks collected up to that point.
						bookmarkBean.setSpecRecomId(Integer.parseInt(body));
					}
				});

		item.getChild("", "TOPICID").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						bookmarkBean.setTopicId(Integer.parseInt(body));
					}
				});

		item.getChild("", "TITLE").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						bookmarkBean.setBookmarkTitle(body.trim());
					}
				});

		item.getChild("", "NEWGRADE").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						bookmarkBean.setNewGradeDef(body.trim());
					}
				});
		item.getChild("", "TOKEN").setEndTextElementListener(
				new EndTextElementListener() {
					public void end(String body) {
						bookmarkBean.setToken(body.trim());
					}
				});

		FileInputStream in = null;
		try {

			in = new FileInputStream(new File(xmldirPath, "bookmarks.xml"));
			// The file is decoded as ISO-8859-1, and the listeners fire during this call, filling
			// bookmarkBeanList.
			Xml.parse(in, Xml.Encoding.ISO_8859_1,
					root.getContentHandler());
			return bookmarkBeanList;

		} catch (Throwable t) {
			// on any failure the bookmarks read so far are returned
			return bookmarkBeanList;
		} finally {
			// The stream is closed in finally, so it is released on both the normal return and the
			// failure return.
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					Log.e(XMLDataParser.LOG_TAG, "Error closing bookmarks.xml");
				}
			}
		}

	}

}
