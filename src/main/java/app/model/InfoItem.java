package app.model;

/**
 * Keyword-search item built by ContentRepository from an Entry (entry id and grade) or a Topic
 * (topic id).
 */
public class InfoItem {
    private int entryId;
    private int topicId;
    private String title = "";
    private String grade = "";
    private String note = "";

    public int getEntryId() { return entryId; }
    public void setEntryId(int entryId) { this.entryId = entryId; }
    public int getTopicId() { return topicId; }
    public void setTopicId(int topicId) { this.topicId = topicId; }
    public void setTitle(String title) { this.title = title; }
    public String getGrade() { return grade; }
    public void setGrade(String grade) { this.grade = grade; }
    public String getNote() { return note; }
    public void setNote(String note) { this.note = note; }
}
