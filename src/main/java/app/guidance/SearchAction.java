/*
 * Two list actions, each with a display label and a hex color; the EMAILPRINT label has carriage
 * returns between its words.
 */
package app.guidance;

public enum SearchAction {
    DELETE("DELETE", "#ff0000"),
    EMAILPRINT("EMAIL\r&\rPRINT", "#00bdff");

    private String label;
    private String color;

    SearchAction(String label, String color) {
        this.label = label;
        this.color = color;
    }

    public String getLabel() {
        return label;
    }

    public String getColor() {
        return color;
    }


}
