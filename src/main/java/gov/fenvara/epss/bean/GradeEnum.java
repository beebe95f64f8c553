/*
 * Holds, for each recommendation grade and for two grouping entries, a definition, a practice
 * suggestion, a short title, an HTML colour code and a tab label, all exposed through read-only
 * accessors. The grouping entries All and AB carry empty definition and suggestion texts, and All
 * also has no colour code.
 */
package gov.fenvara.epss.bean;

/**
 * Constants are declared with the groupings first, so values() and ordinal() yield All, AB, C, D,
 * I, A, B; reordering the declarations changes both.
 */
public enum GradeEnum {
    All("View All","View All", "View All",
            "","All"),
    /**
     * AB reuses the title and colour code of A and B, so the combined tab and the single grades
     * display alike.
     */
    AB("","","Recommended",
            "#adf2a6","A & B"),
    C("The USPSTF recommends selectively offering or providing this service to individual patients based on professional judgment and patient preferences. There is at least moderate certainty that the net benefit is small.",
            "Offer or provide this service for selected patients depending on individual circumstances.",
            "Selectively Recommended","#eef2a6","C"),
    D("The USPSTF recommends against the service. There is moderate or high certainty that the "+
            "service has no net benefit or that the harms outweigh the benefits. ",
            " Discourage the use of this service.",
            "Not Recommended","#f2a6a6","D"),
    I("The USPSTF concludes that the current evidence is insufficient to assess the balance of benefits and harms of the service. Evidence is lacking, of poor quality, or conflicting, and the balance of benefits and harms cannot be determined.",
            "Read the clinical considerations section of USPSTF Recommendation Statement. If the service is offered, patients should understand the uncertainty about the balance of benefits and harms.",
            "Uncertain","#cccccc", "I"),
    A("The USPSTF recommends the service. There is high certainty that the net benefit is substantial.",
            "Offer or provide this service.",
            "Recommended","#adf2a6", "A"),
    B("The USPSTF recommends the service. There is high certainty that the net benefit is moderate or there is moderate certainty that the net benefit is moderate to substantial.",
            "Offer or provide this service.",
            "Recommended","#adf2a6", "B");

    private final String definition;
    private final String suggestion;
    private final String title;
    private final String htmlColorCode;
    private final String tabName;


    /**
     * Arguments map in order to definition, suggestion, title, colour code and tab label; every
     * constant above passes all five.
     */
    GradeEnum(final String definition, final String suggestion, final String title,
              final String htmlColorCode, String tabName){

        this.definition = definition;
        this.suggestion = suggestion;
        this.title = title;
        this.htmlColorCode = htmlColorCode;
        this.tabName = tabName;
    }
    public String definition(){
        return definition;
    }

    public String suggestion(){
        return suggestion;
    }

    public String title(){
        return title;
    }
    public String htmlColorCode(){
        return htmlColorCode;
    }
    public String tabName(){
        return tabName;
    }
}
