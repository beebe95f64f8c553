/*
 * Five detail section names; General, Others and Tools sit at the same positions as in
 * ContentSection.
 */
package app.guidance;

public enum DetailSection {
    General,
    Rationale,
    Clinical,
    Others,
    Tools,
}
