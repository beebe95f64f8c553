/*
 * Keeps one saved bookmark as a serializable bean: two ids that start at -1, three strings that
 * start empty, and a moreThenOne flag. copy duplicates all six fields, while ordering looks only
 * at the title and equality at the two ids and three strings.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

/**
 * One record of bookmarks.xml. An id of -1 means none: recommendation bookmarks have a
 * specRecomId, topic bookmarks a topicId. moreThenOne is not saved.
 */
public class BookmarkBean implements Serializable, Comparable<BookmarkBean> {

    static final long serialVersionUID = 1L;
    private int specRecomId = -1;
    private int topicId = -1;
    private String bookmarkTitle = "";
    private String newGradeDef = "";
    private String token = "";
    /**
     * Only a setter exists; the flag is left out of equals, hashCode and toString, so setting it
     * never changes whether two beans match.
     */
    private boolean moreThenOne = false;

    public BookmarkBean() {
    }

    public BookmarkBean copy() {
        // Strings are immutable, so the copy can share them; moreThenOne is carried over too,
        // though equals ignores it.
        BookmarkBean copy = new BookmarkBean();
        copy.specRecomId = specRecomId;
        copy.topicId = topicId;
        copy.bookmarkTitle = bookmarkTitle;
        copy.newGradeDef = newGradeDef;
        copy.token = token;
        copy.moreThenOne = moreThenOne;
        return copy;
    }

    public int getSpecRecomId() {
        return specRecomId;
    }
    public void setSpecRecomId(int val) {
        this.specRecomId = val;
    }
    public int getTopicId() {
        return topicId;
    }
    public void setTopicId(int val) {
        this.topicId = val;
    }
    public String getBookmarkTitle() {
        return bookmarkTitle;
    }
    public void setBookmarkTitle(String val) {
        this.bookmarkTitle = val;
    }
    public String getNewGradeDef() {
        return newGradeDef;
    }
    public void setNewGradeDef(String val) {
        this.newGradeDef = val;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String val) {
        this.token = val;
    }
    public void setMoreThenOne(boolean val) {
        this.moreThenOne = val;
    }

    /** Sorts by title, case ignored, as app.model.Bookmark does for the same file. */
    @Override
    public int compareTo(BookmarkBean other) {
        // Titles differing only in case compare as 0 yet are not equal.
        return bookmarkTitle.compareToIgnoreCase(other.bookmarkTitle);
    }

    /** Equal when all saved fields are equal, so a freshly built bean removes the stored one. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BookmarkBean)) {
            return false;
        }
        BookmarkBean other = (BookmarkBean) o;
        // bookmarkTitle, newGradeDef and token are dereferenced without a check; the setters
        // accept null, which would make this throw.
        return specRecomId == other.specRecomId && topicId == other.topicId
                && bookmarkTitle.equals(other.bookmarkTitle) && newGradeDef.equals(other.newGradeDef)
                && token.equals(other.token);
    }

    @Override
    public int hashCode() {
        // Hashes a subset of the equality fields so equal beans hash alike; e.g. specRecomId -1
        // and topicId 42 give 31*(-31+42) = 341 plus the title's hash.
        return 31 * (31 * specRecomId + topicId) + bookmarkTitle.hashCode();
    }

    @Override
    public String toString() {
        // Prints ids and title only, so two beans that print alike may still differ in grade or
        // token.
        return "BookmarkBean [specRecomId=" + specRecomId + ", topicId=" + topicId
                + ", bookmarkTitle=" + bookmarkTitle + "]";
    }
}
