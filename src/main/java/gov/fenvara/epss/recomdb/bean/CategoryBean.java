/*
 * Serializable holder of one category name with an index that stays -1 until setIndex is called;
 * there are no checks.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class CategoryBean implements Serializable {

    static final long serialVersionUID = 1L;
    private int index = -1;
    private String category = "";

    public CategoryBean() {
    }

    public int getIndex() {
        return index;
    }
    public void setIndex(int val) {
        this.index = val;
    }
    public String getCategory() {
        return category;
    }
    public void setCategory(String val) {
        this.category = val;
    }
}
