/*
 * Orders topic list entries by publication date in reverse, the later-comparing date first.
 */
package gov.fenvara.epss.bean;

import java.util.Comparator;

public class PubDateSorter implements Comparator<TopicListBean> {
    @Override
    public int compare(TopicListBean guideline1, TopicListBean guideline2) {
        return  guideline2.getPubDate().compareTo(guideline1.getPubDate());
    }
}
