/*
 * Keeps the seven sender fields as strings, each starting empty, with one plain getter and setter
 * per field and no checks or conversion.
 */
package app.model;

/**
 * devicesettings.xml: the sender's details printed in the e-mail reports.
 */
public class DeviceSetting {
    private String name = "";
    private String title = "";
    private String institute = "";
    private String address = "";
    /**
     * The three flags stay raw strings that nothing here parses, so callers decide what text
     * counts as set; an empty string is the default.
     */
    private String flagEP = "";
    private String flagRecom = "";
    private String flagMetric = "";

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getInstitute() { return institute; }
    public void setInstitute(String institute) { this.institute = institute; }

    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }

    public String getFlagEP() { return flagEP; }
    public void setFlagEP(String flagEP) { this.flagEP = flagEP; }

    public String getFlagRecom() { return flagRecom; }
    public void setFlagRecom(String flagRecom) { this.flagRecom = flagRecom; }

    public String getFlagMetric() { return flagMetric; }
    public void setFlagMetric(String flagMetric) { this.flagMetric = flagMetric; }
}
