/*
 * Lists the five tab names of the recommendation practice details view.
 */
package gov.fenvara.epss.bean;

public enum RecomDetailsPracticeTabNameEnum {
    General,
    Assessment,
    Practice,
    Others,
    Tools;
}
