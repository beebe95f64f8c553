/*
 * Four service category filters, each pairing a display label with a lowercase slug; VIEWALL has
 * an empty slug.
 */
package app.guidance;

public enum ServiceCategory {
    VIEWALL("View All", ""),
    COUNSELING("Counseling", "counseling"),
    PREVENTIVE("Preventive RX", "preventive"),
    SCREENING("Screening", "screening");
    private String label;
    private String slug;

    ServiceCategory(String label, String slug) {
        this.label = label;
        this.slug = slug;
    }

    public String getLabel() {
        return label;
    }

    public String getSlug() {
        return slug;
    }
}
