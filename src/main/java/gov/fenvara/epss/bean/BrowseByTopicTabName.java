/*
 * Pairs each browse-by-topic tab's display label with the topic type string it filters on; the
 * view-all tab carries an empty topic type.
 */
package gov.fenvara.epss.bean;

public enum BrowseByTopicTabName {
    VIEWALL("View All", ""),
    COUNSELING("Counseling", "counseling"),
    PREVENTIVE("Preventive RX", "preventive"),
    SCREENING("Screening", "screening");

    private String tabName;
    private String topicType;

    BrowseByTopicTabName(String tabName, String topicType){
        this.tabName = tabName;
        this.topicType = topicType;
    }

    public String tabName(){
        return tabName;
    }

    public String topicType(){
        return topicType;
    }
}
