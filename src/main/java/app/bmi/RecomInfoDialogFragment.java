/*
 * Shows one part of a recommendation's detail in a full-screen dialog: either its risk factor text
 * or its frequency of service text, chosen by the fragment's tag. newInstance stores the summary,
 * and onCreate reads it back. onCreateView looks the detail up by the summary's id, builds an
 * XHTML page with the title, the grade and its label, a heading and the chosen text, and loads it
 * into a WebView. Any tag other than "Risk Factor" gets the frequency title and heading, but body
 * text appears only for the exact tags "Risk Factor" and "Frequency of Service".
 */
package app.bmi;

import app.email.SearchUtil;
import app.guidance.Grade;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.R;

import java.net.URLEncoder;

public class RecomInfoDialogFragment extends DialogFragment {

    private static final String SPEC_RECOMMENDATION = "Selected_Recommendation";
    private RecommendationSummary recommendation;
    private WebView webView;

    public static RecomInfoDialogFragment newInstance(RecommendationSummary spec) {

        Bundle args = new Bundle();
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        RecomInfoDialogFragment fragment = new RecomInfoDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The dialog title follows the same tag test as the page heading in onCreateView.
        if ( this.getTag().equals("Risk Factor")  )
            dialog.setTitle("Risk Factor Information");
        else
            dialog.setTitle("Frequency of Service");

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The style is set in onCreate, before onCreateDialog builds the dialog, so the
        // full-screen style takes effect.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.FullScreenDialogStyle);
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        recommendation = (RecommendationSummary) args.getSerializable(SPEC_RECOMMENDATION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_recommendation_info, parent, false);

        webView = view.findViewById(R.id.webview);

        /** Building the html content to manage a defined style.*/
        StringBuffer html = new StringBuffer();

        html.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">");
        html.append("<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">");
        html.append("<head>");
        html.append("<title>Recommendation Detail</title>");
        html.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=3.0, minimum-scale=1.0, user-scalable=yes\" />");
        html.append("</head><body>");
        // The detail is fetched again here from the summary's id rather than passed in through the
        // arguments.
        RecommendationDetail detail = SearchUtil.getEntryDetail(recommendation.getSpecRecomId());

        html.append("<p>").append(detail.getTitle()).append("</p>");
        html.append("<span style=\"font-weight: bold;\">").append(detail.getGrade()).append("</span>");
        // Grade.valueOf needs the grade string to match a Grade constant name exactly; otherwise
        // it throws IllegalArgumentException.
        html.append(": ").append(Grade.valueOf(detail.getGrade()).getLabel());
        if ( this.getTag().equals("Risk Factor")  )
            html.append("<h3>Risk Factor Information: </h3>");
        else
            html.append("<h3>Frequency of Service: </h3>");
        if ( this.getTag().equals("Risk Factor")  ) {
            // The literal text "null" counts as missing and shows the red notice instead.
            if (!detail.getRiskText().equals("null"))
                html.append( detail.getRiskText());
            else
                html.append("<span style=\"color: red;\">" + "No information available." + "</span>").append("<br/><br/>");
        }
        if ( this.getTag().equals("Frequency of Service")  ) {
            if (!detail.getFrequency().equals("null"))
                html.append(detail.getFrequency() );
            else
                html.append("<span style=\"color: red;\">" + "No information available." + "</span>").append("<br/><br/>");
        }
        html.append("</body></html>");
        webView.getSettings().setBuiltInZoomControls(true);
        // loadData treats the content as URL-encoded, so the page is encoded first; URLEncoder
        // turns spaces into '+', which would show literally, so they are turned back into spaces,
        // for example "No+information" becomes "No information".
        webView.loadData(URLEncoder.encode(html.toString()).replaceAll("\\+", " "), "text/html", "UTF-8");

        return view;
    }
}
