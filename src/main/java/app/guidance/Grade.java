/*
 * Defines the recommendation grades, each carrying a description, an action text, a display label,
 * a hex color string and a letter. Only color, letter and label have getters here. Beside the
 * single grades A, B, C, D and I, two entries, All and AB, cover several grades at once.
 */
package app.guidance;

public enum Grade {
    /**
     * All has an empty color and uses "View All" in each of its three text fields. Enum order is
     * declaration order, so ordinal() and compareTo put All and AB first and A and B last, after
     * I.
     */
    All("View All", "View All", "View All", "", "All"),
    /**
     * AB has the same label and color as A and B, so a combined A and B entry shows like either
     * grade; its letter is "A & B".
     */
    AB("", "", "Recommended", "#adf2a6", "A & B"),
    C(
            "The USPSTF recommends selectively offering or providing this service to individual patients based on professional judgment and patient preferences. There is at least moderate certainty that the net benefit is small.",
            "Offer or provide this service for selected patients depending on individual circumstances.",
            "Selectively Recommended", "#eef2a6", "C"),
    D("The USPSTF recommends against the service. There is moderate or high certainty that the service has no net benefit or that the harms outweigh the benefits. ",
            " Discourage the use of this service.", "Not Recommended", "#f2a6a6", "D"),
    I("The USPSTF concludes that the current evidence is insufficient to assess the balance of benefits and harms of the service. Evidence is lacking, of poor quality, or conflicting, and the balance of benefits and harms cannot be determined.",
            "Read the clinical considerations section of USPSTF Recommendation Statement. If the service is offered, patients should understand the uncertainty about the balance of benefits and harms.",
            "Uncertain", "#cccccc", "I"),
    A("The USPSTF recommends the service. There is high certainty that the net benefit is substantial.",
            "Offer or provide this service.", "Recommended", "#adf2a6", "A"),
    B("The USPSTF recommends the service. There is high certainty that the net benefit is moderate or there is moderate certainty that the net benefit is moderate to substantial.",
            "Offer or provide this service.", "Recommended", "#adf2a6", "B");

    private final String description;
    private final String action;
    private final String label;
    private final String color;
    private final String letter;

    Grade(String description, String action, String label, String color, String letter) {
        this.description = description;
        this.action = action;
        this.label = label;
        this.color = color;
        this.letter = letter;
    }

    /**
     * Returns a "#rrggbb" style string, such as "#eef2a6" for C, or "" for All.
     */
    public String getColor() {
        return color;
    }

    public String getLetter() {
        return letter;
    }

    public String getLabel() {
        return label;
    }
}
