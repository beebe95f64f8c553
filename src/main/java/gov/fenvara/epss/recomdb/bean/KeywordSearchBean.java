/*
 * Holds one keyword-search result: a recommendation id and a topic id, both -1 until set, plus
 * grade and content strings that start empty. Nothing here ties the ids together, so a result may
 * carry either, both or neither.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class KeywordSearchBean implements Serializable {

    static final long serialVersionUID = 1L;
    private int recomId = -1;
    private int topicId = -1;
    private String grade = "";
    private String content = "";

    public KeywordSearchBean() {
    }

    public int getRecomId() {
        return recomId;
    }
    public void setRecomId(int val) {
        this.recomId = val;
    }
    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int val) {
        this.topicId = val;
    }
    public String getGrade() {
        return grade;
    }
    public void setGrade(String val) {
        this.grade = val;
    }
    public String getContent() {
        return content;
    }
    public void setContent(String val) {
        this.content = val;
    }
}
