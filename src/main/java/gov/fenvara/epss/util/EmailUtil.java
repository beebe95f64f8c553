/*
 * Builds HTML documents about graded recommendations (grade, recommendation text, rationale,
 * considerations, discussion, tools). For the email entry points, it writes the document to a file
 * in the app's private "cache" directory and opens a mail app with that file attached through a
 * FileProvider content URI. Saved-search builders read five static per-grade lists that
 * setRecommendedLists and setNotRecommenedLists fill, so those must run before any list is read,
 * and every call shares them. The recommendation and topic builders append emailHtmlBuilder, an
 * optional practitioner line from DeviceSettingsXmlUtil, emailBodyHeader, the content, then a
 * dated footer. Each email* method writes the file before calling startEmailActivity with the same
 * name.
 */
package gov.fenvara.epss.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.recomdb.bean.DeviceSettingsBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All members are static, so the class keeps no per-instance state. The only mutable state is the
 * five list fields below: one build fills and reads them, and several methods reset them to null
 * afterwards. Two builds overlapping on different threads would read and reset each other's lists.
 */
public class EmailUtil {
	/**
	 * Default attachment name. The two-argument writeHtmlFile and the two-argument
	 * startEmailActivity both fall back to it, which keeps the file written and the file attached
	 * the same. Each write replaces the previous file of that name, so a later send attaches the
	 * last document built under it.
	 */
	private static final String FILE_NAME = "PreventionTaskForce_Recommendations_Rx.html";
	private static final String TAG = "EmailUtil";

	/**
	 * Fixed prologue shared by the recommendation and topic builders: doctype, a head with the
	 * page stylesheet, the opening of body and the grey header band. It ends inside an open H2
	 * with id institute, so whatever a builder appends next lands in that heading. That is why the
	 * practitioner line is appended before emailBodyHeader closes it. Only toString() is read from
	 * this StringBuilder in the shown code; because it is static, an append to it would change
	 * every later document.
	 */
	private static StringBuilder emailHtmlBuilder = new StringBuilder()
			.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n"
					+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n"
					+ "<head>\n"
					+ "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><title>Prevention TaskForce - Recommendations Rx</title>\n"
					+ "<head><meta name=\"viewport\" content=\"width=device-width; initial-scalable=1.0; maximum-scale=1.0;\">\n"
					+ "<STYLE type=text/css>* {\n"
					+ "PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px}\n"
					+ "#subContent {PADDING-LEFT: 15px; PADDING-RIGHT: 15px}\n"
					+ "BODY {   LINE-HEIGHT: 22px; BACKGROUND-COLOR: white; MARGIN: 0px; FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #333; FONT-SIZE: 12px; FONT-WEIGHT: normal}\n"
					+ "#container {}\n"
					+ "H1 { FONT-SIZE: 14px} H2 {   FONT-SIZE: 12px } H4 {  FONT-SIZE: 11px }\n"
					+ "OL {LIST-STYLE-TYPE: disc} UL {MARGIN-LEFT: 25px}OL {    MARGIN-LEFT: 25px}LI {  MARGIN-BOTTOM: 0.5em; VERTICAL-ALIGN: 50%}\n"
					+ "EM {FONT-STYLE: italic; COLOR: #333} A IMG {BORDER-BOTTOM: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none; BORDER-RIGHT: medium none}\n"
					+ "#main {  MARGIN-TOP: 0px; PADDING-LEFT: 15px; PADDING-RIGHT: 15px; PADDING-TOP: 0px} #main { BACKGROUND: white no-repeat 67% 35px }\n"
					+ "#main P {  PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px }\n"
					+ "#main UL { PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px }\n"
					+ ".header1 { FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #369; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n"
					+ ".header2 { MARGIN-BOTTOM: 15px; COLOR: #369; FONT-SIZE: 20px; FONT-WEIGHT: bold }\n"
					+ ".header3 { MARGIN-BOTTOM: 15px; FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #369; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n"
					+ ".heading { MARGIN: -3px 0px -6px; COLOR: #fff; FONT-SIZE: 14px; FONT-WEIGHT: normal } .grade { FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #096; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n"
					+ ".footer {MARGIN: -3px 0px -6px; COLOR: #fff; FONT-SIZE: 12px; VERTICAL-ALIGN: bottom; FONT-WEIGHT: normal}\n"
					+ "LI.multiple LI { LIST-STYLE: square none outside; DISPLAY: list-item; FLOAT: none; COLOR: #1c78c4; MARGIN-LEFT: 14px }\n"
					+ "#main H1 {   MARGIN-BOTTOM: 15px } #main H3 { MARGIN: 6px 0px; FONT-SIZE: 14px; FONT-WEIGHT: normal }\n"
					+ "#main H4 {   MARGIN-TOP: 15px; MARGIN-BOTTOM: 10px; FONT-SIZE: 12px; FONT-WEIGHT: bold }\n"
					+ ".top {   PADDING-BOTTOM: 2px; BACKGROUND-COLOR: #cccccc; PADDING-LEFT: 2px; PADDING-RIGHT: 2px; MARGIN-LEFT: 10px; FONT-SIZE: 10px; PADDING-TOP: 2px } \n"
					+ "#main OL {   PADDING-BOTTOM: 20px; LIST-STYLE-TYPE: decimal; PADDING-RIGHT: 40px }\n"
					+ ".figure {BORDER-BOTTOM: #000000 1px solid; BORDER-LEFT: #000000 1px solid; MARGIN: 20px 10px 10px 8%; DISPLAY: block; BORDER-TOP: #000000 1px solid; BORDER-RIGHT: #000000 1px solid }\n"
					+ ".figuretxt {MARGIN: 10px 10px 10px 20%; DISPLAY: block; FONT-WEIGHT: bold }\n"
					+ "#main HR {   MARGIN: 30px 0px}" + "</STYLE>\n"
					+ "<META name=GENERATOR content=\"MSHTML 8.00.6001.19258\"></head>\n"
					+ "<BODY><DIV id=container><DIV style=\"BACKGROUND-IMAGE: none\" id=\"main\">\n"
					+ "<DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; MARGIN-TOP: 15px; WIDTH: 100%; HEIGHT: 40px\">\n"
					+ "<DIV style=\"POSITION: absolute; PADDING-BOTTOM: 0px; PADDING-LEFT: 18px; WIDTH: 50%; PADDING-RIGHT: 0px; TOP: 0px; PADDING-TOP: 21px; LEFT: 0px\" align=left>\n"
					+ "<H2 id=dr class=heading>Prevention TaskForce Recommendations Rx</H2></DIV>\n"
					+ "<DIV style=\"POSITION: absolute; PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; WIDTH: 50%; PADDING-RIGHT: 20px; TOP: 0px; PADDING-TOP: 21px; LEFT: 48%\" align=right>\n"
					+ "<H2 id=institute class=heading>\n");

	/**
	 * Closes the institute H2 and the two header DIVs that emailHtmlBuilder leaves open, then
	 * opens the bordered content DIV and a paragraph. Most footers start with a closing DIV for
	 * this bordered box before drawing the date band, so the two are written as a pair.
	 */
	private static String emailBodyHeader = "</H2></DIV></DIV>\n"
			+ "<DIV style=\"BORDER-BOTTOM: #666 1px solid; BORDER-LEFT: #666 1px solid; PADDING-BOTTOM: 15px; PADDING-LEFT: 15px; PADDING-RIGHT: 15px; BORDER-TOP: #666 1px solid; BORDER-RIGHT: #666 1px solid; PADDING-TOP: 15px\"><P>\n";

	/**
	 * Per-grade results of the current saved search, one list per grade letter.
	 * setRecommendedLists fills A and B, and setNotRecommenedLists fills C, D and I. The builders
	 * iterate them in enhanced for loops without a null check, so a builder reached while its
	 * lists are still null throws NullPointerException.
	 */
	private static List<SpecRecomListBean> searchListA = null;
	private static List<SpecRecomListBean> searchListB = null;
	private static List<SpecRecomListBean> searchListC = null;
	private static List<SpecRecomListBean> searchListD = null;
	private static List<SpecRecomListBean> searchListI = null;

	/**
	 * Reads searchresults.xml from the app's files directory and looks for the record whose
	 * PATIENTNAME text equals the saved search title, ignoring case. For every match it removes
	 * the record (the PATIENTNAME's parent) from the parsed document and keeps the GRADE_RECOM
	 * text at the same index. The value returned is therefore that of the last match, or the empty
	 * string when nothing matches. The removal changes only the in-memory DOM; nothing here writes
	 * the document back to the file.
	 */
	@Deprecated
	private static String getRemovedRecommendationIds(Context activity,
			SaveSearchBean searchBean) throws ParserConfigurationException,
			DOMException, IOException, SAXException {
		String strNonRecom = "";
		String filesPath = activity.getFilesDir().getAbsolutePath();
		// Comment nodes are dropped while parsing, so the getChildNodes().item(0) read below never
		// lands on a comment.
		DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
		dBF.setIgnoringComments(true);
		DocumentBuilder builder = dBF.newDocumentBuilder();
		filesPath = activity.getFilesDir().getAbsolutePath();
		File xmlFile = new File(filesPath + "/" + "searchresults.xml");

		// createNewFile returns true only when the file was absent and has just been created
		// empty. Parsing an empty file would fail, so the DOM is read only when the file already
		// existed; a newly created file leaves the result as the empty string.
		boolean result = xmlFile.createNewFile();
		if (!result) {
			Document avdconfig = builder.parse(xmlFile);
			NodeList elements = avdconfig.getElementsByTagName("PATIENTNAME");
			NodeList grades = avdconfig.getElementsByTagName("GRADE_RECOM");

			// Both NodeLists are indexed by k, so the k-th GRADE_RECOM in document order is taken
			// as the grade of the k-th PATIENTNAME. The pairing holds only when every record
			// carries exactly one of each element.
			for (int k = 0; k < elements.getLength(); ++k) {
				Node element = elements.item(k);
				Node grade = grades.item(k);

				if (element.getChildNodes().item(0).getNodeValue()
						.equalsIgnoreCase(searchBean.getSaveSearchTitle())) {
					Node element1 = element.getParentNode();
					Node element2 = element1.getParentNode();
					element2.removeChild(element1);

					// Each match overwrites the previous value, which is why only the last
					// matching record's grade is returned.
					strNonRecom = grade.getChildNodes().item(0).getNodeValue();
					Log.d(TAG, "strNonRecom = " + strNonRecom);

				}
			}
		}
		return strNonRecom;
	}

	/**
	 * Fills the recommended lists for a live criteria search, asking SearchUtil for grade A and
	 * grade B separately. The lists are replaced, never merged, so results of an earlier search do
	 * not carry into the next document.
	 */
	private static void setRecommendedLists(SearchCriteriaBean criteriaBean) {
		searchListA = null;
		searchListB = null;

		searchListA = SearchUtil.searchSpecRecomTargetPops(criteriaBean, "A");
		searchListB = SearchUtil.searchSpecRecomTargetPops(criteriaBean, "B");

	}

	/**
	 * Same as the criteria overload, but the A and B lists come from
	 * SearchUtil.getSavedSearchRecommendations for the stored search. Each saved-search builder in
	 * this class calls this before reading any list.
	 */
	private static void setRecommendedLists(SaveSearchBean searchBean) {
		searchListA = null;
		searchListB = null;

		searchListA = SearchUtil.getSavedSearchRecommendations(searchBean, "A");
		searchListB = SearchUtil.getSavedSearchRecommendations(searchBean, "B");

	}

	/**
	 * Counterpart, for a live criteria search, of the saved-search overload below; it replaces all
	 * three lower-grade lists in three separate SearchUtil calls.
	 */
	private static void setNotRecommenedLists(SearchCriteriaBean criteriaBean) {
		searchListC = null;
		searchListD = null;
		searchListI = null;
		searchListC = SearchUtil.searchSpecRecomTargetPops(criteriaBean, "C");
		searchListD = SearchUtil.searchSpecRecomTargetPops(criteriaBean, "D");
		searchListI = SearchUtil.searchSpecRecomTargetPops(criteriaBean, "I");

	}

	private static void setNotRecommenedLists(SaveSearchBean searchBean) {
		searchListC = null;
		searchListD = null;
		searchListI = null;
		searchListC = SearchUtil.getSavedSearchRecommendations(searchBean, "C");
		searchListD = SearchUtil.getSavedSearchRecommendations(searchBean, "D");
		searchListI = SearchUtil.getSavedSearchRecommendations(searchBean, "I");

	}

	/**
	 * Renders one recommendation as a title followed by its sections in a fixed order: grade,
	 * specific recommendation, optional pathway, frequency, risk factors, rationale or assessment,
	 * considerations, discussion, other sections and tools. getGradeABOnly and getAllGrades call
	 * it once per list entry and concatenate the results, and the closing HR separates one
	 * recommendation from the next. A text field equal to the four-letter string "null" counts as
	 * missing and is replaced by a red notice; a Java null would throw at the equals call instead.
	 */
	private static String getRecommendationDetailsHTML(
			SpecRecomDetailBean recom) {

		StringBuilder recomDetails = new StringBuilder();
		recomDetails.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>\n");

		// Enum.valueOf needs the exact constant name, case included. A grade string that matches
		// no GradeEnum constant throws IllegalArgumentException, and the whole document then fails
		// to build.
		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		recomDetails.append("<H3 class=header1>Grade: " + recom.getGrade()
				+ " ( " + gradeTitle + ") </H3>");

		// The recommendation text is inserted unescaped, as HTML, so markup stored with it renders
		// in the mail as markup.
		recomDetails.append("<H3 class=header1>Specific Recommendations:</H3>"
				+ recom.getRecom() + "</H3>");
		// Pathway to Benefit is the only section left out entirely when missing: both "null" and
		// the empty string skip heading and text. The other sections keep their heading and show
		// the red notice instead.
		if (!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0) {
			recomDetails.append("<H3 class=header1>Pathway to Benefit: </H3>"
					+ recom.getPathwayToBenefit());
		}
		recomDetails.append("<H3 class=header1>Frequency of Service:</H3>");
		if (recom.getFreqOfService().equals("null")) {
			recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			recomDetails.append(recom.getFreqOfService());
		}
		recomDetails.append("<H3 class=header1>Risk Factor Information:</H3>");
		// Risk factor text comes from the target-population bean looked up by recommendation id,
		// not from the detail bean itself; the topic builders further down read
		// recom.getRiskFactor() instead.
		SpecRecomTargetPopBean popBean = SearchUtil.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			recomDetails.append(popBean.getRiskFactorComments());
		}

		// getIsnewtabs only changes the heading labels: Assessment instead of Rationale, and
		// below, Practice instead of Clinical Considerations. The text underneath comes from the
		// same fields either way.
		if (recom.getIsnewtabs()) {
			recomDetails.append("<H3 class=header1>Assessment:</H3>");
		} else {
			recomDetails.append("<H3 class=header1>Rationale:</H3>");
		}
		// The topic-level rationale is preferred, and the recommendation's own rationale is the
		// fallback when it is "null" or empty. A leading heading is cut off because the section
		// already has its own: 18 is the length of "<h2>Rationale</h2>" and 19 that of
		// "<h2>Assessment</h2>". For "<H2>Rationale</H2><p>x</p>" (26 characters), the first 18
		// match ignoring case and "<p>x</p>" is appended. A text of exactly 18 characters fails
		// the > test and is appended whole.
		if (!recom.getTopicRationale().equals("null") && recom.getTopicRationale().length()>0){
			if (recom.getTopicRationale().length() > 18
					&& recom.getTopicRationale().substring(0, 18)
					.equalsIgnoreCase("<h2>Rationale</h2>")) {
				recomDetails.append(recom.getTopicRationale().substring(18));
			} else if (recom.getTopicRationale().length() > 19
					&& recom.getTopicRationale().substring(0, 19)
					.equalsIgnoreCase("<h2>Assessment</h2>")) {
				recomDetails.append(recom.getTopicRationale().substring(19));
			} else {
				recomDetails.append(recom.getTopicRationale());
			}
			
		} else {
			// In the fallback, an empty rationale passes the "null" test, appends nothing and
			// leaves the heading with no text under it.
			if (recom.getRationale().equals("null")) {
					recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
			} else {
				if (recom.getRationale().length() > 18
						&& recom.getRationale().substring(0, 18)
						.equalsIgnoreCase("<h2>Rationale</h2>")) {
					recomDetails.append(recom.getRationale().substring(18));
				} else if (recom.getRationale().length() > 19
						&& recom.getRationale().substring(0, 19)
						.equalsIgnoreCase("<h2>Assessment</h2>")) {
					recomDetails.append(recom.getRationale().substring(19));
				} else {
					recomDetails.append(recom.getRationale());
				}
			}
	
		}

		if (recom.getIsnewtabs()) {
			recomDetails.append("<H3 class=header1>Practice Considerations:</H3>");
		} else {
			recomDetails
					.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		// Both accepted headings, "<h2>Clinical Considerations</h2>" and "<h2>Practice
		// Considerations</h2>", are 32 characters long, so the same cut at 32 serves either label.
		// An empty value passes the "null" test and appends nothing.
		if (recom.getClinicalConsidiration().equals("null")) {
			recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {

			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
							.equalsIgnoreCase("<h2>Clinical Considerations</h2>")) {
				recomDetails.append(recom.getClinicalConsidiration()
						.substring(32));
			} else if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
							.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				recomDetails.append(recom.getClinicalConsidiration().substring(
						32));
			} else {
				recomDetails.append(recom.getClinicalConsidiration());
			}

		}

		recomDetails.append("<H3 class=header1>Discussion:</H3>");
		// Discussion and Other Sections are looked up by topic id rather than by recommendation
		// id. The 19 below is the length of "<h2>Discussion</h2>", cut only when the text is
		// longer than that heading alone.
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {

			if ((discussion.length() > 19 && discussion.substring(0, 19)
					.equalsIgnoreCase("<h2>Discussion</h2>"))) {
				recomDetails.append(discussion.substring(19));

			} else {
				recomDetails.append(discussion);

			}
		}

		recomDetails.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			recomDetails
					.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			recomDetails.append(otherRecom);
		}

		// hasTools turns true on the first tool. With an empty tools list, the red notice is
		// written inside the open ul rather than as a list item. A description equal to "null" in
		// any letter case is omitted; otherwise it follows the link in parentheses with no space
		// before them.
		boolean hasTools = false;

		recomDetails.append("<H3 class=header1>Tools:</H3><ul>");
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			recomDetails.append("<li>");
			recomDetails.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				recomDetails.append("</li>");
			} else {
				recomDetails.append("(" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			recomDetails
					.append("<font color=\"red\">No Tools currently available.</font>");
		}

		// Closing the list and adding a rule here lets the callers append the next recommendation
		// directly after this one.
		recomDetails.append("</ul><HR>");
		return recomDetails.toString();

	}

	/**
	 * Builds one two-cell table row, grade letter and short title, from a detail bean. The classes
	 * gradechar and shorttitle are defined only in the stylesheet from
	 * emailPrintHtmlHeaderForTable, so the row is styled only in documents that include that
	 * header. Its callers load each bean through SearchUtil.searchSpecRecomDetail first, one call
	 * per row.
	 */
	private static String getRecommendationGradeAndShortTitleHTML(
			SpecRecomDetailBean recom) {
		String str = "<tr><td class=\"gradechar\">"
				+ recom.getGrade()
				+ "</td><td class=\"shorttitle\">"
				+ recom.getSpecRecomShortTitle()
				+ "<span class=\"subtitle\"></span></td></tr>";
		return str;
	}

	/**
	 * Writes under FILE_NAME, the same name the two-argument startEmailActivity attaches.
	 */
	private static void writeHtmlFile(Context context, String mailBody)
			throws IOException {
		writeHtmlFile(context, mailBody, FILE_NAME);
	}

	/**
	 * Writes the document into getDir("cache", MODE_PRIVATE), which Android creates on demand and
	 * which is a different directory from getCacheDir() printed in the log line.
	 * startEmailActivity builds its attachment path with the same getDir call, so both must change
	 * together. getBytes() uses the platform default charset, UTF-8 on Android, which matches the
	 * charset declared in the document head. Failures are logged and rethrown to the caller.
	 */
	private static void writeHtmlFile(Context context, String mailBody,
			String fileName) throws IOException {
		FileOutputStream outputStream = null;
		try {
			File path = context.getDir("cache", Context.MODE_PRIVATE);
			File file = new File(path + "/" + fileName);
			// A FileOutputStream opened without append mode truncates anyway, so the result of
			// delete is not checked; either way the new content fully replaces the old file.
			if (file.exists())
				file.delete();
			Log.d(TAG, "writeHtmlFile: context.getCacheDir().getPath() - "
					+ context.getCacheDir().getPath());
			outputStream = new FileOutputStream(new File(path, fileName));
			outputStream.write(mailBody.getBytes());
			outputStream.flush();
			// The stream is closed here on success and again in finally. Closing an already closed
			// FileOutputStream has no effect, and the finally call covers the paths where write
			// throws.
			outputStream.close();
		} catch (FileNotFoundException e) {
			Log.d(TAG, "writeHtmlFiles: " + e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.d(TAG, "writeHtmlFiles: " + e.getMessage());
			throw e;
		} finally {
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Writes to the root of shared external storage through a default-charset OutputStreamWriter.
	 * Every exception is logged and swallowed, so a caller cannot tell whether the file exists
	 * afterwards. Closing the writer also closes the underlying stream, and the second close has
	 * no effect.
	 */
	@Deprecated
	private static void writeHtmlFile(String mailBody, String fileName) {
		FileOutputStream outputStream = null;
		OutputStreamWriter out = null;
		try {
			Log.d(TAG, "writeHtmlFile: " + Environment.getExternalStorageDirectory());
			outputStream = new FileOutputStream(
					Environment.getExternalStorageDirectory() + "/" + fileName);
			out = new OutputStreamWriter(outputStream);
			out.write(mailBody);
			out.flush();

		} catch (Exception e) {
			Log.d(TAG, "writeHtmlFile: " + e.getMessage());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ioE) {
				Log.d(TAG, "writeHtmlFile: " + ioE.getMessage());
			}
		}

	}

	/**
	 * Builds the full detail document for the A and B recommendations of a saved search, writes it
	 * to FILE_NAME and returns the same HTML. The order matters: the lists are filled at the start
	 * and read by the two loops. All five are then reset to null before the write, so a caller
	 * that filled them beforehand finds them null once this returns.
	 */
	public static String getGradeABOnly(Context activity,
			SaveSearchBean searchBean) throws IOException {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		// The header3 line is written only for a non-empty title, as title, colon, then the
		// criteria's toString(). The file name computed inside the branch is the first min(length,
		// 10) title characters plus .html; Math.min keeps substring in range for titles shorter
		// than ten characters.
		if (!searchBean.getSaveSearchTitle().equalsIgnoreCase("")) {

			mailBody.append("<H2 class=header3>"
					+ searchBean.getSaveSearchTitle() + ":"
					+ searchBean.getSearchCriteria().toString() + "</H2>\n");

			String printHtmlFile = searchBean.getSaveSearchTitle().substring(
					0,
					Math.min(searchBean.getSaveSearchTitle().length(), 10))
					+ ".html";
		}

		// Display Grades A, B
		for (SpecRecomListBean specRecomListBean : searchListA) {
			// Each list entry carries only the id. The detail bean is loaded again through
			// SearchUtil by that id before rendering, and all A entries come before all B entries.
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}

		for (SpecRecomListBean specRecomListBean : searchListB) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}

		// Calendar.MONTH is zero-based, hence the +1: month index 0 prints as 1. The date is
		// written as month/day/year without zero padding, using the device's default time zone.
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		// The footer first closes the bordered DIV opened by emailBodyHeader. It then draws a grey
		// band with the address on the left, only when getFlag_e_p() is YES, and the date on the
		// right, and finally closes the main and container DIVs and the document.
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		// All five lists are cleared, including C, D and I, which this method never filled, so no
		// later build can pick up this search's results.
		searchListA = null;
		searchListB = null;
		searchListC = null;
		searchListD = null;
		searchListI = null;
		writeHtmlFile(activity, mailBody.toString());
		return mailBody.toString();
	}

	/**
	 * Table variant of getGradeABOnly: one row per A or B recommendation with grade and short
	 * title instead of the full sections. The extra emailPrintHtmlHeaderForTable supplies the
	 * classes the header cells and rows use (tablemain, tablesplit1, tablesplit2, gradechar,
	 * shorttitle) and the abtablecolor colour. Like getGradeABOnly, it resets all five lists and
	 * writes FILE_NAME before returning.
	 */
	public static String getGradeABTableOnly(Context activity,
			SaveSearchBean searchBean) throws IOException {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();

		mailBody.append(emailHtmlBuilder.toString());
		mailBody.append(EmailUtil.emailPrintHtmlHeaderForTable());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		if (!searchBean.getSaveSearchTitle().equalsIgnoreCase("")) {

			mailBody.append("<H2 class=header3>"
					+ searchBean.getSaveSearchTitle() + ":"
					+ searchBean.getSearchCriteria().toString() + "</H2>\n");

			String printHtmlFile = searchBean.getSaveSearchTitle().substring(
					0,
					Math.min(searchBean.getSaveSearchTitle().length(), 10))
					+ ".html";
		}

		// The lists from setRecommendedLists must not be null, because size() is called on them.
		// "&#37;" is the HTML character reference for %, so the width is 100%.
		mailBody.append("<div id=\"maincontent\"><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\"><b>"
				+ (searchListA.size() + searchListB.size())
				+ " - Recommended (A, B)</b></td></tr>");
		// The column header row. With three A and two B entries, the bold heading above reads "5 -
		// Recommended (A, B)" and five data rows follow, A rows first.
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");

		// Display Grades A, B
		for (SpecRecomListBean specRecomListBean : searchListA) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListB) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}

		mailBody.append("<br><br><tr></tbody></table></div><br/br/><br/></div>");

		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {

			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}
		searchListA = null;
		searchListB = null;
		searchListC = null;
		searchListD = null;
		searchListI = null;
		writeHtmlFile(activity, mailBody.toString());
		return mailBody.toString();
	}

	/**
	 * Fills the A and B lists, then lets getGradeABOnly build the document. getGradeABOnly fills
	 * the lists again itself, writes FILE_NAME and clears them. This method then writes the same
	 * HTML to FILE_NAME once more and opens the mail app with that file attached.
	 */
	public static void emailGradeABOnly(Context activity,
			SaveSearchBean searchBean) throws IOException {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(getGradeABOnly(activity, searchBean));

		writeHtmlFile(activity, mailBody.toString());

		startEmailActivity(activity, deviceSetting);
	}

	/**
	 * Sends the A and B summary table: the table stylesheet from emailPrintHtmlHeaderForTable goes
	 * in front of the document that getABGradesTable returns, and the result is written to
	 * FILE_NAME and attached. getABGradesTable leaves the lists filled, and nothing here clears
	 * them.
	 */
	public static void emailGradeTablesABOnly(Context activity,
			SaveSearchBean searchBean) throws IOException {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(EmailUtil.emailPrintHtmlHeaderForTable())
				.append(EmailUtil.getABGradesTable(activity, searchBean));

		writeHtmlFile(activity, mailBody.toString());

		startEmailActivity(activity, deviceSetting);
	}

	public static String getAllGrades(Context activity,
			SaveSearchBean searchBean) throws IOException {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		if (!searchBean.getSaveSearchTitle().equalsIgnoreCase("")) {

			mailBody.append("<H2 class=header3>"
					+ searchBean.getSaveSearchTitle() + ":"
					+ searchBean.getSearchCriteria().toString() + "</H2>\n");

			String printHtmlFile = searchBean.getSaveSearchTitle().substring(
					0,
					Math.min(searchBean.getSaveSearchTitle().length(), 10))
					+ ".html";
		}

		// Display Grades A, B
		for (SpecRecomListBean specRecomListBean : searchListA) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListB) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}

		// Display Grades C, D, I
		setNotRecommenedLists(searchBean);
		for (SpecRecomListBean specRecomListBean : searchListC) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListD) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListI) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationDetailsHTML(recom));
		}

		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {

			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}

	/**
	 * Summary document for every grade as four tables: A and B together, then C, D and I, each in
	 * its own table with its own count. Each heading cell carries an id (abtablecolor,
	 * ctablecolor, dtablecolor, itablecolor) whose background colour is set in
	 * emailPrintHtmlHeaderForTable, which is why that header is appended right after the prologue.
	 * No file is written, and the lists are left filled.
	 */
	public static String getAllGradesTable(Context activity,
			SaveSearchBean searchBean) throws IOException {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);
		StringBuilder mailBody = new StringBuilder();

		mailBody.append(emailHtmlBuilder.toString());
		mailBody.append(emailPrintHtmlHeaderForTable());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		if (!searchBean.getSaveSearchTitle().equalsIgnoreCase("")) {

			mailBody.append("<H2 class=header3>"
					+ searchBean.getSaveSearchTitle() + ":"
					+ searchBean.getSearchCriteria().toString() + "</H2>\n");

			String printHtmlFile = searchBean.getSaveSearchTitle().substring(
					0,
					Math.min(searchBean.getSaveSearchTitle().length(), 10))
					+ ".html";
		}

		mailBody.append("<div id=\"maincontent\"><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\"><b>"
				+ (searchListA.size() + searchListB.size())
				+ " - Recommended (A, B)</b></td></tr>");
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");

		// Display Grades A, B
		for (SpecRecomListBean specRecomListBean : searchListA) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListB) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}

		// Each grade table is closed before the next opens, with two line breaks between them.
		mailBody.append("</tbody></table><br><br>");

		// Display Recommendations C
		mailBody.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"ctablecolor\"><b>");
		setNotRecommenedLists(searchBean);
		// When searchListC is null the count is left out, and the heading starts directly with " -
		// Selectively Recommended (C)".
		if (searchListC != null) {
			mailBody.append(searchListC.size());
		}
		mailBody.append(" - Selectively Recommended (C)</b></td></tr>");
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");
		for (SpecRecomListBean recomListBean : searchListC) {
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(recomListBean.getSpecRecomId());
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}
		mailBody.append("</tbody></table><br><br>");

		// Display Recommendations D
		mailBody.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"dtablecolor\"><b>"
				+ searchListD.size() + " - Not Recommended (D)</b></td></tr>");
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");
		for (SpecRecomListBean recomListBean : searchListD) {
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(recomListBean.getSpecRecomId());
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}
		mailBody.append("</tbody></table><br><br>");

		// Display Recommendations I
		mailBody.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"itablecolor\"><b>"
				+ searchListI.size() + " - Uncertain (I)</b></td></tr>");
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");
		for (SpecRecomListBean recomListBean : searchListI) {
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(recomListBean.getSpecRecomId());
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}

		mailBody.append("<tr></tbody></table><br></div>");

		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {

			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}

	/**
	 * A and B summary table without the table stylesheet header; emailGradeTablesABOnly puts that
	 * header in front. The count is written before the <b> tag, so only the label is bold: four
	 * entries give "4<b> - Recommended (A, B)</b>". It neither writes a file nor clears the lists.
	 */
	public static String getABGradesTable(Context activity,
			SaveSearchBean searchBean) throws IOException {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();

		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		if (!searchBean.getSaveSearchTitle().equalsIgnoreCase("")) {

			mailBody.append("<H2 class=header3>"
					+ searchBean.getSaveSearchTitle() + ":"
					+ searchBean.getSearchCriteria().toString() + "</H2>\n");

			String printHtmlFile = searchBean.getSaveSearchTitle().substring(
					0,
					Math.min(searchBean.getSaveSearchTitle().length(), 10))
					+ ".html";
		}
		mailBody.append("<div id=\"maincontent\"><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >"
				+ "<tbody><tr><td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\">");

		boolean flg = true;

		mailBody.append(searchListA.size() + searchListB.size()
				+ "<b> - Recommended (A, B)</b></td></tr>");
		mailBody.append("<tr><td class=\"tablesplit1\">Grade</td>"
				+ "<td class=\"tablesplit2\">Title</td></tr>");

		// Display Grades A, B
		for (SpecRecomListBean specRecomListBean : searchListA) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}
		for (SpecRecomListBean specRecomListBean : searchListB) {
			int specRecomId = specRecomListBean.getSpecRecomId();
			SpecRecomDetailBean recom = SearchUtil
					.searchSpecRecomDetail(specRecomId);
			mailBody.append(getRecommendationGradeAndShortTitleHTML(recom));
		}

		mailBody.append("<br><br><tr></tbody></table></div><br/br/><br/></div>");

		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {

			mailBody.append("<DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}

	/**
	 * Sends every grade in full detail: getAllGrades builds the body and the table stylesheet is
	 * placed before it. All five lists are then cleared, and the result is written to FILE_NAME
	 * and attached. The lists filled here first are filled again by getAllGrades.
	 */
	public static void emailAllGrades(Context activity,
			SaveSearchBean searchBean) throws IOException {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(EmailUtil.emailPrintHtmlHeaderForTable()).append(
				EmailUtil.getAllGrades(activity, searchBean));
		searchListA = null;
		searchListB = null;
		searchListC = null;
		searchListD = null;
		searchListI = null;
		writeHtmlFile(activity, mailBody.toString());
		startEmailActivity(activity, deviceSetting);

	}

	/**
	 * Sends the four-table summary from getAllGradesTable, which already includes the table
	 * stylesheet, then clears the lists, writes FILE_NAME and attaches it.
	 */
	public static void emailAllGradesTables(Context activity,
			SaveSearchBean searchBean) throws IOException {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(EmailUtil.getAllGradesTable(activity, searchBean));
		searchListA = null;
		searchListB = null;
		searchListC = null;
		searchListD = null;
		searchListI = null;
		writeHtmlFile(activity, mailBody.toString());
		startEmailActivity(activity, deviceSetting);

	}

	/**
	 * Attaches FILE_NAME, the same default that the two-argument writeHtmlFile writes.
	 */
	private static void startEmailActivity(Context activity,
			DeviceSettingsBean deviceSetting) {
		startEmailActivity(activity, deviceSetting, FILE_NAME);
	}

	private static void startEmailActivity_orig(Context activity,
			DeviceSettingsBean deviceSetting, String fileName) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND_MULTIPLE);

		emailIntent.setType("text/html");
		// A single empty address leaves the recipient field blank for the user to fill in.
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		// The subject names the practitioner only when settings exist and getName() is non-empty:
		// title T and name N append " From T N" to the fixed subject text. Otherwise the fixed
		// text is used alone.
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						deviceSetting != null
								&& deviceSetting.getName().length() > 0 ? "Prevention TaskForce Recommendations Rx From "
								+ deviceSetting.getTitle()
								+ " "
								+ deviceSetting.getName()
								: "Prevention TaskForce Recommendations Rx");
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		ArrayList<Uri> uris = new ArrayList<Uri>();
		uris.add(Uri.fromFile(new File(activity.getExternalFilesDir(
				Environment.DIRECTORY_DOWNLOADS), fileName)));
		emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		activity.startActivity(Intent.createChooser(emailIntent, new String(
				"Send mail...")));
	}

	/**
	 * Opens a mail app with fileName attached. The file is taken from the same getDir("cache")
	 * directory that writeHtmlFile writes to, so it must be written first under the same name.
	 * FileProvider.getUriForFile turns it into a content URI; it throws IllegalArgumentException
	 * when the file lies outside the paths configured for the provider whose authority is given
	 * here, and that authority must match the manifest declaration. The intent is started
	 * directly, without a chooser.
	 */
	private static void startEmailActivity(Context activity,
			DeviceSettingsBean deviceSetting, String fileName) {
		final Intent emailIntent = new Intent(
				android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/html");
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { "" });
		emailIntent
				.putExtra(
						android.content.Intent.EXTRA_SUBJECT,
						deviceSetting != null
								&& deviceSetting.getName().length() > 0 ? "Prevention TaskForce Recommendations Rx From "
								+ deviceSetting.getTitle()
								+ " "
								+ deviceSetting.getName()
								: "Prevention TaskForce Recommendations Rx");
		// As in startEmailActivity_orig, the VM policy is replaced with one that has no checks
		// before the intent is started.
		StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
		StrictMode.setVmPolicy(builder.build());
		// The grant flags let the receiving app open the content URI in EXTRA_STREAM without
		// holding any permission of its own; without the read grant it could not read the
		// attachment.
		emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		File path = activity.getDir("cache", Context.MODE_PRIVATE);
		final File attachment = new File(path, fileName);
		Uri contentUri = FileProvider.getUriForFile(activity,
				"gov.fenvara.epss.fileprovider", attachment);
		emailIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
		try {
			// If no installed app handles ACTION_SEND for text/html, the exception is caught and
			// a short message is shown to the user. The file written beforehand stays on disk.
			activity.startActivity(emailIntent);
		} catch (ActivityNotFoundException ex1) {
			Toast.makeText(activity, "No email app is available.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds one table row for emailSaveSearch straight from the list bean, so unlike
	 * getRecommendationGradeAndShortTitleHTML it needs no detail lookup. The grade cell holds the
	 * letter inside a link whose title attribute carries the grade's definition, which clients
	 * that support it show as a tooltip. All styling is inline, so the row needs no stylesheet.
	 */
	private static String getRecommendationTableRows(SpecRecomListBean recom) {
		StringBuilder recomDetails = new StringBuilder(
				"<tr><td align=\"center\" bgcolor=\"#ffffff\" style=\"padding:5px 10px 5px 10px;\">"
						+ "<div class=\"popup\"> <strong>"
						+ "<a href=\"https://www.uspreventiveservicestaskforce.org/apps/gradedef.jsp\" ");

		// Only the first character of the grade is used, so "A" and "A2" render the same way, and
		// an empty grade string throws StringIndexOutOfBoundsException. The switch is
		// case-sensitive and covers A, B, C, D and I; any other character adds neither a title nor
		// a letter.
		char grade = recom.getGrade().charAt(0);

		switch (grade) {
		case 'A':
			recomDetails
					.append("title=\"The USPSTF recommends the service. There is high certainty that the net benefit is substantial. Offer or provide this service.\">"
							+ "A\n");
			break;
		case 'B':
			recomDetails
					.append("title=\"The USPSTF recommends the service. There is high certainty that the net benefit is moderate or there is moderate certainty that the net benefit is moderate to substantial. Offer or provide this service.\">"
							+ "B\n");
			break;
		case 'C':
			recomDetails
					.append("title=\"The USPSTF recommends against routinely providing the service. There may be considerations that support providing the service in an individual patient. There is at least moderate certainty that the net benefit is small. Offer or provide this service only if other considerations support the offering or providing the service in an individual patient. \">"
							+ "C\n");
			break;
		case 'D':
			recomDetails
					.append("title=\"The USPSTF recommends against the service. There is moderate or high certainty that the service has no net benefit or that the harms outweigh the benefits. Discourage the use of this service.\">"
							+ "D\n");
			break;
		case 'I':
			recomDetails
					.append("title=\"The USPSTF concludes that the current evidence is insufficient to assess the balance of benefits and harms of the service. Evidence is lacking, of poor quality, or conflicting, and the balance of benefits and harms cannot be determined. Read the clinical considerations section of USPSTF Recommendation Statement. If the service is offered, patients should understand the uncertainty about the balance of benefits and harms. \">"
							+ "I\n");
			break;
		default:
		}

		// The short-title cell ends the row and is padded inline, because this table uses no
		// classes.
		recomDetails
				.append("</td>\n"
						+ "<td style=\"padding-left: 15px; padding-right: 15px;\" bgcolor=\"#FFFFFF\">\n"
						+ recom.getShortTitle() + "</td></tr>\n");

		return recomDetails.toString();

	}

	public static void emailSaveSearch(Context activity,
			SaveSearchBean searchBean) {

		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		setRecommendedLists(searchBean);

		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		mailBody.append("<H2 class=header3>" + searchBean.getSaveSearchTitle()
				+ ":" + searchBean.getSearchCriteria().toString() + "</H2>\n");

		// The attachment name is the first ten title characters, or the whole title when shorter,
		// plus .html: "Annual visit check" gives "Annual vis.html", "Flu" gives "Flu.html" and an
		// empty title gives ".html". Searches whose titles share their first ten characters write
		// to the same file.
		String fileName = searchBean.getSaveSearchTitle().substring(
				0,
				Math.min(searchBean.getSaveSearchTitle().length(), 10))
				+ ".html";
		// Display Table Grades A, B
		mailBody.append("<div id=\"maincontent-print\" style=\"padding-left: 20px; padding-right: 20px;\">"
				+ "\n"
				+ "<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100%\">"
				+ " <tbody>" + "\n");

		// The "+ +" is string concatenation followed by a unary plus on the parenthesised int,
		// which leaves the value unchanged; two A entries and one B entry print "3 - Recommended
		// (A, B)".
		mailBody.append("<tr><td colspan=\"3\" align=\"left\" bgcolor=\"#adf2a6\" style=\"padding:5px 10px 5px 10px;\"><b> "
				+ "\n"
				+ +(searchListA.size() + searchListB.size())
				+ " - Recommended (A, B)</b></td></tr>" + "\n");

		// Grades and Short Titles
		mailBody.append("<tr><td align=\"center\" bgcolor=\"#DDDDDD\" width=\"50px\">Grade</td>"
				+ "\n"
				+ "<td bgcolor=\"#DDDDDD\">Title</td></tr>"
				+ "\n");

		// An empty A and B result still produces the table, with one full-width row saying there
		// is nothing in this category, so the section never disappears from the mail.
		if (searchListA.size() + searchListB.size() == 0) {
			mailBody.append("<tr><td align=\"center\" bgcolor=\"#FFFFFF\" width=\"50px\" colspan = 2>No Recommendations in this category"
					+ "</td></tr>" + "\n");

		} else {

			// Display Grades A, B
			for (SpecRecomListBean recomListBean : searchListA) {
				mailBody.append(getRecommendationTableRows(recomListBean));
			}
			for (SpecRecomListBean recomListBean : searchListB) {
				mailBody.append(getRecommendationTableRows(recomListBean));
			}
		}

		mailBody.append("</TBODY></TABLE></DIV> <!--end of Recommended A, B Table -->"
				+ "\n");

		if (deviceSetting.getFlag_recom().equalsIgnoreCase("NO")) {
			// Display Recommendations C
			setNotRecommenedLists(searchBean);

			// Each lower-grade table sits in its own maincontent-print div with the same inline
			// padding as the A and B table.
			mailBody.append("<div id=\"maincontent-print\" style=\"padding-left: 20px; padding-right: 20px;\">"
					+ "<br><br><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" "
					+ "cellspacing=\"1\" width=\"100%\"> <tbody>" + "\n");
			// The same unary plus as above; the C count is printed even when it is zero, and the
			// empty-category row then follows.
			mailBody.append("<tr><td colspan=\"3\" align=\"left\" bgcolor=\"#eef2a6\" style=\"padding:5px 10px 5px 10px;\"><b>"
					+ "\n"
					+ +searchListC.size()
					+ " - Selectively Recommended (C)</b></td></tr>" + "\n");
			mailBody.append("<tr> <td align=\"center\" bgcolor=\"#DDDDDD\" width=\"50px\">Grade</td> <td bgcolor=\"#DDDDDD\">Title</td></tr>"
					+ "\n");

			if (searchListC.size() == 0) {
				mailBody.append("<tr><td align=\"center\" bgcolor=\"#FFFFFF\" width=\"50px\" colspan = 2>No Recommendations in this category"
						+ "</td></tr>" + "\n");
			} else {

				for (SpecRecomListBean recomListBean : searchListC) {
					mailBody.append(getRecommendationTableRows(recomListBean));
				}
			}

			mailBody.append("</TBODY></TABLE></DIV> " + "\n");
			// Display Table Grade D

			mailBody.append("<div id=\"maincontent-print\" style=\"padding-left: 20px; padding-right: 20px;\">"
					+ "<br><br><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" "
					+ "cellspacing=\"1\" width=\"100%\"> <tbody>"
					+ "<tr><td colspan=\"3\" align=\"left\" bgcolor=\"#f2a6a6\" style=\"padding:5px 10px 5px 10px;\"><b>"
					+ searchListD.size() + " - Not Recommended (D)</b></td></tr>"
					+ "<tr>" + "\n"
					+ "<td align=\"center\" bgcolor=\"#DDDDDD\" width=\"50px\">Grade</td>" + "\n"
					+ "<td bgcolor=\"#DDDDDD\">Title</td></tr>" + "\n");

			if (searchListD.size() == 0) {
				mailBody.append("<tr><td align=\"center\" bgcolor=\"#FFFFFF\" width=\"50px\" colspan = 2>No Recommendations in this category"
						+ "</td></tr>" + "\n");
			} else {
				for (SpecRecomListBean recomListBean : searchListD) {
					mailBody.append(getRecommendationTableRows(recomListBean));
				}
			}
			mailBody.append("</TBODY></TABLE></DIV> " + "\n"
					+ " <!-- end of Not Recommended (D) -->");

			// Display Recommendations I
			mailBody.append("<div id=\"maincontent-print\" style=\"padding-left: 20px; padding-right: 20px;\">"
					+ "<br><br><table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" "
					+ "cellspacing=\"1\" width=\"100%\"> <tbody>" + "\n");
			mailBody.append("<tr><td colspan=\"3\" align=\"left\" bgcolor=\"#eef2a6\" style=\"padding:5px 10px 5px 10px;\"><b>"
					+ "\n"
					+ searchListI.size()
					+ " - Uncertain (I)</b></td></tr>"
					+ "\n"
					+ "<tr> <td align=\"center\" bgcolor=\"#DDDDDD\" width=\"50px\">Grade</td> <td bgcolor=\"#DDDDDD\">Title</td></tr>"
					+ "\n");

			if (searchListI.size() == 0) {
				mailBody.append("<tr><td align=\"center\" bgcolor=\"#FFFFFF\" width=\"50px\" colspan = 2>No Recommendations in this category"
						+ "</td></tr>" + "\n");
			} else {

				for (SpecRecomListBean recomListBean : searchListI) {
					mailBody.append(getRecommendationTableRows(recomListBean));
				}
			}

			mailBody.append("</TBODY></TABLE></DIV> " + "\n");

		}

		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		// A failed write is logged and shown to the user, and the mail app is then not opened.
		boolean written = true;
		try {
			writeHtmlFile(activity, mailBody.toString(), fileName);
		} catch (IOException e) {
			Log.d(TAG, "emailSaveSearch: " + e.getMessage());
			Toast.makeText(activity, "Could not create the attachment.", Toast.LENGTH_SHORT).show();
			written = false;
		}
		// The lists are cleared whether or not the write succeeded, so a failed send leaves no
		// search results behind for the next build.
		searchListA = null;
		searchListB = null;
		searchListC = null;
		searchListD = null;
		searchListI = null;		
		if (written) {
			startEmailActivity(activity, deviceSetting,fileName);
		}
		
	}


	/**
	 * Single-recommendation detail document for a live criteria search. It has the same sections
	 * and the same "null" handling as getRecommendationDetailsHTML, but no closing HR and a line
	 * break after most red notices. It reads nothing from the five static lists, so it does not
	 * depend on setRecommendedLists.
	 */
	public static String recomDetails(Context activity,
			SearchCriteriaBean searchBean, SpecRecomDetailBean recom, String searchCriteria)
					throws Exception {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		if (searchCriteria != null && searchCriteria.length()>0) {
			// The heading is added only for a non-null, non-empty searchCriteria and reads label,
			// colon, space, then searchBean.toString(): "Search" gives "Search: " followed by the
			// bean's text.
			mailBody.append("<H2 class=header3>" + searchCriteria + ": " + searchBean.toString() + "</H2>\n");
		}

		mailBody.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>");

		// GradeEnum.valueOf throws IllegalArgumentException for a grade that is not a constant
		// name, which ends this method with that exception instead of a document.
		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		mailBody.append("<H3 class=header1>Grade: " + recom.getGrade() + " ("
				+ gradeTitle + ")" + "</H3>");

		mailBody.append("<H3 class=header1>Specific Recommendations: </H3>"
				+ recom.getRecom());
		if (!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0) {
			mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"
					+ recom.getPathwayToBenefit());
		}
		mailBody.append("<H3 class=header1>Frequency of Service:</H3>");

		if (recom.getFreqOfService().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(recom.getFreqOfService());
		}

		mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
		// Risk factors come from the target-population bean looked up by recommendation id, as in
		// getRecommendationDetailsHTML.
		SpecRecomTargetPopBean popBean = SearchUtil
				.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(popBean.getRiskFactorComments());
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Assessment:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Rationale:</H3>");
		}
		// length() != 0 is the same test as length() > 0 in getRecommendationDetailsHTML. The cuts
		// at 18 and 19 characters that follow strip the Rationale and Assessment headings.
		if (!recom.getTopicRationale().equals("null") && recom.getTopicRationale().length() != 0){
			if (recom.getTopicRationale().length() > 18
					&& recom.getTopicRationale().substring(0, 18)
					.equalsIgnoreCase("<h2>Rationale</h2>")) {
				mailBody.append(recom.getTopicRationale().substring(18));
			} else if (recom.getTopicRationale().length() > 19
					&& recom.getTopicRationale().substring(0, 19)
					.equalsIgnoreCase("<h2>Assessment</h2>")) {
				mailBody.append(recom.getTopicRationale().substring(19));
			} else {
				mailBody.append(recom.getTopicRationale());
			}
			
		} else {
			if (recom.getRationale().equals("null")) {
				mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
			} else {
				if (recom.getRationale().length() > 18
						&& recom.getRationale().substring(0, 18)
						.equalsIgnoreCase("<h2>Rationale</h2>")) {
					mailBody.append(recom.getRationale().substring(18));
				} else if (recom.getRationale().length() > 19
						&& recom.getRationale().substring(0, 19)
						.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getRationale().substring(19));
				} else {
					mailBody.append(recom.getRationale());
				}
			}
	
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		// Clinical or practice text is cut at 32 characters when it opens with either 32-character
		// heading; otherwise it is appended as stored.
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Clinical Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		// Discussion is looked up by topic id, and the 19-character "<h2>Discussion</h2>" is cut
		// only when more text follows it.
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
							"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);
		}

		boolean hasTools = false;

		mailBody.append("<H3 class=header1>Tools:</H3><ul>");
		// Each tool becomes a list item linking its URL, with the description in parentheses after
		// a space, unless the description equals "null" in any letter case.
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			mailBody.append("<li>");
			mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				mailBody.append("</li>");
			} else {
				mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			mailBody.append("<font color=\"red\">No Tools currently available.</font>");
		}

		mailBody.append("</ul>");
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// The same footer as the list builders: it closes the bordered box, shows the address only
		// when getFlag_e_p() is YES, then adds today's date as month/day/year.
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}
		return mailBody.toString();
	}

	/**
	 * Same document as the four-argument recomDetails, without the search-criteria heading; every
	 * other section follows the same rules.
	 */
	public static String recomDetails(Context activity,SearchCriteriaBean searchBean,SpecRecomDetailBean recom) throws Exception {
		 DeviceSettingsBean deviceSetting =
		 DeviceSettingsXmlUtil.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		mailBody.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>");

		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		mailBody.append("<H3 class=header1>Grade: " + recom.getGrade() + " ("
				+ gradeTitle + ") " + "</H3>");

		mailBody.append("<H3 class=header1>Specific Recommendations: </H3>"
				+ recom.getRecom());
		// Pathway is again skipped entirely when it is "null" or empty.
		if(!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0){
			mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"+recom.getPathwayToBenefit());
		}
		mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
		if (recom.getFreqOfService().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(recom.getFreqOfService());
		}

		mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
		SpecRecomTargetPopBean popBean = SearchUtil
				.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(popBean.getRiskFactorComments());
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Assessment:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Rationale:</H3>");
		}
		
		// Topic rationale first and own rationale as the fallback, with the Rationale and
		// Assessment headings cut at 18 and 19 characters respectively.
		if (!recom.getTopicRationale().equals("null") && recom.getTopicRationale().length() != 0){
			if (recom.getTopicRationale().length() > 18
					&& recom.getTopicRationale().substring(0, 18)
					.equalsIgnoreCase("<h2>Rationale</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(18));
				} else if (recom.getTopicRationale().length() > 19
					&& recom.getTopicRationale().substring(0, 19)
					.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(19));
				} else {
					mailBody.append(recom.getTopicRationale());
				} 
		} else {
			if (recom.getRationale().equals("null")) {
					mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
			} else {
				if (recom.getRationale().length() > 18
						&& recom.getRationale().substring(0, 18)
						.equalsIgnoreCase("<h2>Rationale</h2>")) {
					mailBody.append(recom.getRationale().substring(18));
				} else if (recom.getRationale().length() > 19
						&& recom.getRationale().substring(0, 19)
						.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getRationale().substring(19));
				} else {
					mailBody.append(recom.getRationale());
				}
			}		
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Clinical Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);}
		

		boolean hasTools = false;

		mailBody.append("<H3 class=header1>Tools:</H3><ul>");
		// Tools render as in the four-argument overload; an empty tools list puts the red notice
		// inside the open ul.
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			mailBody.append("<li>");
			mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				mailBody.append("</li>");
			} else {
				mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			mailBody.append("<font color=\"red\">No Tools currently available.</font>");
		}

		mailBody.append("</ul>");
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}
		return mailBody.toString();
	}

	/**
	 * Builds the same sections as the three-argument recomDetails inline, but without the line
	 * breaks after the red notices, then writes FILE_NAME and opens the mail app with it.
	 * Exceptions from the lookups or from writeHtmlFile propagate through throws Exception, and
	 * the mail app is then not opened.
	 */
	public static void emailRecomDetails(Context activity,SearchCriteriaBean searchBean,SpecRecomDetailBean recom) throws Exception {
		DeviceSettingsBean deviceSetting =
		DeviceSettingsXmlUtil.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		mailBody.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>");

		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		mailBody.append("<H3 class=header1>Grade: " + recom.getGrade() + " ("
				+ gradeTitle + ") " + "</H3>");

		mailBody.append("<H3 class=header1>Specific Recommendations: </H3>"
				+ recom.getRecom());
		if(!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0){
			mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"+recom.getPathwayToBenefit());
		}
		mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
		if (recom.getFreqOfService().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			mailBody.append(recom.getFreqOfService());
		}

		mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
		// Risk factors again come from the target-population bean, not from the detail bean.
		SpecRecomTargetPopBean popBean = SearchUtil
				.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			mailBody.append(popBean.getRiskFactorComments());
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Assessment:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Rationale:</H3>");
		}
		
		if (!recom.getTopicRationale().equals("null") && recom.getTopicRationale().length() != 0){
			if (recom.getTopicRationale().length() > 18
					&& recom.getTopicRationale().substring(0, 18)
					.equalsIgnoreCase("<h2>Rationale</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(18));
				} else if (recom.getTopicRationale().length() > 19
					&& recom.getTopicRationale().substring(0, 19)
					.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(19));
				} else {
					mailBody.append(recom.getTopicRationale());
				} 
		} else {
			if (recom.getRationale().equals("null")) {
					mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
			} else {
				if (recom.getRationale().length() > 18
						&& recom.getRationale().substring(0, 18)
						.equalsIgnoreCase("<h2>Rationale</h2>")) {
					mailBody.append(recom.getRationale().substring(18));
				} else if (recom.getRationale().length() > 19
						&& recom.getRationale().substring(0, 19)
						.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getRationale().substring(19));
				} else {
					mailBody.append(recom.getRationale());
				}
			}		
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Clinical Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT>");
		} else {
			mailBody.append(otherRecom);}
		

		boolean hasTools = false;

		mailBody.append("<H3 class=header1>Tools:</H3><ul>");
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			mailBody.append("<li>");
			mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				mailBody.append("</li>");
			} else {
				mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			mailBody.append("<font color=\"red\">No Tools currently available.</font>");
		}

		mailBody.append("</ul>");
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		// The write comes before startEmailActivity because the attachment is resolved by name
		// from the file on disk.
		writeHtmlFile(activity, mailBody.toString());
		startEmailActivity(activity, deviceSetting);
	}

	/**
	 * Practice-style variant of recomDetails. The headings are always Assessment and Practice
	 * Considerations, whatever getIsnewtabs returns, and the assessment comes only from the topic
	 * rationale, with no fallback to getRationale. Only "<h2>Assessment</h2>" (19 characters) and
	 * "<h2>Practice Considerations</h2>" (32 characters) are cut from the start of their texts.
	 * The optional criteria heading uses class header2 here, where recomDetails uses header3.
	 */
	public static String recomPracticeDetails(Context activity,
			SearchCriteriaBean searchBean, SpecRecomDetailBean recom, String searchCriteria)
					throws Exception {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}
		
		if (searchCriteria != null && searchCriteria.length()>0) {
			mailBody.append("<H2 class=header2>" + searchCriteria + ": " + searchBean.toString() + "</H2>\n");
		}

		mailBody.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>");

		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		mailBody.append("<H3 class=header1>Grade: " + recom.getGrade() + " ("
				+ gradeTitle + ") " + "</H3>");

		mailBody.append("<H3 class=header1>Specific Recommendations: </H3>"
				+ recom.getRecom());
		if (!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0) {
			mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"
					+ recom.getPathwayToBenefit());
		}
		mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
		if (recom.getFreqOfService().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(recom.getFreqOfService());
		}

		mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
		SpecRecomTargetPopBean popBean = SearchUtil
				.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(popBean.getRiskFactorComments());
		}

		mailBody.append("<H3 class=header1>Assessment:</H3>");
		
		// Only the exact string "null" brings the red notice; an empty topic rationale appends
		// nothing under the Assessment heading.
		if (recom.getTopicRationale().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getTopicRationale().length() > 19
				&& recom.getTopicRationale().substring(0, 19)
				.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(19));
			} else {
				mailBody.append(recom.getTopicRationale());
			}
		}
		
		
		mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			// A text starting with "<h2>Clinical Considerations</h2>" is not cut here and keeps
			// its own heading under Practice Considerations.
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		// Other Sections is looked up by topic id; a "null" result shows the red notice followed
		// by a line break.
		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);
		}

		boolean hasTools = false;

		mailBody.append("<H3 class=header1>Tools:</H3><ul>");
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			mailBody.append("<li>");
			mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				mailBody.append("</li>");
			} else {
				mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			mailBody.append("<font color=\"red\">No Tools currently available.</font>");
		}

		mailBody.append("</ul>");
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}

	/**
	 * Same as the four-argument recomPracticeDetails, without the criteria heading.
	 */
	public static String recomPracticeDetails(Context activity,SearchCriteriaBean searchBean,SpecRecomDetailBean recom) throws Exception {
		DeviceSettingsBean deviceSetting =
		DeviceSettingsXmlUtil.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}

		mailBody.append("<H2 id=title class=header2>"
				+ recom.getSpecRecomShortTitle() + "</H2>");

		String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
		mailBody.append("<H3 class=header1>Grade:  " + recom.getGrade() + " ("
				+ gradeTitle + ")" + "</H3>");

		mailBody.append("<H3 class=header1>Specific Recommendations: </H3>"
				+ recom.getRecom());
		if(!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0){
			mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"+recom.getPathwayToBenefit());
		}
		mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
		if (recom.getFreqOfService().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(recom.getFreqOfService());
		}

		mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
		SpecRecomTargetPopBean popBean = SearchUtil
				.getSpecRecomTargetPopBean(recom.getSpecRecomId());
		if (popBean.getRiskFactorComments().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(popBean.getRiskFactorComments());
		}

		mailBody.append("<H3 class=header1>Assessment:</H3>");
		
		if (recom.getTopicRationale().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getTopicRationale().length() > 19
				&& recom.getTopicRationale().substring(0, 19)
				.equalsIgnoreCase("<h2>Assessment</h2>")) {
					mailBody.append(recom.getTopicRationale().substring(19));
			} else {
				mailBody.append(recom.getTopicRationale());
			}
		}
		
		
		mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			// As in the four-argument overload, only the Practice Considerations heading is cut at
			// 32 characters.
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);
			}
		

		boolean hasTools = false;

		mailBody.append("<H3 class=header1>Tools:</H3><ul>");
		for (ToolsBean toolsBean : recom.getTools()) {
			hasTools = true;
			mailBody.append("<li>");
			mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
					+ toolsBean.getToolName() + "</A>");

			if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
				mailBody.append("</li>");
			} else {
				mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
			}
		}

		// else do this only when there are no tools
		if (!hasTools) {
			mailBody.append("<font color=\"red\">No Tools currently available.</font>");
		}

		mailBody.append("</ul>");
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}

	/**
	 * Builds with the four-argument recomPracticeDetails, writes FILE_NAME, then opens the mail
	 * app. An exception from the build or the write propagates, and no mail app opens.
	 */
	public static void emailRecomPracticeDetails(Context activity,SearchCriteriaBean searchBean,SpecRecomDetailBean recom, String searchCriteria)
			throws Exception {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();

		mailBody.append(recomPracticeDetails(activity, searchBean, recom, searchCriteria));
		writeHtmlFile(activity, mailBody.toString());

		startEmailActivity(activity, deviceSetting);
	}

	/**
	 * Three-argument counterpart: the attached document has no criteria heading.
	 */
	public static void emailRecomPracticeDetails(Context activity,SearchCriteriaBean searchBean, SpecRecomDetailBean recom) throws Exception {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();

		mailBody.append(recomPracticeDetails(activity, searchBean, recom));
		writeHtmlFile(activity, mailBody.toString());
		startEmailActivity(activity, deviceSetting);
	}
	
	/**
	 * One document for all recommendations of one topic. The title comes from the first bean's
	 * topic name, and each recommendation then gets a list item with grade, specific
	 * recommendation, optional pathway, frequency, risk factors and tools. The topic-wide sections
	 * (rationale or assessment, considerations, discussion, other sections) are written once at
	 * the end from the first bean after sorting. An empty list throws IndexOutOfBoundsException at
	 * the first get(0).
	 */
	public static String topicDetails(Context activity,
			List<SpecRecomDetailBean> recoms) {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append( deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}
		
		// The title is read before the sort below, so it comes from the first bean as passed,
		// while the closing sections use the first bean after sorting; when every bean shares one
		// topic, both name the same topic.
		mailBody.append("<H2 id=title class=header2>"
				+ recoms.get(0).getTopicName() + "</H2><UL>");

		// Sorts the caller's list in place by SpecRecomDetailBean's natural ordering, so the
		// caller sees the new order afterwards.
		Collections.sort(recoms);
		
		for (SpecRecomDetailBean recom : recoms) {
			mailBody.append("<LI>" + recom.getSpecRecomShortTitle());
			String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
			mailBody.append("<H3 class=header1>Grade: " + recom.getGrade()
					+ " (" + gradeTitle + ")</H3>");
	
			mailBody.append("<H3 class=header1>Specific Recommendations:</H3>");
			mailBody.append(recom.getRecom());
			if (!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0) {
				mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"
						+ recom.getPathwayToBenefit());
			}
	
			mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
			if (recom.getFreqOfService().equals("null")) {
				mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				mailBody.append(recom.getFreqOfService());
			}
	
			mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
			// Here risk factors are read from the bean's own getRiskFactor(), not from the
			// target-population lookup that the single-recommendation builders use.
			if (recom.getRiskFactor().equals("null")) {
				mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				mailBody.append(recom.getRiskFactor());
			}

			// The list item is closed before the tools heading, so each tools list sits between
			// items rather than inside one.
			mailBody.append("</LI><H3 class=header1>Tools:</H3><ul>");
	
			boolean hasTools = false;
			for (ToolsBean toolsBean : recom.getTools()) {
				hasTools = true;
				mailBody.append("<li>");
				mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
						+ toolsBean.getToolName() + "</A>");
	
				if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
					mailBody.append("</li>");
				} else {
					mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
				}
			}
	
			// else do this only when there are no tools
			if (!hasTools) {
				mailBody.append("<font color=\"red\">No Tools currently available.</font>");
			}
	
			mailBody.append("</ul>");
		}
		
		mailBody.append("</UL>");

		// The topic-wide sections are taken from the first bean after sorting, and Discussion and
		// Other Sections are looked up by its topic id.
		SpecRecomDetailBean recom = recoms.get(0);
		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Assessment:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Rationale:</H3>");
		}
		// equalsIgnoreCase is used here, so "NULL" also counts as missing, and an empty text gets
		// the notice too, unlike in the single-recommendation builders.
		if (recom.getTopicRationale().equalsIgnoreCase("null") || recom.getTopicRationale().length() == 0){
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getTopicRationale().length() > 18
				&& recom.getTopicRationale().substring(0, 18)
				.equalsIgnoreCase("<h2>Rationale</h2>")) {
				mailBody.append(recom.getTopicRationale().substring(18));
			} else if (recom.getTopicRationale().length() > 19
				&& recom.getTopicRationale().substring(0, 19)
				.equalsIgnoreCase("<h2>Assessment</h2>")) {
				mailBody.append(recom.getTopicRationale().substring(19));
			} else {
				mailBody.append(recom.getTopicRationale());
			}
		}

		if (recom.getIsnewtabs()) {
			mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		} else {
			mailBody.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		// The considerations text comes from the same first bean, with either 32-character heading
		// cut when more text follows.
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Clinical Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);
		}
		
		// The footer and date follow the same rules as in every other builder.
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}

		return mailBody.toString();
	}
	
	/**
	 * Uses a separate file name so that topic mails do not overwrite the list or detail attachment
	 * in FILE_NAME. A write failure is logged and shown to the user; the mail app is not opened.
	 */
	public static void emailTopicDetails(Context activity,
			List<SpecRecomDetailBean> recoms) {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(topicDetails(activity, recoms));
		try {
			writeHtmlFile(activity, mailBody.toString(), "PreventionTaskForce_Recommendations_Rx_Topic.html"); 
		} catch (IOException e) {
			Log.d(TAG, "emailTopicDetails: " + e.getMessage());
			Toast.makeText(activity, "Could not create the attachment.", Toast.LENGTH_SHORT).show();
			return;
		}
		// The literal passed here matches the one the write used, so the attachment is the file
		// just written.
		startEmailActivity(activity, deviceSetting, "PreventionTaskForce_Recommendations_Rx_Topic.html");  
	}

	/**
	 * Practice-style topic document with the same per-recommendation list as topicDetails. The
	 * closing headings are always Assessment and Practice Considerations, and only the Assessment
	 * (19 characters) and Practice Considerations (32 characters) headings are cut from the stored
	 * texts.
	 */
	public static String topicPracticeDetails(Context activity,
			List<SpecRecomDetailBean> recoms) {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(emailHtmlBuilder.toString());

		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append(  deviceSetting.getTitle() + " "
					+ deviceSetting.getName() + ", "
					+ deviceSetting.getInstitution());
			mailBody.append( emailBodyHeader.toString());
		} else{
			mailBody.append( emailBodyHeader.toString());
		}
		
		mailBody.append("<H2 id=title class=header2>"
				+ recoms.get(0).getTopicName() + "</H2><UL>");
		
		Collections.sort(recoms);
		for (SpecRecomDetailBean recom : recoms) {
			mailBody.append("<LI>" + recom.getSpecRecomShortTitle());
	
			String gradeTitle = GradeEnum.valueOf(recom.getGrade()).title();
			mailBody.append("<H3 class=header1>Grade: " + recom.getGrade()
					+ " (" + gradeTitle + ")</H3>");
	
			mailBody.append("<H3 class=header1>Specific Recommendations:</H3>");
			mailBody.append(recom.getRecom());
			if (!recom.getPathwayToBenefit().equals("null") && recom.getPathwayToBenefit().length()>0) {
				mailBody.append("<H3 class=header1>Pathway to Benefit: </H3>"
						+ recom.getPathwayToBenefit());
			}
	
			mailBody.append("<H3 class=header1>Frequency of Service:</H3>");
			if (recom.getFreqOfService().equals("null")) {
				mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				mailBody.append(recom.getFreqOfService());
			}
	
			mailBody.append("<H3 class=header1>Risk Factor Information:</H3>");
			if (recom.getRiskFactor().equals("null")) {
				mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				mailBody.append(recom.getRiskFactor());
			}
	

			mailBody.append("</LI><H3 class=header1>Tools:</H3><ul>");
	
			boolean hasTools = false;
			for (ToolsBean toolsBean : recom.getTools()) {
				hasTools = true;
				mailBody.append("<li>");
				mailBody.append("<A HREF='" + toolsBean.getToolUrl() + "'>"
						+ toolsBean.getToolName() + "</A>");
	
				if (toolsBean.getToolDescr().equalsIgnoreCase("null")) {
					mailBody.append("</li>");
				} else {
					mailBody.append(" (" + toolsBean.getToolDescr() + ")</li>");
				}
			}
	
			// else do this only when there are no tools
			if (!hasTools) {
				mailBody.append("<font color=\"red\">No Tools currently available.</font>");
			}
	
			mailBody.append("</ul>");
		}
		
		mailBody.append("</UL><H3 class=header1>Assessment:</H3>");
	
		SpecRecomDetailBean recom = recoms.get(0);
		// Missing here means "null" in any letter case or an empty string; both give the red
		// notice.
		if (recom.getTopicRationale().equalsIgnoreCase("null") || recom.getTopicRationale().length() == 0){
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (recom.getTopicRationale().length() > 19
				&& recom.getTopicRationale().substring(0, 19)
				.equalsIgnoreCase("<h2>Assessment</h2>")) {
				mailBody.append(recom.getTopicRationale().substring(19));
			} else {
				mailBody.append(recom.getTopicRationale());
			}
		}

		mailBody.append("<H3 class=header1>Practice Considerations:</H3>");
		
		if (recom.getClinicalConsidiration().equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			// A text opening with the Clinical Considerations heading is appended whole, heading
			// included.
			if (recom.getClinicalConsidiration().length() > 32
					&& recom.getClinicalConsidiration().substring(0, 32)
					.equalsIgnoreCase("<h2>Practice Considerations</h2>")) {
				mailBody.append(recom.getClinicalConsidiration().substring(32));
			} else {
				mailBody.append(recom.getClinicalConsidiration());
			}

		}

		mailBody.append("<H3 class=header1>Discussion:</H3>");
		String discussion = SearchUtil.getDiscussion(recom.getTopicId());
		if (discussion.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {

			if (discussion.length() > 19
					&& discussion.substring(0, 19).equalsIgnoreCase(
					"<h2>Discussion</h2>")) {
				mailBody.append(discussion.substring(19));
			} else {
				mailBody.append(discussion);
			}

		}

		mailBody.append("<H3 class=header1>Other Sections:</H3>");
		String otherRecom = SearchUtil.getOtherRecom(recom.getTopicId());
		if (otherRecom.equals("null")) {
			mailBody.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			mailBody.append(otherRecom);
		}
		
		Calendar cal = Calendar.getInstance();
		int yr = cal.get(Calendar.YEAR);
		int mon = cal.get(Calendar.MONTH) + 1;
		int day = cal.get(Calendar.DAY_OF_MONTH);
		if (deviceSetting.getFlag_e_p().equalsIgnoreCase("YES")) {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>"
					+ deviceSetting.getAddress() 
					+ "</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		} else {
			mailBody.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\"><DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer></H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"
					+ mon + "/" + day + "/" + yr
					+ "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>");
		}
		
		return mailBody.toString();
	}
	
	/**
	 * Writes under the same topic file name as emailTopicDetails, so either one replaces the
	 * other's attachment. On a write failure, the user sees a short message and no mail app opens.
	 */
	public static void emailTopicPracticeDetails(Context activity,
			List<SpecRecomDetailBean> recoms) {
		DeviceSettingsBean deviceSetting = DeviceSettingsXmlUtil
				.getDeviceSetting(activity);
		StringBuilder mailBody = new StringBuilder();
		mailBody.append(topicPracticeDetails(activity, recoms));
		try {
			writeHtmlFile(activity, mailBody.toString(), "PreventionTaskForce_Recommendations_Rx_Topic.html"); 
		} catch (IOException e) {
			Log.d(TAG, "emailTopicDetails: " + e.getMessage());
			Toast.makeText(activity, "Could not create the attachment.", Toast.LENGTH_SHORT).show();
			return;
		}
		startEmailActivity(activity, deviceSetting, "PreventionTaskForce_Recommendations_Rx_Topic.html");  
	}
	

	public static String emailPrintHtmlHeaderForTable() {

		String mailbody = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">"
				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
				+ "<head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />"
				+ "<title>Prevention TaskForce - Recommendations Rx</title>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scalable=1.0, maximum-scale=1.0\" />"
				+ "<style type=\"text/css\">"
				+ "/*<![CDATA[ */"
				+ " * {"
				+ " margin: 0;"
				+ " padding: 0;"

				+ "}#subContent {"
				+ "padding-left: 15px; "
				+ "padding-right: 15px; "
				+ "}"
				+ "body {"
				+ "margin: 0;"
				+ "    font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif;"
				+ "font-size: 12px;"
				+ "font-weight: normal;"
				+ "color: #333;"
				+ "background-color: white;"
				+ "line-height: 22px;"
				+ "}"
				+ "#container {"
				+ "margin: none;"
				+ "border: #666 solid 1px;"
				+ "}"
				+ "h1 {"
				+ "font-size: 14px;"
				+ "}"
				+ "h2 {"
				+ "font-size: 12px;"
				+ "}"
				+ "h4 {"
				+ "font-size: 11px;"
				+ "}"
				+ "#main {"
				+ "padding-left: 15px;"
				+ "padding-right: 15px;"
				+ "padding-top: 0;"
				+ "margin-top: 0px;"
				+ "}"
				+ "#main { background: white no-repeat scroll 67% 35px;}"
				+ "#main p,"
				+ "#main ul { padding: 0px;}"
				+ "#maincontent {"
				+ "padding-left:20px;"
				+ "padding-right:20px;"
				+ "}"
				+ ".header1 {"
				+ "font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif; color: #369;"
				+ "font-weight: bold;" + "font-size: 14px;"
				+ "padding-bottom: -55px;" + "}" + ".header2 {"
				+ "color: #369;" + "font-weight:bold;" + "font-size: 20px;"

				+ "    margin-bottom: 15px;" + "}" + ".heading {"
				+ "color: #FFF;" + "font-weight:normal;" + "font-size: 14px;"
				+ "margin: -3px 0 -6px 0;" + "}" + ".tablemain {" + 
				"align:eft; padding:5px 10px 5px 10px;" 
				+ "}" +
				".tablesplit1 {"+"text-align:center; background-color:#DDDDDD; width:50px; padding:5px 10px 5px 10px;"+"font-weight:bold;" +  "}" +     
				".tablesplit2 {"+"background-color:#DDDDDD; padding:5px 10px 5px 10px;"+"font-weight:bold;" + "}" +
				"#abtablecolor {" + "background-color:#adf2a6" + "}" +
				"#dtablecolor {" +"background-color:#f2a6a6;" +"}" +
				"#ctablecolor {" + "background-color:#eef2a6;"  +"}" +
				"#itablecolor {" + "background-color:#aaaaaa;" +"}" +
				
				".gradechar {"+"text-align:center;color:#000000;font-weight:bold;background-color:#ffffff; font-size:17px;padding:5px 10px 5px 10px;" +"}"+
				".shorttitle {"+"color:#000000;background-color:#ffffff; padding:5px 15px 5px 15px; "+ "}"+
				".subtitle {"+"font-family:Arial, Helvetica, sans-serif; font-size:11px; line-height:16px; " +"}" +
				".norecom {"+"text-align:center;background-color:#ffffff; padding:5px 15px 5px 15px;" +"}"+


				".footer {" + "color: #FFF;" + "font-weight: normal;"

				+ "font-size: 12px;" + "margin: -3px 0 -6px 0;"
				+ "vertical-align: bottom;" + "}" + ".patient { "

				+ "color:#369; font-size:18px;" + "font-weight:bold;" + "}"
				+ "/*]]>*/" + "</style>" + "</head>" + "<body>"
				+ "<div id=\"container\">";
		return mailbody;
	}

	/**
	 * Builds the head of a short-title page: the table prologue, then an open main div carrying a
	 * second style block for headings and square list markers, then the grey header band and an
	 * open bordered div for the caller's content. The institute heading holds strInstituteName
	 * followed directly by strInstituteSuffix when the name is non-empty: "North Clinic" and " -
	 * East" give "North Clinic - East".
	 */
	public static String getShortTitleHtmlHeader(String strInstituteName,
			String strInstituteSuffix) {

		StringBuilder builder = new StringBuilder();
		builder.append(emailPrintHtmlHeaderForTable().toString());

		builder.append("<div id=\"main\" style=\"background-image: none;\">"
				+ "<style type=\"text/css\"> * { margin: 0; padding: 0; }"
				+ "h1 { font-size: 17px; } h2 { font-size: 15px;}"
				+ "h3 { font-size: 14px; } h4 { font-size: 14px;}"
				+ "ul, li, ol {list-style: square outside;}"
				+ "ul li, ol li ,li ul,li lo{ margin-left: 15px; list-style: square outside;}"
				+ "#subContent {padding-left: 15px;padding-right: 15px;}" + "</style> </head><body>");

		// An empty name leaves the institute heading empty and ignores the suffix; a null name
		// throws NullPointerException at length().
		if (strInstituteName.length() > 0) {
			builder.append("<div style=\"margin-top: 15px; position: relative; background-color: #666; width: 100&#37;; height: 40px;\">"
						+ "<div style=\"position: absolute; left: 0px; top: 0px; width: 50&#37;; padding: 21px 0px 0px 18px;\" align=\"left\">"
						+ "<h2 class=\"heading\" id=\"dr\"></h2>"
						+ "</div>"
						+ "<div style=\"position: absolute; left: 48&#37;; top: 0px; width: 50&#37;; padding: 21px 20px 0px 0px;\" align=\"right\">"
						+ "<h2 class=\"heading\" id=\"institute\">"
						+ strInstituteName + strInstituteSuffix + "</h2>"
						+ "</div>" + "</div>");
		} else {
			builder.append("<div style=\"margin-top: 15px; position: relative; background-color: #666; width: 100&#37;; height: 40px;\">"
							+ "<div style=\"position: absolute; left: 0px; top: 0px; width: 50&#37;; padding: 21px 0px 0px 18px;\" align=\"left\">"
							+ "<h2 class=\"heading\" id=\"dr\"></h2>"
							+ "</div>"
							+ "<div style=\"position: absolute; left: 48&#37;; top: 0px; width: 50&#37;; padding: 21px 20px 0px 0px;\" align=\"right\">"
							+ "<h2 class=\"heading\" id=\"institute\"></h2>"
							+ "</div>" + "</div>");
		}
		// This bordered div stays open for the caller to append the list content and then close,
		// along with main and container.
		builder.append("<div style=\"border: #666 solid 1px; padding: 15px; \">");
		return builder.toString();

	}

	/**
	 * Returns exactly the header that getShortTitleHtmlHeader builds for the two institute
	 * strings. Its bordered, main and container divs are still open for the caller to fill and
	 * close.
	 */
	public static String getShortTitleList(Boolean selected,
			String strInstituteName, String strInstituteSuffix) {

		StringBuilder builder = new StringBuilder();
		builder.append(getShortTitleHtmlHeader(strInstituteName,strInstituteSuffix));
		return builder.toString();

	}
}
