/*
 * Builds complete XHTML pages that show one specific recommendation from a SpecRecomDetailBean,
 * one tab at a time. It also has helpers that hide the soft keyboard, strip tags, draw the grade
 * badge and convert dp to pixels. The four two-argument builders share one layout: a head with
 * fixed CSS plus getGradeCSS, an optional topic heading (displayTopicRecomDetails only), the short
 * title, a grade badge from getGradeicon, the section the tab enum picks, and a
 * full-recommendation line found through SearchUtil. Each builder rewrites entities over the
 * finished page before returning it. The keyword overloads call the matching builder first and
 * pass its page to HtmlTagHandler.highlightHtmlString_head; every method is static and no state is
 * kept between calls.
 */
package gov.fenvara.epss.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.RecomDetailsPracticeTabNameEnum;
import gov.fenvara.epss.bean.RecomDetailsTabNameEnum;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;

/**
 * Util that use to Display Recommondations Details, hide soft keyboard etc.
 */
public class DisplayRecomDetailsUtil {

    /**
     * Log tag, used only by the four keyword overloads when they record the keyword they received.
     */
    private static final String TAG="DisplayRecomDetailsUtil";

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsTabNameEnum
     * @return              display string
     */
    public static String displayRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsTabNameEnum tabName){
        // The page is assembled in a buffer local to this call, so separate calls never share or
        // mix output.
        StringBuffer sb = new StringBuffer();

        // A full standalone document with its own head and styles is produced, so whatever
        // displays it needs no outside stylesheet.
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">");
        sb.append("<head>");
        sb.append("<title>Recommendation Detail</title>");

        // Lets the reader pinch-zoom between 0.9x and 3x of the device width, starting at 1x.
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        sb.append("<style type=\"text/css\">");

        sb.append(".recomtitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        // Every "No information available." placeholder in these sections uses this class to show
        // red, except the Clinical one, which uses a FONT tag instead.
        sb.append(".unavailable {color: red;}");

        // getGradeCSS defines the grade_A to grade_I classes that the span from getGradeicon
        // refers to, so the badge below is boxed and coloured only because this CSS sits in the
        // head.
        sb.append(getGradeCSS());

        sb.append("</style>");

        sb.append("</head>");
        sb.append("<body>");

        sb.append("<div class=\"recomtitle\">");
        // The short title is appended as stored; any escaped markup in it becomes real tags in the
        // rewrite at the end, the same as the section text.
        sb.append(recomDetails.getSpecRecomShortTitle());
        sb.append("</div>");

        sb.append("<div>");
        // Badge first, then the grade's enum title in parentheses. For example, grade "B" gives a
        // boxed, green "Grade: B" followed by " (" + GradeEnum.B.title() + ")".
        sb.append(getGradeicon(recomDetails.getGrade()));
        sb.append(" (");
        // The grade must be the exact name of a GradeEnum constant. Enum.valueOf throws
        // IllegalArgumentException for any other text and NullPointerException for null, even
        // though getGradeicon on its own returns an empty string for null.
        sb.append(GradeEnum.valueOf(recomDetails.getGrade()).title());
        sb.append(")");
        sb.append("</div>");

        // The tab decides the one section drawn. A value with no case falls to default, and the
        // page keeps only the title, the grade and the full-recommendation line.
        switch(tabName){
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                // The recommendation text always appears under this heading, with no check for a
                // missing value.
                sb.append(recomDetails.getRecom());

                // Missing fields arrive here as the four-letter text "null" rather than a null
                // reference, so the checks compare with that literal. Pathway to Benefit is
                // optional: its heading and text are left out when the value is "null" or empty.
                // The other General fields keep their heading and show a placeholder instead.
                // getPathwayToBenefit must return a non-null string, because equals is called on
                // it first.
                if(!recomDetails.getPathwayToBenefit().equals("null") && recomDetails.getPathwayToBenefit().length() > 0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(recomDetails.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                // Only the literal "null" brings the placeholder. An empty frequency string leaves
                // the heading with nothing under it.
                if(recomDetails.getFreqOfService().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(recomDetails.getFreqOfService());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");

                // Risk factor text is not on the detail bean. It comes from the target-population
                // bean that SearchUtil.getSpecRecomTargetPopBean finds by the specific
                // recommendation id, which is looked up again for each of the three uses. Both a
                // null reference and the text "null" count as missing, and the returned bean
                // itself must not be null.
                if(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments()!=null &&
                        !SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments().equals("null")){
                    sb.append(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments());
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                break;
            case Rationale:
                // Rationale is read from the topic first. The recommendation's own rationale is
                // used only when the topic rationale is null or "null".
                sb.append("<div class=\"others-title\">Rationale:</div>");

                if( recomDetails.getTopicRationale()!=null &&
                    !recomDetails.getTopicRationale().equals("null")){

                    // Content that begins with its own "<h2>Rationale</h2>" heading has it cut
                    // off, so the heading does not appear twice under this section title. That
                    // heading is 4 + 9 + 5 = 18 characters and is matched in any letter case.
                    // Example: "<h2>RATIONALE</h2><p>Why</p>" becomes "<p>Why</p>". A value that
                    // is exactly the heading fails the length test and is shown whole. The match
                    // is on raw tags, so a heading stored as "&lt;h2&gt;" is not cut, because
                    // entities are rewritten only after the page is built.
                    if(recomDetails.getTopicRationale().length()>18 &&
                       recomDetails.getTopicRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>") ){

                        sb.append(recomDetails.getTopicRationale().substring(18));
                    } else {
                        sb.append(recomDetails.getTopicRationale());
                    }

                } else if(recomDetails.getRationale()!=null&&
                        !recomDetails.getRationale().equals("null")){

                    // The same 18-character heading cut, applied to the recommendation's own
                    // rationale in the fallback case.
                    if(recomDetails.getRationale().length()>18 &&
                            recomDetails.getRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>") ){

                        sb.append(recomDetails.getRationale().substring(18));
                    } else {
                        sb.append(recomDetails.getRationale());
                    }
                }else{
                    // Reached only when both rationales are missing. Unlike most placeholders,
                    // this one has no trailing line breaks.
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }

                break;
            case Clinical:
                sb.append("<div class=\"others-title\">Clinical Considerations:</div>");

                // Only the literal "null" counts as missing here, and this placeholder turns red
                // through a FONT tag rather than the unavailable class. A null reference from
                // getClinicalConsidiration would throw on equals.
                if(recomDetails.getClinicalConsidiration().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else{
                    // Strips a leading "<h2>Clinical Considerations</h2>", which is 4 + 23 + 5 =
                    // 32 characters, compared without regard to case. Text of 32 characters or
                    // fewer is shown whole.
                    if (recomDetails.getClinicalConsidiration().length()>32 &&
                            recomDetails.getClinicalConsidiration().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>") ){

                        sb.append(recomDetails.getClinicalConsidiration().substring(32));
                    } else {

                        sb.append(recomDetails.getClinicalConsidiration());
                    }
                }
                break;
            case Others:
                //Discussion
                sb.append("<div class=\"others-title\">Disscussion:</div>");

                // Discussion is not on the bean; it is fetched by topic id, so every
                // recommendation of one topic shows the same discussion. Null or "null" gives the
                // placeholder.
                String discussion = SearchUtil.getDiscussion(recomDetails.getTopicId());
                if(discussion!=null && !discussion.equals("null")){
                    sb.append(discussion);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                //Others
                sb.append("<div class=\"others-title\">Other Sections:</div>");

                // Other sections are also fetched per topic, with the same null and "null"
                // handling as the discussion.
                String otherRecom = SearchUtil.getOtherRecom(recomDetails.getTopicId());
                if(otherRecom!=null && !otherRecom.equals("null")){
                    sb.append(otherRecom);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }
                break;
            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");

                // With no tools the placeholder is shown, and the empty list element below is
                // still written. getTools must return a list rather than null, since both the size
                // check and the loop use it.
                if(recomDetails.getTools().size() == 0){
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }

                sb.append("<ul>");
                for(ToolsBean toolBean : recomDetails.getTools()){
                    // One list item per tool, in the list's order. The URL goes inside a
                    // single-quoted href and the tool name becomes the link text, both inserted as
                    // stored.
                    sb.append("<li><A HREF='"+toolBean.getToolUrl()+"'>").append(toolBean.getToolName()).append("</A></li>");
                }

                sb.append("</ul>");
                break;
            default:
                break;
        }

        // Every tab, default included, ends with this spacing and the full-recommendation line.
        sb.append("<br/><br/><br/>");

        // The link target comes from the alias of the topic found by topic id. The checks run left
        // to right and stop at the first true one, so a null bean or null alias never reaches
        // length or equals. A null, empty or "null" alias gives the blue "No full recommendation
        // available" text instead of a link. Example: alias "abc" produces a link whose path ends
        // in "/RecommendationStatementFinal/abc".
        TopicBean bean = SearchUtil.searchTopicDetail(recomDetails.getTopicId());
        if(bean==null || bean.getUspstfAlias()==null|| bean.getUspstfAlias().length()<=0 ||bean.getUspstfAlias().equals("null")) {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }else{
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/"+bean.getUspstfAlias()+"\">View full recommendation click here</a>");
        }

        sb.append("<br/><br/>");

        // Closing tags are added before the entity rewrite, so the replacements below see the
        // whole document.
        sb.append("</body></html>");

        // Entity-escaped markup stored in the content fields is turned back into real tags here,
        // after the whole page is built, so it renders instead of showing as text. The rewrite
        // applies to every part of the page, titles included. &ge; and &le; become the
        // two-character text ">=" and "<=", not symbols. Example: "&lt;p&gt;x &ge; 2&lt;/p&gt;"
        // becomes "<p>x >= 2</p>".
        String replacedStr = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&ge;", ">=").replaceAll("&le;", "<=");
        return replacedStr;
    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsPracticeTabNameEnum
     * @return              display string
     */
    public static String displayRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsPracticeTabNameEnum tabName){
        // Builds the same page as the RecomDetailsTabNameEnum overload, but for the tab set
        // General, Assessment, Practice, Others and Tools. General, Others and Tools are drawn by
        // the same code as there.
        StringBuffer sb = new StringBuffer();

        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">");
        sb.append("<head>");
        sb.append("<title>Recommendation Detail</title>");

        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        sb.append("<style type=\"text/css\">");

        sb.append(".recomtitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");

        sb.append(getGradeCSS());

        sb.append("</style>");

        sb.append("</head>");
        sb.append("<body>");

        sb.append("<div class=\"recomtitle\">");
        sb.append(recomDetails.getSpecRecomShortTitle());
        sb.append("</div>");

        sb.append("<div>");
        sb.append(getGradeicon(recomDetails.getGrade()));
        sb.append(" (");
        sb.append(GradeEnum.valueOf(recomDetails.getGrade()).title());
        sb.append(")");
        sb.append("</div>");

        // Switch over RecomDetailsPracticeTabNameEnum. A value with no case draws no section, but
        // the title, grade and link lines still appear.
        switch(tabName){
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(recomDetails.getRecom());

                if(!recomDetails.getPathwayToBenefit().equals("null") && recomDetails.getPathwayToBenefit().length() > 0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(recomDetails.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(recomDetails.getFreqOfService().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(recomDetails.getFreqOfService());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");

                // Risk factor text again comes from the target-population bean looked up by
                // specific recommendation id. Null and "null" both give the placeholder.
                if(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments()!=null &&
                        !SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments().equals("null")){
                    sb.append(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments());
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                break;
            case Assessment:
                sb.append("<div class=\"others-title\">Assessment:</div>");

                // Assessment reads only the topic rationale. Unlike the Rationale tab, it has no
                // fallback to getRationale, so a missing topic rationale always yields the
                // placeholder.
                if( recomDetails.getTopicRationale()!=null && !recomDetails.getTopicRationale().equals("null")){

                    // Cuts a leading "<h2>Assessment</h2>", which is 4 + 10 + 5 = 19 characters in
                    // any case. For example, "<h2>Assessment</h2><p>Net benefit</p>" leaves
                    // "<p>Net benefit</p>".
                    if(recomDetails.getTopicRationale().length()>19 && recomDetails.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>") ){

                        sb.append(recomDetails.getTopicRationale().substring(19));

                    } else {
                        sb.append(recomDetails.getTopicRationale());
                    }
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }

                break;
            case Practice:
                sb.append("<div class=\"others-title\">Practice Considerations:</div>");

                // The Practice tab shows the same getClinicalConsidiration field as the Clinical
                // tab, only under a Practice Considerations title.
                if(recomDetails.getClinicalConsidiration().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else{
                    // The prefix cut here is "<h2>Practice Considerations</h2>", also 32
                    // characters (4 + 23 + 5). A field that starts with "<h2>Clinical
                    // Considerations</h2>" therefore keeps that heading on this tab.
                    if (recomDetails.getClinicalConsidiration().length()>32 && recomDetails.getClinicalConsidiration().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>") ){

                        sb.append(recomDetails.getClinicalConsidiration().substring(32));

                    } else {

                        sb.append(recomDetails.getClinicalConsidiration());
                    }
                }
                break;
            case Others:
                //Discussion
                sb.append("<div class=\"others-title\">Disscussion:</div>");

                String discussion = SearchUtil.getDiscussion(recomDetails.getTopicId());
                if(discussion!=null && !discussion.equals("null")){
                    sb.append(discussion);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                //Others
                sb.append("<div class=\"others-title\">Other Sections:</div>");

                String otherRecom = SearchUtil.getOtherRecom(recomDetails.getTopicId());
                if(otherRecom!=null && !otherRecom.equals("null")){
                    sb.append(otherRecom);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }
                break;
            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");

                // As in the other tab set, an empty tool list gives the placeholder plus an empty
                // list element.
                if(recomDetails.getTools().size() == 0){
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }

                sb.append("<ul>");
                for(ToolsBean toolBean : recomDetails.getTools()){
                    sb.append("<li><A HREF='"+toolBean.getToolUrl()+"'>").append(toolBean.getToolName()).append("</A></li>");
                }

                sb.append("</ul>");

                break;
            default:
                break;
        }

        sb.append("<br/><br/><br/>");

        // The full-recommendation line follows the same alias rule as the first overload: no
        // usable alias gives plain blue text, otherwise a link.
        TopicBean bean = SearchUtil.searchTopicDetail(recomDetails.getTopicId());
        if(bean==null || bean.getUspstfAlias()==null|| bean.getUspstfAlias().length()<=0 ||bean.getUspstfAlias().equals("null")) {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }else{
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/"+bean.getUspstfAlias()+"\">View full recommendation click here</a>");
        }

        sb.append("<br/><br/>");

        sb.append("</body></html>");

        // replaceAll treats its first argument as a regular expression, but none of these four
        // patterns contains a metacharacter, so each matches literally. The outputs "<", ">", ">="
        // and "<=" cannot form a later pattern, so the order of the four calls does not change the
        // result.
        String replacedStr = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&ge;", ">=").replaceAll("&le;", "<=");
        return replacedStr;
    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsTabNameEnum
     * @return              display string
     */
    public static String displayTopicRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsTabNameEnum tabName){
        // Works like displayRecomDetails for the same tab enum, but a bold topic name heads the
        // page above the short title. The sections and the link are built the same way.
        StringBuffer sb = new StringBuffer();

        // header of the html
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">");
        sb.append("<head>");
        sb.append("<title>Recommendation Detail</title>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // customized style
        sb.append("<style type=\"text/css\">");

        // On this page the topic title carries the 50px right margin, so the recomtitle rule below
        // keeps only its bottom margin.
        sb.append(".topictitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".recomtitle { margin-bottom: 10px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        sb.append(getGradeCSS());
        sb.append("</style>");
        sb.append("</head>");

        sb.append("<body>");

        //add the topic title
        sb.append("<div class=\"topictitle\"><strong>");
        // The topic name is appended as stored. Escaped markup in it is rewritten at the end along
        // with the rest of the page.
        sb.append(recomDetails.getTopicName()).append("</strong>");
        sb.append("</div>");

        //add the specific recommendation title
        sb.append("<div class=\"recomtitle\">");
        sb.append(recomDetails.getSpecRecomShortTitle());
        sb.append("</div>");

        sb.append("<div>");
        sb.append(getGradeicon(recomDetails.getGrade()));
        sb.append(" (");
        sb.append(GradeEnum.valueOf(recomDetails.getGrade()).title());
        sb.append(")");
        sb.append("</div>");

        switch(tabName){
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(recomDetails.getRecom());

                if(!recomDetails.getPathwayToBenefit().equals("null") && recomDetails.getPathwayToBenefit().length() > 0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(recomDetails.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(recomDetails.getFreqOfService().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(recomDetails.getFreqOfService());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");

                // Risk factor lookup by specific recommendation id, with the same null and "null"
                // handling as the other builders.
                if(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments()!=null &&
                        !SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments().equals("null")){
                    sb.append(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments());
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                break;
            case Rationale:
                sb.append("<div class=\"others-title\">Rationale:</div>");

                // Topic rationale first, then the recommendation's rationale, each with the
                // 18-character heading cut, as in displayRecomDetails.
                if( recomDetails.getTopicRationale()!=null &&
                        !recomDetails.getTopicRationale().equals("null")){

                    if(recomDetails.getTopicRationale().length()>18 &&
                            recomDetails.getTopicRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>") ){

                        sb.append(recomDetails.getTopicRationale().substring(18));
                    } else {
                        sb.append(recomDetails.getTopicRationale());
                    }

                } else if(recomDetails.getRationale()!=null&&
                        !recomDetails.getRationale().equals("null")){

                    if(recomDetails.getRationale().length()>18 &&
                            recomDetails.getRationale().substring(0,18).equalsIgnoreCase("<h2>Rationale</h2>") ){

                        sb.append(recomDetails.getRationale().substring(18));
                    } else {
                        sb.append(recomDetails.getRationale());
                    }
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }

                break;
            case Clinical:
                sb.append("<div class=\"others-title\">Clinical Considerations:</div>");

                if(recomDetails.getClinicalConsidiration().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else{
                    // Same 32-character Clinical Considerations heading cut as in the non-topic
                    // page.
                    if (recomDetails.getClinicalConsidiration().length()>32 &&
                            recomDetails.getClinicalConsidiration().substring(0,32).equalsIgnoreCase("<h2>Clinical Considerations</h2>") ){

                        sb.append(recomDetails.getClinicalConsidiration().substring(32));
                    } else {

                        sb.append(recomDetails.getClinicalConsidiration());
                    }
                }
                break;
            case Others:
                //Discussion
                sb.append("<div class=\"others-title\">Disscussion:</div>");

                String discussion = SearchUtil.getDiscussion(recomDetails.getTopicId());
                if(discussion!=null && !discussion.equals("null")){
                    sb.append(discussion);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                //Others
                sb.append("<div class=\"others-title\">Other Sections:</div>");

                String otherRecom = SearchUtil.getOtherRecom(recomDetails.getTopicId());
                if(otherRecom!=null && !otherRecom.equals("null")){
                    sb.append(otherRecom);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }
                break;
            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");

                if(recomDetails.getTools().size() == 0){
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }

                sb.append("<ul>");
                for(ToolsBean toolBean : recomDetails.getTools()){
                    sb.append("<li><A HREF='"+toolBean.getToolUrl()+"'>").append(toolBean.getToolName()).append("</A></li>");
                }

                sb.append("</ul>");
                break;
            default:
                break;
        }

        // add the USPSTF link
        sb.append("<br/><br/><br/>");

        // A null bean, or a null, empty or "null" alias, gives plain text. Any other alias is
        // appended to the fixed document path as a link.
        TopicBean bean = SearchUtil.searchTopicDetail(recomDetails.getTopicId());
        if(bean==null || bean.getUspstfAlias()==null|| bean.getUspstfAlias().length()<=0 ||bean.getUspstfAlias().equals("null")) {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }else{
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/"+bean.getUspstfAlias()+"\">View full recommendation click here</a>");
        }
        sb.append("<br/><br/>");

        //the end
        sb.append("</body></html>");

        // The rewrite covers the topic heading too, since it is part of the same page string.
        String replacedStr = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&ge;", ">=").replaceAll("&le;", "<=");
        return replacedStr;
    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsPracticeTabNameEnum
     * @return              display string
     */
    public static String displayTopicRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsPracticeTabNameEnum tabName){
        // Topic-headed page for the practice tab set. It combines the topic heading of the other
        // displayTopicRecomDetails with the Assessment and Practice sections of the practice
        // displayRecomDetails.
        StringBuffer sb = new StringBuffer();

        // header of the html
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
        sb.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">");
        sb.append("<head>");
        sb.append("<title>Recommendation Detail</title>");
        sb.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=0.9, user-scalable=yes\" />");

        // customized style
        sb.append("<style type=\"text/css\">");

        sb.append(".topictitle { margin-bottom: 10px; margin-right: 50px;}");
        sb.append(".recomtitle { margin-bottom: 10px;}");
        sb.append(".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}");
        sb.append(".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }");
        sb.append(".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}");
        sb.append(".unavailable {color: red;}");
        sb.append(getGradeCSS());
        sb.append("</style>");
        sb.append("</head>");

        sb.append("<body>");

        //add the topic title
        sb.append("<div class=\"topictitle\"><strong>");
        sb.append(recomDetails.getTopicName()).append("</strong>");
        sb.append("</div>");

        //add the specific recommendation title
        sb.append("<div class=\"recomtitle\">");
        sb.append(recomDetails.getSpecRecomShortTitle());
        sb.append("</div>");

        sb.append("<div>");
        sb.append(getGradeicon(recomDetails.getGrade()));
        sb.append(" (");
        sb.append(GradeEnum.valueOf(recomDetails.getGrade()).title());
        sb.append(")");
        sb.append("</div>");

        switch(tabName){
            case General:
                sb.append("<div class=\"subtitle\">Specific Recommendations:</div> ");
                sb.append(recomDetails.getRecom());

                if(!recomDetails.getPathwayToBenefit().equals("null") && recomDetails.getPathwayToBenefit().length() > 0){
                    sb.append("<div class=\"subtitle\">Pathway to Benefit:</div>");
                    sb.append(recomDetails.getPathwayToBenefit());
                }

                sb.append("<div class=\"subtitle\">Frequency of Service:</div>");
                if(recomDetails.getFreqOfService().equals("null")){
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }else{
                    sb.append(recomDetails.getFreqOfService());
                }

                sb.append("<div class=\"subtitle\">Risk Factor Information:</div>");

                if(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments()!=null &&
                        !SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments().equals("null")){
                    sb.append(SearchUtil.getSpecRecomTargetPopBean((recomDetails.getSpecRecomId())).getRiskFactorComments());
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                break;
            case Assessment:
                sb.append("<div class=\"others-title\">Assessment:</div>");

                // Assessment again reads only the topic rationale, with no fallback to the
                // recommendation's rationale.
                if( recomDetails.getTopicRationale()!=null && !recomDetails.getTopicRationale().equals("null")){

                    if(recomDetails.getTopicRationale().length()>19 && recomDetails.getTopicRationale().substring(0,19).equalsIgnoreCase("<h2>Assessment</h2>") ){

                        sb.append(recomDetails.getTopicRationale().substring(19));

                    } else {
                        sb.append(recomDetails.getTopicRationale());
                    }
                }else{
                    sb.append("<span class=\"unavailable\">No information available.</span>");
                }

                break;
            case Practice:
                sb.append("<div class=\"others-title\">Practice Considerations:</div>");

                if(recomDetails.getClinicalConsidiration().equals("null")){
                    sb.append("<FONT COLOR='RED'>No information available.</FONT><br/><br/>");
                }else{
                    // Cuts the 32-character Practice Considerations heading; any other leading
                    // heading is kept.
                    if (recomDetails.getClinicalConsidiration().length()>32 && recomDetails.getClinicalConsidiration().substring(0,32).equalsIgnoreCase("<h2>Practice Considerations</h2>") ){

                        sb.append(recomDetails.getClinicalConsidiration().substring(32));

                    } else {

                        sb.append(recomDetails.getClinicalConsidiration());
                    }
                }
                break;
            case Others:
                //Discussion
                sb.append("<div class=\"others-title\">Disscussion:</div>");

                String discussion = SearchUtil.getDiscussion(recomDetails.getTopicId());
                if(discussion!=null && !discussion.equals("null")){
                    sb.append(discussion);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }

                //Others
                sb.append("<div class=\"others-title\">Other Sections:</div>");

                String otherRecom = SearchUtil.getOtherRecom(recomDetails.getTopicId());
                if(otherRecom!=null && !otherRecom.equals("null")){
                    sb.append(otherRecom);
                }else {
                    sb.append("<span class=\"unavailable\">No information available.</span><br/><br/>");
                }
                break;
            case Tools:
                sb.append("<div class=\"others-title\">Tools:</div>");

                if(recomDetails.getTools().size() == 0){
                    sb.append("<br /><span class=\"unavailable\">No Tools currently available.</span><br/>");
                }

                sb.append("<ul>");
                for(ToolsBean toolBean : recomDetails.getTools()){
                    sb.append("<li><A HREF='"+toolBean.getToolUrl()+"'>").append(toolBean.getToolName()).append("</A></li>");
                }

                sb.append("</ul>");

                break;
            default:
                break;
        }

        sb.append("<br/><br/><br/>");

        TopicBean bean = SearchUtil.searchTopicDetail(recomDetails.getTopicId());
        if(bean==null || bean.getUspstfAlias()==null|| bean.getUspstfAlias().length()<=0 ||bean.getUspstfAlias().equals("null")) {
            sb.append("<font color=\"#0000ff\">No full recommendation available</font>");
        }else{
            sb.append("<a href=\"https://www.uspreventiveservicestaskforce.org/uspstf/document/RecommendationStatementFinal/"+bean.getUspstfAlias()+"\">View full recommendation click here</a>");
        }

        sb.append("<br/><br/>");

        sb.append("</body></html>");

        // The same four literal replacements as the other builders, applied to the whole
        // topic-headed page.
        String replacedStr = sb.toString().replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&ge;", ">=").replaceAll("&le;", "<=");
        return replacedStr;
    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsTabNameEnum
     * @param keyword       String
     * @return              display string
     */
    public static String displayRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsTabNameEnum tabName, String keyword){

        // Holds the complete page from the two-argument overload, head, styles and tags included,
        // already entity-rewritten.
        String removedTagsStr = DisplayRecomDetailsUtil.displayRecomDetails(recomDetails, tabName);

        // Debug log of the keyword. String concatenation prints a null keyword as "null".
        Log.d(TAG, "displayRecomDetails() keyword" + keyword);

        // The page is built before the keyword is used, so the sections chosen are the same as
        // without a keyword. The return value is whatever HtmlTagHandler.highlightHtmlString_head
        // produces for that page and keyword.
        return HtmlTagHandler.highlightHtmlString_head(removedTagsStr, keyword);

    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsPracticeTabNameEnum
     * @param keyword       String
     * @return              display string
     */
    public static String displayRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsPracticeTabNameEnum tabName, String keyword){

        // Builds the practice-tab page first; the keyword plays no part in which sections appear.
        String removedTagsStr = DisplayRecomDetailsUtil.displayRecomDetails(recomDetails, tabName);

        Log.d(TAG, "displayRecomDetails() keyword" + keyword);

        return HtmlTagHandler.highlightHtmlString_head(removedTagsStr, keyword);

    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsTabNameEnum
     * @param keyword       String
     * @return              display string
     */
    public static String displayTopicRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsTabNameEnum tabName, String keyword){

        // Builds the topic-headed page first, then passes it on with the keyword.
        String removedTagsStr = DisplayRecomDetailsUtil.displayTopicRecomDetails(recomDetails, tabName);

        // This log text is the same as in the displayRecomDetails overloads, so log lines do not
        // show which overload ran.
        Log.d(TAG, "displayRecomDetails() keyword" + keyword);

        return HtmlTagHandler.highlightHtmlString_head(removedTagsStr, keyword);

    }

    /**
     * Display recommendations details
     *
     * @param recomDetails  SpecRecomDetailBean
     * @param tabName       RecomDetailsPracticeTabNameEnum
     * @param keyword       String
     * @return              display string
     */
    public static String displayTopicRecomDetails(final SpecRecomDetailBean recomDetails, final RecomDetailsPracticeTabNameEnum tabName, String keyword){

        // Builds the topic-headed practice-tab page before any keyword handling.
        String removedTagsStr = DisplayRecomDetailsUtil.displayTopicRecomDetails(recomDetails, tabName);


        Log.d(TAG, "displayRecomDetails() keyword" + keyword);

        // As in the other keyword overloads, the result is the HtmlTagHandler output for the built
        // page.
        return HtmlTagHandler.highlightHtmlString_head(removedTagsStr, keyword);

    }

    /**
     * hide soft key board on an activity
     *
     * @param activity
     */
    public static void hideSoftKeyboard(Activity activity) {
        // A null activity makes this a no-op.
        if (activity != null) {
            // The input method manager comes from the activity's system services.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            //Find the currently focused view, so we can grab the correct window token from it.
            View view = activity.getCurrentFocus();

            // If no view has focus, or the focused view is not attached to a window, the keyboard
            // is left as it is. hideSoftInputFromWindow needs the window token of a view in the
            // window whose keyboard should close.
            if(view != null && view.getWindowToken() != null){
                // Flag 0 asks for no special hide behaviour.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * hide soft key board on a view
     *
     * @param view
     */
    public static void hideSoftKeyboard(View view) {
        // A null view is a no-op; otherwise the manager is taken from the view's own context.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // The token is null while the view is not attached to a window, and then nothing is
            // hidden. Unlike the activity version, this uses the given view even when another view
            // holds focus.
            if(view.getWindowToken() != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * remove html tags
     *
     * @param inputStr String
     * @return String
     */
    public static String removeHtmlTags(String inputStr){
        // Removes opening, closing and self-closing tags, including attributes whose values are
        // double-quoted, single-quoted or unquoted. Text between tags and character entities are
        // kept. Example: "<p class='x'>Hi &amp; bye</p>" becomes "Hi &amp; bye". "<!DOCTYPE" and
        // "<!--" do not match, because a word character must follow "<" or "</".
        return inputStr.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
    }

    /**
     * Get html of grade icon
     *
     * @param grade String
     * @return String
     */
    public static String getGradeicon(String grade){
        // A null grade returns the empty string, so no badge is drawn.
        if (grade == null) {
            return "";
        }

        String html = "";

        // Only the exact uppercase values "A", "B", "C", "D" and "I" get a grade_ class, and with
        // it the boxed, coloured style from getGradeCSS. Any other value, such as "a" or "X", gets
        // a plain span with the same text.
        if(grade.equals("A")){
            html = "<strong><span class=\"grade_A\">";
        }else if(grade.equals("B")){
            html = "<strong><span class=\"grade_B\">";
        }else if(grade.equals("C")){
            html = "<strong><span class=\"grade_C\">";
        }else if(grade.equals("D")){
            html = "<strong><span class=\"grade_D\">";
        }else if(grade.equals("I")){
          html = "<strong><span class=\"grade_I\">";
        }else{
            html = "<strong><span>";
        }

        // The visible text is always "Grade: " followed by the raw value. For example, "C" yields
        // a bold grade_C span reading "Grade: C".
        html = html + "Grade: " + grade;

        html = html + "</span>";
        html = html + "</strong>";

        return html;
    }

    /**
     * create a string contain the CSS for grade icons
     * @return  String contain the CSS for grade icons
     */
    public static String getGradeCSS() {
        // The first rule gives all five grade classes the same padded, bordered inline-block box.
        // The rules after it set only the background. The class names must match those written by
        // getGradeicon.
        String css = "";

        css += "span.grade_A,";
        css += "span.grade_B,";
        css += "span.grade_C,";
        css += "span.grade_D,";
        css += "span.grade_I";
        css += "{padding: 5px;border: 1px solid #999;display: inline-block;}";

        css += "span.grade_A,";
        css += "span.grade_B { background-color: #dbf9db; }";
        css += "span.grade_C { background-color: #fafade; }";
        css += "span.grade_D { background-color: #ffd9d9; }";
        css += "span.grade_I { background-color: #ccc; }";

        return css;
    }

    /**
     * convert dp to pixel
     *
     * @param dp        int
     * @param density   float
     * @return          int
     */
    public static int convertDpToPixel(final int dp, final float density) {
        // Multiplies by density and adds 0.5 before the int cast, which truncates toward zero, so
        // non-negative results round to the nearest pixel. Example: 3 dp at density 1.5 gives 4.5
        // + 0.5 = 5.0, so 5; 7 dp at 1.33 gives 9.31 + 0.5 = 9.81, so 9. For negative input the
        // cast still moves toward zero: -3 dp at 1.5 gives -4.0, so -4.
        return (int) (dp * density + 0.5f);
    }

}
