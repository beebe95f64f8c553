/*
 * Holds a topic's id, name, type, alias and date for lists, built empty or by copying those five
 * values from a TopicBean. Ordering compares names after stripping markup tags.
 */
package gov.fenvara.epss.bean;

import gov.fenvara.epss.recomdb.bean.TopicBean;

import java.io.Serializable;

/**
 * A topic as listed in search results and topic lists.
 */
public class TopicListBean implements Serializable, Comparable<TopicListBean> {

    static final long serialVersionUID = 1L;
    /**
     * topicId, topicName and pubDate are public, so callers may read or change them directly;
     * topicId starts at -1.
     */
    public int topicId = -1;
    public String topicName = "";
    public String pubDate = "";
    private String topicTypeName = "";
    private String uspstfAlias = "";

    public TopicListBean() {
    }

    public TopicListBean(TopicBean topic) {
        this.topicId = topic.getTopicId();
        this.topicName = topic.getTopicName();
        this.topicTypeName = topic.getTopicTypeName();
        this.uspstfAlias = topic.getUspstfAlias();
        this.pubDate = topic.getPubDate();
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    public void setTopicTypeName(String topicTypeName) {
        this.topicTypeName = topicTypeName;
    }
    public void setUspstfAlias(String uspstfAlias) {
        this.uspstfAlias = uspstfAlias;
    }
    public String getPubDate() {
        return pubDate;
    }

    /** Sorts by name with any HTML tags stripped. */
    @Override
    public int compareTo(TopicListBean other) {
        String tags = "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>";
        // Tags are removed from both names on every call and the rest compared case-sensitively;
        // e.g. "<b>Zinc</b>" against "Anemia" compares "Zinc" with "Anemia" and sorts after it. A
        // null topicName would throw here.
        return topicName.replaceAll(tags, "").compareTo(other.topicName.replaceAll(tags, ""));
    }
}
