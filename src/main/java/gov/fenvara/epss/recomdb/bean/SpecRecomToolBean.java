package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

/**
 * One link between a topic and a tool. The parser sets no name, so getToolName() gives "" and
 * callers take the name from the tools list.
 */
public class SpecRecomToolBean implements Serializable {

    static final long serialVersionUID = 1L;
    private int toolId = -1;
    private int topicId = -1;
    private String toolName = "";

    public SpecRecomToolBean() {
    }

    public int getToolId() {
        return toolId;
    }
    public void setToolId(int val) {
        this.toolId = val;
    }
    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int val) {
        this.topicId = val;
    }
    public String getToolName() {
        return toolName;
    }
}
