/*
 * Lists the five tab names of the recommendation details view.
 */
package gov.fenvara.epss.bean;

public enum RecomDetailsTabNameEnum {
    General,
    Rationale,
    Clinical,
    Others,
    Tools;
}
