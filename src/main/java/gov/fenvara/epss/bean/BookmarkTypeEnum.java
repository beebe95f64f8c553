/*
 * Two bookmark kinds, TOPIC and SPECRECOMMENDATION, carrying no extra data.
 */
package gov.fenvara.epss.bean;

public enum BookmarkTypeEnum {
    TOPIC, SPECRECOMMENDATION;
}
