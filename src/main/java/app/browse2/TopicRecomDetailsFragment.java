/*
 * Shows one recommendation entry as a tabbed detail screen, with email, print and
 * clinician-summary actions in its options menu. onCreate reads the id, topic name and optional
 * keyword from the arguments and looks the entry up through SearchUtil. onCreateView looks it up
 * again, checks its bookmark state and attaches a ViewPager whose adapter builds one
 * TopicRecomDetailsTabFragment per DetailSection value, passing the keyword along when there is
 * one. Printing loads generated HTML into an off-screen WebView and hands it to the system print
 * service once the page has loaded. Child tabs call refreshTabs to have every page rebuilt.
 */
package app.browse2;

import app.email.BookmarkUtil;
import app.email.RecommendationEmail;
import app.email.SearchUtil;
import app.guidance.DetailSection;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.InformationDialogFragment.InfoType;
import gov.fenvara.epss.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class TopicRecomDetailsFragment extends Fragment {

	/**
	 * The tag is exactly 23 characters, the length limit for log tags on older Android releases.
	 */
	private static final String TAG = "TopicRecomDetailsFragme";
	private static final String ARG_RECOM_ID = "ARG_RECOM_ID";
	private static final String ARG_TOPIC_NAME = "ARG_TOPIC_NAME";
	private static final String ARG_KEYWORD = "ARG_KEYWORD";

	private ViewPager viewPager;
	private TabLayout tabLayout;
	private boolean mFavorite;	
	private RecommendationDetail mSpecRecom;	
	private String mTopicName;
	private int mRecomId;
	private String mKeyword;	
	private WebView myWebView;

	/**
	 * Needs the page already loaded in webView, so it is called from onPageFinished; the adapter
	 * renders whatever the WebView holds at that moment.
	 */
	private void printDocument(WebView webView) {
		PrintManager printManager = (PrintManager) getActivity()
				.getSystemService(Context.PRINT_SERVICE);

		// The same name labels both the print job and the adapter's document.
		String jobName = getString(R.string.app_name) + " Document";

		PrintDocumentAdapter printAdapter = webView
				.createPrintDocumentAdapter(jobName);

		PrintAttributes.Builder builder = new PrintAttributes.Builder();

		printManager.print(jobName, printAdapter, builder.build());
	}


	/**
	 * Arguments go in a Bundle so the framework can recreate the fragment with the same id and
	 * topic name. No keyword is stored, so mKeyword ends up null.
	 */
	public static TopicRecomDetailsFragment newInstance(int mRecomId, String mTopicName) {
		Bundle args = new Bundle();

		args.putInt(ARG_RECOM_ID, mRecomId);
		args.putString(ARG_TOPIC_NAME, mTopicName);
		TopicRecomDetailsFragment fragment = new TopicRecomDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Same as the two-argument form plus the search keyword, which the tabs use to pick the
	 * keyword-aware HTML builders.
	 */
	public static TopicRecomDetailsFragment newInstance(int mRecomId, String mTopicName, String mKeyword) {
		Bundle args = new Bundle();

		args.putInt(ARG_RECOM_ID, mRecomId);
		args.putString(ARG_TOPIC_NAME, mTopicName);
		args.putString(ARG_KEYWORD, mKeyword);
		TopicRecomDetailsFragment fragment = new TopicRecomDetailsFragment();
		fragment.setArguments(args);
		return fragment;
	}


	/**
	 * Creates a new WebView on every call and keeps it in myWebView, so it stays strongly
	 * referenced until loading ends; the field is cleared after printing. A second print started
	 * before the first page finishes replaces the field with the newer WebView.
	 */
	private void loadPrintHtml(String strHtml) {
		myWebView = new WebView(getActivity());
		myWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "page finished loading " + url);
				// Printing waits for this callback because loading is asynchronous, and before it
				// ends the WebView has no content to render.
				printDocument(view);
				myWebView = null;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load any link itself instead of handing it to
				// another app.
				return false;
			}
		});

		String mime = "text/HTML";
		String encoding = "UTF-8";
		// Null base and history URLs. Unlike loadData, this call takes the HTML as is, without
		// percent-encoding.
		myWebView.loadDataWithBaseURL(null, strHtml, mime, encoding, null);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.email_button:
			try {

				// Re-reads the entry by id rather than sending mSpecRecom. The email helper takes
				// a list, so the single entry is wrapped. Any exception is logged and shown to the
				// user, and the item still reports itself handled.
				RecommendationDetail tempRecom = SearchUtil.getEntryDetail(mSpecRecom.getRecommendationId());
				List<RecommendationDetail> tempRecomList = new ArrayList<RecommendationDetail>();
				tempRecomList.add(tempRecom);
				RecommendationEmail.sendTopicListEmail(getContext(), tempRecomList);
			} catch (Exception ex) {
				Log.d(TAG, "onOptionsItemSelected: EmailUtil.emailRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + ex.getMessage());
				Toast.makeText(getContext(), "Unable to send the email.", Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.print_button:
			try {
				// Like the email case, this rebuilds the HTML from a fresh lookup. Only building
				// the HTML and starting the load are inside the try, so failures in the later
				// printing callback are not caught here.
				RecommendationDetail tempRecom = SearchUtil.getEntryDetail(mSpecRecom.getRecommendationId());
				List<RecommendationDetail> tempRecomList = new ArrayList<RecommendationDetail>();
				tempRecomList.add(tempRecom);

				String html = RecommendationEmail.buildTopicListHtml(getContext(),
						tempRecomList);
				loadPrintHtml(html);

			} catch (Exception ex) {
				Log.d(TAG, "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + ex.getMessage());
				Toast.makeText(getContext(), "Unable to print.", Toast.LENGTH_LONG).show();
			}
			return true;
		case R.id.clin_sum_button_id:
			// The summary is looked up by the id from the arguments, and the dialog is shown on
			// the activity's fragment manager under the tag "Clinician Summary".
			RecommendationSummary recomSummary = SearchUtil.getResult(mRecomId);

			
			InformationDialogFragment infoFragment = InformationDialogFragment.newRecomInstance(InfoType.CLINICIAN_SUMMARY, recomSummary);
			infoFragment.show(getActivity().getSupportFragmentManager(), "Clinician Summary");

			return true;
		default:
			// Other items go to the superclass, which reports them unhandled so that other
			// handlers can process them.
			return super.onOptionsItemSelected(item);
		}
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * This works because TabAdapter.getItemPosition returns POSITION_NONE: notifyDataSetChanged
	 * then drops every page and calls getItem again. Each tab fragment is therefore recreated and
	 * rereads its bookmark state in onCreate. onCreateView must already have run, since that is
	 * where viewPager is set.
	 */
	public void refreshTabs() {
		viewPager.getAdapter().notifyDataSetChanged(); // Refreshes
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		mRecomId = args.getInt(ARG_RECOM_ID);
		mTopicName = args.getString(ARG_TOPIC_NAME);
		if (args.getString(ARG_KEYWORD) != null) {
			mKeyword = args.getString(ARG_KEYWORD);
		} else {			
			mKeyword = null;
		}

		// setHasOptionsMenu makes the framework call onCreateOptionsMenu and onOptionsItemSelected
		// for this fragment.
		mSpecRecom = SearchUtil.getEntryDetail(mRecomId);

		setHasOptionsMenu(true);
		Log.d(TAG, "onCreate: mKeyword - " + mKeyword);
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.detail_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

		View parent;		
		// The entry is fetched again on every view creation, so a recreated view reflects current
		// data.
		mSpecRecom = SearchUtil.getEntryDetail(mRecomId);
		parent = inflater.inflate(R.layout.fragment_topic_details, container, false);
		try{
		// A bookmark is matched by topic title and description. On a read or parse failure the
		// error is logged and mFavorite keeps its previous value, which is false on first
		// creation.
		mFavorite = BookmarkUtil.containsBookmark(getContext(), mSpecRecom.getTopicTitle(), mSpecRecom.getTopicDescription());
		} catch (FileNotFoundException e) {
			Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
		} catch (IOException e) {
			Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
		}
		viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
		// The child fragment manager nests the tab fragments inside this one, which lets them
		// reach it through getParentFragment.
		TabAdapter adapter = new TabAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);

		tabLayout = (TabLayout) parent.findViewById(R.id.tabs);
		// Creates one tab per adapter page, each titled by getPageTitle.
		tabLayout.setupWithViewPager(viewPager);

		return parent;
	}


	/**
	 * One page per DetailSection constant, in declaration order. Every lookup indexes
	 * DetailSection.values() by position, so titles, count and content stay aligned.
	 */
	private class TabAdapter extends FragmentStatePagerAdapter {

		public TabAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return DetailSection.values()[position].name();
		}


		@Override
		public int getCount() {
			return DetailSection.values().length;
		}


		@Override
		public Fragment getItem(int position) {
			Fragment frag = null;
			// A null keyword picks the overload that stores no keyword; an empty string still goes
			// to the keyword overload.
			if (mKeyword == null) {
				frag = TopicRecomDetailsTabFragment.newInstance(mSpecRecom, DetailSection.values()[position]);
			} else {
				frag = TopicRecomDetailsTabFragment.newInstance(mSpecRecom, DetailSection.values()[position], mKeyword);
			}

			return frag;
		}


		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}


		@Override
		public Parcelable saveState() {
			Bundle bundle = (Bundle) super.saveState();
			// super.saveState can return null when it has nothing to save, hence the check.
			if (null != bundle) {
				bundle.putParcelableArray("states", null); // Never maintain any state information, always refresh it.
			}
			return bundle;
		}
	};
}
