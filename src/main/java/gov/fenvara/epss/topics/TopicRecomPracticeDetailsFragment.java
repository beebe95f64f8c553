/*
 * Shows one recommendation in tabs, one tab per RecomDetailsPracticeTabNameEnum constant, and
 * offers a clinician summary, email and print from the options menu. The recommendation is looked
 * up by id in onCreate and again on every onCreateView. The pager adapter reads the current bean
 * and keyword whenever it builds a tab page. Printing renders HTML from EmailUtil in an off-screen
 * WebView, and a print job goes to the system PrintManager only once that page has finished
 * loading. A keyword, when given, is forwarded to each tab fragment.
 */
package gov.fenvara.epss.topics;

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

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsPracticeTabNameEnum;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.EmailUtil;
import gov.fenvara.epss.util.SearchUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class TopicRecomPracticeDetailsFragment extends Fragment {
    private static final String TAG = "TopicRecomDetailsFragme";

    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";

    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    private static final String ARG_TOPIC_NAME =  "ARG_TOPIC_NAME";

    private TabLayout mRecomDetailsTabLayout;
    private ViewPager mRecomDetailsViewPager;
    private SpecRecomDetailBean mSpecRecomDetailBean;
    private String mKeyword;

    private boolean mIsBookmarked;
    private WebView mWebView;

    private int mRecomId;
    private String mTopicName;

    /**
     * Builds the fragment without a keyword, so the tab pages are created through the keyword-free
     * factory.
     */
    public static TopicRecomPracticeDetailsFragment
    newInstance(int recomId, String topicName) {

        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, "Test");
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString(ARG_TOPIC_NAME, topicName);
        TopicRecomPracticeDetailsFragment fragment = new TopicRecomPracticeDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Adds the keyword. A null value here behaves like the two-argument factory, because getItem
     * only checks for null.
     */
    public static TopicRecomPracticeDetailsFragment
    newInstance(int recomId, String topicName, String mKeyword) {

        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, "Test");
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString(ARG_TOPIC_NAME, topicName);
        args.putString("ARG_KEYWORD", mKeyword);
        TopicRecomPracticeDetailsFragment fragment = new TopicRecomPracticeDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        // Assumes a factory set the arguments, since they are used without a null check.
        mRecomId = args.getInt("ARG_RECOM_ID");
        mTopicName= args.getString(ARG_TOPIC_NAME);
        if ((args.getString("ARG_KEYWORD")) != null) {
            mKeyword = args.getString("ARG_KEYWORD");
        } else {
            mKeyword = null;
        }
        // Loaded here and loaded again in onCreateView, so the pages and menu actions see the
        // latest lookup.
        mSpecRecomDetailBean = SearchUtil
                .searchSpecRecomDetail(mRecomId);

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not be invoked
        // for this fragment.
        setHasOptionsMenu(true);

        Log.d(TAG, "onCreate: mKeyword - " + mKeyword);
        getActivity().getWindow().getDecorView()
                .setBackgroundColor(getResources()
                        .getColor(R.color.colorPrimaryDark));
    }

    /**
     * Clears the action bar title, reloads the bean, reads its bookmark state and attaches the tab
     * pager. This runs again whenever the view is recreated, for example on returning from the
     * back stack.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");
        mSpecRecomDetailBean = SearchUtil
                .searchSpecRecomDetail(mRecomId);

        View v = inflater.inflate(R.layout.fragment_topic_recom_details,
                container, false);
        try {
            // Looks up the bookmark by topic name and alias. On a read or parse failure the error
            // is only logged, and mIsBookmarked keeps its previous value, which is false on first
            // creation.
            mIsBookmarked = BookmarkUtil.
                    isTopicBookmarked(getContext(), mSpecRecomDetailBean.getTopicName(), mSpecRecomDetailBean.getUspstfAlias());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        mRecomDetailsViewPager = (ViewPager) v
                .findViewById(R.id.viewpager_topic_recom_details);
        // The child fragment manager ties the tab fragments to this fragment's lifecycle rather
        // than to the activity's manager.
        PagerAdapter pageAdapter = new TopicRecomDetailsPagerAdapter(
                getChildFragmentManager());
        mRecomDetailsViewPager.setAdapter(pageAdapter);

        mRecomDetailsTabLayout = (TabLayout) v
                .findViewById(R.id.tablayout_topic_recom_details);
        // Builds one tab per pager page, labels each from getPageTitle, and keeps tab selection
        // and swipes in sync.
        mRecomDetailsTabLayout
                .setupWithViewPager(mRecomDetailsViewPager);

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateOptionsMenu(
            @NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_recom_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_short_clinician_summary:
                // The summary dialog uses the list-level bean for this id, fetched fresh on each
                // tap, and is shown on the activity's fragment manager under the tag "Clinician
                // Summary".
                SpecRecomListBean specRecomListBean = SearchUtil.getSpecRecomListBean(mRecomId);

                InformationDialogFragment shortClinicianSummaryDialogFragment = InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, specRecomListBean);
                shortClinicianSummaryDialogFragment.show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                return true;

            case R.id.action_email_recom_details:
                try {
                    // Re-reads the bean by its own id and wraps it in a one-element list, the form
                    // EmailUtil takes. Any failure is logged at debug level, and the item still
                    // counts as handled.
                    SpecRecomDetailBean recomDetailBean =
                            SearchUtil.searchSpecRecomDetail(mSpecRecomDetailBean
                                    .getSpecRecomId());
                    List<SpecRecomDetailBean> recomDetailBeans = new ArrayList<>();
                    recomDetailBeans.add(recomDetailBean);
                    EmailUtil.emailTopicPracticeDetails(getContext(),
                            recomDetailBeans);
                } catch (Exception e) {
                    Log.d(TAG, "onOptionsItemSelected: " +
                            "EmailUtil.emailRecomDetails(getContext(), " +
                            "mSearchCriteriaBean,  " +
                            "mSpecRecomDetailBean)" +  " \n" + e.getMessage());
                }
                return true;

            case R.id.action_print_recom_details:
                try {
                    // Same lookup as for email. The HTML built from it goes to recomPrint, which
                    // prints asynchronously once the page loads, so exceptions raised during that
                    // later step are not caught here.
                    SpecRecomDetailBean recomDetailBean =
                            SearchUtil.searchSpecRecomDetail(mSpecRecomDetailBean
                                    .getSpecRecomId());
                    List<SpecRecomDetailBean> recomDetailBeans = new ArrayList<>();
                    recomDetailBeans.add(recomDetailBean);
                    this.recomPrint(EmailUtil.
                            topicPracticeDetails(getContext(), recomDetailBeans));
                } catch (Exception e) {
                    Log.d(TAG, "onOptionsItemSelected: " +
                            "EmailUtil.printRecomDetails(getContext(), " +
                            "mSearchCriteriaBean,  " +
                            "mSpecRecomDetailBean)" +  " \n" + e.getMessage());
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Forces every tab page to be rebuilt, because getItemPosition answers POSITION_NONE. Call
     * this only after onCreateView has set the pager.
     */
    public void onRefreshData() {
        PagerAdapter adapter = (PagerAdapter) mRecomDetailsViewPager
                .getAdapter();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class TopicRecomDetailsPagerAdapter extends
            FragmentStatePagerAdapter {

        public TopicRecomDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Tab labels are the enum constant names in declaration order, so position 0 gets the
            // first constant; getCount keeps position within values().
            return RecomDetailsPracticeTabNameEnum.values()[position].name();
        }

        @Override
        public Fragment getItem(int position) {
            // Chooses the factory by a null check only. The list fragment passes a keyword only
            // when it is non-empty, so on that path null is the only no-keyword case. The bean is
            // read at the moment the page is built.
            return mKeyword == null ?
                    TopicRecomDetailsTabFragment.newInstance(
                            mSpecRecomDetailBean,
                            RecomDetailsPracticeTabNameEnum.values()[position])
                    : TopicRecomDetailsTabFragment.newInstance(
                    mSpecRecomDetailBean,
                    RecomDetailsPracticeTabNameEnum.values()[position], mKeyword);
        }

        @Override
        public int getCount() {
            // One page per enum constant, so the tabs follow the enum's order and size.
            return RecomDetailsPracticeTabNameEnum.values().length;
        }

        // Drop the saved fragment states so the restored bundle stays small
        @Override
        public Parcelable saveState() {
            // Only the per-page fragment state array is cleared; the rest of the superclass bundle
            // is kept, and a null bundle passes through unchanged.
            Bundle state = (Bundle) super.saveState();
            if (state != null) {
                state.putParcelableArray("states", null);
            }
            return state;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and recreate every page on
            // notifyDataSetChanged, so each page is rebuilt from the current bean and keyword.
            return POSITION_NONE;
        }
    }

    /**
     * Loads the given HTML into a new WebView and prints it once loading finishes.
     */
    private void recomPrint(String html) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load any navigated URL itself instead of
                // passing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);
                // Printing starts only here, after the content has loaded, so the print adapter
                // captures the complete page.
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        // Generate an HTML document on the fly:
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);

        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }

    /**
     * Needs the fragment still attached, since it calls getActivity and getString. The job is
     * named from app_name plus " Document" and uses default attributes, leaving choices to the
     * system print dialog.
     */
    private void createWebPrintJob(WebView webView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity()
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }
}
