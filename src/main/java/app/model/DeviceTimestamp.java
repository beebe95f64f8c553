/*
 * Holds two strings, both empty until set; getLastUpdateStamp and setLastUpdateStamp share the
 * timestamp field, and getDataVersion and setDataVersion share the etag field.
 */
package app.model;

/**
 * devicetimestamp.xml: the data's last update stamp and ETag (the data version).
 */
public class DeviceTimestamp {
    private String timestamp = "";
    private String etag = "";

    public String getTimestamp() { return timestamp; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public String getLastUpdateStamp() { return timestamp; }
    public void setLastUpdateStamp(String timestamp) { this.timestamp = timestamp; }

    public String getEtag() { return etag; }
    public void setEtag(String etag) { this.etag = etag; }
    public String getDataVersion() { return etag; }
    public void setDataVersion(String etag) { this.etag = etag; }
}
