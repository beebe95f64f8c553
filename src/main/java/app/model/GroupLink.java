package app.model;

/**
 * Links a topic to one of its tools ("tool" ids of a topic in epss.json).
 */
public class GroupLink {
    private int topicId;
    private int toolId;
    private String description;

    public void setTopicId(int topicId) { this.topicId = topicId; }
    public int getTopicId() { return topicId; }

    public void setToolId(int toolId) { this.toolId = toolId; }
    public int getToolId() { return toolId; }

    public String getDescription() { return description; }
}
