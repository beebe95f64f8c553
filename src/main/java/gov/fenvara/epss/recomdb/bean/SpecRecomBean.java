/*
 * Serializable value object for one recommendation row, holding integer ids for topic,
 * recommendation and version alongside its text fields. Callers build it with the no-argument
 * constructor and fill it through setters; copy() returns a separate object with the same values,
 * so changes to one never show in the other.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class SpecRecomBean implements Serializable {

    /**
     * Fixed serialization version; Java deserialization rejects a stream whose stored version
     * differs from this value, so a change to the serialized fields should come with a new number.
     */
    static final long serialVersionUID = 8L;
    private int topicId;
    private int specRecomId;
    private String shortTitle;
    private String recom;
    private String gradeCode;
    private int versionId;
    private String rationale;
    private String freqOfServ;
    private String displayRationale;

    public SpecRecomBean(){   }

    /**
     * Copies each field in turn into a fresh instance. Strings are shared by reference, which is
     * enough because they are immutable, so a later setter call on either object leaves the other
     * unchanged. A field added to the class must also be added here, or copies will come back with
     * its default (0 or null).
     */
    public SpecRecomBean copy() {
        SpecRecomBean copy = new SpecRecomBean();
        copy.topicId = topicId;
        copy.specRecomId = specRecomId;
        copy.shortTitle = shortTitle;
        copy.recom = recom;
        copy.gradeCode = gradeCode;
        copy.versionId = versionId;
        copy.rationale = rationale;
        copy.freqOfServ = freqOfServ;
        copy.displayRationale = displayRationale;
        return copy;
    }

    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getSpecRecomId() {
        return specRecomId;
    }
    public void setSpecRecomId(int specRecomId) {
        this.specRecomId = specRecomId;
    }

    public String getShortTitle() {
        return shortTitle;
    }
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getRecom() {
        return recom;
    }
    public void setRecom(String recom) {
        this.recom = recom;
    }

    public String getGradeCode() {
        return gradeCode;
    }
    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getRationale() {
        return rationale;
    }
    public void setRationale(String rationale) {
        this.rationale = rationale;
    }

    public String getFreqOfServ() {
        return freqOfServ;
    }
    public void setFreqOfServ(String freqOfServ) {
        this.freqOfServ = freqOfServ;
    }

    public String getDisplayRationale() {
        return displayRationale;
    }

    public void setDisplayRationale(String displayRationale) {
        this.displayRationale = displayRationale;
    }

    public int getVersionId() {
        return versionId;
    }
    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

}
