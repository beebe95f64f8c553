/*
 * Builds HTML pages that show one chosen section of a RecommendationDetail, plus small rounding,
 * keyboard and tag-stripping helpers. Four builders share one layout: a style block that includes
 * gradeCss, the title with a gradeBadge and grade label, one section picked by a switch, a
 * full-recommendation link from SearchUtil.getPage, and a last pass that turns a few entities into
 * characters. The practice builders switch on ContentSection and the clinical ones on
 * DetailSection, and the topic variants add a topic title on top. Each display method runs its
 * builder, then passes the page and a keyword to Highlighter.highlightText. The class has no
 * fields, so no state is shared.
 */
package app.email;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.guidance.ContentSection;
import app.guidance.DetailSection;
import app.guidance.Grade;
import app.guidance.RecommendationDetail;
import app.model.Tool;
import app.model.Topic;


/**
 * Every member is static and the class holds no fields, so callers use it through the class name
 * and no call depends on an earlier one.
 */
public abstract class RecomDetailsUtil {

    /**
     * Adding 0.5 before the int cast, which truncates toward zero, rounds half up for non-negative
     * products: 3 * 1.5 = 4.5, plus 0.5 is 5.0, giving 5, while 3 * 1.3 = 3.9, plus 0.5 is 4.4,
     * giving 4. For a negative product such as -2.7, the sum -2.2 truncates to -2.
     */
    public static int scaleRound(int i, float pxScaled) {
        return (int) (i * pxScaled + 0.5F);
    }

    /**
     * Returns the whole page as one string; contentSection picks the body block (General,
     * Practice, Assessment, Others or Tools), and a constant with no case adds no body. A null
     * contentSection throws NullPointerException at the switch. The getters that are compared with
     * equals before any null check (pathway, frequency, guideline, tools) must not return null for
     * the section being shown.
     */
    public static String buildPracticeDetail(RecommendationDetail rec, ContentSection contentSection){
        // The page builds up in this one buffer and becomes a string only at the end, so the
        // entity pass below sees every appended piece, including the link and the tool entries.
        StringBuffer sb = new StringBuffer();

        // build html web page using string buffer
        // beginning header
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><title>Recommendation Detail</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // css style setting
        sb.append("<style type=\"text/css\">");
        // These class names match the class attributes appended further down: recomtitle for the
        // title div, subtitle for the General headings, others-title for the other sections'
        // headings, and unavailable for the red placeholder spans.
        sb.append(".recomtitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        // gradeCss supplies the rules for the span classes that gradeBadge emits, so a grade class
        // added or renamed in one must change in the other.
        sb.append(gradeCss());
        sb.append("</style>");
        // end css style setting

        sb.append("</head><body>");

        // start display body
        // display recommendation title
        sb.append("<div class=\"recomtitle\">");
        // The title is appended as stored, with no escaping, so any markup in it renders as HTML.
        sb.append(rec.getTitle());
        sb.append("</div>");
        sb.append("<div>");
        // Badge and label both come from the same grade string: the badge prints it inside a
        // colored span, and Grade.valueOf maps it to the label shown in parentheses, e.g. "Grade:
        // A (label)". gradeBadge copes with a null grade, but the label lookup still runs on it.
        sb.append(gradeBadge(rec.getGrade()));
        sb.append(" (");
        sb.append(Grade.valueOf(rec.getGrade()).getLabel());
        sb.append(")");
        sb.append("</div>");

        // display content based on section user chooses
        switch (contentSection) {
            // Stored fields mark a missing value with the literal text "null", so the checks in
            // every section compare against that string as well as, or instead of, a Java null.
            // The specific recommendation text is always appended, with no such check.
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(rec.getText());

                // An empty or "null" pathway drops both the heading and the text. Frequency below
                // keeps its heading and only treats "null" as missing, so an empty frequency
                // leaves the heading with nothing under it.
                if(!rec.getPathwayToBenefit().equals("null") && rec.getPathwayToBenefit().length()>0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(rec.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(rec.getFrequency().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(rec.getFrequency());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");
                // SearchUtil.getRule must return an object for this id; it is looked up again for
                // each check and for the append. Information counts as missing when it is null or
                // the text "null".
                if(SearchUtil.getRule(rec.getRecommendationId()).getRiskText() == null || SearchUtil.getRule(rec.getRecommendationId()).getRiskText().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(SearchUtil.getRule(rec.getRecommendationId()).getRiskText());
                }
                break;

            // Practice Considerations come from rec.getGuideline.
            case Practice:
                sb.append("<div class=\"others-title\">Practice Considerations:</div>");

                // This placeholder uses an inline FONT color instead of the unavailable class, so
                // editing the .unavailable CSS rule does not restyle it.
                if(rec.getGuideline().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else if(rec.getGuideline().length()>32 && rec.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
                    sb.append(rec.getGuideline().substring(32));
                }else {
                    sb.append(rec.getGuideline());
                }
                break;

            case Assessment:
                sb.append("<div class=\"others-title\">Assessment:</div>");
                // Assessment text comes from the topic rationale; a Java null and the text "null"
                // both show the placeholder, which has no trailing line breaks here.
                if(rec.getTopicRationale() == null || rec.getTopicRationale().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }else if (rec.getTopicRationale().length()>19 && rec.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
                    sb.append(rec.getTopicRationale().substring(19));
                }else {
                    sb.append(rec.getTopicRationale());
                }
                break;

            case Others:
                sb.append("<div class=\"others-title\">Disscussion:</div>");
                // Body and summary are looked up separately by topic id, so either one can show a
                // placeholder while the other shows text.
                String disscussion = SearchUtil.getPageBody(rec.getTopicId());
                if(disscussion == null || disscussion.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(disscussion);
                }
                sb.append("<div class=\"others-title\">Other Sections:</div>");
                String othersec = SearchUtil.getPageSummary(rec.getTopicId());
                if(othersec == null || othersec.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(othersec);
                }
                break;

            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");
                // An empty list shows the message and still emits an empty ul; getTools must not
                // return null.
                if (rec.getTools().size() == 0) {
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }
                sb.append("<ul>"); // start tools list
                // Each tool becomes one list item whose link target is the tool URL and whose
                // visible text is its title, in list order.
                for (Tool tool : rec.getTools()) {
                    sb.append("<li>");
                    sb.append("<A HREF='");
                    sb.append(tool.getUrl());
                    sb.append("'>");
                    sb.append(tool.getTitle());
                    sb.append("</A>");
                    sb.append("</li>");
                }
                sb.append("</ul>"); // end tools list
                break;
        }
        // end of display body

        sb.append("<br/><br/><br/>"); // add some blank space
        // add view full recom link
        Topic t = SearchUtil.getPage(rec.getTopicId());
        // The link is added only when a topic is found and its alias is non-null, non-empty and
        // not the text "null"; the alias is appended as the last path segment of the fixed base
        // address. Any other case shows the blue text instead.
        if (t != null && t.getUspstfAlias() != null && t.getUspstfAlias().length() > 0 && !t.getUspstfAlias().equals("null")) {
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + t.getUspstfAlias() + "\">View full recommendation click here</a>");
        }else {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }
        sb.append("<br/><br/>");

        // The entity replacements below run over the whole finished page, so entity-encoded markup
        // in the stored text becomes live tags. "&ge;" and "&le;" become two characters each, so
        // "age &ge; 50" turns into "age >= 50". The patterns hold no regex metacharacters, so
        // replaceAll matches them literally.
        String html = sb.append("</body></html>").toString();
        // unescape html entities
        html = html.replaceAll("&lt;", "<");
        // None of these replacements produces an ampersand, so no step can create a match for a
        // later one, and their order does not change the result.
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&ge;", ">=");
        html = html.replaceAll("&le;", "<=");

        // The returned page carries no keyword highlighting; the display methods add it.
        return html;
    }

    /**
     * Builds the practice page for contentSection and then highlights keyword in it; the logged
     * message includes the keyword, so a null keyword logs as "null".
     */
    public static String displayPracticeDetails(RecommendationDetail rec, ContentSection contentSection, String keyword){
        String html = buildPracticeDetail(rec, contentSection);

        // highlight keyword(s)
        Log.d("DisplayRecomDetailsUtil", "displayRecomDetails() keyword" + keyword);

        // Highlighter.highlightText gets the page after the entity pass, so any matching it does
        // sees ">=" and "<" rather than "&ge;" and "&lt;".
        html = Highlighter.highlightText(html, keyword);

        return html;
    }

    /**
     * Same layout and shared steps as buildPracticeDetail, but it switches on DetailSection, with
     * Clinical and Rationale cases in place of Practice and Assessment. A change to the head,
     * title, link or entity pass has to be repeated in all four builders to keep the pages alike.
     */
    public static String buildClinicalDetail(RecommendationDetail rec, DetailSection detailSection){
        StringBuffer sb = new StringBuffer();

        // build html web page using string buffer
        // beginning header
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><title>Recommendation Detail</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // css style setting
        sb.append("<style type=\"text/css\">");
        sb.append(".recomtitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        sb.append(gradeCss());
        sb.append("</style>");
        // end css style setting

        sb.append("</head><body>");

        // start display body
        // display recommendation title
        sb.append("<div class=\"recomtitle\">");
        sb.append(rec.getTitle());
        sb.append("</div>");
        sb.append("<div>");
        sb.append(gradeBadge(rec.getGrade()));
        sb.append(" (");
        sb.append(Grade.valueOf(rec.getGrade()).getLabel());
        sb.append(")");
        sb.append("</div>");

        // display content based on section user chooses
        switch (detailSection) {
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(rec.getText());

                if(!rec.getPathwayToBenefit().equals("null") && rec.getPathwayToBenefit().length()>0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(rec.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(rec.getFrequency().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(rec.getFrequency());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");
                if(SearchUtil.getRule(rec.getRecommendationId()).getRiskText() == null || SearchUtil.getRule(rec.getRecommendationId()).getRiskText().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(SearchUtil.getRule(rec.getRecommendationId()).getRiskText());
                }
                break;

            case Clinical:
                sb.append("<div class=\"others-title\">Clinical Considerations:</div>");

                // "<h2>Clinical Considerations</h2>" is also 32 characters, so the same strict
                // length test and case-insensitive prefix cut apply as in the practice guideline
                // block.
                if(rec.getGuideline().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else if(rec.getGuideline().length()>32 && rec.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
                    sb.append(rec.getGuideline().substring(32));
                }else {
                    sb.append(rec.getGuideline());
                }
                break;

            case Rationale:
                sb.append("<div class=\"others-title\">Rationale:</div>");
                // The topic rationale wins when present; only when it is null or "null" does the
                // discussion text stand in, and the placeholder shows only when both are missing.
                // For example, with topic rationale "null" and discussion
                // "<h2>Rationale</h2><p>y</p>", the page shows "<p>y</p>".
                if(rec.getTopicRationale() == null || rec.getTopicRationale().equals("null")){
                    if(rec.getDiscussion() == null || rec.getDiscussion().equals("null")){
                        sb.append("<span class=\"unavailable\">No information available.</span>");
                    }else if(rec.getDiscussion().length()>18 && rec.getDiscussion().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>")){
                        sb.append(rec.getDiscussion().substring(18));
                    }else {
                        sb.append(rec.getDiscussion());
                    }
                }else if(rec.getTopicRationale().length()>18 && rec.getTopicRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>")){
                        sb.append(rec.getTopicRationale().substring(18));
                } else {
                    sb.append(rec.getTopicRationale());
                }
                break;

            case Others:
                sb.append("<div class=\"others-title\">Disscussion:</div>");
                String disscussion = SearchUtil.getPageBody(rec.getTopicId());
                if(disscussion == null || disscussion.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(disscussion);
                }
                sb.append("<div class=\"others-title\">Other Sections:</div>");
                String othersec = SearchUtil.getPageSummary(rec.getTopicId());
                if(othersec == null || othersec.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(othersec);
                }
                break;

            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");
                if (rec.getTools().size() == 0) {
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }
                sb.append("<ul>"); // start tools list
                for (Tool tool : rec.getTools()) {
                    sb.append("<li>");
                    sb.append("<A HREF='");
                    sb.append(tool.getUrl());
                    sb.append("'>");
                    sb.append(tool.getTitle());
                    sb.append("</A>");
                    sb.append("</li>");
                }
                sb.append("</ul>"); // end tools list
                break;
        }
        // end of display body

        sb.append("<br/><br/><br/>"); // add some blank space
        // add view full recom link
        Topic t = SearchUtil.getPage(rec.getTopicId());
        if (t != null && t.getUspstfAlias() != null && t.getUspstfAlias().length() > 0 && !t.getUspstfAlias().equals("null")) {
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + t.getUspstfAlias() + "\">View full recommendation click here</a>");
        }else {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }
        sb.append("<br/><br/>");

        String html = sb.append("</body></html>").toString();
        // unescape html entities
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&ge;", ">=");
        html = html.replaceAll("&le;", "<=");

        return html;
    }

    /**
     * Clinical counterpart of displayPracticeDetails: builds with buildClinicalDetail, then
     * highlights keyword in the finished page.
     */
    public static String displayClinicalDetails(RecommendationDetail rec, DetailSection detailSection, String keyword){
        String html = buildClinicalDetail(rec, detailSection);

        // highlight keyword(s)
        Log.d("DisplayRecomDetailsUtil", "displayRecomDetails() keyword" + keyword);

        html = Highlighter.highlightText(html, keyword);

        return html;
    }

    /**
     * Same as buildPracticeDetail except that a bold topic title is printed above the
     * recommendation title, and the CSS changes to fit that header.
     */
    public static String buildTopicPracticeDetail(RecommendationDetail rec, ContentSection contentSection){
        StringBuffer sb = new StringBuffer();

        // build html web page using string buffer
        // beginning header
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><title>Recommendation Detail</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // css style setting
        sb.append("<style type=\"text/css\">");
        // In the topic pages the right margin moves from recomtitle to topictitle, so the first
        // line on the page keeps that space while the recommendation title below it spans the full
        // width.
        sb.append(".topictitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".recomtitle { margin-bottom: 10px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        sb.append(gradeCss());
        sb.append("</style>");
        // end css style setting

        sb.append("</head><body>");

        // start display body
        // display topic title
        sb.append("<div class=\"topictitle\"><strong>");
        // The topic title is appended as stored, with no escaping, like the recommendation title
        // below it.
        sb.append(rec.getTopicTitle());
        sb.append("</strong></div>");
        // display recommendation title
        sb.append("<div class=\"recomtitle\">");
        sb.append(rec.getTitle());
        sb.append("</div>");
        sb.append("<div>");
        sb.append(gradeBadge(rec.getGrade()));
        sb.append(" (");
        sb.append(Grade.valueOf(rec.getGrade()).getLabel());
        sb.append(")");
        sb.append("</div>");

        // display content based on section user chooses
        switch (contentSection) {
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(rec.getText());

                if(!rec.getPathwayToBenefit().equals("null") && rec.getPathwayToBenefit().length()>0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(rec.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(rec.getFrequency().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(rec.getFrequency());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");
                if(SearchUtil.getRule(rec.getRecommendationId()).getRiskText() == null || SearchUtil.getRule(rec.getRecommendationId()).getRiskText().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(SearchUtil.getRule(rec.getRecommendationId()).getRiskText());
                }
                break;

            case Practice:
                sb.append("<div class=\"others-title\">Practice Considerations:</div>");

                if(rec.getGuideline().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else if(rec.getGuideline().length()>32 && rec.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>")){
                    sb.append(rec.getGuideline().substring(32));
                }else {
                    sb.append(rec.getGuideline());
                }
                break;

            case Assessment:
                sb.append("<div class=\"others-title\">Assessment:</div>");
                if(rec.getTopicRationale() == null || rec.getTopicRationale().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }else if (rec.getTopicRationale().length()>19 && rec.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>")){
                    sb.append(rec.getTopicRationale().substring(19));
                }else {
                    sb.append(rec.getTopicRationale());
                }
                break;

            case Others:
                sb.append("<div class=\"others-title\">Disscussion:</div>");
                String disscussion = SearchUtil.getPageBody(rec.getTopicId());
                if(disscussion == null || disscussion.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(disscussion);
                }
                sb.append("<div class=\"others-title\">Other Sections:</div>");
                String othersec = SearchUtil.getPageSummary(rec.getTopicId());
                if(othersec == null || othersec.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(othersec);
                }
                break;

            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");
                if (rec.getTools().size() == 0) {
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }
                sb.append("<ul>"); // start tools list
                for (Tool tool : rec.getTools()) {
                    sb.append("<li>");
                    sb.append("<A HREF='");
                    sb.append(tool.getUrl());
                    sb.append("'>");
                    sb.append(tool.getTitle());
                    sb.append("</A>");
                    sb.append("</li>");
                }
                sb.append("</ul>"); // end tools list
                break;
        }
        // end of display body

        sb.append("<br/><br/><br/>"); // add some blank space
        // add view full recom link
        Topic t = SearchUtil.getPage(rec.getTopicId());
        if (t != null && t.getUspstfAlias() != null && t.getUspstfAlias().length() > 0 && !t.getUspstfAlias().equals("null")) {
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + t.getUspstfAlias() + "\">View full recommendation click here</a>");
        }else {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }
        sb.append("<br/><br/>");

        String html = sb.append("</body></html>").toString();
        // unescape html entities
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&ge;", ">=");
        html = html.replaceAll("&le;", "<=");

        return html;
    }

    /**
     * Topic practice counterpart: builds with buildTopicPracticeDetail, then highlights keyword.
     */
    public static String displayTopicPracticeDetails(RecommendationDetail rec, ContentSection contentSection, String keyword){
        String html = buildTopicPracticeDetail(rec, contentSection);

        // highlight keyword(s)
        Log.d("DisplayRecomDetailsUtil", "displayRecomDetails() keyword" + keyword);

        html = Highlighter.highlightText(html, keyword);

        return html;
    }

    /**
     * Topic variant of buildClinicalDetail: the same DetailSection cases, including the Rationale
     * fallback from topic rationale to discussion, with the bold topic title header on top.
     */
    public static String buildTopicClinicalDetail(RecommendationDetail rec, DetailSection detailSection){
        StringBuffer sb = new StringBuffer();

        // build html web page using string buffer
        // beginning header
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head><title>Recommendation Detail</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // css style setting
        sb.append("<style type=\"text/css\">");
        sb.append(".topictitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".recomtitle { margin-bottom: 10px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        sb.append(gradeCss());
        sb.append("</style>");
        // end css style setting

        sb.append("</head><body>");

        // start display body
        // display topic title
        sb.append("<div class=\"topictitle\"><strong>");
        sb.append(rec.getTopicTitle());
        sb.append("</strong></div>");
        // display recommendation title
        sb.append("<div class=\"recomtitle\">");
        sb.append(rec.getTitle());
        sb.append("</div>");
        sb.append("<div>");
        sb.append(gradeBadge(rec.getGrade()));
        sb.append(" (");
        sb.append(Grade.valueOf(rec.getGrade()).getLabel() );
        sb.append(")");
        sb.append("</div>");

        // display content based on section user chooses
        switch (detailSection) {
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(rec.getText());

                if(!rec.getPathwayToBenefit().equals("null") && rec.getPathwayToBenefit().length()>0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(rec.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(rec.getFrequency().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(rec.getFrequency());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");
                if(SearchUtil.getRule(rec.getRecommendationId()).getRiskText() == null || SearchUtil.getRule(rec.getRecommendationId()).getRiskText().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else {
                    sb.append(SearchUtil.getRule(rec.getRecommendationId()).getRiskText());
                }
                break;

            case Clinical:
                sb.append("<div class=\"others-title\">Clinical Considerations:</div>");

                if(rec.getGuideline().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else if(rec.getGuideline().length()>32 && rec.getGuideline().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>")){
                    sb.append(rec.getGuideline().substring(32));
                }else {
                    sb.append(rec.getGuideline());
                }
                break;

            case Rationale:
                sb.append("<div class=\"others-title\">Rationale:</div>");
                if(rec.getTopicRationale() == null || rec.getTopicRationale().equals("null")){
                    if(rec.getDiscussion() == null || rec.getDiscussion().equals("null")){
                        sb.append("<span class=\"unavailable\">No information available.</span>");
                    }else if(rec.getDiscussion().length()>18 && rec.getDiscussion().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>")){
                        sb.append(rec.getDiscussion().substring(18));
                    }else {
                        sb.append(rec.getDiscussion());
                    }
                }else if(rec.getTopicRationale().length()>18 && rec.getTopicRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>")){
                    sb.append(rec.getTopicRationale().substring(18));
                } else {
                    sb.append(rec.getTopicRationale());
                }
                break;

            case Others:
                sb.append("<div class=\"others-title\">Disscussion:</div>");
                String disscussion = SearchUtil.getPageBody(rec.getTopicId());
                if(disscussion == null || disscussion.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(disscussion);
                }
                sb.append("<div class=\"others-title\">Other Sections:</div>");
                String othersec = SearchUtil.getPageSummary(rec.getTopicId());
                if(othersec == null || othersec.equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(othersec);
                }
                break;

            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");
                if (rec.getTools().size() == 0) {
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }
                sb.append("<ul>"); // start tools list
                for (Tool tool : rec.getTools()) {
                    sb.append("<li>");
                    sb.append("<A HREF='");
                    sb.append(tool.getUrl());
                    sb.append("'>");
                    sb.append(tool.getTitle());
                    sb.append("</A>");
                    sb.append("</li>");
                }
                sb.append("</ul>"); // end tools list
                break;
        }
        // end of display body

        sb.append("<br/><br/><br/>"); // add some blank space
        // add view full recom link
        Topic t = SearchUtil.getPage(rec.getTopicId());
        if (t != null && t.getUspstfAlias() != null && t.getUspstfAlias().length() > 0 && !t.getUspstfAlias().equals("null")) {
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/" + t.getUspstfAlias() + "\">View full recommendation click here</a>");
        }else {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }
        sb.append("<br/><br/>");

        String html = sb.append("</body></html>").toString();
        // unescape html entities
        html = html.replaceAll("&lt;", "<");
        html = html.replaceAll("&gt;", ">");
        html = html.replaceAll("&ge;", ">=");
        html = html.replaceAll("&le;", "<=");

        return html;
    }

    /**
     * Topic clinical counterpart: builds with buildTopicClinicalDetail, then highlights keyword.
     */
    public static String displayTopicClinicalDetails(RecommendationDetail rec, DetailSection detailSection, String keyword){
        String html = buildTopicClinicalDetail(rec, detailSection);

        // highlight keyword(s)
        Log.d("DisplayRecomDetailsUtil", "displayRecomDetails() keyword" + keyword);

        html = Highlighter.highlightText(html, keyword);

        return html;
    }

    // css styles used with grade_badge
    public static String gradeCss() {
        StringBuilder builder = new StringBuilder();
        builder
            .append("span.grade_A,")
            .append("span.grade_B,")
            .append("span.grade_C,")
            .append("span.grade_D,")
            .append("span.grade_I")
            .append("{padding: 5px;border: 1px solid #999;display: inline-block;}")
            .append("span.grade_A,")
            .append("span.grade_B { background-color: #dbf9db; }")
            .append("span.grade_C { background-color: #fafade; }")
            .append("span.grade_D { background-color: #ffd9d9; }")
            .append("span.grade_I { background-color: #ccc; }");
        return builder.toString();
    }

    // colored dynamic grade badge based on grade
    public static String gradeBadge(String grade) {
        // A null grade yields an empty string, so no badge appears. The grade is matched
        // case-sensitively against A, B, C, D and I; for example "B" gives <strong><span
        // class="grade_B">Grade: B</span></strong>.
        if (grade == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("<strong>"); // bold start
        if (grade.equals("A")) {
            builder.append("<span class=\"grade_A\">");
        }
        else if (grade.equals("B")) {
            builder.append("<span class=\"grade_B\">");
        }
        else if (grade.equals("C")) {
            builder.append("<span class=\"grade_C\">");
        }
        else if (grade.equals("D")) {
            builder.append("<span class=\"grade_D\">");
        }
        else if (grade.equals("I")) {
            builder.append("<span class=\"grade_I\">");
        }
        else {
            // Any other value, such as a lowercase "a", still prints "Grade: " and the value, but
            // in a span with no class, so it gets no border or background.
            builder.append("<span>");
        }
        builder.append("Grade: ")
                .append(grade)
                .append("</span>")
                .append("</strong>"); // bold end
        return builder.toString();
    }

    /**
     * Hides the soft keyboard for the window that view belongs to; a null view does nothing, and 0
     * passes no extra hide flags.
     */
    public static void hideKeyboard(View view) {
        if(view != null){
            InputMethodManager inputMethodManager =
                    (InputMethodManager) view.getContext().getSystemService(
                            Activity.INPUT_METHOD_SERVICE);
            // A view has no window token until it is attached to a window, and
            // hideSoftInputFromWindow needs that token to know which window's input to close, so
            // the call is skipped until then.
            if(view.getWindowToken() != null){
                inputMethodManager.hideSoftInputFromWindow(
                        view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Removes every span of text shaped like a start, end or self-closing tag: a "<", an optional
     * "/", a word-character name, then attributes with optional quoted or unquoted values, or only
     * whitespace, an optional "/" and ">". For example "<p class=\"x\">Hi</p><br/>" becomes "Hi".
     * A null argument throws NullPointerException.
     */
    public static String stripHtmlTags(String html) {
        // this regex doesn't consider quotes in attr values to be tags...
        html = html.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");

        // Text between tags stays as it is and entities are not decoded; comments and doctype
        // declarations are also left in place, since "!" is not a word character and cannot start
        // a match.
        return html;
    }
}
