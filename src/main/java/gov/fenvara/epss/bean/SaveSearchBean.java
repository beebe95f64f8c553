/*
 * Stores a saved search: an id, a title, notes, the search criteria and two lists of strings
 * marked non-relevant, and is serializable for storage. Equality and hashing use only the id,
 * while sorting uses only the title. Constructors differ in which lists they create, so the add
 * methods create a missing list on first use.
 */
package gov.fenvara.epss.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SaveSearchBean implements Serializable,
        Comparable<SaveSearchBean> {
    /**
     * Changing this value makes previously serialized instances fail to deserialize.
     */
    static final long serialVersionUID = 100L;
    private long id;
    private String saveSearchTitle;
    private String notes;
    private SearchCriteriaBean searchCriteria;
    private List<String> nonRelevantList;
    private List<String> nonRelevantTokenList;

    public SaveSearchBean() {
    }

    /**
     * Builds a placeholder with id -1, empty notes and no criteria; both lists stay null.
     */
    public SaveSearchBean(String title) {
        id = -1;
        saveSearchTitle = "No Information available";
        notes = "";
        searchCriteria = null;
    }
    public SaveSearchBean(SearchCriteriaBean searchCriteria) {
        // id 0 with null title and notes. compareTo needs a non-null title, so set it before
        // sorting.
        id = 0;
        saveSearchTitle = null;
        notes = null;
        this.searchCriteria = searchCriteria;
        nonRelevantList = new ArrayList<>();
    }

    /**
     * Stores the caller's list itself, so later changes made through either reference are shared.
     */
    public SaveSearchBean(SearchCriteriaBean searchCriteria, List<String> nonRelevantList)    {
        id = 0;
        saveSearchTitle = null;
        notes = null;
        this.searchCriteria = searchCriteria;
        this.nonRelevantList = nonRelevantList;
    }

    public SaveSearchBean(SearchCriteriaBean searchCriteria, List<String> nonRelevantList, List<String> nonRelevantTokenList){
        id = 0;
        saveSearchTitle = null;
        notes = null;
        this.searchCriteria = searchCriteria;
        this.nonRelevantList = nonRelevantList;
        this.nonRelevantTokenList = nonRelevantTokenList;
    }

    public SaveSearchBean(long id, String title, String notes,
                          SearchCriteriaBean searchCriteria) {
        this.id = id;
        saveSearchTitle = title;
        this.notes = notes;
        this.searchCriteria = searchCriteria;
    }

    public String getSaveSearchTitle() {
        return saveSearchTitle;
    }

    public void setSaveSearchTitle(String title) {
        saveSearchTitle = title;
    }

    /**
     * The list is created here when the constructor used left it null, as the no-argument,
     * placeholder and four-argument constructors do.
     */
    public void addNonRelevant(String nonRelevant){
        if(nonRelevantList==null)
            nonRelevantList = new ArrayList<>();
        nonRelevantList.add(nonRelevant);
    }

    public void addNonRelevantToken(String nonRelevantToken){
        if(nonRelevantTokenList==null)
            nonRelevantTokenList = new ArrayList<>();
        nonRelevantTokenList.add(nonRelevantToken);

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns null if nothing was added and the constructor used set no list.
     */
    public List<String> getNonRelevantList() {
        return nonRelevantList;
    }

    public List<String> getNonRelevantTokenList() {
        return nonRelevantTokenList;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public SearchCriteriaBean getSearchCriteria() {
        return searchCriteria;
    }

    public void setSearchCriteria(SearchCriteriaBean searchCriteria) {
        this.searchCriteria = searchCriteria;
    }

    /**
     * Uses only the id, matching equals; for id 5 the result is 31 * 17 + 5 = 532.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 31 * result + (int) (id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // The instanceof test also returns false for null. Beans built by the criteria
        // constructors all have id 0, so they are equal until setId is called.
        if (!(obj instanceof SaveSearchBean)) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        SaveSearchBean rhs = (SaveSearchBean) obj;
        return id == rhs.id;
    }

    @Override
    public String toString() {
        return "Saved Search ["
                + " id="
                + id
                + ", Title="
                + saveSearchTitle
                + ", Notes="
                + notes
                + ", Seach Criteria="
                + "["
                + searchCriteria
                + "]"
                + ']';
    }

    /**
     * Titles compare case-sensitively, so "b" sorts after "Z"; two beans with the same title
     * compare as 0 even when their ids differ and equals is false. A null title on either side
     * throws NullPointerException.
     */
    @Override
    public int compareTo(SaveSearchBean another) {
        return saveSearchTitle.compareTo(another.saveSearchTitle);
    }
}
