/*
 * Holds one tool's id, name, link, keywords and description, with toolId at -1 until set and the
 * strings empty, and orders tools by name.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class ToolsBean implements Serializable, Comparable<ToolsBean> {

    static final long serialVersionUID = 1L;
    private int toolId = -1;
    private String toolName = "";
    private String toolUrl = "";
    private String keywords = "";
    private String toolDescr = "";

    public ToolsBean() {
    }

    public int getToolId() {
        return toolId;
    }
    public void setToolId(int val) {
        this.toolId = val;
    }
    public String getToolName() {
        return toolName;
    }
    public void setToolName(String val) {
        this.toolName = val;
    }
    public String getToolUrl() {
        return toolUrl;
    }
    public void setToolUrl(String val) {
        this.toolUrl = val;
    }
    public String getKeywords() {
        return keywords;
    }
    public void setKeywords(String val) {
        this.keywords = val;
    }
    public String getToolDescr() {
        return toolDescr;
    }
    public void setToolDescr(String val) {
        this.toolDescr = val;
    }

    /** Sorts by tool name. */
    @Override
    public int compareTo(ToolsBean other) {
        // String.compareTo counts case, so "Zinc" sorts before "aspirin" because capitals come
        // first in UTF-16 order, whereas Tool ignores case.
        return toolName.compareTo(other.toolName);
    }
}
