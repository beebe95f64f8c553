/*
 * Shows the detail of one recommendation as a row of tabs, with one page per constant of
 * RecomDetailsPracticeTabNameEnum, held in a NoSwipeViewPager that is linked to a TabLayout. A
 * newInstance overload packs the arguments, and onCreate unpacks them and loads the detail bean
 * through SearchUtil, using either the selected list entry's id or a bookmark's id. onCreateView
 * then checks the bookmark status and builds the pager adapter, which is driven by a keyword when
 * one is given and by the search criteria otherwise. The options menu prints, emails or summarises
 * the same detail bean. Printing renders the HTML in an off-screen WebView first.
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsPracticeTabNameEnum;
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
 * Must be created through one of the newInstance overloads, because onCreate reads the arguments
 * bundle without checking it for null.
 */
public class RecomPracticeDetailFragment extends Fragment {

    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    private static final String ARG_KEYWORD = "ARG_KEYWORD";
    /**
     * One overload stores this key with putSerializable while onCreate reads it with getString;
     * this still works because the stored value is a String.
     */
    public static final String ARG_SAVED_TITLE = "ARG_SAVED_TITLE";
    private static final String TAG = "RecomDetailsMainFragmen";

    /**
     * Kept only when the arguments carry no ARG_WINDOW_TITLE entry.
     */
    private String mWindowTitle = "Search for Recommendations";
    private TabLayout mRecomDetailsTabLayout;
    private NoSwipeViewPager mRecomViewPager;
    private RecomPagerAdater mRecomPagerAdapter;
    private SearchCriteriaBean mSearchCriteriaBean;
    private SpecRecomListBean mSpecRecomListBean;
    private SpecRecomDetailBean mSpecRecomDetailBean;
    private WebView mWebView;
    private String mKeyword;
    /**
     * Set once in onCreateView and left false when the bookmark lookup throws.
     */
    private boolean mIsBookmarked;

    private String mSavedTitle;

    public RecomPracticeDetailFragment() {
    }

    /**
     * Every list-based overload stores the entry under "Selected_Recommendation", and onCreate
     * uses that entry's id to fetch the full detail.
     */
    public static RecomPracticeDetailFragment newInstance(SpecRecomListBean specRecomListBean) {
        Bundle args = new Bundle();
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomPracticeDetailFragment newInstance(SpecRecomListBean specRecomListBean,
                                                          String keyword) {
        Bundle args = new Bundle();
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        args.putString(ARG_KEYWORD, keyword);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomPracticeDetailFragment newInstance(String title,
                                                          SpecRecomListBean specRecomListBean,
                                                          String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        args.putString(ARG_KEYWORD, keyword);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Overloads that take criteria leave the keyword unset, so the pager adapter is built in
     * criteria mode unless a non-empty keyword is also passed.
     */
    public static RecomPracticeDetailFragment newInstance(SearchCriteriaBean searchCriteriaBean,
                                                          SpecRecomListBean specRecomListBean) {
        Bundle args = new Bundle();
        args.putSerializable("criteria", searchCriteriaBean);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomPracticeDetailFragment newInstance(SearchCriteriaBean searchCriteriaBean,
                                                          SpecRecomListBean specRecomListBean,
                                                          String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putSerializable("criteria", searchCriteriaBean);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomPracticeDetailFragment newInstance(String title,
                                                          SearchCriteriaBean searchCriteriaBean,
                                                          SpecRecomListBean specRecomListBean,
                                                          String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putString(ARG_KEYWORD, keyword);
        args.putSerializable("criteria", searchCriteriaBean);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomPracticeDetailFragment newInstance(String title,
                                                          SearchCriteriaBean searchCriteriaBean,
                                                          SpecRecomListBean specRecomListBean) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("criteria", searchCriteriaBean);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The saved title goes in with putSerializable, but onCreate reads it back with getString,
     * which returns it because the value is a String.
     */
    public static RecomPracticeDetailFragment newInstance(String title,
                                                          String savedTitle,
                                                          SearchCriteriaBean searchCriteriaBean,
                                                          SpecRecomListBean specRecomListBean) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("criteria", searchCriteriaBean);
        args.putSerializable("Selected_Recommendation", specRecomListBean);
        args.putSerializable(ARG_SAVED_TITLE, savedTitle);

        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No list entry is stored here, so mSpecRecomListBean stays null and the clinician summary
     * menu item falls back to the detail bean.
     */
    public static RecomPracticeDetailFragment newInstance(String title,
                                                          BookmarkBean bookmarkBean) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("ARQ_BOOKMARKED_ITEM", bookmarkBean);

        RecomPracticeDetailFragment fragment = new RecomPracticeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked.
        setHasOptionsMenu(true);

        Bundle bundle = this.getArguments();

        // Each field below changes only when its key is present, so missing arguments leave the
        // field defaults (title text, or null) in place.
        if (bundle.getString(ARG_WINDOW_TITLE) != null) {
            mWindowTitle = bundle.getString(ARG_WINDOW_TITLE);
        }

        if (bundle.getSerializable("criteria") != null) {
            mSearchCriteriaBean = (SearchCriteriaBean) bundle.getSerializable("criteria");
        }

        if (bundle.getSerializable("Selected_Recommendation") != null) {
            mSpecRecomListBean = (SpecRecomListBean) bundle
                    .getSerializable("Selected_Recommendation");

            // If the lookup throws, an empty SpecRecomDetailBean takes its place, so onCreateView
            // still has an object to ask for a short title.
            try {
                mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail
                        (mSpecRecomListBean
                                .getSpecRecomId());

            } catch (Exception ex) {
                Log.d(TAG, "onCreate: " + ex.getMessage());
                mSpecRecomDetailBean = new SpecRecomDetailBean();

            }

        }

        if (bundle.getString(ARG_KEYWORD) != null) {
            mKeyword = bundle.getString(ARG_KEYWORD);
        }

        if (bundle.getString(ARG_SAVED_TITLE) != null) {
            mSavedTitle = bundle.getString(ARG_SAVED_TITLE);
        }

        // This runs after the list-entry lookup, so if a bundle held both keys the bookmark's
        // detail would replace the one loaded above.
        if (bundle.getSerializable("ARQ_BOOKMARKED_ITEM") != null) {
            BookmarkBean bookmarkBean = (BookmarkBean) bundle
                    .getSerializable("ARQ_BOOKMARKED_ITEM");

            mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail(bookmarkBean
                    .getSpecRecomId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        // The view is inflated before the bookmark check and adapter setup, and both fill this
        // layout's pager and tabs.
        View view = inflater.inflate(R.layout.fragment_recom_detail, container, false);

        // The bookmark check matches on the short title. For any of the three exceptions it only
        // logs, leaving mIsBookmarked unchanged.
        try {
            mIsBookmarked = BookmarkUtil.isRecommendationBookmarked(getContext(),
                                                                    mSpecRecomDetailBean
                                                                            .getSpecRecomShortTitle());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        // A keyword of null or "" selects criteria mode. For example, "asthma" builds
        // keyword-based tab fragments, while "" falls through to mSearchCriteriaBean, which may
        // itself be null.
        if (mKeyword != null && mKeyword.length() > 0) {

            mRecomPagerAdapter = new RecomPagerAdater(getChildFragmentManager(),
                                                      mKeyword,
                                                      mSpecRecomDetailBean);
        } else {

            mRecomPagerAdapter = new RecomPagerAdater(getChildFragmentManager(),
                                                      mSearchCriteriaBean,
                                                      mSpecRecomDetailBean);


        }

        //setting view pager and its adapter
        mRecomViewPager = (NoSwipeViewPager) view.findViewById(R.id.recom_detail_pager);
        // The adapter is attached before setupWithViewPager so the TabLayout can create its tabs
        // from the adapter's count and page titles.
        mRecomViewPager.setAdapter(mRecomPagerAdapter);

        //set up tab layout
        mRecomDetailsTabLayout = (TabLayout) view.findViewById(R.id.tabs_recom_detail);
        // Tab labels come from getPageTitle, so they are the enum constant names exactly as
        // declared.
        mRecomDetailsTabLayout.setupWithViewPager(mRecomViewPager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");


    }

    /**
     * Reloads the tab pages of the view pager.
     */
    public void onRefreshData() {
        // Valid only after onCreateView has assigned the pager. Because the adapter returns
        // POSITION_NONE, this drops every page and rebuilds each one through getItem.
        mRecomViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Initialize the contents of the Activity's standard options menu.  You
     * should place your menu items in to <var>menu</var>.  For this method
     * to be called, you must have first called {@link #setHasOptionsMenu}.  See
     * {@link Activity#onCreateOptionsMenu(Menu) Activity.onCreateOptionsMenu}
     * for more information.
     *
     * @param menu     The options menu in which you place your items.
     * @param inflater
     * @see #setHasOptionsMenu
     * @see #onPrepareOptionsMenu
     * @see #onOptionsItemSelected
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add items to the action bar.
        inflater.inflate(R.menu.fragment_recom_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate).  You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     *
     * <p>Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Only the print, clinician-summary and email items are handled here; any other id goes to
        // the superclass.
        switch (item.getItemId()) {
            case R.id.action_print_recom_details:

                try {
                    // EmailUtil builds the HTML from the criteria and detail beans, and recomPrint
                    // renders it. A failure is only logged, and the item still counts as handled.
                    recomPrint(EmailUtil.recomPracticeDetails(getContext(),
                                                              mSearchCriteriaBean,
                                                              mSpecRecomDetailBean));
                } catch (Exception ex) {
                    Log.d(TAG, "onOptionsItemSelected: EmailUtil.printRecomDetails" +
                            "(getContext(), mSearchCriteriaBean, " +
                            " mSpecRecomDetailBean) \n" + ex.getMessage());
                }


                return true;

            case R.id.action_short_clinician_summary:
                // Entries opened from a list show the summary from the list bean; bookmark
                // entries, which have no list bean, show it from the detail bean.
                if (mSpecRecomListBean == null) {
                    InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE
                                                                  .CLINICIAN_SUMMARY,
                                                          mSpecRecomDetailBean)
                            .show(getActivity().getSupportFragmentManager(),
                                  "Clinician Summary");

                } else {

                    InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE
                                                                  .CLINICIAN_SUMMARY,
                                                          mSpecRecomListBean)
                            .show(getActivity().getSupportFragmentManager(),
                                  "Clinician Summary");
                }

                return true;

            case R.id.action_email_recom_details:

                try {
                    // Same bean pair as printing; exceptions are logged and the menu event is
                    // still consumed.
                    EmailUtil.emailRecomPracticeDetails(getContext(),
                                                        mSearchCriteriaBean,
                                                        mSpecRecomDetailBean);
                } catch (Exception ex) {
                    Log.d(TAG, "onOptionsItemSelected: EmailUtil.emailRecomDetails(getContext(), "
                            + "mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + ex.getMessage());
                }
                return true;

            default:
                break;
        }
        // Reached only for ids not matched above, so default menu handling runs for them.
        return super.onOptionsItemSelected(item);

    }

    /**
     * The print job cannot be created until the WebView has finished loading, so it is started
     * from onPageFinished. Meanwhile mWebView holds the view so it stays referenced during the
     * asynchronous load.
     */
    private void recomPrint(String printText) {

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager

        mWebView = new WebView(getActivity());

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load any navigated URL itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("RecomDetailsMainFragmen", "page finished loading " + url);
                // The adapter is created from the fully loaded view; creating it before this
                // callback could print an empty page.
                createWebPrintJob(view);
                // Releases the reference once the print adapter has been handed to the
                // PrintManager.
                mWebView = null;
            }
        });

        // Generate an HTML document on the fly:
        mWebView.loadDataWithBaseURL(null, printText, "text/HTML", "UTF-8", null);

    }

    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context
                                                                                          .PRINT_SERVICE);

        // The job is named after the app, e.g. an app_name of "EPSS" gives "EPSS Document".
        String jobName = getString(R.string.app_name) + " Document";

        // Get a print adapter instance
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(
                jobName,
                printAdapter,
                new PrintAttributes.Builder().build()
        );
    }

    /**
     * Creates one RecomDetailTabFragment per enum constant on demand. Exactly one of mCriteria and
     * mkeyword is set, depending on the constructor used.
     */
    private static class RecomPagerAdater extends FragmentStatePagerAdapter {

        private SearchCriteriaBean mCriteria;
        private SpecRecomDetailBean mBean;
        private String mkeyword;


        /**
         * Criteria mode: mkeyword stays null, so getItem takes the criteria branch.
         */
        public RecomPagerAdater(FragmentManager manager, SearchCriteriaBean criteria,
                                SpecRecomDetailBean specRecomDetailBean) {
            super(manager);
            mCriteria = criteria;
            mBean = specRecomDetailBean;
        }

        /**
         * Keyword mode: mCriteria stays null, so the keyword must be non-empty for getItem to use
         * it.
         */
        public RecomPagerAdater(FragmentManager manager, String keyword,
                                SpecRecomDetailBean specRecomDetailBean) {
            super(manager);
            mkeyword = keyword;
            mBean = specRecomDetailBean;
        }

        /**
         * Return the Fragment associated with a specified position. *
         *
         * @param position The fragment position.
         */
        @Override
        public Fragment getItem(int position) {

            // This mirrors the test in onCreateView, so an empty keyword passed here would still
            // fall back to the null criteria.
            if (mkeyword == null || mkeyword.length() <= 0) {

                // The position is used as the enum ordinal, so position 0 shows the first declared
                // constant.
                return RecomDetailTabFragment.newInstance(mCriteria,
                                                          mBean,
                                                          RecomDetailsPracticeTabNameEnum
                                                                  .values()[position]);
            } else {

                return RecomDetailTabFragment.newInstance(mkeyword, mBean,
                                                          RecomDetailsPracticeTabNameEnum
                                                                  .values()[position]);
            }
        }

        /**
         * Return the number of tabs.
         */
        @Override
        public int getCount() {
            // The count equals the number of constants, so every position the pager asks for is a
            // valid index into values().
            return RecomDetailsPracticeTabNameEnum.values().length;
        }

        /**
         * Return the title tabs based on their type.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            // Returns the constant's identifier unchanged, not a display string.
            return RecomDetailsPracticeTabNameEnum.values()[position].name();
        }


        @Override
        public Parcelable saveState() {
            // The base class saves its state as a Bundle, which may be null when there is nothing
            // to save.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }

        /**
         * Together with onRefreshData, this makes every existing page get discarded and rebuilt.
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes it possible to reload the PagerAdapter
            return POSITION_NONE;
        }
    }
}
