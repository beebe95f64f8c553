/*
 * Lists five content section names; values() returns them in this order.
 */
package app.guidance;

public enum ContentSection {
    General,
    Assessment,
    Practice,
    Others,
    Tools,

}
