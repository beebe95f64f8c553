/*
 * Shows a web page in a dialog-styled WebView, with the page address passed to newInstance and
 * kept in the fragment's argument bundle. onCreate reads the address back into mURL, and
 * onCreateView later loads it, so the address is read before the page is loaded.
 */
package gov.fenvara.epss;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;

/**
 * The HtmlDialogFragment is used for WebView
 *
 */
public class HtmlDialogFragment extends DialogFragment {

  private static final String TAG = "HtmlDialogFragment";
  private static final String ARG_URL = "ARG_URL";

   private String mURL;
  private WebView mHtmlWebView;

  public static HtmlDialogFragment newInstance(String url) {
    Bundle args = new Bundle();
    args.putSerializable(ARG_URL, url);

    HtmlDialogFragment fragment = new HtmlDialogFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The dialog style is set here, before onCreateDialog builds the dialog later in the
    // lifecycle.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog);
    super.onCreate(savedInstanceState);
    // The argument is copied only when present, so mURL stays null if newInstance was given no
    // address.
    if (getArguments().getSerializable(ARG_URL)!=null) {
      mURL = (String) getArguments().getSerializable(ARG_URL);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.dialog_information, container, false);
    mHtmlWebView  = (WebView) view.findViewById(R.id.webview_information);

    // A plain WebViewClient keeps followed links loading inside this WebView instead of handing
    // them to another app.
    mHtmlWebView.setWebViewClient(new WebViewClient());
    mHtmlWebView.getSettings().setJavaScriptEnabled(true);
    mHtmlWebView.getSettings().setBuiltInZoomControls(true);
    mHtmlWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    mHtmlWebView.loadUrl(mURL);

    return view;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final Dialog dialog = super.onCreateDialog(savedInstanceState);

    return dialog;
  }
}
