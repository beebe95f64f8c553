/*
 * Holds one recommendation row of a result list, built from an Entry and its Recommendation, or as
 * a placeholder when there is nothing to show. The constructor turns risk text, grade version and
 * frequency into "Y"/"N" display flags. Sorting goes by the grade string, then by the title with
 * tags stripped, while equals and hashCode use only specRecomId.
 */
package app.guidance;

import app.model.Entry;
import app.model.Recommendation;

import java.io.Serializable;

/**
 * bean class for handling specific recommendations in the list. Ordered by grade, then by title.
 *
 */
public class RecommendationSummary implements Serializable, Comparable {

    private int specRecomId;
    private String shortTitle;
    private String grade;
    private String displayRisk;
    private String newGrade;
    private String displayFreqServices;
    private String frequency;
    private String bmiCategory;
    private int topicId;

    /**
     * placeholder used when no information is available.
     */
    public RecommendationSummary(String flag) {
        // The flag argument is not read, so every placeholder gets id -1 and all placeholders are
        // equal to one another.
        this.specRecomId = -1;
        this.topicId = 0;
        this.shortTitle = "No Information available";
        // Grade is compared as a String, so the placeholder sorts before any grade that starts
        // with a letter after "A".
        this.grade = "A";
        this.displayRisk = "";
        this.newGrade = "";
        this.displayFreqServices = "";
        this.frequency = "";
        this.bmiCategory = "None";

    }

    /**
     * Grades compare as plain strings, so "A" < "B" < "C" < "D" < "I". Ties fall back to titles
     * after a regex removes opening, closing and self-closing tags with optional attributes:
     * "<b>Zinc</b>" compares as "Zinc". A null grade or title on either side throws
     * NullPointerException.
     */
    public int compareByGradeAndTitle(RecommendationSummary r2) {
        int n = this.grade.compareTo(r2.grade);
        if (n != 0) {
            return n;
        }
        //get rid of any tag before getting the result
        return this.shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "").compareTo(r2.shortTitle.replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", ""));
    }

    /**
     * @return the bmiCategory
     */
    public String getBmiCategory() {
        return this.bmiCategory;
    }

    /**
     * @return the displayFreqServices
     */
    public String getDisplayFreqServices() {
        return this.displayFreqServices;
    }

    /**
     * Throws ClassCastException for other types. This ordering does not agree with equals: two
     * rows with the same grade and title but different ids compare as 0, yet they are not equal.
     */
    public int compareTo(Object o) {

        return compareByGradeAndTitle((RecommendationSummary) o);

    }

    /**
     * @return the displayRisk
     */
    public String getDisplayRisk() {
        return this.displayRisk;
    }

    /**
     * @return the grade
     */
    public String getGrade() {
        return this.grade;
    }

    /**
     * @return the shortTitle
     */
    public String getShortTitle() {
        return this.shortTitle;
    }

    /**
     * @return the specRecomId
     */
    public int getSpecRecomId() {
        return this.specRecomId;
    }

    /**
     * @return the topicId
     */
    public int getTopicId() {
        return this.topicId;
    }

    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof RecommendationSummary)) {
            return false;
        }

        if (this == otherObject) {
            return true;
        }

        RecommendationSummary other = (RecommendationSummary) otherObject;
        return (other.specRecomId == this.specRecomId);

    }

    public int hashCode() {
        int result = 17;
        // Uses specRecomId alone, matching equals.
        result = 31 * result + this.specRecomId;
        return result;
    }

    /**
     * @param grade the grade to set
     */
    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * @param shortTitle the shortTitle to set
     */
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // The text leaves out frequency, bmiCategory and topicId.
        return "SpecRecomListBean [specRecomId=" + this.specRecomId + ", shortTitle=" + this.shortTitle + ", grade=" + this.grade
                + ", displayRisk=" + this.displayRisk + ", newgrade=" + this.newGrade + ", displayFreqServices="
                + this.displayFreqServices + "]";
    }

    public RecommendationSummary(Entry entry, Recommendation recom) {
        this.specRecomId = entry.getRecommendationId();
        this.shortTitle = entry.getTitle();
        this.grade = entry.getGrade();
        this.setGrade(entry.getGrade());


        // Risk text counts as absent when it is empty or the literal text "null". An actual null
        // throws NullPointerException.
        if (!(recom.getRiskText().equals("null")) && !(recom.getRiskText().length() == 0)) {
            this.displayRisk = "Y";
        } else {
            this.displayRisk = "N";
        }

        // Only grade version 2 gives "Y"; any other number, including 0, gives "N".
        if (recom.getGradeVersion() == 2) {
            this.newGrade = "Y";
        } else {
            this.newGrade = "N";
        }
        // Same rule as for risk text: an empty frequency or the literal "null" gives "N".
        if (!(entry.getFrequency().equals("null")) && !(entry.getFrequency().length() == 0)) {
            this.displayFreqServices = "Y";
        } else {
            this.displayFreqServices = "N";
        }
        this.frequency = entry.getFrequency();
        this.bmiCategory = recom.getBmiCategory();
        this.topicId = entry.getTopicId();
    }

}
