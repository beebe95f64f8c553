/*
 * Shows a full-screen dialog holding a WebView that loads a URL passed through newInstance. The
 * URL travels in the arguments bundle, so it survives the fragment being recreated.
 */
package app.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

import gov.fenvara.epss.R;

public class WebViewFragment extends DialogFragment {

    private WebView webView;
    private String url;

    public static WebViewFragment newInstance(String url) {
        final Bundle args = new Bundle();
        // The URL is stored as Serializable under "ARG_URL" and read back by the same key in onCreate.
        args.putSerializable("ARG_URL", url);
        final WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style is set before the dialog is built later in the lifecycle, so the full-screen
        // theme applies to it.
        setStyle(0, R.style.FullscreenDialogTheme);
        super.onCreate(savedInstanceState);

        // getArguments must be non-null, which holds when the fragment comes from newInstance;
        // without the key, url stays null.
        if(getArguments().getSerializable("ARG_URL")!=null)
            url = (String)getArguments().getSerializable("ARG_URL");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_full, container, false);

        webView = view.findViewById(R.id.web_page);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(url);

        return view;
    }
}
