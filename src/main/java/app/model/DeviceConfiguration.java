package app.model;

/**
 * deviceconfiguration.xml: the units chosen for the BMI input (metric or English).
 */
public class DeviceConfiguration {
    private String metric = "false";
    private String pubDate = "";

    public String getMetric() { return metric; }
    public void setMetric(String metric) { this.metric = metric; }
    public boolean isMetric() { return Boolean.parseBoolean(metric); }

    public String getPubDate() { return pubDate; }
    public void setPubDate(String pubDate) { this.pubDate = pubDate; }
}
