package app.guidance;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches are ordered by title but are equal only when their ids match.
 */
public class SavedSearch implements Serializable, Comparable {

    private long id;
    private String title;
    private String notes;
    private List tags;
    private SearchCriteria criteria;
    private List entries;

    public SavedSearch() {

    }

    /**
     * The list is created on first add. It stays null until then unless the criteria constructor
     * built it.
     */
    public void addEntry(String e) {
        if (entries == null)
            entries = new ArrayList();
        entries.add(e);
    }

    /**
     * adds a tag to the saved search.
     */
    public void addTag(String t) {
        if (tags == null) {
            tags = new ArrayList();
        }
        tags.add(t);
    }

    public int compareTitle(SavedSearch anotherSS) {
        // Both titles must be non-null. The comparison is case-sensitive, so "Zeta" sorts before
        // "alpha".
        return this.title.compareTo(anotherSS.title);
    }

    @Override
    public int compareTo(Object o) {
        return compareTitle((SavedSearch) o);
    }

    public boolean equals(Object o) {
        if (!(o instanceof SavedSearch)) {
            return false;
        }
        if (o == this) {
            return true;
        }
        SavedSearch other = (SavedSearch) o;
        return id == other.id;
    }

    /**
     * @return the entries
     */
    public List<String> getEntries() {
        return entries;
    }

    /**
     * returns the ID for this search.
     */
    public long getId() {
        return id;
    }

    /**
     * @return the tags
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * @return the criteria
     */
    public SearchCriteria getCriteria() {
        return criteria;
    }

    /**
     * @return the notes
     */
    public String getNotes() {
        return notes;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    public int hashCode() {
        int result = 17;

        // Based on the id only, matching equals.
        result = 31 * result + (int) (id ^ (id >>> 32));

        return result;
    }

    /**
     * @param criteria the criteria to set
     */
    public void setCriteria(SearchCriteria criteria) {
        this.criteria = criteria;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * @param notes the notes to set
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public String toString() {

        // Criteria may be null; the no-data constructor leaves it null.
        return "Saved Search [ id=" + this.id + ", Title=" + this.title + ", Notes=" + this.notes + ", Seach Criteria=["
                + this.criteria + "]]";

    }

    public SavedSearch(SearchCriteria criteria) {
        this.id = 0;
        this.title = null;
        this.notes = null;
        this.criteria = criteria;
        this.entries = new ArrayList();
    }

    /**
     * Placeholder search with id -1. The argument is ignored, and entries and tags stay null.
     */
    public SavedSearch(String noDataTxt) {
        this.id = -1;
        this.title = "No Information available";
        this.notes = "";
        this.criteria = null;
    }
}
