/*
 * Serializable holder for two device settings kept as text, a metric flag and a publication date.
 * getMetricBoolean parses the flag, so null or any text other than a case-insensitive "true" reads
 * as false.
 */
package gov.fenvara.epss.recomdb.bean;

import java.io.Serializable;

public class DeviceConfigurationBean  implements Serializable {

    static final long serialVersionUID = 3L;

    private String metric = "false";
    private String pubDate = "";

    public DeviceConfigurationBean(){
     }

    public String getMetric() {
        return metric;
    }
    public void setMetric(String val) {
        this.metric = val;
    }
    public boolean getMetricBoolean() {
        return Boolean.parseBoolean(this.metric);
    }
    public String getPubDate() {
        return pubDate;
    }
    public void setPubDate(String val) {
        this.pubDate = val;
    }

}
