/*
 * Serializable holder of two strings, a timestamp and an etag, both empty until set, with one
 * plain getter and setter each.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class DeviceTimestampBean implements Serializable {

    static final long serialVersionUID = 1L;
    private String timestamp = "";
    private String etag = "";

    public DeviceTimestampBean() {
    }

    public String getTimestamp() {
        return timestamp;
    }
    public void setTimestamp(String val) {
        this.timestamp = val;
    }
    public String getEtag() {
        return etag;
    }
    public void setEtag(String val) {
        this.etag = val;
    }
}
