/*
 * Shows a dialog titled "Clinician Summary" whose WebView holds an empty HTML page. newInstance
 * stores a topic id and name in the arguments bundle, and onCreate reads them back into fields,
 * using defaults when they are absent. onCreateView then inflates the layout and loads the page,
 * and onCreateDialog sets the title.
 */
package gov.fenvara.epss;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.bean.SpecRecomListBean;

import java.net.URLEncoder;

public class ShortClinicianSummaryDialogFragment extends DialogFragment{

    private static final String TAG = "ShortSummaryDialogFra";
    public static final String ARG_TOPICNAME = "ARG_TOPICNAME";
    private WebView mShortSummaryWebView;
    private String mTopicName;
    private SpecRecomListBean mSpecRecomListBean;
    private int mTopicID;

    public static final String ARG_TOPICID = "ARG_TOPICID";

    /**
     * Both values go in as Serializable, so onCreate has to cast them back to Integer and String;
     * the int is boxed on the way in.
     */
    public static ShortClinicianSummaryDialogFragment newInstance(int topicId, String topicName) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_TOPICID, topicId);
        args.putSerializable(ARG_TOPICNAME, topicName);
        ShortClinicianSummaryDialogFragment dialogFragment = new ShortClinicianSummaryDialogFragment();
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is applied here so that it is in place before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null && args.containsKey(ARG_TOPICID)) {
            mTopicID = (Integer) args.getSerializable(ARG_TOPICID);
        } else {
            // Without a topic id argument, a fixed default id is used.
            mTopicID = 239;
        }
        if (args != null && args.containsKey(ARG_TOPICNAME)) {
            String tId = (String) args.getSerializable(ARG_TOPICNAME);
            mTopicName = tId;
        } else {
            // A missing name becomes an empty string rather than null.
            mTopicName="";
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_information, container, false);
        mShortSummaryWebView = (WebView) v.findViewById(R.id.webview_information);
        String data = "<html><head></head><body></body></html>";
        // loadData percent-decodes its input but does not turn plus signs into spaces, so the plus
        // signs that URLEncoder puts in for spaces are swapped back; literal plus signs are
        // already %2B and survive.
        mShortSummaryWebView.loadData(URLEncoder.encode(data).replaceAll("\\+", " "), "text/html",
                "UTF-8");

        return v;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle("Clinician Summary");
        return dialog;
    }
}
