/*
 * Builds HTML pages of recommendations, either for a saved search grouped by grade or for selected
 * topic details, writes each page to a named file in the app's private "cache" directory, and
 * starts an ACTION_SEND intent that attaches that file as a FileProvider URI. Search pages read
 * five static grade lists that loadRecommendedLists (A, B) and loadLowerGradeLists (C, D, I) fill,
 * so a builder must load the lists before it iterates them, and several senders set them back to
 * null afterwards. Pages join headerHtml, an optional sender line, titleHtml, body sections and a
 * dated footer that closes the open divs. Senders build, write, then attach, so a failed write
 * throws before any intent starts.
 */
package app.email;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.guidance.Grade;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.SavedSearch;
import app.guidance.SearchCriteria;
import app.model.DeviceSetting;
import app.model.Recommendation;
import app.model.Tool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract and made only of static members, so nothing here creates an instance; the grade lists
 * it holds are shared by every caller in the process.
 */
public abstract class RecommendationEmail {
	
	/**
	 * Sends the full detail page for every grade of the saved search. buildAllRecommendationsHtml
	 * produces sections for A, B, C, D and I, withTableStyles adds the getHtmlHeader style element
	 * to its head, and the five shared lists are cleared. The page is then written to the
	 * recommendations file that sendHtmlEmail attaches. An IOException from the write reaches the
	 * caller, and no email is started.
	 */
	public static void sendRecommendationsEmail(Context context, SavedSearch search) throws IOException {
		
		String htmlContent = "";
				
		// The settings are read once here and passed to sendHtmlEmail, which takes the sender name
		// for the subject; the builder reads its own copy for the page header and footer.
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(search);
		
		// The builder's page already begins with headerHtml. withTableStyles places the
		// getHtmlHeader style element just before that page's closing head tag, so the page
		// carries both sets of style rules.
		htmlContent += withTableStyles(buildAllRecommendationsHtml(context, search));
		
		// All five lists are set to null once the page text exists, since the string no longer
		// depends on them; any later reader must load them again before iterating.
		gradeA = null;
		gradeB = null;
		gradeC = null;
		gradeD = null;
		gradeI = null;
		
		// The write must come before sending, because the intent refers to the file only by its
		// URI and the mail app reads whatever the file holds at that moment.
		writeRecommendationsFile(context, htmlContent);
		
		sendHtmlEmail(context, deviceSetting);
		
	}
	
	/**
	 * Sends the grade tables page. buildAllTablesHtml returns one table per grade group with a
	 * count in each header, and it already inserts the table styles itself, so no withTableStyles
	 * call is made here. The lists are cleared, and the page is written and attached as in
	 * sendRecommendationsEmail.
	 */
	public static void sendTableRecommendationsEmail(Context context, SavedSearch search) throws IOException {
		
		String htmlContent = "";
				
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(search);
		
		htmlContent += buildAllTablesHtml(context, search);
		
		// The lists are cleared after building and before the write, so a failed write still
		// leaves them null.
		gradeA = null;
		gradeB = null;
		gradeC = null;
		gradeD = null;
		gradeI = null;
		
		writeRecommendationsFile(context, htmlContent);
		
		sendHtmlEmail(context, deviceSetting);
		
	}
	
	/**
	 * Sends detail sections for grades A and B only. saveRecommendedHtml builds the page, clears
	 * all five lists and writes the recommendations file itself; this method then writes the
	 * returned page to the same file again and starts the email.
	 */
	public static void sendRecommendedEmail(Context context, SavedSearch search) throws IOException {
		
		String htmlContent = "";
				
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(search);
		
		// saveRecommendedHtml reloads A and B from the same saved search before it builds.
		htmlContent += saveRecommendedHtml(context, search);
		
		// The same text that saveRecommendedHtml already wrote replaces the file, so the attached
		// content is unchanged.
		writeRecommendationsFile(context, htmlContent);
		
		sendHtmlEmail(context, deviceSetting);
		
	}
	
	/**
	 * Sends the page with a single table of A and B results. This sender does not null the lists,
	 * so gradeA and gradeB stay loaded after the email starts, until the next load or clear.
	 */
	public static void sendRecommendedTableEmail(Context context, SavedSearch search) throws IOException {
		
		String htmlContent = "";
				
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(search);
		
		// The styles from getHtmlHeader are added to the head of the builder's own output, which
		// begins with headerHtml.
		htmlContent += withTableStyles(buildRecommendedTableHtml(context, search));
		
		// The file holds the styled page when sendHtmlEmail attaches it.
		writeRecommendationsFile(context, htmlContent);
		
		sendHtmlEmail(context, deviceSetting);
		
	}
	
	public static  String getHtmlHeader()
	{
		String result = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" " +
		"\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">" + 
		"<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">" + 
		"<head><meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\" />" + 
		"<title>Prevention TaskForce - Recommendations Rx</title>" + 
		"<meta name=\"viewport\" content=\"width=device-width, initial-scalable=1.0, maximum-scale=1.0\" />" + 
		"<style type=\"text/css\">" + 
		"/*<![CDATA[ */" +		
		" * { margin: 0; padding: 0;}" +

		"#subContent {padding-left: 15px; padding-right: 15px; }" + 
		"body {margin: 0;    font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif;font-size: 12px;font-weight: normal;color: #333;background-color: white;line-height: 22px;}" +
		"#container {margin: none;border: #666 solid 1px;}" + 
		"h1 {font-size: 14px;}" + 
		"h2 {font-size: 12px;}" + 
		"h4 {font-size: 11px;}" + 
		"#main {padding-left: 15px;padding-right: 15px;padding-top: 0;margin-top: 0px;}" +
		"#main { background: white no-repeat scroll 67% 35px;}" +
		"#main p,#main ul { padding: 0px;}" + 
		"#maincontent {padding-left:20px;padding-right:20px;}" +
		".header1 {"+
			"font-family:\"Trebuchet MS\", Arial, Helvetica, sans-serif; color: #369;font-weight: bold;font-size: 14px;padding-bottom: -55px;"+ 
		"}"+
		".header2 {color: #369;font-weight:bold;font-size: 20px;    margin-bottom: 15px;}" +
		".heading {color: #FFF;font-weight:normal;font-size: 14px;margin: -3px 0 -6px 0;}" +
		".tablemain {align:eft; padding:5px 10px 5px 10px;}" +
		".tablesplit1 {text-align:center; background-color:#DDDDDD; width:50px; padding:5px 10px 5px 10px;font-weight:bold;}" +
		".tablesplit2 {background-color:#DDDDDD; padding:5px 10px 5px 10px;font-weight:bold;}" +
		"#abtablecolor {background-color:#adf2a6}" +
		"#dtablecolor {background-color:#f2a6a6;}" +
		"#ctablecolor {background-color:#eef2a6;}" +
		"#itablecolor {background-color:#aaaaaa;}" +
		".gradechar {text-align:center;color:#000000;font-weight:bold;background-color:#ffffff; font-size:17px;padding:5px 10px 5px 10px;}" +
		".shorttitle {color:#000000;background-color:#ffffff; padding:5px 15px 5px 15px; }" +
		".subtitle {font-family:Arial, Helvetica, sans-serif; font-size:11px; line-height:16px; }" +
		".norecom {text-align:center;background-color:#ffffff; padding:5px 15px 5px 15px;}" +
		".footer {color: #FFF;font-weight: normal;font-size: 12px;margin: -3px 0 -6px 0;vertical-align: bottom;}" +
		".patient { color:#369; font-size:18px;font-weight:bold;}" +
		"/*]]>*/" +
		"</style></head><body>" +		
		"<div id=\"container\">";
		
		// The returned string leaves the body and the container div open; a caller that used the
		// whole string would have to close them.
		return result;

	}
	
	/**
	 * Returns the given page with the style element of getHtmlHeader inserted before its first
	 * closing head tag.
	 */
	private static String withTableStyles(String html) {
		// The header text is built again on each call, and only its style element is kept.
		String header = getHtmlHeader();
		// The start index is the opening "<style" and the end index is the index of "</style>"
		// plus its 8 characters, so the cut includes both tags.
		String styles = header.substring(header.indexOf("<style"), header.indexOf("</style>") + "</style>".length());
		// The html must contain "</head>". If it does not, headEnd is -1 and substring(0, -1)
		// throws StringIndexOutOfBoundsException. Only the first closing head tag is used.
		int headEnd = html.indexOf("</head>");
		// Example: for "<head><title>t</title></head><body>" headEnd is 22, so the result is those
		// first 22 characters, then the style element, then "</head><body>". The inserted rules
		// follow any rules already in the head.
		return html.substring(0, headEnd) + styles + html.substring(headEnd);
	}
	
	/**
	 * Grade A summaries from the most recent loadRecommendedLists call. The field is static and
	 * shared by all methods, and it is null before the first load and after any clearing step.
	 */
	private static List<RecommendationSummary> gradeA = null;
	/**
	 * Grade B summaries, loaded and cleared together with gradeA.
	 */
	private static List<RecommendationSummary> gradeB = null;
	
	/**
	 * Grade C summaries. Only loadLowerGradeLists fills this list, so builders call it before they
	 * read the list.
	 */
	private static List<RecommendationSummary> gradeC = null;
	/**
	 * Grade D summaries, filled by loadLowerGradeLists together with C and I.
	 */
	private static List<RecommendationSummary> gradeD = null;
	private static List<RecommendationSummary> gradeI = null;
	
	/**
	 * Opening fragment of every page built here. It ends inside an open H2 with id institute in
	 * the top bar, so the next appended text becomes that heading, and titleHtml must follow to
	 * close it. It also leaves the container and main divs open, and each footer closes them. Its
	 * style element has no rules for the table classes, so table pages get those rules from
	 * withTableStyles.
	 */
	private static String headerHtml =
		"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" " +
		"\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">\n" + 
		"<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">\n"+
		"<head>\n"+
		"<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\"><title>" +
						"Prevention TaskForce - Recommendations Rx</title>\n" + 
		"<head><meta name=\"viewport\" content=\"width=device-width; initial-scalable=1.0; maximum-scale=1.0;\">\n"+
		
		
		"<STYLE type=text/css>*" +
		" {\n"+
		"PADDING-BOTTOM: 0px; MARGIN: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px}\n" +
		"#subContent {PADDING-LEFT: 15px; PADDING-RIGHT: 15px}\n" +
		"BODY {   LINE-HEIGHT: 22px; BACKGROUND-COLOR: white; MARGIN: 0px; FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #333; FONT-SIZE: 12px; FONT-WEIGHT: normal}\n" +
		"#container {}\n" +
		"H1 { FONT-SIZE: 14px} H2 { "+ 
		  "  FONT-SIZE: 12px } H4 {  FONT-SIZE: 11px }\n"+
		"OL {LIST-STYLE-TYPE: disc} UL {MARGIN-LEFT: 25px}OL { "+  
		  "   MARGIN-LEFT: 25px}LI {  MARGIN-BOTTOM: 0.5em; VERTICAL-ALIGN: 50%}\n"+
		"EM {FONT-STYLE: italic; COLOR: #333} A IMG {BORDER-BOTTOM: medium none; BORDER-LEFT: medium none; BORDER-TOP: medium none; BORDER-RIGHT: medium none}\n"+
		"#main {  MARGIN-TOP: 0px; PADDING-LEFT: 15px; PADDING-RIGHT: 15px; PADDING-TOP: 0px} #main { BACKGROUND: white no-repeat 67% 35px }\n"+
		"#main P {  PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px }\n"+
		"#main UL { PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; PADDING-RIGHT: 0px; PADDING-TOP: 0px }\n"+
		".header1 { FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #369; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n" +
		".header2 { MARGIN-BOTTOM: 15px; COLOR: #369; FONT-SIZE: 20px; FONT-WEIGHT: bold }\n"+
		".header3 { MARGIN-BOTTOM: 15px; FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #369; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n" +
		".heading { MARGIN: -3px 0px -6px; COLOR: #fff; FONT-SIZE: 14px; FONT-WEIGHT: normal } .grade { FONT-FAMILY: \"Trebuchet MS\", Arial, Helvetica, sans-serif; COLOR: #096; FONT-SIZE: 14px; FONT-WEIGHT: bold }\n" +
		".footer {MARGIN: -3px 0px -6px; COLOR: #fff; FONT-SIZE: 12px; VERTICAL-ALIGN: bottom; FONT-WEIGHT: normal}\n"+
		"LI.multiple LI { LIST-STYLE: square none outside; DISPLAY: list-item; FLOAT: none; COLOR: #1c78c4; MARGIN-LEFT: 14px }\n" +
		"#main H1 {   MARGIN-BOTTOM: 15px } #main H3 { MARGIN: 6px 0px; FONT-SIZE: 14px; FONT-WEIGHT: normal }\n" +
		"#main H4 {   MARGIN-TOP: 15px; MARGIN-BOTTOM: 10px; FONT-SIZE: 12px; FONT-WEIGHT: bold }\n"+
		".top {   PADDING-BOTTOM: 2px; BACKGROUND-COLOR: #cccccc; PADDING-LEFT: 2px; PADDING-RIGHT: 2px; MARGIN-LEFT: 10px; FONT-SIZE: 10px; PADDING-TOP: 2px } \n"+
		"#main OL {   PADDING-BOTTOM: 20px; LIST-STYLE-TYPE: decimal; PADDING-RIGHT: 40px }\n"+
		".figure {BORDER-BOTTOM: #000000 1px solid; BORDER-LEFT: #000000 1px solid; MARGIN: 20px 10px 10px 8%; DISPLAY: block; BORDER-TOP: #000000 1px solid; BORDER-RIGHT: #000000 1px solid }\n" +
		".figuretxt {MARGIN: 10px 10px 10px 20%; DISPLAY: block; FONT-WEIGHT: bold }\n"+
		"#main HR {   MARGIN: 30px 0px}</STYLE>\n"+

		"<META name=GENERATOR content=\"MSHTML 8.00.6001.19258\"></head>\n" +
		"<BODY><DIV id=container><DIV style=\"BACKGROUND-IMAGE: none\" id=\"main\">\n" +
		"<DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; MARGIN-TOP: 15px; WIDTH: 100%; HEIGHT: 40px\">\n"+
		"<DIV style=\"POSITION: absolute; PADDING-BOTTOM: 0px; PADDING-LEFT: 18px; WIDTH: 50%; PADDING-RIGHT: 0px; TOP: 0px; PADDING-TOP: 21px; LEFT: 0px\" align=left>\n" +
		"<H2 id=dr class=heading>Prevention TaskForce Recommendations Rx</H2></DIV>\n"+
		"<DIV style=\"POSITION: absolute; PADDING-BOTTOM: 0px; PADDING-LEFT: 0px; WIDTH: 50%; PADDING-RIGHT: 20px; TOP: 0px; PADDING-TOP: 21px; LEFT: 48%\" align=right>\n"+
		"<H2 id=institute class=heading>\n";



	/**
	 * Closes the institute heading and the two top bar divs, then opens a bordered content box and
	 * a paragraph. The first "</DIV>" that a footer appends closes this box.
	 */
	private static String titleHtml =
		"</H2></DIV></DIV>\n"+
		"<DIV style=\"BORDER-BOTTOM: #666 1px solid; BORDER-LEFT: #666 1px solid; PADDING-BOTTOM: 15px; PADDING-LEFT: 15px; PADDING-RIGHT: 15px; BORDER-TOP: #666 1px solid; BORDER-RIGHT: #666 1px solid; PADDING-TOP: 15px\"><P>\n";

	/**
	 * Builds a single topic page inline, with the same sections in the same order as
	 * buildTopicHtml, except that its missing-value messages have no trailing line break. It then
	 * writes the page to the recommendations file and starts the email.
	 */
	public static void sendTopicEmail(Context context, SearchCriteria criteria, RecommendationDetail selectedDetail) throws IOException {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);

		StringBuilder html = new StringBuilder();
		html.append(headerHtml.toString());
		// The flag is compared ignoring case, so "yes" or "Yes" also adds the sender line. Any
		// other value leaves the institute heading empty, and titleHtml only closes it.
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			// The line is title, a space, name, a comma and institute, in that order. It becomes
			// the text of the institute heading that headerHtml left open.
			html.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute());
			html.append(titleHtml.toString());
		}else {
			html.append(titleHtml.toString());
		}
		
		html.append("<H2 id=title class=header2>" + selectedDetail.getTitle() + "</H2>");
		// The grade code is turned into a Grade value, and its label goes in parentheses, so grade
		// "A" prints as "Grade: A (" plus that label plus ") ".
		String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
		html.append("<H3 class=header1>Grade: " + selectedDetail.getGrade()+ " (" + gradeTitle + ") </H3>" );
		html.append("<H3 class=header1>Specific Recommendations: </H3>" +selectedDetail.getText() );
		// The text "null" marks a missing value in these fields. Pathway to Benefit is left out
		// entirely when it is missing or empty, while the sections below print a red message
		// instead.
		if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
			html.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
		}
		html.append("<H3 class=header1>Frequency of Service:</H3>");
		// Only the exact text "null" gets the message; an empty frequency adds nothing after its
		// heading.
		if(selectedDetail.getFrequency().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			html.append(selectedDetail.getFrequency());
		}
		html.append("<H3 class=header1>Risk Factor Information:</H3>");
		// The risk text comes from the rule found by the recommendation id, not from the detail
		// itself; the topic list builders read it from the detail instead.
		Recommendation rec = SearchUtil.getRule(selectedDetail.getRecommendationId());
		if(rec.getRiskText().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			html.append(rec.getRiskText());
		}
		// Entries with new tabs use the Assessment and Practice Considerations headings; all
		// others use Rationale and Clinical Considerations. The same flag controls both heading
		// pairs below.
		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Assessment:</H3>");
		}else{
			html.append("<H3 class=header1>Rationale:</H3>");
		}
		
		// When the topic rationale is "null" or empty, the discussion text fills this section
		// instead, with either stored heading stripped.
		if (selectedDetail.getTopicRationale().equals("null")|| selectedDetail.getTopicRationale().length()==0) {
			if (selectedDetail.getDiscussion().equals("null")) {
				// The message appears only when the discussion is "null"; an empty discussion adds
				// nothing.
				html.append("<FONT COLOR='RED'>No information available.</FONT>");
			}else if(selectedDetail.getDiscussion().length() > 18 && selectedDetail.getDiscussion().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")){
				// Example: the discussion "<h2>Rationale</h2><p>x</p>" is 26 characters long, and
				// its first 18 match the heading ignoring case, so "<p>x</p>" from index 18 is
				// appended. The length test is strictly greater, so a value that is only the
				// heading falls through and is appended whole.
				html.append(selectedDetail.getDiscussion().substring(18));
			}else if(selectedDetail.getDiscussion().length() > 19 && selectedDetail.getDiscussion().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				// "<h2>Assessment</h2>" is 19 characters long, one more than the Rationale
				// heading, hence the different cut.
				html.append(selectedDetail.getDiscussion().substring(19));
			}
			else {
				html.append(selectedDetail.getDiscussion());
			}
		} else {
			// The rationale itself is used here, with the same heading stripping as the discussion
			// fallback; in this branch it is known to be neither "null" nor empty.
			if (selectedDetail.getTopicRationale().length() > 18 &&  selectedDetail.getTopicRationale().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")) {
				html.append(selectedDetail.getTopicRationale().substring(18));
			}else if(selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				html.append(selectedDetail.getTopicRationale().substring(19));
			}
			else {
				html.append(selectedDetail.getTopicRationale());
			}
		}
		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Practice Considerations:</H3>");
		}else{
			html.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		if(selectedDetail.getGuideline().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
			// Both considerations headings are 32 characters long: 4 for "<h2>", 23 for the words
			// and 5 for "</h2>". One cut therefore serves either heading.
			html.append(selectedDetail.getGuideline().substring(32));
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			html.append(selectedDetail.getGuideline());
		}
		html.append("<H3 class=header1>Discussion:</H3>");
		// The discussion section comes from the page body stored for the topic id. A leading
		// 19-character "<h2>Discussion</h2>" is removed when the body is longer than that heading.
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			html.append(body.substring(19));
		}else{
			html.append(body);
		}
		
		html.append("<H3 class=header1>Other Sections:</H3>");
		// Other Sections is appended as returned, with no heading stripped.
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			html.append(otherSections);
		}
		html.append("<H3 class=header1>Tools:</H3><ul>");
		// Counts the appended tools, so an empty tools list can be detected after the loop.
		int i =0;
		for(Tool tool: selectedDetail.getTools()) {
			// The tool URL and title go into the anchor as stored, with the URL between single
			// quotes.
			html.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
			// A tool text of "null", in any case, closes the item with no note; any other text
			// follows in parentheses.
			if(tool.getText().equalsIgnoreCase("null")) {
				html.append("</li>");
			}else {
				html.append(" (" + tool.getText() + ")</li>");
			}
			i++;
		}
		// With no tools, the message is placed inside the open ul, which is closed just below.
		if(i == 0){
			html.append("<font color=\"red\">No Tools currently available.</font>");
		}
		html.append("</ul>");
		//Insert Footers
		Calendar cal=Calendar.getInstance();
        
		int year= cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so January is 0 and the added one prints it as 1 in the
		// month/day/year stamp.
		int month=cal.get(Calendar.MONTH)+1; 
		int day=cal.get(Calendar.DATE);
        
		// With the flag set, the footer's left cell shows the address; without it that cell is
		// empty. Both branches print the same date on the right.
		if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
			// The leading "</DIV>" closes the bordered box opened by titleHtml before the grey
			// footer bar opens.
			html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			html.append(deviceSetting.getAddress());
			html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			// The four closing divs end the date cell, the footer bar, and the main and container
			// divs opened by headerHtml.
			html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
		
		}
		else {
			html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			html.append("");
			html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));		
		}
		// The file is written before the intent starts, since the intent carries only the file's
		// URI.
		writeRecommendationsFile(context, html.toString());
		sendHtmlEmail(context, deviceSetting);
	}
	
	/**
	 * Sends the assessment form of a single topic page built by buildTopicAssessmentHtml, using
	 * the recommendations file; the criteria argument only passes through to the builder.
	 */
	public static void sendTopicAssessmentEmail(Context context, SearchCriteria criteria, RecommendationDetail selectedDetail) throws IOException {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		String htmlContent = buildTopicAssessmentHtml(context, criteria, selectedDetail);
		
			htmlContent =  "" + htmlContent;
		
		writeRecommendationsFile(context, htmlContent);
		
		sendHtmlEmail(context, deviceSetting);
	}
	
	/**
	 * Sends the page for a list of topic details. The file name ending in "_Topic.html" keeps this
	 * page apart from the recommendations file. The list must hold at least one
	 * RecommendationDetail, and the builder sorts it in place.
	 */
	public static void sendTopicListEmail(Context context, List topicList) throws IOException {
		
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		StringBuilder builder = new StringBuilder();
		
		builder.append(buildTopicListHtml(context, topicList));
		
		// A failed write is logged and passed on to the caller, and no email is started.
		try {
			// The name given here must match the one passed to startEmailIntent below, which
			// builds the attachment URI from that name.
			writeHtmlFile(context, builder.toString(), "PreventionTaskForce_Recommendations_Rx_Topic.html");
		}catch(IOException e) {
			// Logs under the "EmailUtil" tag, then rethrows, so the caller gets the original
			// exception.
			Log.d("EmailUtil", "emailTopicDetails: " + e.getMessage());
			throw e;
		}
		
		// Reached only after a successful write.
		startEmailIntent(context, deviceSetting, "PreventionTaskForce_Recommendations_Rx_Topic.html");
		
	}
	
/**
 * Works like sendTopicListEmail but builds with buildTopicListAssessmentHtml, which uses the
 * Assessment and Practice Considerations headings. It writes to and attaches the same
 * "_Topic.html" file.
 */
public static void sendTopicListAssessmentEmail(Context context, List topicList) throws IOException {
	
	DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
	
	StringBuilder builder = new StringBuilder();
	
	builder.append(buildTopicListAssessmentHtml(context, topicList));
	
	try {
		writeHtmlFile(context, builder.toString(), "PreventionTaskForce_Recommendations_Rx_Topic.html");
	}catch(IOException e) {
		Log.d("EmailUtil", "emailTopicDetails: " + e.getMessage());
		throw e;
	}
	
	startEmailIntent(context, deviceSetting, "PreventionTaskForce_Recommendations_Rx_Topic.html");
	
}
	
	/**
	 * Builds a page with one table of the A and B results: a header row with their combined count,
	 * a Grade and Title row, then one row per result. It loads A and B itself and leaves them
	 * loaded. The row classes and color ids are defined only in getHtmlHeader's style element, so
	 * this page needs withTableStyles, as sendRecommendedTableEmail applies, to show them styled.
	 */
	public static String buildRecommendedTableHtml(Context context, SavedSearch savedSearch) {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		// Reloads A and B from this saved search, so the rows reflect it whatever the lists held
		// before.
		loadRecommendedLists(savedSearch);
		
		StringBuilder htmlBuilder = new StringBuilder();

		htmlBuilder.append(headerHtml.toString());
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			htmlBuilder.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			htmlBuilder.append(titleHtml.toString());
		}else {
			htmlBuilder.append(titleHtml.toString());
		}
        // The heading appears only for a titled search. It reads the title, a colon and the
        // criteria's toString text, for example "Adults:" followed by that text.
        if(!savedSearch.getTitle().equalsIgnoreCase("")) {
            htmlBuilder.append("<H2 class=" + "header3" + ">" +savedSearch.getTitle()+":"+savedSearch.getCriteria().toString() + "</H2>\n");
            savedSearch.getTitle().substring(0, Math.min(savedSearch.getTitle().length(), 10));
        }
		
		//Start building table
		htmlBuilder.append("<div id=\"maincontent\">");
		// &#37; is the character reference for '%', so the table width is 100%.
		htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
		htmlBuilder.append("<tbody>");
		
		//header row "A,B"
		htmlBuilder.append("<tr>");
		htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\">");
		
		// Combined count for the header row: with 3 grade A and 2 grade B results it prints 5
		// before " - Recommended (A, B)".
		int lengthofA = gradeA.size() + gradeB.size();
		
		htmlBuilder.append(lengthofA); //append list length
		htmlBuilder.append("<b> - Recommended (A, B)</b>");
		htmlBuilder.append("</td></tr>");
		
		htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
		htmlBuilder.append("</td></tr>");
		
		// Each summary is resolved to its full detail through its specific recommendation id. A
		// rows come before B rows, and each keeps its list order.
		for(RecommendationSummary summary: gradeA){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}
		for(RecommendationSummary summary: gradeB){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}
		//end row
		
		htmlBuilder.append("<br><br>");
		
		htmlBuilder.append("<tr>");
					
		//End table
		htmlBuilder.append("</tbody></table></div><br/br/><br/>");
		
		// Closes the bordered box opened by titleHtml, after the table and its maincontent div are
		// closed.
		htmlBuilder.append("</div>");
		
		Calendar cal=Calendar.getInstance();
        
		int year= cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1; 
		int day=cal.get(Calendar.DATE);
        
		if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
			htmlBuilder.append("<DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append(deviceSetting.getAddress());
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
		}
		else {
			htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append("");
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
					
		}
		// Returns the page without writing it; the caller decides whether to add styles and write
		// it.
		return htmlBuilder.toString();
	}
	
	public static String buildAllRecommendationsHtml(Context context, SavedSearch savedSearch) {

		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(savedSearch);
		
		StringBuilder htmlBuilder = new StringBuilder();

		htmlBuilder.append(headerHtml.toString());
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			htmlBuilder.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			htmlBuilder.append(titleHtml.toString());
		}else {
			htmlBuilder.append(titleHtml.toString());
		}
        if(!savedSearch.getTitle().equalsIgnoreCase("")) {
            htmlBuilder.append("<H2 class=" + "header3" + ">" +savedSearch.getTitle()+":"+savedSearch.getCriteria().toString() + "</H2>\n");
            savedSearch.getTitle().substring(0, Math.min(savedSearch.getTitle().length(), 10));
        }		
		
		// Each result needs a full detail lookup by its specific recommendation id before its
		// section can be built.
		for(RecommendationSummary summary: gradeA){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
		for(RecommendationSummary summary: gradeB){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
		
		//Now get the Grades C, D and I
		loadLowerGradeLists(savedSearch);
		
		for(RecommendationSummary summary: gradeC){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}

		for(RecommendationSummary summary: gradeD){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
		
		for(RecommendationSummary summary: gradeI){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
		
		Calendar cal=Calendar.getInstance();
        
		int year= cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1; 
		int day=cal.get(Calendar.DATE);
        
		// Same footer as the topic pages: the first "</DIV>" closes the bordered box, and the grey
		// bar then carries the optional address and the date.
		if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
			htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append(deviceSetting.getAddress());
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
			
		}
		else {
			htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append("");
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
					
		}
		
		// Returned without writing; sendRecommendationsEmail adds the table styles, then writes
		// and sends it.
		return htmlBuilder.toString();
	}

public static String buildAllTablesHtml(Context context, SavedSearch savedSearch) {

		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		loadRecommendedLists(savedSearch);
		
		StringBuilder htmlBuilder = new StringBuilder();

		// Inserting the getHtmlHeader styles into headerHtml defines tablemain, gradechar,
		// shorttitle and the four color ids used below. The fragment's "</head>" is found before
		// any institute text is appended.
		htmlBuilder.append(withTableStyles(headerHtml));
		
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			htmlBuilder.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			htmlBuilder.append(titleHtml.toString());
		}else {
			htmlBuilder.append(titleHtml.toString());
		}
        if(!savedSearch.getTitle().equalsIgnoreCase("")) {
            htmlBuilder.append("<H2 class=" + "header3" + ">" +savedSearch.getTitle()+":"+savedSearch.getCriteria().toString() + "</H2>\n");
            savedSearch.getTitle().substring(0, Math.min(savedSearch.getTitle().length(), 10));
        }		
		
        //Start building table
		htmlBuilder.append("<div id=\"maincontent\">");
		htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
		htmlBuilder.append("<tbody>");
		
		//header row "A,B"
		htmlBuilder.append("<tr>");
		// The two-column span lets the count header cover both the Grade and the Title column.
		htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\">");
		htmlBuilder.append("<b>");
		// The same combined count as in buildRecommendedTableHtml; for example 3 + 2 gives 5.
		int lengthofA = gradeA.size() + gradeB.size();
		
		htmlBuilder.append(lengthofA); //append list length
		htmlBuilder.append(" - Recommended (A, B)</b>");
		htmlBuilder.append("</td></tr>");
		
		htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
		htmlBuilder.append("</td></tr>");
		
		for(RecommendationSummary summary: gradeA){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}
		for(RecommendationSummary summary: gradeB){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}
		//end row
		htmlBuilder.append("</tbody></table>");
		// Spacing between the tables, placed after one table closes and before the next opens.
		htmlBuilder.append("<br><br>");
		
		//header "C"
		htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
		htmlBuilder.append("<tbody>");
		htmlBuilder.append("<tr>");
		htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"ctablecolor\">");
		htmlBuilder.append("<b>");
		loadLowerGradeLists(savedSearch);
		// When gradeC is null, no number is written before the label.
		if(gradeC != null) {
			htmlBuilder.append(gradeC.size());
		}
		htmlBuilder.append(" - Selectively Recommended (C)</b>");
		htmlBuilder.append("</td></tr>");
		
		htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
		htmlBuilder.append("</td></tr>");
		for(RecommendationSummary summary: gradeC){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}		
		//end row
		htmlBuilder.append("</tbody></table>");
		htmlBuilder.append("<br><br>");
		
		//header "D"
		htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
		htmlBuilder.append("<tbody>");		
		htmlBuilder.append("<tr>");
		htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"dtablecolor\">");
		htmlBuilder.append("<b>");
		// The D count, printed before " - Not Recommended (D)".
		int len2 = gradeD.size();
		htmlBuilder.append(len2);
		htmlBuilder.append(" - Not Recommended (D)</b>");
		htmlBuilder.append("</td></tr>");
		htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
		htmlBuilder.append("</td></tr>");
		for(RecommendationSummary summary: gradeD){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}		
		//end row
		htmlBuilder.append("</tbody></table>");
		htmlBuilder.append("<br><br>");
		
		//header "I"
		htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
		htmlBuilder.append("<tbody>");		
		htmlBuilder.append("<tr>");
		htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"itablecolor\">");
		htmlBuilder.append("<b>");
		int len3 = gradeI.size();
		htmlBuilder.append(len3);
		htmlBuilder.append(" - Uncertain (I)</b>");
		htmlBuilder.append("</td></tr>");
		htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
		htmlBuilder.append("</td></tr>");
		for(RecommendationSummary summary: gradeI){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeRow(selectedDetail));
		}		
		//end row
		htmlBuilder.append("<tr>");
		htmlBuilder.append("</tbody></table><br>");
								
		//End table
		htmlBuilder.append("</div>");
		
		Calendar cal=Calendar.getInstance();
        
		int year= cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1; 
		int day=cal.get(Calendar.DATE);
        
		if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
			htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append(deviceSetting.getAddress());
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
		}
		else {
			htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			htmlBuilder.append("");
			htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
					
		}
		
		// Returned without writing; sendTableRecommendationsEmail writes and sends it.
		return htmlBuilder.toString();
	}
	
	/**
	 * Builds the A and B detail page, clears all five shared lists, writes the page to the
	 * recommendations file and returns the same text. It does not start an email. An IOException
	 * from the write reaches the caller after the lists are already null.
	 */
	public static String saveRecommendedHtml(Context context, SavedSearch savedSearch) throws IOException {

		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);		
		
		loadRecommendedLists(savedSearch);
		
		StringBuilder htmlBuilder = new StringBuilder();
		
		htmlBuilder.append(headerHtml.toString());
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			htmlBuilder.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			htmlBuilder.append(titleHtml.toString());
		}else {
			htmlBuilder.append(titleHtml.toString());
		}
        if(!savedSearch.getTitle().equalsIgnoreCase("")) {
            htmlBuilder.append("<H2 class=" + "header3" + ">" +savedSearch.getTitle()+":"+savedSearch.getCriteria().toString() + "</H2>\n");
            savedSearch.getTitle().substring(0, Math.min(savedSearch.getTitle().length(), 10));
        }		
		
		// Sections for A come first, then B, each built from a fresh detail lookup.
		for(RecommendationSummary summary: gradeA){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
		for(RecommendationSummary summary: gradeB){
			RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
			htmlBuilder.append(buildGradeSection(selectedDetail));
		}
	Calendar cal=Calendar.getInstance();
        
	int year= cal.get(Calendar.YEAR);
	int month=cal.get(Calendar.MONTH)+1; 
	int day=cal.get(Calendar.DATE);
        
	if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
		htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
		htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
		htmlBuilder.append(deviceSetting.getAddress());
		htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
		htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
	}
	else {
		htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
		htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
		htmlBuilder.append("");
		htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
		htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
				
	}
	
	// The lists are cleared before the write, so they are null whether or not the write succeeds.
	gradeA = null;
	gradeB = null;
	gradeC = null;
	gradeD = null;
	gradeI = null;
	
	// Written under the recommendations file name, the same file that sendHtmlEmail attaches.
	writeRecommendationsFile(context, htmlBuilder.toString());
	// Returns the text that was just written, which sendRecommendedEmail then writes and sends.
	return htmlBuilder.toString();
}
/**
 * Builds, writes and returns the single A and B table page. Only gradeA and gradeB are read,
 * although all five lists are cleared at the end. The head gets the table styles from
 * withTableStyles, so the written file is styled as it stands. No email is started.
 */
public static String saveAllTablesHtml(Context context, SavedSearch savedSearch) throws IOException {

	DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
	loadRecommendedLists(savedSearch);
	
	StringBuilder htmlBuilder = new StringBuilder();

	// The same head insertion as in buildAllTablesHtml.
	htmlBuilder.append(withTableStyles(headerHtml));
	
	if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
		htmlBuilder.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
		htmlBuilder.append(titleHtml.toString());
	}else {
		htmlBuilder.append(titleHtml.toString());
	}
    if(!savedSearch.getTitle().equalsIgnoreCase("")) {
        htmlBuilder.append("<H2 class=" + "header3" + ">" +savedSearch.getTitle()+":"+savedSearch.getCriteria().toString() + "</H2>\n");
        savedSearch.getTitle().substring(0, Math.min(savedSearch.getTitle().length(), 10));
    }		
	
    //Start building table
	htmlBuilder.append("<div id=\"maincontent\">");
	htmlBuilder.append("<table bgcolor=\"#999999\" border=\"0\" cellpadding=\"5\" cellspacing=\"1\" width=\"100&#37;\" >");
	htmlBuilder.append("<tbody>");
	htmlBuilder.append("<tr>");
	htmlBuilder.append("<td colspan=\"2\" class=\"tablemain\" id=\"abtablecolor\">");
	htmlBuilder.append("<b>");
	// The combined A plus B count for the single header row.
	int lengthofA = gradeA.size() + gradeB.size();
	htmlBuilder.append(lengthofA); //append list length
	htmlBuilder.append(" - Recommended (A, B)</b>");
	htmlBuilder.append("</td></tr>");
	htmlBuilder.append("<tr><td class=\"tablesplit1\">Grade</td><td class=\"tablesplit2\">Title");
	htmlBuilder.append("</td></tr>");
	
	for(RecommendationSummary summary: gradeA){
		RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
		htmlBuilder.append(buildGradeRow(selectedDetail));
	}
	for(RecommendationSummary summary: gradeB){
		RecommendationDetail selectedDetail = SearchUtil.getEntryDetail(summary.getSpecRecomId());
		htmlBuilder.append(buildGradeRow(selectedDetail));
	}
	//end row
	htmlBuilder.append("<br><br>");
	htmlBuilder.append("<tr>");
							
	//End table
	htmlBuilder.append("</tbody></table></div><br/br/><br/>");
	// Closes the bordered box opened by titleHtml once the table and its maincontent div are
	// closed.
	htmlBuilder.append("</div>");
	
	Calendar cal=Calendar.getInstance();
    
	int year= cal.get(Calendar.YEAR);
	int month=cal.get(Calendar.MONTH)+1; 
	int day=cal.get(Calendar.DATE);
    
	if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
		htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
		htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
		htmlBuilder.append(deviceSetting.getAddress());
		htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
		htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
	}
	else {
		htmlBuilder.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
		htmlBuilder.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
		htmlBuilder.append("");
		htmlBuilder.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
		htmlBuilder.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
				
	}
	
	gradeA = null;
	gradeB = null;
	gradeC = null;
	gradeD = null;
	gradeI = null;
	
	writeRecommendationsFile(context, htmlBuilder.toString());
	return htmlBuilder.toString();
}

	
	/**
	 * Builds one recommendation's full section: title, grade, specific text, optional pathway,
	 * frequency, risk text, rationale or assessment, considerations, discussion, other sections
	 * and tools. It ends with a horizontal rule that separates consecutive sections on the detail
	 * pages. It uses the same "null" tests and heading stripping as buildTopicHtml, but adds no
	 * page header or footer.
	 */
	private static String buildGradeSection(RecommendationDetail selectedDetail) {
		StringBuilder htmlBuilder = new StringBuilder();
		htmlBuilder.append("<H2 id=title class=header2>" + selectedDetail.getTitle() + "</H2>\n");
		String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
		// Here the label follows "( " with a space, so grade B prints as "Grade: B ( " plus the
		// label plus ") ".
		htmlBuilder.append("<H3 class=header1>Grade: " + selectedDetail.getGrade()+ " ( " + gradeTitle + ") </H3>" );
		
		htmlBuilder.append("<H3 class=header1>Specific Recommendations:</H3>" +selectedDetail.getText() + "</H3>" );
		if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
			htmlBuilder.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
		}
		
		htmlBuilder.append("<H3 class=header1>Frequency of Service:</H3>");
		if(selectedDetail.getFrequency().equals("null")){
			htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			htmlBuilder.append(selectedDetail.getFrequency());
		}
		htmlBuilder.append("<H3 class=header1>Risk Factor Information:</H3>");
		// The risk text comes from the rule with this recommendation id, one lookup per section.
		Recommendation rec = SearchUtil.getRule(selectedDetail.getRecommendationId());
		if(rec.getRiskText().equals("null")){
			htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			htmlBuilder.append(rec.getRiskText());
		}
		
		if(selectedDetail.isNewTabs()){
			htmlBuilder.append("<H3 class=header1>Assessment:</H3>");
		}else{
			htmlBuilder.append("<H3 class=header1>Rationale:</H3>");
		}		
		
		// The same fallback as on the topic page: a "null" or empty rationale gives way to the
		// discussion text.
		if (selectedDetail.getTopicRationale().equals("null") || selectedDetail.getTopicRationale().length() == 0) {
			if (selectedDetail.getDiscussion().equals("null")) {
				htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
			}else if(selectedDetail.getDiscussion().length() > 18 && selectedDetail.getDiscussion().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")){
				htmlBuilder.append(selectedDetail.getDiscussion().substring(18));
			}else if(selectedDetail.getDiscussion().length() > 19 && selectedDetail.getDiscussion().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				htmlBuilder.append(selectedDetail.getDiscussion().substring(19));
			}
			else {
				htmlBuilder.append(selectedDetail.getDiscussion());
			}
		} else {
			if (selectedDetail.getTopicRationale().length() > 18 &&  selectedDetail.getTopicRationale().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")) {
				htmlBuilder.append(selectedDetail.getTopicRationale().substring(18));
			}else if(selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				htmlBuilder.append(selectedDetail.getTopicRationale().substring(19));
			}
			else {
				htmlBuilder.append(selectedDetail.getTopicRationale());
			}
		}
		
		if(selectedDetail.isNewTabs()){
			htmlBuilder.append("<H3 class=header1>Practice Considerations:</H3>");
		}else{
			htmlBuilder.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		// A "null" guideline prints the message; otherwise a leading 32-character considerations
		// heading is cut when the text is longer than it.
		if(selectedDetail.getGuideline().equals("null")){
			htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
			htmlBuilder.append(selectedDetail.getGuideline().substring(32));
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			htmlBuilder.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			htmlBuilder.append(selectedDetail.getGuideline());
		}
		
		htmlBuilder.append("<H3 class=header1>Discussion:</H3>");
		// One page body lookup per section, keyed by topic id, so results from the same topic each
		// show the same discussion.
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			htmlBuilder.append(body.substring(19));
		}else{
			htmlBuilder.append(body);
		}		
		htmlBuilder.append("<H3 class=header1>Other Sections:</H3>");
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			htmlBuilder.append("<FONT COLOR='RED'>No information available.</FONT>");
		}else{
			htmlBuilder.append(otherSections);
		}		
		htmlBuilder.append("<H3 class=header1>Tools:</H3><ul>");
		int i =0;
		for(Tool tool: selectedDetail.getTools()) {
			htmlBuilder.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
			// A tool without text gets no note; otherwise the text follows the anchor directly,
			// with no space before the parenthesis.
			if(tool.getText().equalsIgnoreCase("null")) {
				htmlBuilder.append("</li>");
			}else {
				htmlBuilder.append("(" + tool.getText() + ")</li>");
			}
			i++;
		}
		if(i == 0){
			htmlBuilder.append("<font color=\"red\">No Tools currently available.</font>");
		}
		
		// Closes the tools list and adds the rule that divides this section from the next.
		htmlBuilder.append("</ul><HR>");
		return htmlBuilder.toString();
	}
	
	/**
	 * Builds one row of the grade tables: the grade code in a gradechar cell, then the title in a
	 * shorttitle cell followed by an empty subtitle span. Those classes come from getHtmlHeader's
	 * styles, so the row is unstyled unless withTableStyles was applied to the page.
	 */
	private static String buildGradeRow(RecommendationDetail selectedDetail) {
		return "<tr><td class=\"gradechar\">" + selectedDetail.getGrade() + "</td><td class=\"shorttitle\">" + selectedDetail.getTitle() + "<span class=\"subtitle\">" + "</span></td></tr>";
	}
	
	/**
	 * Builds the single topic page with header, sections and footer and returns it without writing
	 * it. Its missing-value messages end with a line break, unlike those in sendTopicEmail.
	 */
	public static String buildTopicHtml(Context context, SearchCriteria criteria, RecommendationDetail selectedDetail) {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		StringBuilder html = new StringBuilder();
		html.append(headerHtml.toString());
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			html.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			html.append(titleHtml.toString());
		}else {
			html.append(titleHtml.toString());
		}
		html.append("<H2 id=title class=header2>" + selectedDetail.getTitle() + "</H2>");
		
		String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
		html.append("<H3 class=header1>Grade: " + selectedDetail.getGrade()+ " (" + gradeTitle + ") </H3>" );
		html.append("<H3 class=header1>Specific Recommendations: </H3>" +selectedDetail.getText() );
		if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
			html.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
		}
		html.append("<H3 class=header1>Frequency of Service:</H3>");
		if(selectedDetail.getFrequency().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(selectedDetail.getFrequency());
		}
		html.append("<H3 class=header1>Risk Factor Information:</H3>");
		Recommendation rec = SearchUtil.getRule(selectedDetail.getRecommendationId());
		if(rec.getRiskText().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(rec.getRiskText());
		}
		
		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Assessment:</H3>");
		}else{
			html.append("<H3 class=header1>Rationale:</H3>");
		}		
		
		if (selectedDetail.getTopicRationale().equals("null")||selectedDetail.getTopicRationale().length()==0) {
			if (selectedDetail.getDiscussion().equals("null")) {
				html.append("<FONT COLOR='RED'>No information available.</FONT>");
			}else if(selectedDetail.getDiscussion().length() > 18 && selectedDetail.getDiscussion().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")){
				html.append(selectedDetail.getDiscussion().substring(18));
			}else if(selectedDetail.getDiscussion().length() > 19 && selectedDetail.getDiscussion().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				html.append(selectedDetail.getDiscussion().substring(19));
			}
			else {
				html.append(selectedDetail.getDiscussion());
			}
		} else {
			if (selectedDetail.getTopicRationale().length() > 18 &&  selectedDetail.getTopicRationale().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")) {
				html.append(selectedDetail.getTopicRationale().substring(18));
			}else if(selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				html.append(selectedDetail.getTopicRationale().substring(19));
			}
			else {
				html.append(selectedDetail.getTopicRationale());
			}
		}
		
		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Practice Considerations:</H3>");
		}else{
			html.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		if(selectedDetail.getGuideline().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			html.append(selectedDetail.getGuideline());
		}
		
		// The discussion comes from the page body for the topic id, with a leading
		// "<h2>Discussion</h2>" removed when the body is longer than it.
		html.append("<H3 class=header1>Discussion:</H3>");
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			html.append(body.substring(19));
		}else{
			html.append(body);
		}		
		html.append("<H3 class=header1>Other Sections:</H3>");
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(otherSections);
		}		
		html.append("<H3 class=header1>Tools:</H3><ul>");
		int i =0;
		for(Tool tool: selectedDetail.getTools()) {
			html.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
			if(tool.getText().equalsIgnoreCase("null")) {
				html.append("</li>");
			}else {
				html.append(" (" + tool.getText() + ")</li>");
			}
			i++;
		}
		if(i == 0){
			html.append("<font color=\"red\">No Tools currently available.</font>");
		}
		html.append("</ul>");
		//Insert Footers
		Calendar cal=Calendar.getInstance();
        
		int year= cal.get(Calendar.YEAR);
		int month=cal.get(Calendar.MONTH)+1; 
		int day=cal.get(Calendar.DATE);
        
		// Same footer as in sendTopicEmail: the address appears only when the flag is set, and the
		// date is on the right.
		if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
			html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			html.append(deviceSetting.getAddress());
			html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
			
		}
		else {
			html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
			html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
			html.append("");
			html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
			html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
					
		}
				
		return html.toString();
	}
	
	/**
	 * Always uses the Assessment and Practice Considerations headings, whatever isNewTabs
	 * says, and strips only those two stored headings.
	 */
	public static String buildTopicAssessmentHtml(Context context, SearchCriteria criteria, RecommendationDetail selectedDetail) {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		StringBuilder html = new StringBuilder();
		html.append(headerHtml.toString());
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			html.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			html.append(titleHtml.toString());
		}else {
			html.append(titleHtml.toString());
		}
		html.append("<H2 id=title class=header2>" + selectedDetail.getTitle() + "</H2>");
		String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
		// This grade line has two spaces after "Grade:" and no space before the closing tag,
		// unlike the other builders.
		html.append("<H3 class=header1>Grade:  " + selectedDetail.getGrade()+ " (" + gradeTitle + ")</H3>" );
		
		
		
		html.append("<H3 class=header1>Specific Recommendations: </H3>" +selectedDetail.getText() );
		if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
			html.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
		}
		html.append("<H3 class=header1>Frequency of Service:</H3>");
		if(selectedDetail.getFrequency().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(selectedDetail.getFrequency());
		}
		html.append("<H3 class=header1>Risk Factor Information:</H3>");
		Recommendation rec = SearchUtil.getRule(selectedDetail.getRecommendationId());
		if(rec.getRiskText().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(rec.getRiskText());
		}			
		
		html.append("<H3 class=header1>Assessment:</H3>");
		// Only the text "null" triggers the message. An empty rationale adds nothing under the
		// heading, and the discussion is not used as a fallback here.
		if (selectedDetail.getTopicRationale().equals("null")) {
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			// A leading 19-character Assessment heading is cut; a leading Rationale heading stays
			// in the text.
			if (selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")) {
				html.append(selectedDetail.getTopicRationale().substring(19));
			}else {
				html.append(selectedDetail.getTopicRationale());
			}
		}
		
		html.append("<H3 class=header1>Practice Considerations:</H3>");
		if(selectedDetail.getGuideline().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			html.append(selectedDetail.getGuideline());
		}
		html.append("<H3 class=header1>Discussion:</H3>");
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			html.append(body.substring(19));
		}else{
			html.append(body);
		}
		
		html.append("<H3 class=header1>Other Sections:</H3>");
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(otherSections);
		}
		
		html.append("<H3 class=header1>Tools:</H3><ul>");
		int i =0;
		for(Tool tool: selectedDetail.getTools()) {
			html.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
			if(tool.getText().equalsIgnoreCase("null")) {
				html.append("</li>");
			}else {
				html.append(" (" + tool.getText() + ")</li>");
			}
			i++;
		}
		if(i == 0){
			html.append("<font color=\"red\">No Tools currently available.</font>");
		}
		html.append("</ul>");
		
		//Insert Footers
				Calendar cal=Calendar.getInstance();
		        
				int year= cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH)+1; 
				int day=cal.get(Calendar.DATE);
		        
		        
				if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append(deviceSetting.getAddress());
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
				
				}
				else {
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append("");
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
							
				}
		
		// Returned for sendTopicAssessmentEmail to write and send.
		return html.toString();
	}
	
	/**
	 * Replaces gradeC, gradeD and gradeI with the saved search's results for those grades. The
	 * lists are set to null first, so if a query throws, any list not yet reloaded is null rather
	 * than holding an earlier search's results.
	 */
	private static void loadLowerGradeLists(SavedSearch recommendedSearch) {
		gradeC = null;
		gradeD = null;
		gradeI = null;
		
		// One SearchUtil query per grade code, each result stored as returned.
		gradeC = SearchUtil.searchWithCriteria(recommendedSearch, "C");
		gradeD = SearchUtil.searchWithCriteria(recommendedSearch, "D");
		gradeI = SearchUtil.searchWithCriteria(recommendedSearch, "I");
	}
	
	/**
	 * Replaces gradeA and gradeB with the saved search's grade A and B results; the null
	 * assignments mean a failed query leaves no older list behind. Each search-based builder calls
	 * it before it reads A or B.
	 */
	private static void loadRecommendedLists(SavedSearch recommendedSearch) {
		gradeA = null;
		gradeB = null;
		
		gradeA = SearchUtil.searchWithCriteria(recommendedSearch, "A");
		gradeB = SearchUtil.searchWithCriteria(recommendedSearch, "B");
	}
	
	/**
	 * Attaches the recommendations file that writeRecommendationsFile writes; the name here and
	 * the name in that method must stay equal.
	 */
	private static void sendHtmlEmail(Context context, DeviceSetting deviceSetting) {
		startEmailIntent(context, deviceSetting, "PreventionTaskForce_Recommendations_Rx.html");
	}
	
	/**
	 * Builds and starts an ACTION_SEND intent with an HTML type, a subject and the named file
	 * attached as a content URI from the FileProvider. It does not write the file, so the caller
	 * must have written it first.
	 */
	private static void startEmailIntent(Context context, DeviceSetting deviceSetting, String htmlFileName) {
		
		Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The MIME type decides which apps can take the intent; the ActivityNotFoundException
        // handler below covers the case where none can.
        emailIntent.setType("text/html");
        // The recipient array holds one empty address, so the user enters the recipient in the
        // mail app.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
        String subject = "Prevention TaskForce Recommendations Rx";
        // The sender name is added only when a name is set. The title is inserted as is, so an
        // empty title leaves a double space before the name.
        if ((deviceSetting != null) && (deviceSetting.getName().length() > 0)){
        	subject += " From " + deviceSetting.getTitle() + " " + deviceSetting.getName();
        }
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // Installs a fresh VM policy built with no detections or penalties, which replaces the
        // process-wide StrictMode VM policy from this point on.
        StrictMode.setVmPolicy(builder.build());
        
        // The grant flags let the receiving app read and write the content URI attached below.
        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        emailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        
	    // getDir("cache") returns the private "app_cache" directory in the app's data directory
	    // and creates it if absent. writeHtmlFile makes the same call, so both sides refer to one
	    // file.
	    File cacheDir = context.getDir("cache", Context.MODE_PRIVATE);
	    File file = new File(cacheDir, htmlFileName);
	    
	    // getUriForFile throws IllegalArgumentException if the file lies outside the paths
	    // configured for this provider authority, so the provider's path configuration must cover
	    // this directory.
	    Uri fileUri = FileProvider.getUriForFile(context, "gov.fenvara.epss.fileprovider", file);
	    
		// EXTRA_STREAM carries the URI, not the content. The receiving app reads the file through
		// the provider, so the file must still exist at that point.
		emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		
		// If no app handles ACTION_SEND for text/html, the user is told so, and the written file
		// stays on disk.
		try {
			context.startActivity(emailIntent);			
		}catch(ActivityNotFoundException e) {
			// Shows a short toast and returns normally, so the caller sees no exception.
			Toast.makeText(context, "No email app is available.", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	/**
	 * Builds one page for a list of details from one topic. It uses a topic title heading, one
	 * list item per detail with grade, specific text, pathway, frequency, risk text and tools, and
	 * then topic-wide sections taken from the first element after sorting. The list must be
	 * non-empty, and its elements must be mutually comparable RecommendationDetail objects, since
	 * Collections.sort reorders the caller's list in place.
	 */
	public static String buildTopicListHtml(Context context, List selectedTopics) {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		StringBuilder html = new StringBuilder();
		html.append(headerHtml.toString());
		
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			html.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			html.append(titleHtml.toString());
		}else {
			html.append(titleHtml.toString());
		}
		
		// The topic title is read before sorting, from the first element in the caller's order;
		// the topic sections below use the first element after sorting.
		html.append("<H2 id=title class=header2>" + ((RecommendationDetail)selectedTopics.get(0)).getTopicTitle() + "</H2><UL>");
		// Sorts by the elements' natural order; elements that are not Comparable cause a
		// ClassCastException.
		Collections.sort(selectedTopics);
		Iterator titerator = selectedTopics.iterator();
		while(titerator.hasNext()) {
			// The iterator is raw, so each element is cast here.
			RecommendationDetail selectedDetail = (RecommendationDetail)titerator.next();
			html.append("<LI>" + selectedDetail.getTitle());
			String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
			
			html.append("<H3 class=header1>Grade: " + selectedDetail.getGrade()+ " (" + gradeTitle + ")</H3>" );
			html.append("<H3 class=header1>Specific Recommendations:</H3>");
			html.append(selectedDetail.getText());
			if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
				html.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
			}
			html.append("<H3 class=header1>Frequency of Service:</H3>");
			if(selectedDetail.getFrequency().equals("null")){
				html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			}else{
				html.append(selectedDetail.getFrequency());
			}
			
			html.append("<H3 class=header1>Risk Factor Information:</H3>");
			// The risk text here is read from each detail directly, not looked up through
			// SearchUtil.getRule.
			if (selectedDetail.getRiskText().equals("null")) {
				html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				html.append(selectedDetail.getRiskText());
			}
			// The item closes after the risk text, so each detail's tools list follows its item
			// inside the outer UL.
			html.append("</LI>");
			html.append("<H3 class=header1>Tools:</H3><ul>");
			int i =0;
			// The tool counter starts again at zero for each detail, so the no-tools message is
			// decided per detail.
			for(Tool tool: selectedDetail.getTools()) {
				html.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
				if(tool.getText().equalsIgnoreCase("null")) {
					html.append("</li>");
				}else {
					html.append(" (" + tool.getText() + ")</li>");
				}
				i++;
			}
			if(i == 0){
				html.append("<font color=\"red\">No Tools currently available.</font>");
			}
			html.append("</ul>");
		}
		html.append("</UL>");
		// After sorting, this is the first detail in natural order; its rationale, considerations,
		// discussion and other sections stand for the whole topic.
		RecommendationDetail selectedDetail = (RecommendationDetail)selectedTopics.get(0);
		
		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Assessment:</H3>");
		}else{
			html.append("<H3 class=header1>Rationale:</H3>");
		}
		
		// Here "null" is matched ignoring case, and a missing or empty rationale prints the
		// message; list pages do not fall back to the discussion.
		if (selectedDetail.getTopicRationale().equalsIgnoreCase("null")||selectedDetail.getTopicRationale().length()==0) {
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			if (selectedDetail.getTopicRationale().length() > 18 &&  selectedDetail.getTopicRationale().substring(0, 18).equalsIgnoreCase("<h2>Rationale</h2>")) {
				html.append(selectedDetail.getTopicRationale().substring(18));
			}else if(selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
				html.append(selectedDetail.getTopicRationale().substring(19));
			}
			else {
				html.append(selectedDetail.getTopicRationale());
			}
		}

		if(selectedDetail.isNewTabs()){
			html.append("<H3 class=header1>Practice Considerations:</H3>");
		}else{
			html.append("<H3 class=header1>Clinical Considerations:</H3>");
		}
		if(selectedDetail.getGuideline().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			html.append(selectedDetail.getGuideline());
		}
		html.append("<H3 class=header1>Discussion:</H3>");
		// The discussion and other sections are looked up once per page, by the first detail's
		// topic id.
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			html.append(body.substring(19));
		}else{
			html.append(body);
		}
		
		html.append("<H3 class=header1>Other Sections:</H3>");
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(otherSections);
		}
		
		//Insert Footers
				Calendar cal=Calendar.getInstance();
		        
				int year= cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH)+1; 
				int day=cal.get(Calendar.DATE);
		        
		        
				if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append(deviceSetting.getAddress());
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
					
				}
				else {
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append("");
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));		
							
				}
		
		// Returned for sendTopicListEmail, which writes it to the "_Topic.html" file.
		return html.toString();
	}
	
	/**
	 * The assessment form of buildTopicListHtml. It builds the same items per detail, but the
	 * topic sections use the Assessment and Practice Considerations headings whatever isNewTabs
	 * says, and only those two stored headings are stripped. The preconditions are the same: a
	 * non-empty list of comparable RecommendationDetail elements, sorted in place.
	 */
	public static String buildTopicListAssessmentHtml(Context context, List selectedTopics) {
		DeviceSetting deviceSetting = DeviceSettingsXmlUtil.getDeviceSetting(context);
		
		StringBuilder html = new StringBuilder();
		html.append(headerHtml.toString());
		
		if(deviceSetting.getFlagEP().equalsIgnoreCase("YES")) {
			html.append(deviceSetting.getTitle() + " " + deviceSetting.getName() + ", " + deviceSetting.getInstitute() );
			html.append(titleHtml.toString());
		}else {
			html.append(titleHtml.toString());
		}
		
		
		// The title comes from the first element before sorting, as in buildTopicListHtml.
		html.append("<H2 id=title class=header2>" + ((RecommendationDetail)selectedTopics.get(0)).getTopicTitle() + "</H2><UL>");
		Collections.sort(selectedTopics);
		Iterator titerator = selectedTopics.iterator();
		while(titerator.hasNext()) {
			RecommendationDetail selectedDetail = (RecommendationDetail)titerator.next();
			html.append("<LI>" + selectedDetail.getTitle());
			String gradeTitle = Grade.valueOf(selectedDetail.getGrade()).getLabel();
			
			html.append("<H3 class=header1>Grade: " + selectedDetail.getGrade()+ " (" + gradeTitle + ")</H3>" );
			html.append("<H3 class=header1>Specific Recommendations:</H3>");
			html.append(selectedDetail.getText());
			if(!selectedDetail.getPathwayToBenefit().equals("null") && selectedDetail.getPathwayToBenefit().length() > 0 ){
				html.append("<H3 class=header1>Pathway to Benefit: </H3>" +selectedDetail.getPathwayToBenefit());
			}
			html.append("<H3 class=header1>Frequency of Service:</H3>");
			if(selectedDetail.getFrequency().equals("null")){
				html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			}else{
				html.append(selectedDetail.getFrequency());
			}
			
			html.append("<H3 class=header1>Risk Factor Information:</H3>");
			// The risk text is read from the detail, as on the other list page.
			if (selectedDetail.getRiskText().equals("null")) {
				html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
			} else {
				html.append(selectedDetail.getRiskText());
			}
			html.append("</LI>");
			html.append("<H3 class=header1>Tools:</H3><ul>");
			int i =0;
			for(Tool tool: selectedDetail.getTools()) {
				html.append("<li><A HREF='" + tool.getUrl() + "'>"+ tool.getTitle() + "</A>" );
				if(tool.getText().equalsIgnoreCase("null")) {
					html.append("</li>");
				}else {
					html.append(" (" + tool.getText() + ")</li>");
				}
				i++;
			}
			if(i == 0){
				html.append("<font color=\"red\">No Tools currently available.</font>");
			}
			html.append("</ul>");
		}
		html.append("</UL>"); 
		RecommendationDetail selectedDetail = (RecommendationDetail)selectedTopics.get(0);
		
		// The heading is fixed, and a missing or empty rationale, matched ignoring case, prints
		// the message.
		html.append("<H3 class=header1>Assessment:</H3>");
		if (selectedDetail.getTopicRationale().equalsIgnoreCase("null")||selectedDetail.getTopicRationale().length()==0) {
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		} else {
			// Only a leading 19-character Assessment heading is cut; any other text is appended as
			// it is.
			if (selectedDetail.getTopicRationale().length() > 19 && selectedDetail.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")) {
				html.append(selectedDetail.getTopicRationale().substring(19));
			}else {
				html.append(selectedDetail.getTopicRationale());
			}
		}

		// The heading is fixed, and only a leading Practice Considerations heading is cut from the
		// guideline.
		html.append("<H3 class=header1>Practice Considerations:</H3>");
		if(selectedDetail.getGuideline().equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(selectedDetail.getGuideline().length() > 32 && selectedDetail.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
			html.append(selectedDetail.getGuideline().substring(32));
		}
		else{
			html.append(selectedDetail.getGuideline());
		}
		html.append("<H3 class=header1>Discussion:</H3>");
		String body = SearchUtil.getPageBody(selectedDetail.getTopicId());
		if(body.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else if(body.length() > 19 && body.substring(0, 19).equalsIgnoreCase("<h2>Discussion</h2>")){
			html.append(body.substring(19));
		}else{
			html.append(body);
		}
		
		
		html.append("<H3 class=header1>Other Sections:</H3>");
		String otherSections = SearchUtil.getPageSummary(selectedDetail.getTopicId());
		if(otherSections.equals("null")){
			html.append("<FONT COLOR='RED'>No information available.</FONT><br/>");
		}else{
			html.append(otherSections);
		}
		
		//Insert Footers
				Calendar cal=Calendar.getInstance();
		        
				int year= cal.get(Calendar.YEAR);
				int month=cal.get(Calendar.MONTH)+1; 
				int day=cal.get(Calendar.DATE);
		        
				if (deviceSetting.getFlagEP().equalsIgnoreCase("YES")){
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append(deviceSetting.getAddress());
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));
					
				}
				else {
					html.append("</DIV><DIV style=\"POSITION: relative; BACKGROUND-COLOR: #666; WIDTH: 100%; HEIGHT: 50px\">");
					html.append("<DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 1%\" align=left><H2 class=footer>");
					html.append("");
					html.append("</H2></DIV> <DIV style=\"POSITION: absolute; WIDTH: 50%; MARGIN-BOTTOM: 15px; TOP: 0px; LEFT: 48%\" align=right><H2 class=footer>"); 
					html.append( month+"/" +day+"/"+year+ ( "</H2> </DIV></DIV></DIV></DIV> </BODY></HTML>"));	
							
				}
		// Returned for sendTopicListAssessmentEmail, which writes it to the "_Topic.html" file.
		return html.toString();
	}
	
	/**
	 * Writes the page under the fixed recommendations file name that sendHtmlEmail attaches.
	 */
	private static void writeRecommendationsFile(Context context, String htmlContent) throws IOException {
		writeHtmlFile(context, htmlContent, "PreventionTaskForce_Recommendations_Rx.html");
	}
	
	/**
	 * Replaces the named file in the private "cache" directory with the UTF-8 bytes of the
	 * content. On any IOException, including a FileNotFoundException when the file cannot be
	 * opened, the stream is closed if it is open, the message is logged, and the exception is
	 * rethrown.
	 */
	private static void writeHtmlFile(Context context, String htmlContent, String htmlFileName) throws IOException {
		FileOutputStream fos = null;

		try {
			// The same directory that startEmailIntent uses to build the URI.
			File cacheDir = context.getDir("cache", Context.MODE_PRIVATE);
		    String path = cacheDir + "/" + htmlFileName;
		    File file = new File(path);
		    if(file.exists()) {
		    	// Deleting first means that, once the delete succeeds, a failed open leaves no
		    	// earlier page under this name for a later attach.
		    	file.delete();
		    }
			// Logs the getCacheDir path under the "EmailUtil" tag before the stream opens.
			Log.d("EmailUtil", "writeHtmlFile: context.getCacheDir().getPath() - " + context.getCacheDir().getPath());
		    // Opening the stream creates the file in the same directory and under the same name as
		    // the path checked above.
		    fos = new FileOutputStream(new File(cacheDir, htmlFileName));
		    // The content is encoded as UTF-8, the charset declared in the page headers.
		    fos.write(htmlContent.getBytes(StandardCharsets.UTF_8));
		    // Flush and close here on success; the finally block closes again, which
		    // FileOutputStream allows.
		    fos.flush();
		    fos.close();
		
		}catch(FileNotFoundException e) {
			// A FileNotFoundException comes from the constructor before fos is assigned, so fos is
			// still null here and nothing is closed.
			if(fos != null) {
				fos.close();
			}
			Log.d("EmailUtil", "writeHtmlFiles: " +e.getMessage());
			throw e;
		}catch(IOException e) {
			// An IOException from write or flush arrives with fos open, so the stream is closed
			// before the message is logged and the exception rethrown.
			if(fos != null) {
				fos.close();
			}
			Log.d("EmailUtil", "writeHtmlFiles: " +e.getMessage());
			throw e;
		}finally {
			// Runs on success and on failure; closing an already closed FileOutputStream has no
			// effect.
			if(fos != null) {
				fos.close();
			}
		}
	}
	
	
}
