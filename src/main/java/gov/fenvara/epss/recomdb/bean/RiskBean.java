/*
 * Holds one risk as an index, a code and a name; the index starts at -1 and the strings start
 * empty, with a plain getter and setter for each.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class RiskBean implements Serializable {

    static final long serialVersionUID = 1L;
    private int index = -1;
    private String code = "";
    private String name = "";

    public RiskBean() {
    }

    public int getIndex() {
        return index;
    }
    public void setIndex(int val) {
        this.index = val;
    }
    public String getCode() {
        return code;
    }
    public void setCode(String val) {
        this.code = val;
    }
    public String getName() {
        return name;
    }
    public void setName(String val) {
        this.name = val;
    }
}
