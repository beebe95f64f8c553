package gov.fenvara.epss.topics;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintAttributes;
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

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsTabNameEnum;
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

/**
 * A simple placeholder fragment to encapsulate the tabs (container) of the Topic Recommendation Details webpage.
 * Use the {@link TopicRecomDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class TopicRecomDetailsFragment extends Fragment {
    /* ARGS for instantiating this fragment. */
    private static final String ARG_TOPIC_NAME = "ARG_TOPIC_NAME";
    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    public static final String ARG_SPECRECOM = "ARG_SPECRECOM";

    private static final String TAG = "TopicRecomDetailsFragme";
    /** Required empty public constructor */
    public TopicRecomDetailsFragment() {}

    private boolean mIsBookmarked;  // marker indicating if the recommendation has been bookmarked by the user
    // the topic recommendation details
    private SpecRecomDetailBean mSpecRecomDetailBean;
    private int mRecomId;
    private String mTopicName;
    private TabLayout mRecomDetailsTabLayout;
    private ViewPager mRecomDetailsViewPager;
    private String mKeyword;
    private WebView mWebView;

    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param recomId ID of this recommendation.
     * @param topicName Name of this health topic.
     *
     * @return A new instance of this fragment TopicRecomDetailsFragment.
     */
    public static TopicRecomDetailsFragment newInstance(int recomId, String topicName) {
        TopicRecomDetailsFragment fragment = new TopicRecomDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString(ARG_TOPIC_NAME, topicName);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Create a new instance of this fragment using the provided parameters.
     *
     * @param recomId ID of this recommendation.
     * @param topicName Name of this health topic.
     * @param keyword Keyword to pass on to the tabs.
     *
     * @return A new instance of this fragment TopicRecomDetailsFragment.
     */
    public static TopicRecomDetailsFragment newInstance(int recomId, String topicName,String keyword) {
        TopicRecomDetailsFragment fragment = new TopicRecomDetailsFragment();
        Bundle args = new Bundle();
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString(ARG_TOPIC_NAME, topicName);
        args.putString("ARG_KEYWORD", keyword);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are expected from newInstance; a missing "ARG_RECOM_ID" reads as 0.
        mRecomId = getArguments().getInt("ARG_RECOM_ID");
        mTopicName = getArguments().getString(ARG_TOPIC_NAME);
        // mKeyword stays null unless the three-argument newInstance was used; the pager adapter
        // relies on that null check.
        if(getArguments().getString("ARG_KEYWORD")!= null) {
            mKeyword = getArguments().getString("ARG_KEYWORD");
        }else
            mKeyword = null;


        mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail(mRecomId);

        setHasOptionsMenu(true);

        Log.d(TAG, "onCreate: mKeyword - "+mKeyword);
    }


    /* Menu options */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            inflater.inflate(R.menu.fragment_recom_details, menu);
            super.onCreateOptionsMenu(menu, inflater);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");


        /* Get details of the recommendation */

        mSpecRecomDetailBean = SearchUtil.searchSpecRecomDetail(mRecomId);


        // The bean is looked up again here, so every new view and its tabs get the current details
        // for mRecomId.
        View rootView = inflater.inflate(R.layout.fragment_topic_recom_details, container, false);
        try {

            // Any read failure is only logged, and mIsBookmarked keeps its previous value (false
            // on first creation).
            mIsBookmarked = BookmarkUtil.isTopicBookmarked(getContext(), mSpecRecomDetailBean.getTopicName(), mSpecRecomDetailBean.getUspstfAlias());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        /* Initialize tab layouts */
        mRecomDetailsViewPager = (ViewPager) rootView.findViewById(R.id.viewpager_topic_recom_details);
        // The child fragment manager is required: each tab calls getParentFragment() and casts it
        // to this class to request a refresh.
        TopicRecomDetailsPagerAdapter recomDetailsPagerAdapter = new TopicRecomDetailsPagerAdapter(getChildFragmentManager());
        mRecomDetailsViewPager.setAdapter(recomDetailsPagerAdapter);


        mRecomDetailsTabLayout = (TabLayout) rootView.findViewById(R.id.tablayout_topic_recom_details);
        // Tab labels come from the adapter's getPageTitle, so tab order follows the declaration
        // order of RecomDetailsTabNameEnum.
        mRecomDetailsTabLayout.setupWithViewPager(mRecomDetailsViewPager);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Object bean = null;
        switch (item.getItemId()) {
            case R.id.action_email_recom_details:

                try {
                    // The detail bean is fetched again by its spec ID and sent as a one-element
                    // list. Failures are logged and shown to the user, and the item still counts as handled.
                    bean = SearchUtil.searchSpecRecomDetail(mSpecRecomDetailBean.getSpecRecomId());

                    List<SpecRecomDetailBean> recomList = new ArrayList<>();
                    recomList.add((SpecRecomDetailBean) bean);
                    EmailUtil.emailTopicDetails(getContext(), recomList);
                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected: EmailUtil.emailRecomDetails(getContext(), mSearchCriteriaBean, " + " mSpecRecomDetailBean) \n" + e.getMessage(), e);
                    Toast.makeText(getContext(), "Unable to send email.", Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.action_print_recom_details:

                try {
                    // This uses the same HTML builder as the email action, so the printout and the
                    // email match.
                    bean = SearchUtil.searchSpecRecomDetail(mSpecRecomDetailBean.getSpecRecomId());
                    List<SpecRecomDetailBean> recomList = new ArrayList<>();
                    recomList.add((SpecRecomDetailBean) bean);
                    String html =EmailUtil.topicDetails(getContext(), recomList);
                    recomPrint(html);

                } catch (Exception e) {
                    Log.e(TAG, "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean, " + " mSpecRecomDetailBean) \n" + e.getMessage(), e);
                    Toast.makeText(getContext(), "Unable to print.", Toast.LENGTH_LONG).show();
                }

                return true;
            case R.id.action_short_clinician_summary:
                // This looks up the list bean by mRecomId, not by the detail bean's spec ID.
                SpecRecomListBean specRecomListBean = SearchUtil.getSpecRecomListBean(mRecomId);
                InformationDialogFragment clinicianDialog = InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, specRecomListBean);
                clinicianDialog.show(this.getActivity().getSupportFragmentManager(), "Clinician Summary");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Called by a tab after a bookmark change. Because getItemPosition returns POSITION_NONE,
     * every page is destroyed and rebuilt with fresh state.
     */
    public void onRefreshData() {
        /* Notify adapter about data change - to refresh the view */
        mRecomDetailsViewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private class TopicRecomDetailsPagerAdapter extends FragmentStatePagerAdapter {
        public TopicRecomDetailsPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        @Override
        public CharSequence getPageTitle(int position) {
            // The raw constant name is the label, so renaming a constant changes the visible tab
            // title.
            return RecomDetailsTabNameEnum.values()[position].name();
        }

        @Override
        public Fragment getItem(int position) {
            // Position maps straight to the enum ordinal. getCount keeps it in range, as position
            // never exceeds values().length - 1.
            return (mKeyword == null)?TopicRecomDetailsTabFragment.newInstance(mSpecRecomDetailBean, RecomDetailsTabNameEnum.values()[position]):
                    TopicRecomDetailsTabFragment.newInstance(mSpecRecomDetailBean, RecomDetailsTabNameEnum.values()[position],mKeyword);
        }

        @Override
        public int getCount() {
            return RecomDetailsTabNameEnum.values().length;
        }


        public Parcelable saveState() {
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Dropping the base class's saved page states means pages restored after a
                // configuration change start without saved state and rebuild from their arguments.
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }
        /* we need this so that the adapter will always create fragment objects according to given position.
         * the viewpager will handle redisplaying fragments from memory (if they exists) so it works fine.
         */

        @Override
        public int getItemPosition(Object object) {
            // Without POSITION_NONE, notifyDataSetChanged would keep the existing pages, and
            // onRefreshData would not redraw them.
            return POSITION_NONE;
        }

    }
    private void recomPrint(String recomData) {
            // This is an off-screen WebView used only to render the HTML for printing.
            WebView webview = new WebView(getActivity());
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load any navigated URL itself.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i(TAG, "page finished loading " + url);
                    // The print job is created only after loading finishes; printing earlier could
                    // capture an incomplete page.
                    createWebPrintJob(view);
                    mWebView = null;
                }
            });
            webview.loadDataWithBaseURL(null, recomData, "text/HTML", "UTF-8", null);
            // The field holds the WebView while it loads; onPageFinished clears it once the print
            // job exists.
            mWebView = webview;
        }

    private void createWebPrintJob(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        // For example, an app name of "ePSS" yields the job name "ePSS Document".
        String jobName = getString(R.string.app_name) + " Document";
        // Default print attributes let the user pick the paper size and other options in the
        // system print dialog.
        printManager.print(jobName, webView.createPrintDocumentAdapter(jobName), new PrintAttributes.Builder().build());

    }

}
