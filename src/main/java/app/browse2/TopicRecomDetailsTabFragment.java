/*
 * Renders one section of a recommendation entry as HTML in a WebView, with a button that adds or
 * removes the entry's bookmark. The entry, the section and an optional keyword arrive through the
 * arguments. The section is a ContentSection when the entry reports new tabs and a DetailSection
 * otherwise, and the same flag later picks which RecomDetailsUtil builder produces the HTML.
 * Bookmark state is read in onCreate and then tracked in a field. After a toggle, DetailSection
 * tabs ask the parent TopicRecomDetailsFragment to rebuild all its pages.
 */
package app.browse2;

import app.email.BookmarkUtil;
import app.email.RecomDetailsUtil;
import app.guidance.ContentSection;
import app.guidance.DetailSection;
import app.guidance.RecommendationDetail;
import gov.fenvara.epss.R;

import app.model.Bookmark;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

public class TopicRecomDetailsTabFragment extends Fragment {

	/**
	 * Exactly 23 characters, the log tag length limit on older Android releases.
	 */
	private static final String TAG = "TopicRecomDetailsTabFra";
	private static final String ARG_SPECRECOM = "ARG_SPECRECOM";
	private static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
	private static final String ARG_KEYWORD = "ARG_KEYWORD";

	private RecommendationDetail specRecom;

	private DetailSection selectedTab;
	private ContentSection selectedTabName;
	/**
	 * Whether a bookmark with this entry's title and description exists. It stays false if reading
	 * bookmarks fails.
	 */
	private boolean favorite = false;

	private ImageView favoriteButton;
	private WebView webView;

	private String keyword;

	/**
	 * ContentSection overloads are for entries with new tabs and DetailSection overloads for the
	 * rest. Both store under ARG_SELECTED_TAB, and onCreate casts according to isNewTabs, so
	 * the section type must match the entry or the cast throws ClassCastException.
	 */
	public static TopicRecomDetailsTabFragment newInstance(RecommendationDetail recomDetail, ContentSection tabNameEnum) {
		Bundle args = new Bundle();
		TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
		args.putSerializable(ARG_SPECRECOM, recomDetail);
		args.putSerializable(ARG_SELECTED_TAB, tabNameEnum);
		Log.d(TAG, "tabNameEnum: " + tabNameEnum);
		fragment.setArguments(args);
		return fragment;
	}


	public static TopicRecomDetailsTabFragment newInstance(RecommendationDetail recomDetail, ContentSection tabNameEnum, String mKeyword) {
		Bundle args = new Bundle();
		TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
		args.putSerializable(ARG_SPECRECOM, recomDetail);
		args.putSerializable(ARG_SELECTED_TAB, tabNameEnum);
		args.putString(ARG_KEYWORD, mKeyword);
		Log.d(TAG, "tabNameEnum: " + tabNameEnum);
		fragment.setArguments(args);
		return fragment;
	}


	public static TopicRecomDetailsTabFragment newInstance(RecommendationDetail recomDetail, DetailSection tabNameEnum) {
		Bundle args = new Bundle();
		TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
		args.putSerializable(ARG_SPECRECOM, recomDetail);
		args.putSerializable(ARG_SELECTED_TAB, tabNameEnum);
		Log.d(TAG, "tabNameEnum: " + tabNameEnum);
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Called by TopicRecomDetailsFragment's adapter when that fragment has a keyword.
	 */
	public static TopicRecomDetailsTabFragment newInstance(RecommendationDetail recomDetail, DetailSection selectedTabName, String mKeyword) {
		Bundle args = new Bundle();
		TopicRecomDetailsTabFragment fragment = new TopicRecomDetailsTabFragment();
		args.putSerializable(ARG_SPECRECOM, recomDetail);
		args.putSerializable(ARG_SELECTED_TAB, selectedTabName);
		args.putString(ARG_KEYWORD, mKeyword);
		Log.d(TAG, "tabNameEnum: " + selectedTabName);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		specRecom = (RecommendationDetail) args.getSerializable(ARG_SPECRECOM);
		// Only one of selectedTabName and selectedTab is set; the other stays null, and the click
		// handler uses a null selectedTab to skip refreshing the parent.
		if (specRecom.isNewTabs()) {
			selectedTabName = (ContentSection) args.getSerializable(ARG_SELECTED_TAB);
			Log.d(TAG, "mTab: " + selectedTab);
		} else {
			selectedTab = (DetailSection) args.getSerializable(ARG_SELECTED_TAB);
			Log.d(TAG, "mTab: " + selectedTab);
		}
		if (args.getString(ARG_KEYWORD) != null) {
			keyword = args.getString(ARG_KEYWORD);
		} else {
			keyword = null;
		}
		// Any read or parse failure is logged and leaves favorite false.
		try{
		favorite = BookmarkUtil.containsBookmark(getContext(), specRecom.getTopicTitle(),
				specRecom.getTopicDescription());
		} catch (FileNotFoundException e) {
			Log.e(TAG, "onCreate(): " + e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, "onCreate(): " + e.getMessage(), e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "onCreate(): " + e.getMessage(), e);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View parent;
		parent = inflater.inflate(R.layout.fragment_topic_details_tab, container, false);

		this.favoriteButton = (ImageButton) parent.findViewById(R.id.favorite_button);
		if (!favorite) {
			favoriteButton.setImageResource(R.drawable.unfavorite);
		} else {
			favoriteButton.setImageResource(R.drawable.favorite);
		}
		favoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View argView) {				
				// A new bookmark is built from the entry's fields on every click. The description
				// goes in as the token, the same title and description pair that the onCreate
				// check passes.
				Bookmark mBookmark = new Bookmark();
				mBookmark.setTitle(specRecom.getTopicTitle());
				mBookmark.setTopicId(specRecom.getTopicId());
				mBookmark.setNewGrade(specRecom.getRecommendationFlag());

				mBookmark.setToken(specRecom.getTopicDescription());
				try{
				// The field and icon change only after the add or remove call returns; if it
				// throws, both stay as they were.
				if (!favorite) {					
						BookmarkUtil.addBookmark(getContext(), mBookmark);					
						favorite = true;
						favoriteButton.setImageResource(R.drawable.favorite);
						
					} else {
						BookmarkUtil.removeBookmark(getContext(), mBookmark);						
						favorite = false;
						favoriteButton.setImageResource(R.drawable.unfavorite);
					}
				} catch (FileNotFoundException e) {
					Log.e(TAG, "onClick(): " + e.getMessage(), e);
				} catch (IOException e) {
					Log.e(TAG, "onClick(): " + e.getMessage(), e);
				} catch (XmlPullParserException e) {
					Log.e(TAG, "onClick(): " + e.getMessage(), e);
				}				

				// ContentSection tabs skip this step. For DetailSection tabs the cast expects the
				// parent to be TopicRecomDetailsFragment, whose refreshTabs recreates every page
				// so sibling tabs show the new bookmark state.
				if (selectedTab != null) {
					((TopicRecomDetailsFragment) getParentFragment()).refreshTabs();
				}
			}
		});

		webView = (WebView) parent.findViewById(R.id.webview);
		
		String html = "", html2 = "";
		Log.d(TAG, "onCreateView: mKeyword - " + keyword);
		// Every branch percent-encodes the HTML for loadData, then turns the '+' that URLEncoder
		// writes for each space back into a space. For example, "50% off" becomes "50%25+off" and
		// then "50%25 off", which the WebView decodes back to the original text.
		if (specRecom.isNewTabs()) {
			// In both branches a null or empty keyword uses the plain builder, and any other
			// keyword uses the builder that takes it.
			if (keyword == null || keyword.length() <= 0) {
				html2 = RecomDetailsUtil.buildTopicPracticeDetail(specRecom, selectedTabName);
				html = URLEncoder.encode(html2).replaceAll("\\+", " ");
			} else {
				html2 = RecomDetailsUtil.displayTopicPracticeDetails(specRecom, selectedTabName, keyword);
				html = URLEncoder.encode(html2).replaceAll("\\+", " ");
			}
			
		} else {
			if (keyword == null || keyword.length() <= 0) {
				html = RecomDetailsUtil.buildTopicClinicalDetail(specRecom, selectedTab);
				html = URLEncoder.encode(html).replaceAll("\\+", " ");
			} else {
				html = RecomDetailsUtil.displayTopicClinicalDetails(specRecom, selectedTab, keyword);
				html = URLEncoder.encode(html).replaceAll("\\+", " ");
			}
				
		}
		
		WebSettings websettings = webView.getSettings();
		// Built-in zoom lets users pinch to enlarge the section text.
		websettings.setBuiltInZoomControls(true);
		// With a non-base64 encoding, loadData expects the percent-encoded text built above.
		webView.loadData(html, "text/html", "UTF-8");
		
		return parent;
	}
}
