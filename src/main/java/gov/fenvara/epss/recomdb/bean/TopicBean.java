/*
 * Serializable, sortable value object for one topic: an integer id plus text fields for names,
 * year, titles, rationale, discussion, keywords, categories, dates and a pathway to benefit.
 * Identity and ordering use different keys. equals and hashCode look only at topicId, while
 * compareTo orders by topicName with markup tags removed. Two beans with the same id but different
 * names are therefore equal yet can compare non-zero, and a sorted collection such as TreeSet
 * decides duplicates by name, not by id.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class TopicBean implements Serializable, Comparable<TopicBean> {

    static final long serialVersionUID = 12L;
    /**
     * Defaults to -1, so any two beans whose id was never set are equal and share a hash code.
     */
    private int topicId = -1;
    private String topicName = "";
    private String topicTypeName = "";
    private String year = "";
    private String shortTitle = "";
    private String clinicalConsideration = "";
    /**
     * Defaults to the four-letter text "null" rather than a null reference, as uspstfAlias does;
     * displayRationale starts as the text "2".
     */
    private String rationale = "null";
    private String displayRationale = "2";
    private String discussion = "";
    private String otherRecom = "";
    private String keywords = "";
    private String uspstfAlias = "null";
    private String categories = "";
    private String pubDate = "";
    private String pathwayToBenefit = "";

    public TopicBean() {
    }

    /**
     * The first eleven fields are copied as they are, so a null in one of them carries over to the
     * copy.
     */
    public TopicBean copy() {
        TopicBean copy = new TopicBean();
        copy.topicId = topicId;
        copy.topicName = topicName;
        copy.topicTypeName = topicTypeName;
        copy.year = year;
        copy.shortTitle = shortTitle;
        copy.clinicalConsideration = clinicalConsideration;
        copy.rationale = rationale;
        copy.displayRationale = displayRationale;
        copy.discussion = discussion;
        copy.otherRecom = otherRecom;
        copy.keywords = keywords;

        // When one of these last four fields has been set to null, the copy keeps its constructor
        // default ("null" for uspstfAlias, "" for the other three) instead of null. In that case
        // the copy holds a different value from the original.
        if (uspstfAlias != null) {
            copy.uspstfAlias = uspstfAlias;
        }

        if (categories != null) {
            copy.categories = categories;
        }

        if (pubDate != null) {
            copy.pubDate = pubDate;
        }

        if (pathwayToBenefit != null) {
            copy.pathwayToBenefit = pathwayToBenefit;
        }

        return copy;
    }

    @Override
    public int hashCode() {
        // Seeds with 17 and adds topicId after multiplying by 31; for topicId 5 the hash is 31 *
        // 17 + 5 = 532.
        int result = 17;
        result = 31 * result + this.topicId;
        // Uses topicId alone, matching equals.
        return result;
    }

    @Override
    public boolean equals(Object object) {

        // instanceof is false for null, so equals(null) returns false before any cast; subclasses
        // of TopicBean pass this test.
        if (!(object instanceof TopicBean)) {
            return false;
        }

        if (object == this) {
            return true;
        }

        TopicBean otherTopicBean = (TopicBean) object;
        return topicId == otherTopicBean.topicId;
    }

    /**
     * Prints only the id, topic name and type name; the other fields are left out.
     */
    @Override
    public String toString() {
        return "TopicListBean [topicId=" + topicId + ", topicName="
                + topicName + ", topicTypeName" + topicTypeName + " ]";
    }

    @Override
    public int compareTo(TopicBean other) {
        // Removes from both names every substring matching the pattern for an opening, closing or
        // self-closing tag with optional attributes, then compares what remains with
        // String.compareTo, which is case-sensitive. For example "<i>Zinc</i>" compares as "Zinc"
        // and sorts before "apple", because uppercase letters have lower character codes. A null
        // topicName on either side throws NullPointerException.
        return this.topicName.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "").compareTo(other.topicName.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", ""));
    }

    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }
    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getTopicTypeName() {
        return topicTypeName;
    }
    public void setTopicTypeName(String topicTypeName) {
        this.topicTypeName = topicTypeName;
    }

    public String getYear() {
        return year;
    }
    public void setYear(String year) {
        this.year = year;
    }

    public String getShortTitle() {
        return shortTitle;
    }
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getClinicalConsideration() {
        return clinicalConsideration;
    }
    public void setClinicalConsideration(String clinicalConsideration) {
        this.clinicalConsideration = clinicalConsideration;
    }

    public String getRationale() {
        return rationale;
    }

    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    public String getDisplayRationale() {
        return displayRationale;
    }

    public void setDisplayRationale(String displayRationale) {
        this.displayRationale = displayRationale;
    }

    public String getDiscussion() {
        return discussion;
    }
    public void setDiscussion(String discussion) {
        this.discussion = discussion;
    }

    public String getOtherRecom() {
        return otherRecom;
    }
    public void setOtherRecom(String otherRecom) {
        this.otherRecom = otherRecom;
    }

    public String getKeywords() {
        return keywords;
    }
    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUspstfAlias() {
        return uspstfAlias;
    }
    public void setUspstfAlias(String uspstfAlias) {
        this.uspstfAlias = uspstfAlias;
    }

    public String getCategories() {
        return categories;
    }
    public void setCategories(String categories){
        this.categories = categories;
    }

    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }

    public String getPathwayToBenefit() {
        return pathwayToBenefit;
    }
    public void setPathwayToBenefit(String pathwayToBenefit) {
        this.pathwayToBenefit = pathwayToBenefit;
    }

}
