package app.guidance;

import app.config.AppConstants;
import app.model.Entry;
import app.model.Recommendation;
import app.model.Tool;
import app.model.Topic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A bean class to store specific recommendation details.
 */
public class RecommendationDetail implements Comparable, Serializable {

    private int topicId;
    private int recommendationId;
    private String title;
    private String topicTitle;
    private String grade;
    private String text;
    private String frequency;
    private String riskText;
    private String guideline;
    private String discussion;
    private String topicHighlight;
    private String topicRationale;
    private List tools;
    private String topicDescription;
    private String recommendationFlag;
    private String topicYear;
    private String pubDate;
    private boolean newTabs;
    private String pathwayToBenefit;

    /**
     * default constructor
     */
    public RecommendationDetail() {
    }

    /**
     * Used to compare two recommendation detail objects based on grade, then title.
     */
    public int compareByGradeAndName(RecommendationDetail r2) {
        // Grades are compared as plain strings, so "A" < "B" < "C" < "D" < "I". Ties fall back to
        // a case-sensitive title comparison. Grade and title must be non-null on both sides.
        if (this.grade.compareTo(r2.grade) != 0) {
            return this.grade.compareTo(r2.grade);
        } else {
            return this.title.compareTo(r2.title);
        }
    }

    /**
     * @return the guideLine
     */
    public String getGuideline() {
        return this.guideline;
    }

    /**
     * @return the frequency
     */
    public String getFrequency() {
        return this.frequency;
    }

    public int compareTo(Object o) {
        return compareByGradeAndName((RecommendationDetail) o);
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return this.grade;
    }

    /**
     * @return the newTabs
     */
    public boolean isNewTabs() {
        return this.newTabs;
    }

    /**
     * @return the recommendationFlag
     */
    public String getRecommendationFlag() {
        return this.recommendationFlag;
    }

    /**
     * @return the pathwayToBenefit
     */
    public String getPathwayToBenefit() {
        return this.pathwayToBenefit;
    }

    /**
     * @return the discussion
     */
    public String getDiscussion() {
        return this.discussion;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @return the riskText
     */
    public String getRiskText() {
        return this.riskText;
    }

    /**
     * @return the recommendationId
     */
    public int getRecommendationId() {
        return this.recommendationId;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return this.title;
    }

    /**
     * @return the tools
     */
    public List<Tool> getTools() {
        // Returns a copy, so callers' changes do not reach this object. Throws
        // NullPointerException while tools is null, as after the default constructor.
        return new ArrayList(this.tools);
    }

    /**
     * @return the topicId
     */
    public int getTopicId() {
        return this.topicId;
    }

    /**
     * @return the topicTitle
     */
    public String getTopicTitle() {
        return this.topicTitle;
    }

    /**
     * @return the topicRationale
     */
    public String getTopicRationale() {
        return this.topicRationale;
    }

    /**
     * @return the topicDescription
     */
    public String getTopicDescription() {
        return this.topicDescription;
    }

    /**
     * All three objects must be non-null. Entry supplies the per-recommendation fields and topic
     * supplies the descriptive text.
     */
    public RecommendationDetail(Entry entry, Topic topic, List tools, Recommendation rec) {
        this.topicId = entry.getTopicId();
        this.recommendationId = entry.getRecommendationId();
        this.title = entry.getTitle();
        this.grade = entry.getGrade();
        this.text = entry.getText();
        this.frequency = entry.getFrequency();

        // The risk text comes from the recommendation, not from the topic.
        this.riskText = rec.getRiskText();
        this.guideline = topic.getClinical();
        this.discussion = entry.getRationale();
        this.topicHighlight = topic.getHighlight();

        this.topicRationale = topic.getRationale();
        this.topicTitle = topic.getTitle();
        this.tools = tools;
        this.topicDescription = topic.getUspstfAlias();

        // Status 2 sets the flag to "Y"; any other status sets "N".
        if (rec.getGradeVersion() == 2)
            this.recommendationFlag = "Y";
        else
            this.recommendationFlag = "N";
        this.topicYear = topic.getTopicYear();
        this.pubDate = topic.getPubDate();
        // topics whose pubDate value sorts after the data date are flagged
        if (this.pubDate.length() > 0) {
            // This is a plain string comparison, so pubDate and dataDate must share one format to
            // order correctly. A null pubDate throws, and an empty one leaves newTabs false.
            if (this.pubDate.compareTo(AppConstants.dataDate) > 0)
                this.newTabs = true;
            else
                this.newTabs = false;
        }

        // pathwayToBenefit stays null when the topic has no link.
        if (topic.getPathwayToBenefit() != null)
            this.pathwayToBenefit = topic.getPathwayToBenefit();
    }
}
