/*
 * Shows a dialog with either the risk factor or the frequency of service for one recommendation,
 * chosen by the tag passed when the dialog is shown. onCreate reads the selected list entry.
 * onCreateView looks up its full detail through SearchUtil, builds an HTML page with the title,
 * grade and chosen section, and loads it into a WebView. onCreateDialog uses the same tag to set
 * the dialog title.
 */
package gov.fenvara.epss.search;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.SearchUtil;

import java.net.URLEncoder;

public class RecommendationDialogFragment extends DialogFragment{
	private static final String TAG = "RecommendationDialogFra"; 
	
	private WebView mRiskfactorWebView;
	private SpecRecomListBean mSpecRecomListBean;

    public static RecommendationDialogFragment newInstance(SpecRecomListBean specRecomListBean) {
        Bundle args = new Bundle();
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecommendationDialogFragment fragment = new RecommendationDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The style has to be set before super.onCreate so the dialog is built with it.
    	setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
        super.onCreate(savedInstanceState);
        mSpecRecomListBean = (SpecRecomListBean) getArguments().getSerializable("Selected_Recommendation");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                     Bundle savedInstanceState) {
    	
    		View view = inflater.inflate(R.layout.dialog_information, container, false);
    		mRiskfactorWebView = (WebView)view.findViewById(R.id.webview_information);
    		
    		StringBuffer stringBuffer = new StringBuffer();
    		stringBuffer.append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">"
    				+ "<html xmlns=\"http://www.w3.org/1999/xhtml\" xml:lang=\"en\">"
    				+ "<head><title>Recommendation Detail</title>"
    				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, " +
    				"maximum-scale=3.0, minimum-scale=1.0, user-scalable=yes\" /></head>"
    				+ "<body>");

    		// The detail is looked up again each time the view is created, using the list entry's
    		// id.
    		SpecRecomDetailBean specRecomDetailBean = SearchUtil.searchSpecRecomDetail(mSpecRecomListBean.getSpecRecomId());
            stringBuffer.append("<p>").append(specRecomDetailBean.getSpecRecomShortTitle()).append("</p>");
	  		 stringBuffer.append("<span style=\"font-weight: bold;\">")
	  		 	.append(specRecomDetailBean.getGrade())
	  		 	.append("</span>: ");
	  		 // valueOf needs the grade text to match a GradeEnum constant name exactly, or it
	  		 // throws IllegalArgumentException.
	  		 stringBuffer.append(GradeEnum.valueOf(specRecomDetailBean.getGrade()).title());
	  		 // The tag "Risk Factor" gives the risk heading; any other tag, including "Frequency
	  		 // of Service", gives the frequency heading.
	  		 if(getTag().equals("Risk Factor")){
	  			stringBuffer.append("<h3>Risk Factor" +
	  					" Information: </h3>");
	  		 }else{
	  			stringBuffer.append("<h3>Frequency of Service: </h3>");
	  		 }
	  		 
	  		 // Body text is added only for these two exact tags, so any other tag shows a
	  		 // frequency heading with no content under it.
	  		 if(getTag().equals("Risk Factor")){
		  		// The literal text "null" counts as no data and shows a red placeholder instead.
		  		if (specRecomDetailBean.getRiskFactor().equals("null")) {
                    stringBuffer.append(
                            "<span style=\"color: red;\">No information available" +
                                    ".</span>" +
                                    "<br/><br/>");
                } else {
                    stringBuffer.append(specRecomDetailBean.getRiskFactor());
                }
	  		 }
	  		 if(getTag().equals("Frequency of Service")){
		  		if (specRecomDetailBean.getFreqOfService().equals("null")) {
                    stringBuffer.append(
                            "<span style=\"color: red;\">No information available" +
                                    ".</span>" +
                                    "<br/><br/>");
                } else {
                    stringBuffer.append(specRecomDetailBean.getFreqOfService());
                }
	  		 }
    		stringBuffer.append("</body></html>");
    		
    		final WebSettings webSettings = mRiskfactorWebView.getSettings();
			webSettings.setBuiltInZoomControls(true);
    		
			// URLEncoder writes spaces as '+', and the replace turns them back. For example "a
			// b+c" becomes "a+b%2Bc" and then "a b%2Bc", so a real plus stays escaped.
			final String encodedHtml = URLEncoder.encode(stringBuffer.toString());
    		
    		mRiskfactorWebView.loadData(encodedHtml.replaceAll("\\+", " "), "text/html", "UTF-8");
           return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) 
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        
        // The title is chosen with the same tag test as the body heading, so the two always match.
        if(getTag().equals("Risk Factor")){
        	 dialog.setTitle("Risk Factor Information");
        }else
        	dialog.setTitle("Frequency of Service");
        
        return dialog;
    }
}
