/*
 * Holds one tool's id, link, title, text and keywords, the strings starting empty, and orders
 * tools by title.
 */
package app.model;

import java.io.Serializable;

/**
 * One tool of "tools" in epss.json. Tools are sorted by title.
 */
public class Tool implements Comparable<Tool>, Serializable {
    private int id;
    private String url = "";
    private String title = "";
    private String text = "";
    private String keywords = "";

    public void setId(int id) { this.id = id; }
    public int getId() { return id; }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public void setText(String text) { this.text = text; }
    public String getText() { return text; }

    public String getKeywords() { return keywords; }
    public void setKeywords(String keywords) { this.keywords = keywords; }

    @Override
    public int compareTo(Tool other) {
        // Titles are compared ignoring case, so "BMI chart" and "bmi Chart" compare as 0, and a
        // sorted set using this order keeps only one of them.
        return title.compareToIgnoreCase(other.title);
    }
}
