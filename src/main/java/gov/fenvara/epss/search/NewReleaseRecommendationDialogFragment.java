/*
 * Builds one HTML page listing topics found by a publish-date search and shows it in a WebView
 * dialog titled "New Release Recommendations". onCreateView writes the page head and grade styles,
 * then calls getNewReleaseRecommendation to fill and sort mTopics. For each topic it adds the
 * topic's name, the short titles of its specific recommendations and its publish date, while
 * tracking the greatest date. After loading the page, it saves that date together with the stored
 * metric to the device configuration.
 */
package gov.fenvara.epss.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.PubDateSorter;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.TopicListBean;
import gov.fenvara.epss.recomdb.bean.DeviceConfigurationBean;
import gov.fenvara.epss.util.DeviceConfigurationXmlUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.SearchUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewReleaseRecommendationDialogFragment extends DialogFragment {
    private static final String TAG = "NewReleaseRecommendationDialogFra";
    private WebView mWebView;
    private List<TopicListBean> mTopics;

    /**
     * The arguments bundle is left empty; onCreate fetches it but reads nothing from it, so every
     * instance shows the same list.
     */
    public static NewReleaseRecommendationDialogFragment newInstance() {
        Bundle args = new Bundle();
        NewReleaseRecommendationDialogFragment fragment = new NewReleaseRecommendationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

    }
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_information, container, false);
        mWebView = (WebView) v.findViewById(R.id.webview_information);

        // The page head fits the viewport to the device width, blocks page scaling and defines the
        // classes used by the body markup.
        StringBuffer sb = new StringBuffer();
        sb.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" "
                + "\"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\"><head>"
                + "<title>Recommendation Detail</title><meta name='viewport' content='width=device-width, "
                + "initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0, "
                + "user-scalable=no shrink-to-fit=yes ' >"
                + "<style type=\"text/css\">" + ".recomtitle { margin-bottom: 10px; margin-right: 50px;}"
                + ".subtitle{font-size: 1.0em; font-weight: bold; margin-top: 5px; margin-bottom: 5px;}"
                + ".others-title { font-size: 14sp; font-weight: bold; margin-bottom: 5px; }"
                + ".others {border: 1px solid #ccc; margin: 3px; padding: 10px;}"
                + ".unavailable {color: red;}"
        );
        // Grade CSS comes from a shared helper and is placed inside the same style block.
        sb.append(DisplayRecomDetailsUtil.getGradeCSS());
        sb.append("</style></head><body>");
        // This must run before the loop, because it is what fills mTopics; without it the loop
        // would iterate a null list.
        getNewReleaseRecommendation();
        // Starts empty so the first topic's date always compares greater, unless that date is
        // itself empty.
        String latestPubDate = "";

        for(TopicListBean topic: mTopics) {
            sb.append("<p><b>").append(topic.topicName).append("</b></p>");
            // One detail query is made per topic, and each returned recommendation adds a
            // paragraph with its short title.
            List<SpecRecomDetailBean> bean = SearchUtil.searchTopicSpecDetail(topic.topicId);
            for (SpecRecomDetailBean spec: bean) {
                sb.append("<p>");
                sb.append(spec.getSpecRecomShortTitle()).append("</p>");
            }
            sb.append("<p>Publish Date: ").append(topic.pubDate).append("</p><hr/>");
            // String compareTo is lexicographic, so the kept maximum is the greatest date by
            // character order; this matches time order only when every date uses the same
            // fixed-width, most-significant-first layout.
            if (topic.pubDate.compareTo(latestPubDate) > 0) {
                latestPubDate = topic.pubDate;
            }
        }
        sb.append("</body></html>");
        mWebView.getSettings().setBuiltInZoomControls(true);
        // Spaces encoded as plus signs are restored because loadData percent-decodes but leaves
        // plus signs as they are.
        mWebView.loadData(URLEncoder.encode(
                sb.toString()).replaceAll("\\+", " "), "text/html", "UTF-8");
        // Remember the newest publish date shown, keeping the stored metric
        DeviceConfigurationBean configurationBean = DeviceConfigurationXmlUtil.
                getDeviceConfiguration(App.appContext);
        // This save runs every time the view is built, including after recreation. With no topics
        // nothing is stored, so the remembered date is kept.
        if (!latestPubDate.isEmpty()) {
            // A fresh bean is saved that carries only the stored metric and the new date.
            DeviceConfigurationBean updatedBean = new DeviceConfigurationBean();
            updatedBean.setMetric(configurationBean.getMetric());
            updatedBean.setPubDate(latestPubDate);
            DeviceConfigurationXmlUtil.saveConfiguration(App.appContext, updatedBean);
        }

        return v;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("New Release Recommendations");
        return dialog;
    }

    /**
     * Replaces mTopics with the result of the publish-date search and sorts it in place with
     * PubDateSorter, so the returned list must be modifiable.
     */
    public void getNewReleaseRecommendation() {
        mTopics = SearchUtil.quickSearchTopicsByPubDate();
        Collections.sort(mTopics, new PubDateSorter());
    }

}
