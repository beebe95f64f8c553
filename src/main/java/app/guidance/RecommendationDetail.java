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

    private int position;
    private int recommendationId;
    private String title;
    private String summary;
    private String grade;
    private String displayRisk;
    private String frequency;
    private String category;
    private String guideline;
    private String discussion;
    private String topicHighlight;
    private String topicName;
    private List relatedTopics;
    private String topicDescription;
    private String recommendationFlag;
    private String topicNote;
    private String priority;
    private boolean highPriority;
    private String resourceLink;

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
     * @return the highPriority
     */
    public boolean isHighPriority() {
        return this.highPriority;
    }

    /**
     * @return the recommendationFlag
     */
    public String getRecommendationFlag() {
        return this.recommendationFlag;
    }

    /**
     * @return the resourceLink
     */
    public String getResourceLink() {
        return this.resourceLink;
    }

    /**
     * @return the discussion
     */
    public String getDiscussion() {
        return this.discussion;
    }

    /**
     * @return the displayRisk
     */
    public String getDisplayRisk() {
        return this.displayRisk;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return this.category;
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
     * @return the relatedTopics
     */
    public List<Tool> getRelatedTopics() {
        // Returns a copy, so callers' changes do not reach this object. Throws
        // NullPointerException while relatedTopics is null, as after the default constructor.
        return new ArrayList(this.relatedTopics);
    }

    /**
     * @return the position
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * @return the Summary
     */
    public String getSummary() {
        return this.summary;
    }

    /**
     * @return the topicName
     */
    public String getTopicName() {
        return this.topicName;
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
    public RecommendationDetail(Entry entry, Topic topic, List relatedTopics, Recommendation rec) {
        this.position = entry.getSortOrder();
        this.recommendationId = entry.getRecommendationId();
        this.title = entry.getTitle();
        this.grade = entry.getGrade();
        this.displayRisk = entry.getDisplayRisk();
        this.frequency = entry.getFrequency();

        // Category comes from the recommendation's risk, not from the topic.
        this.category = rec.getRisk();
        this.guideline = topic.getGuideline();
        this.discussion = entry.getDiscussion();
        this.topicHighlight = topic.getHighlight();

        this.topicName = topic.getName();
        // Summary holds the topic title, while topicName holds its name.
        this.summary = topic.getTitle();
        this.relatedTopics = relatedTopics;
        this.topicDescription = topic.getDescription();

        // Status 2 sets the flag to "Y"; any other status sets "N".
        if (rec.getStatus() == 2)
            this.recommendationFlag = "Y";
        else
            this.recommendationFlag = "N";
        this.topicNote = topic.getNote();
        this.priority = topic.getPriority();
        // topics whose priority value sorts after the data date are flagged
        if (this.priority.length() > 0) {
            // This is a plain string comparison, so priority and dataDate must share one format to
            // order correctly. A null priority throws, and an empty one leaves highPriority false.
            if (this.priority.compareTo(AppConstants.dataDate) > 0)
                this.highPriority = true;
            else
                this.highPriority = false;
        }

        // resourceLink stays null when the topic has no link.
        if (topic.getLink() != null)
            this.resourceLink = topic.getLink();
    }
}
