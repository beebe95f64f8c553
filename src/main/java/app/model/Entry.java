/*
 * Carries one recommendation's fields as loaded, with several readers under other names:
 * getEntryId, getRecommendationId and getSpecId all return id, getTopicId returns generalId and
 * getFrequency returns serviceFrequency.
 */
package app.model;

/**
 * One specific recommendation of epss.json as text (loadSpecificRecommendations).
 */
public class Entry {
    private int id;
    private String title = "";
    private String grade = "";
    private int gradeVersion;
    private int generalId;
    /**
     * serviceFrequency, text and rationale default to the four-letter string "null", not a Java
     * null, so callers see that text when nothing set them.
     */
    private String serviceFrequency = "null";
    private String text = "null";
    private String rationale = "null";
    /**
     * type starts as the string "2" until setType is called; gradeVersion has a setter but no
     * reader here.
     */
    private String type = "2";

    public void setId(int id) { this.id = id; }
    public int getEntryId() { return id; }
    public int getRecommendationId() { return id; }
    public int getSpecId() { return id; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }

    public void setGradeVersion(int gradeVersion) { this.gradeVersion = gradeVersion; }

    public void setGeneralId(int generalId) { this.generalId = generalId; }
    public int getTopicId() { return generalId; }

    public void setServiceFrequency(String serviceFrequency) { this.serviceFrequency = serviceFrequency; }
    public String getFrequency() { return serviceFrequency; }

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }

    public void setRationale(String rationale) { this.rationale = rationale; }
    public String getRationale() { return rationale; }

    public void setType(String type) { this.type = type; }
    public String getType() { return type; }
}
