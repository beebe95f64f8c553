/*
 * Seven detail sections, each tied to a fixed display title that is set in the constructor and
 * returned by sectionTile().
 */
package gov.fenvara.epss.bean;

public enum DetailSections {
    SPECIFIC_RECOMMENDATION("Specific Recommendation"),
    FREQ_OF_SERVICE("Frequency of Service"), RISK_FACTOR("Risk Factor Information"),
    CLINICAL("Clinical Considerations"), DISCUSSION("Discussion"),OTHERS("Other Sections"),
    TOOLS("Tools") ;

    private final String sectionTile;

    private DetailSections(String sectionTitle) {
        this.sectionTile = sectionTitle;
    }

    public String sectionTile() { return sectionTile;}
}
