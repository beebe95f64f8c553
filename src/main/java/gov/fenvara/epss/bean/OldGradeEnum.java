/*
 * Five grade letters, A, B, C, D and I, each holding a short label and a longer explanatory
 * paragraph, read through difinition() and suggestion(). Both texts are fixed at declaration and
 * never change.
 */
package gov.fenvara.epss.bean;

public enum OldGradeEnum {
    A("Strongly Recommended","The USPSTF strongly recommends that clinicians provide [the" +
            " service] to eligible patients. The USPSTF found good evidence that [the service] " +
            "improves important health outcomes and concludes that benefits substantially " +
            "outweigh harms"),
    B("Recommended","The USPSTF recommends that clinicians provide [the service] to eligible " +
            "patients. The USPSTF found at least fair evidence that [the service] improves " +
            "important health outcomes and concludes that benefits outweigh harms."),
    C("No Recommendation","The USPSTF makes no recommendation for or against routine provision of " +
            "[the service]. The USPSTF found at least fair evidence that [the service] can improve" +
            " health outcomes but concludes that the balance of benefits and harms is too close to" +
            " justify a general recommendation."),
    D("Not Recommended","The USPSTF recommends against routinely providing [the service] to " +
            "asymptomatic patients. The USPSTF found at least fair evidence that [the service] is" +
            " ineffective or that harms outweigh benefits."),
    I("Insufficient Evidence to Make a Recommendation", "The USPSTF concludes that the evidence " +
            "is insufficient to recommend for or against routinely providing [the service]. " +
            "Evidence that the [service] is effective is lacking, of poor quality, or conflicting" +
            " and the balance of benefits and harms cannot be determined.");

    /**
     * Despite its name, this holds the short label, such as "Strongly Recommended" for A;
     * difinition() returns it.
     */
    private final String definition;
    /**
     * Holds the long paragraph; its literal "[the service]" placeholders are returned as written,
     * and nothing in this enum fills them in.
     */
    private final String suggestion;

    /**
     * Arguments bind in order: the first string becomes definition and the second becomes
     * suggestion.
     */
    private OldGradeEnum(String definition, String suggestion) {
        this.definition = definition;
        this.suggestion = suggestion;
    }

    public String difinition() { return definition;}
    public String suggestion() { return suggestion;}

}
