/*
 * Holds one saved bookmark in memory, with specId pointing at a recommendation and topicId at a
 * topic, both -1 until set. The saved fields are the two ids and three strings; the expanded flag
 * is left out of equals, hashCode and toString, so it only matters while the object is in use.
 * Several getter and setter names share the specId field.
 */
package app.model;

import java.io.Serializable;

/**
 * One BOOKMARK of bookmarks.xml: a recommendation (specId != -1) or a topic (topicId != -1).
 * Bookmarks are sorted by title and equal when all saved fields are equal.
 */
public class Bookmark implements Comparable<Bookmark>, Serializable {
    /**
     * -1 means no recommendation; getSpecId, getRecommendationId, getSpecRecomId, getEntryId and
     * getRecommendationKey all return this field, and setSpecId, setRecommendationId and setId all
     * write it.
     */
    private int specId = -1;
    private int topicId = -1;
    /**
     * title, newGrade and token start empty and must stay non-null, because compareTo, equals and
     * hashCode call methods on them without a null check.
     */
    private String title = "";
    private String newGrade = "";
    private String token = "";
    private boolean expanded;

    public int getSpecId() { return specId; }
    public void setSpecId(int specId) { this.specId = specId; }
    public int getRecommendationId() { return specId; }
    public void setRecommendationId(int specId) { this.specId = specId; }
    public int getSpecRecomId() { return specId; }
    public int getEntryId() { return specId; }
    public int getRecommendationKey() { return specId; }
    public void setId(int specId) { this.specId = specId; }

    public int getTopicId() { return topicId; }
    public void setTopicId(int topicId) { this.topicId = topicId; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getNewGrade() { return newGrade; }
    public void setNewGrade(String newGrade) { this.newGrade = newGrade; }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }

    public void setExpanded(boolean expanded) { this.expanded = expanded; }
    public boolean isExpanded() { return expanded; }

    /**
     * Strings are immutable, so sharing them is enough; every field, expanded included, is carried
     * over.
     */
    public Bookmark copy() {
        Bookmark b = new Bookmark();
        b.specId = specId;
        b.topicId = topicId;
        b.title = title;
        b.newGrade = newGrade;
        b.token = token;
        b.expanded = expanded;
        return b;
    }

    @Override
    public int compareTo(Bookmark other) {
        // Case is ignored, so "aspirin" and "Aspirin" compare as 0 even though equals tells them
        // apart.
        return title.compareToIgnoreCase(other.title);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bookmark)) return false;
        Bookmark b = (Bookmark) o;
        return specId == b.specId && topicId == b.topicId && title.equals(b.title)
                && newGrade.equals(b.newGrade) && token.equals(b.token);
    }

    @Override
    public int hashCode() {
        // Uses only the two ids and the title, a subset of what equals compares, so equal
        // bookmarks hash alike; e.g. specId 101 and topicId -1 give 31*(3131-1) = 97030 plus the
        // title's hash, with int overflow wrapping.
        return 31 * (31 * specId + topicId) + title.hashCode();
    }

    @Override
    public String toString() {
        return "Bookmark[specId=" + specId + ", topicId=" + topicId + ", title=" + title
                + ", newGrade=" + newGrade + ", token=" + token + "]";
    }
}
