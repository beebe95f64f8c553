/*
 * Serializable value object for one target population of a recommendation. It holds ids, grade and
 * version, risk-factor texts, two min/max integer pairs, a gender name, a BMI string, a token
 * string and a list of risk ids. copy() builds a new instance whose list is its own ArrayList
 * holding the same Integer elements, so adding to or removing from one list does not affect the
 * other. risksList is public and used directly, while every other field goes through a getter and
 * setter.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SpecRecomTargetPopBean implements Serializable {

    static final long serialVersionUID = 9L;
    private int specRecomId;
    private int specRecomTargetPopId;
    private String shortTitle;
    private String gradeCode;
    private int versionId;
    private String riskFactorComments;
    private String riskFactorName;
    /**
     * The two min/max pairs are plain ints, so a pair that was never set reads as 0 and 0, not as
     * missing.
     */
    private int ahrqMin;
    private int ahrqMax;
    private int taskforceMin;
    private int taskforceMax;
    private String genderName;
    /**
     * Starts as "None" rather than null, so getBMI returns that text for a bean whose BMI was
     * never set.
     */
    private String BMI = "None";
    /**
     * Starts as the empty string, so getToken is non-null unless setToken was given null.
     */
    private String token = "";
    /**
     * Created with the field itself, so every instance, including the one built inside copy(),
     * starts with its own empty list that callers add to directly.
     */
    public List<Integer> risksList = new ArrayList<Integer>();

    public SpecRecomTargetPopBean(){ }

    /**
     * Field-by-field copy; any new field needs a matching line here, or copies will carry its
     * default value.
     */
    public SpecRecomTargetPopBean copy() {
        SpecRecomTargetPopBean copy = new SpecRecomTargetPopBean();
        copy.specRecomId = specRecomId;
        copy.specRecomTargetPopId = specRecomTargetPopId;
        copy.shortTitle = shortTitle;
        copy.gradeCode = gradeCode;
        copy.versionId = versionId;
        copy.riskFactorComments = riskFactorComments;
        copy.riskFactorName = riskFactorName;
        copy.ahrqMin = ahrqMin;
        copy.ahrqMax = ahrqMax;
        copy.taskforceMin = taskforceMin;
        copy.taskforceMax = taskforceMax;
        copy.genderName = genderName;
        copy.BMI = BMI;
        copy.token = token;

        // Adds the elements one at a time to the copy's own list instead of sharing the reference,
        // so the two lists stay independent; Integer is immutable, so sharing the elements
        // themselves is harmless. An empty source list leaves the copy's list empty.
        for (int i =0; i< risksList.size(); i++){
            copy.risksList.add(risksList.get(i));
        }

        return copy;
    }

    public int getSpecRecomId() {
        return specRecomId;
    }
    public void setSpecRecomId(int specRecomId) {
        this.specRecomId = specRecomId;
    }

    public int getSpecRecomTargetPopId() {
        return specRecomTargetPopId;
    }

    public void setSpecRecomTargetPopId(int specRecomTargetPopId) {
        this.specRecomTargetPopId= specRecomTargetPopId;
    }

    public String getShortTitle() {
        return shortTitle;
    }
    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getGradeCode() {
        return gradeCode;
    }
    public void setGradeCode(String gradeCode) {
        this.gradeCode = gradeCode;
    }

    public String getRiskFactorComments() {
        return riskFactorComments;
    }

    public void setRiskFactorComments(String riskFactorComments) {
        this.riskFactorComments= riskFactorComments;
    }

    public String getRiskFactorName() {
        return riskFactorName;
    }

    public void setRiskFactorName(String riskFactorName) {
        this.riskFactorName= riskFactorName;
    }

    public int getVersionId() {
        return versionId;
    }
    public void setVersionId(int versionId) {
        this.versionId = versionId;
    }

    public int getAhrqMin() {
        return ahrqMin;
    }
    public void setAhrqMin(int ahrqMin) {
        this.ahrqMin = ahrqMin;
    }

    public int getAhrqMax() {
        return ahrqMax;
    }
    public void setAhrqMax(int ahrqMax) {
        this.ahrqMax = ahrqMax;
    }

    public int getTaskforceMin() {
        return taskforceMin;
    }
    public void setTaskforceMin(int taskforceMin) {
        this.taskforceMin = taskforceMin;
    }

    public int getTaskforceMax() {
        return taskforceMax;
    }
    public void setTaskforceMax(int taskforceMax) {
        this.taskforceMax = taskforceMax;
    }

    public String getGenderName() {
        return genderName;
    }
    public void setGenderName(String genderName) {
        this.genderName = genderName;
    }

    public String getBMI() {
        return BMI;
    }

    public void setBMI(String bMI) {
        this.BMI = bMI;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

}
