package app.guidance;

import app.model.Topic;

import app.email.SearchUtil;

import java.io.Serializable;

/**
 * Used for listing purpose. Matching Topics are listed in the Result Page and there could be multiple topics, this
 * class will be used
 * to display them.
 *
 */

public class TopicSummary implements Serializable, Comparable {

    private int topicId;
    private String topicName;
    private String topicTypeName;
    private String category;
    private String description;
    private String link;

    /**
     * default constructor.
     */
    public TopicSummary() {
    }

    // compares names with any HTML tags stripped
    public int compareByName(TopicSummary t1) {
        // The comparison is case-sensitive, so "<i>Aspirin</i>" compares as "Aspirin". Both names
        // must be non-null.
        return this.topicName.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>",
                "").compareTo(t1.topicName.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", ""));
    }

    /**
     * @return the topicId
     */
    public int getTopicId() {
        return this.topicId;
    }

    /**
     * @return the topicName
     */
    public String getTopicName() {
        return this.topicName;
    }

    public int compareTo(Object o) {

        return compareByName((TopicSummary) o);

    }

    /**
     * @return the description
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * The topic's page id (its alias) used in the site's URLs.
     */
    public String getPageId() {
        return this.description;
    }

    /**
     * Looks the page id up by topic id when the summary was built without it.
     */
    public void resolvePageId() {
        this.description = SearchUtil.getPageSubtitle(this.topicId);
    }

    /**
     * @param topicId the topicId to set
     */
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public boolean equals(Object o) {
        if (!(o instanceof TopicSummary)) {
            return false;
        }
        if (this == o) {
            return true;
        }
        TopicSummary other = (TopicSummary) o;
        // Equality depends only on topicId.
        return (other.topicId == this.topicId);
    }

    /**
     * @param title
     */
    public void setTopicName(String title) {
        this.topicName = title;
    }

    /**
     * @param topicTypeName the topicTypeName to set
     */
    public void setTopicTypeName(String topicTypeName) {
        this.topicTypeName = topicTypeName;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public int hashCode() {
        int result = 17;
        // Uses topicId alone, matching equals.
        result = 31 * result + this.topicId;
        return result;
    }

    public String toString() {
        return "TopicListBean [topicId=" + this.topicId + ", topicName=" + this.topicName
                + ", topicTypeName" + this.topicTypeName + " ]";
    }

    /**
     * topicName is taken from the topic title and category from the topic priority; topicTypeName
     * stays null.
     */
    public TopicSummary(Topic topic) {
        this.topicId = topic.getId();
        this.topicName = topic.getTitle();
        this.description = topic.getUspstfAlias();
        this.category = topic.getPubDate();
        this.link = topic.getPathwayToBenefit();
    }
}
