/*
 * Stores one target population as simple fields, several reachable only one way: grade has just a
 * setter, getEntryId repeats getId, and getBmiCategory is the only reader of bmi. Ages and limits
 * default to 0, the strings to empty, and riskText to the four-letter string "null" rather than a
 * Java null.
 */
package app.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The target population of one specific recommendation (loadSpecificTargetPops): age range, sex,
 * BMI band and risk ids.
 */
public class Recommendation {
    private int id;
    private String title = "";
    private String grade = "";
    private int gradeVersion;
    private String riskText = "null";
    private String riskName = "";
    private int minAge;
    private int maxAge;
    private int lowerLimit;
    private int upperLimit;
    private String sex = "";
    private String bmi = "";
    /**
     * Public and mutable: callers add risk ids straight into this list, which starts empty; this
     * class keeps no check on duplicates or order.
     */
    public List<Integer> riskIds = new ArrayList<Integer>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getEntryId() { return id; }

    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }

    public void setGrade(String grade) { this.grade = grade; }

    /**
     * gradeVersion is kept separately from the grade string and defaults to 0.
     */
    public void setGradeVersion(int gradeVersion) { this.gradeVersion = gradeVersion; }
    public int getGradeVersion() { return gradeVersion; }

    public void setRiskText(String riskText) { this.riskText = riskText; }
    public String getRiskText() { return riskText; }

    public void setRiskName(String riskName) { this.riskName = riskName; }
    public String getRiskName() { return riskName; }

    public int getMinAge() { return minAge; }
    public void setMinAge(int minAge) { this.minAge = minAge; }
    public int getMaxAge() { return maxAge; }
    public void setMaxAge(int maxAge) { this.maxAge = maxAge; }

    public void setLowerLimit(int lowerLimit) { this.lowerLimit = lowerLimit; }
    public int getLowerLimit() { return lowerLimit; }
    public void setUpperLimit(int upperLimit) { this.upperLimit = upperLimit; }
    public int getUpperLimit() { return upperLimit; }

    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }

    public void setBmi(String bmi) { this.bmi = bmi; }
    /**
     * Returns what setBmi stored, under another name.
     */
    public String getBmiCategory() { return bmi; }
}
