/*
 * Holds the sender details as seven strings, each starting empty, with matching getters and
 * setters and no checks, so any value, null included, is stored as given.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class DeviceSettingsBean implements Serializable {

    static final long serialVersionUID = 1L;
    private String name = "";
    private String title = "";
    private String institution = "";
    private String address = "";
    /**
     * The flag fields keep underscored names in their accessors (getFlag_e_p, getFlag_recom,
     * getFlag_metric), so callers must use those exact names; the values are raw text, never
     * parsed here.
     */
    private String flag_e_p = "";
    private String flag_recom = "";
    private String flag_metric = "";

    public DeviceSettingsBean() {
    }

    public String getName() {
        return name;
    }
    public void setName(String val) {
        this.name = val;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String val) {
        this.title = val;
    }
    public String getInstitution() {
        return institution;
    }
    public void setInstitution(String val) {
        this.institution = val;
    }
    public String getAddress() {
        return address;
    }
    public void setAddress(String val) {
        this.address = val;
    }
    public String getFlag_e_p() {
        return flag_e_p;
    }
    public void setFlag_e_p(String val) {
        this.flag_e_p = val;
    }
    public String getFlag_recom() {
        return flag_recom;
    }
    public void setFlag_recom(String val) {
        this.flag_recom = val;
    }
    public String getFlag_metric() {
        return flag_metric;
    }
    public void setFlag_metric(String val) {
        this.flag_metric = val;
    }
}
