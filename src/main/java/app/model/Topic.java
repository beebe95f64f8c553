/*
 * Holds a topic's texts as strings that start empty, with id at -1 while unset and highlight at
 * "2" until setHighlight runs. Three readers carry other names: getTopicId returns id,
 * getTopicTypeName returns topicType, and getTopicName returns topic, a field kept apart from
 * title. The other fields pair a getter and setter of the same name and do no checks or
 * conversion.
 */
package app.model;

/**
 * One topic of "generalRecommendations" in epss.json. Callers read several fields under other
 * names; each alias returns the field named beside it.
 */
public class Topic {
    /**
     * -1 is the unset value; getId and getTopicId both read this field.
     */
    private int id = -1;
    private String topicType = "";
    private String topicYear = "";
    private String uspstfAlias = "";
    private String title = "";
    /**
     * Separate from title: setTopic fills only this field and getTopicName reads it, so setting
     * one leaves the other unchanged.
     */
    private String topic = "";
    private String rationale = "";
    private String clinical = "";
    private String other = "";
    private String discussion = "";
    private String keywords = "";
    /**
     * categories and keywords are single strings that nothing here splits, so any list format
     * inside them is left to callers.
     */
    private String categories = "";
    private String pubDate = "";
    private String pathwayToBenefit = "";
    private String highlight = "2";

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getTopicId() { return id; }

    public void setTopicType(String topicType) { this.topicType = topicType; }
    public String getTopicTypeName() { return topicType; }

    public void setTopicYear(String topicYear) { this.topicYear = topicYear; }
    public String getTopicYear() { return topicYear; }

    public void setUspstfAlias(String uspstfAlias) { this.uspstfAlias = uspstfAlias; }
    public String getUspstfAlias() { return uspstfAlias; }

    /** Display hint taken from the first entry of the topic (shown as the highlight). */
    public void setHighlight(String highlight) { this.highlight = highlight; }
    /**
     * A topic whose highlight was never set returns "2".
     */
    public String getHighlight() { return highlight; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setTopic(String topic) { this.topic = topic; }
    public String getTopicName() { return topic; }

    public void setRationale(String rationale) { this.rationale = rationale; }
    public String getRationale() { return rationale; }

    public void setClinical(String clinical) { this.clinical = clinical; }
    public String getClinical() { return clinical; }

    public void setOther(String other) { this.other = other; }
    public String getOther() { return other; }

    public String getDiscussion() { return discussion; }
    public void setDiscussion(String discussion) { this.discussion = discussion; }

    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }

    public void setCategories(String categories) { this.categories = categories; }
    public String getCategories() { return categories; }

    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
    public String getPubDate() { return pubDate; }

    public void setPathwayToBenefit(String pathwayToBenefit) { this.pathwayToBenefit = pathwayToBenefit; }
    public String getPathwayToBenefit() { return pathwayToBenefit; }
}
