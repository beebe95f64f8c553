/*
 * Shows one specialty recommendation as a row of tabs, one child page per RecomDetailsTabNameEnum
 * constant, in a NoSwipeViewPager joined to a TabLayout. A newInstance overload packs its inputs
 * into the arguments Bundle, and onCreate unpacks them and loads the full SpecRecomDetailBean
 * through SearchUtil, from either the selected list item or a bookmark. onCreateView builds
 * RecomPagerAdater, which gives each RecomDetailTabFragment the detail bean plus the keyword when
 * it is non-empty, and otherwise the search criteria. The options menu emails, prints or
 * summarizes that same bean, and a child page calls onRefreshData after a bookmark toggle so that
 * all pages are rebuilt.
 */
package gov.fenvara.epss.search;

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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsTabNameEnum;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.EmailUtil;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Displays tabs for specialty level recommendations
 * Using the View Pager to control the tabs
 */
public class RecomDetailFragment extends Fragment {
    private static final String TAG = "RecomDetailsMainFragmen";

    /**
     * Argument keys shared with RecomDetailTabFragment, which reads its recommendation, tab and
     * keyword under these same names.
     */
    public final static String ARG_RECOMMENDATION = "ARG_RECOMMENDATION";
    public final static String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    public final static String ARG_KEYWORD = "ARG_KEYWORD";
    private final static String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";

    private final static String ARG_SAVED_TITLE = "ARG_SAVED_TITLE";

    /**
     * Default title, kept when the arguments carry no ARG_WINDOW_TITLE.
     */
    private String mWindowTitle = "Search for Recommendations";
    private String mSavedTitle;

    /**
     * Created anew in each onCreateView and bound to the child fragment manager, so tab pages
     * belong to this fragment.
     */
    private RecomPagerAdater mRecomPagerAdapter;
    /**
     * Full recommendation loaded in onCreate. It goes to every tab page, to the email and print
     * actions and, when no list bean exists, to the clinician summary dialog.
     */
    private SpecRecomDetailBean mSpecRecomDetailBean;
    /**
     * Set only when the arguments carry "Selected_Recommendation". It stays null when the fragment
     * is opened from a bookmark, and that changes the source of the clinician summary.
     */
    private SpecRecomListBean mSpecRecomListBean;
    /**
     * Null unless an overload taking SearchCriteriaBean was used. It reaches the tab pages only
     * when no keyword is set, but it is passed to EmailUtil for both email and print.
     */
    private SearchCriteriaBean mSearchCriteriaBean;

    private NoSwipeViewPager mRecomViewPager;
    private TabLayout mRecomDetailsTabLayout;
    /**
     * Holds the off-screen print WebView from recomPrint until its page finishes loading.
     */
    private WebView mWebView;
    private String mKeyword;
    private boolean mIsBookmarked;

    /**
     * Creates Recom Details fragment using selected recommendation
     */
    public static RecomDetailFragment newInstance(SpecRecomListBean selectedRecom) {
        Bundle args = new Bundle();
        // The literal key "Selected_Recommendation" must match the one onCreate reads. Each
        // overload stores only the values it receives, and onCreate skips absent keys.
        args.putSerializable("Selected_Recommendation", selectedRecom);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using selected recommendation and keyword
     */
    public static RecomDetailFragment newInstance(SpecRecomListBean selectedRecom, String keyword) {
        Bundle args = new Bundle();
        args.putSerializable("Selected_Recommendation", selectedRecom);
        args.putString(ARG_KEYWORD, keyword);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using window title, selected recommendation and keyword
     */
    public static RecomDetailFragment newInstance(String windowTitle, SpecRecomListBean selectedRecom, String keyword) {
        Bundle args = new Bundle();
        // A supplied window title replaces the default held in mWindowTitle.
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        args.putString(ARG_KEYWORD, keyword);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using search criteria and selected recommendation
     */
    public static RecomDetailFragment newInstance(SearchCriteriaBean searchCriteria, SpecRecomListBean selectedRecom) {
        Bundle args = new Bundle();
        // The "criteria" key is read back in onCreate and, when there is no keyword, handed on to
        // every tab page.
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using search criteria, selected recommendation and keyword
     */
    public static RecomDetailFragment newInstance(SearchCriteriaBean searchCriteria, SpecRecomListBean selectedRecom, String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using window title, search criteria and selected recommendation
     */
    public static RecomDetailFragment newInstance(String windowTitle, SearchCriteriaBean searchCriteria, SpecRecomListBean selectedRecom) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details fragment using window title, saved title, search criteria and selected recommendation
     */
    public static RecomDetailFragment newInstance(String windowTitle, String savedTitle, SearchCriteriaBean searchCriteria, SpecRecomListBean selectedRecom) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        args.putSerializable(ARG_SAVED_TITLE, savedTitle);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details Fragment using search criteria, keyword string for filtering content, and
     * selected recommendation bean
     */
    public static RecomDetailFragment newInstance(String windowTitle, SearchCriteriaBean searchCriteria, SpecRecomListBean selectedRecom, String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putString(ARG_KEYWORD, keyword);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", selectedRecom);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates Recom Details Fragment using bookmarked item
     */
    public static RecomDetailFragment newInstance(String windowTitle, BookmarkBean bookmarkItem) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        // No list bean is stored on this path, so mSpecRecomListBean stays null and the clinician
        // summary is built from the detail bean.
        args.putSerializable("ARQ_BOOKMARKED_ITEM", bookmarkItem);
        RecomDetailFragment fragment = new RecomDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public RecomDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's menu would not be shown, and neither would its email,
        // print and summary actions.
        setHasOptionsMenu(true);

        // Each key is checked for null, so a missing value leaves its field at the default.
        Bundle args = getArguments();
        if (args.getString(ARG_WINDOW_TITLE) != null) {
            mWindowTitle = args.getString(ARG_WINDOW_TITLE);
        }

        if ((args.getSerializable("criteria")) != null) {
            mSearchCriteriaBean = (SearchCriteriaBean) args.getSerializable("criteria");
        }

        if ((args.getSerializable("Selected_Recommendation")) != null) {
            mSpecRecomListBean = (SpecRecomListBean) args.getSerializable("Selected_Recommendation");
            try {
                // Looks up the full detail by the list item's id. Any failure is logged and
                // replaced by an empty bean, so the tabs still have a bean to render.
                mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail(mSpecRecomListBean.getSpecRecomId());
            } catch (Exception e) {
                Log.e(TAG, "onCreate: " + e.getMessage());
                mSpecRecomDetailBean = new SpecRecomDetailBean();
            }
        }

        if (args.getString(ARG_KEYWORD) != null) {
            mKeyword = args.getString(ARG_KEYWORD);
        }

        if (args.getString(ARG_SAVED_TITLE) != null) {
            mSavedTitle = args.getString(ARG_SAVED_TITLE);
        }

        if (args.getSerializable("ARQ_BOOKMARKED_ITEM") != null) {
            BookmarkBean selectedBookmark = (BookmarkBean) args.getSerializable("ARQ_BOOKMARKED_ITEM");
            // A bookmark argument loads the detail by the bookmarked id and replaces any bean set
            // above.
            mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail(selectedBookmark.getSpecRecomId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        ActionBar actionBar = appCompatActivity.getSupportActionBar();

        // Clears the action bar title; the tab strip labels the content instead.
        actionBar.setTitle("");
        // The Main View, containing the ViewPager and Tabs
        View view = inflater.inflate(R.layout.fragment_recom_detail, container, false);

        // Determining bookmark status of recommendation being used to inflate fragment
        try {
            // Bookmark status is found by the recommendation's short title. On a read or parse
            // failure it is logged and mIsBookmarked keeps its previous value.
            mIsBookmarked = BookmarkUtil.isRecommendationBookmarked(getContext(), mSpecRecomDetailBean.getSpecRecomShortTitle());
        } catch (FileNotFoundException fileNotFoundException) {
            Log.e(TAG, "onCreateView(): " + fileNotFoundException.getMessage(), fileNotFoundException);
        } catch (XmlPullParserException xmlPullParserException) {
            Log.e(TAG, "onCreateView(): " + xmlPullParserException.getMessage(), xmlPullParserException);
        } catch (IOException ioException) {
            Log.e(TAG, "onCreateView(): " + ioException.getMessage(), ioException);
        }

        // If fragment started by keyword search
        if (mKeyword != null && mKeyword.length() > 0) {
            // A non-empty keyword wins over criteria. A keyword of "" or null falls through to the
            // criteria adapter, even when mSearchCriteriaBean is null.
            mRecomPagerAdapter = new RecomPagerAdater(getChildFragmentManager(), mKeyword, mSpecRecomDetailBean);
        } else {
            mRecomPagerAdapter = new RecomPagerAdater(getChildFragmentManager(), mSearchCriteriaBean, mSpecRecomDetailBean);
        }

        // Set up the ViewPager with the sections adapter.
        mRecomViewPager = (NoSwipeViewPager) view.findViewById(R.id.recom_detail_pager);
        mRecomViewPager.setAdapter(mRecomPagerAdapter);
        mRecomDetailsTabLayout = (TabLayout) view.findViewById(R.id.tabs_recom_detail);
        // The tabs take their count and labels from the adapter's getCount and getPageTitle, so
        // they follow RecomDetailsTabNameEnum.
        mRecomDetailsTabLayout.setupWithViewPager(mRecomViewPager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    //Updates Bookmark icon after clicking on it
    public void onRefreshData() {
        // The adapter's getItemPosition returns POSITION_NONE, so this makes the pager discard and
        // recreate every loaded tab page. Each new page rereads the bookmark status in its
        // onCreate and redraws its icon.
        mRecomViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the email, print and clinician summary actions that onOptionsItemSelected handles.
        inflater.inflate(R.menu.fragment_recom_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case (R.id.action_email_recom_details): {
                try {
                    // Failures are only logged, and the item still counts as handled.
                    EmailUtil.emailRecomDetails(getContext(), mSearchCriteriaBean, mSpecRecomDetailBean);
                } catch (Exception exception) {
                    Log.e(TAG, "onOptionsItemSelected(): action_email_recom_details - " + exception.getMessage());
                }
            }
            return true;

            case (R.id.action_print_recom_details): {
                try {
                    // The HTML body that EmailUtil builds for email is rendered off screen and
                    // sent to the system print dialog.
                    recomPrint(EmailUtil.recomDetails(getContext(), mSearchCriteriaBean, mSpecRecomDetailBean));
                } catch (Exception exception) {
                    Log.e(TAG, "onOptionsItemSelected(): action_print_recom_details - " + exception.getMessage());
                }
            }
            return true;

            case (R.id.action_short_clinician_summary): {
                // Display clinician / short version
                // Determine whether using List Bean or full details bean when generating dialog box
                if (mSpecRecomListBean == null) {
                    // With no list bean, as when opened from a bookmark, the dialog is built from
                    // the full detail bean. Otherwise it uses the list item chosen in the search
                    // results.
                    InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, mSpecRecomDetailBean)
                            .show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                } else {
                    InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, mSpecRecomListBean)
                            .show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                }
            }
            return true;
        }

        // Items not handled above fall back to the default handling.
        return super.onOptionsItemSelected(item);
    }

    // Print current view
    private void recomPrint(String htmlContent) {

        // Off-screen WebView used only to lay out the HTML for printing; it is never added to a
        // layout.
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);
                // The print adapter is created only after the page has finished loading, so the
                // printed document holds the rendered content. The held reference is then dropped.
                createWebPrintJob(view);
                mWebView = null;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any requested URL itself.
                return false;
            }
        });

        String mimeType = "text/HTML";
        String encoding = "UTF-8";
        // A null base URL and a null history URL load the HTML as given, so relative links have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, htmlContent, mimeType, encoding, null);

        // Keep a reference so the WebView is not collected before printing
        mWebView = webView;

    }

    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // The same name labels both the print adapter and the print job. Default PrintAttributes
        // leave page size, margins and color to the user in the system print dialog.
        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * Builds one page per RecomDetailsTabNameEnum constant, each a RecomDetailTabFragment. The
     * constructor used decides whether mkeyword or mCriteria is set, and the other stays null.
     */
    private static class RecomPagerAdater extends FragmentStatePagerAdapter {
        private SearchCriteriaBean mCriteria;
        private SpecRecomDetailBean mBean;
        private String mkeyword;

        public RecomPagerAdater(FragmentManager fm, SearchCriteriaBean criteria, SpecRecomDetailBean bean) {
            super(fm);
            this.mCriteria = criteria;
            this.mBean = bean;
        }

        public RecomPagerAdater(FragmentManager fm, String keyword, SpecRecomDetailBean bean) {
            super(fm);
            this.mkeyword = keyword;
            this.mBean = bean;
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same non-empty keyword test as the outer fragment, so the keyword
            // constructor called with an empty string falls back to mCriteria, which is then null.
            if (mkeyword != null && mkeyword.length() > 0) {
                // returns the keyword view
                return RecomDetailTabFragment.newInstance(mkeyword, mBean, RecomDetailsTabNameEnum.values()[position]);
            } else {
                // returns the search criteria view
                return RecomDetailTabFragment.newInstance(mCriteria, mBean, RecomDetailsTabNameEnum.values()[position]);
            }
        }

        @Override
        public int getCount() {
            // Positions map straight to enum order. With three constants, for example, there are
            // three tabs, and position 1 shows values()[1].
            return RecomDetailsTabNameEnum.values().length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are the enum constant names exactly as declared.
            return RecomDetailsTabNameEnum.values()[position].name();
        }

        @Override
        public Parcelable saveState() {

            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Clears the per-page fragment state array that FragmentStatePagerAdapter saves
                // under "states". On restore, each page is rebuilt from its arguments instead of
                // from its old saved state.
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        @Override
        public int getItemPosition(Object object) {

            // Reporting every page as gone makes notifyDataSetChanged recreate all pages, which
            // onRefreshData relies on.
            return POSITION_NONE;
        }

    }

}   //end RecomDetailFragment
