/*
 * Shows one recommendation's details as tabs, one per ContentSection value, in a ViewPager whose
 * pages are built from the detail looked up by recommendation id. onCreate reads the factory
 * arguments. onCreateView fetches the detail again, picks a layout by screen size, checks the
 * bookmark store and joins the tabs to the pager. The options menu emails the detail, prints it as
 * HTML, or opens a clinician summary dialog. Printing loads the HTML into an offscreen WebView and
 * starts the print job only after that page has finished loading.
 */
package app.browse2;

import app.email.BookmarkUtil;
import app.email.RecommendationEmail;
import app.email.SearchUtil;
import app.guidance.ContentSection;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.DisplayMetrics;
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

import org.xmlpull.v1.XmlPullParserException;

public class TopicRecomDetailsFragment2 extends Fragment {
    private int recomId;
    private String topicName, keyword;
    private RecommendationDetail recomDetail;
    private boolean dataLoaded;
    private ViewPager viewPager;
    private TabLayout tabLayout;



    /**
     * Holds the WebView that is loading print HTML, so it stays reachable until onPageFinished has
     * handed it to the print framework; it is reset to null after that.
     */
    private WebView printWebView;
    /**
     * Builds a fresh WebView for each print request and loads the HTML into it. The print job is
     * started from onPageFinished rather than here, so the print adapter is created from fully
     * loaded content.
     */
    private void loadHtmlForPrint(String html) {
        WebView printWebView = new WebView(getActivity());
        printWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // Returning false lets this WebView load any navigation itself instead of passing
                // it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("TopicRecomDetailsFragme", "page finished loading " + url);
                printWebViewDocument(view);
                // Clears the outer field, not the local, once the print job has been handed off.
                TopicRecomDetailsFragment2.this.printWebView = null;
            }
        });

        // No base URL and no history URL; the HTML comes straight from the string, decoded as
        // UTF-8.
        printWebView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        TopicRecomDetailsFragment2.this.printWebView = printWebView;
    }

    /**
     * Needs the fragment to be attached, since getActivity and getString are used. The adapter
     * comes from the already loaded WebView, and the system print dialog takes over from
     * PrintManager.print.
     */
    private void printWebViewDocument(WebView printWebView) {
        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // For example, an app_name of "Guide" gives the job name "Guide Document".
        String jobName = getString(R.string.app_name) + " Document";

        // Get a printAdapter instance
        PrintDocumentAdapter printAdapter = printWebView.createPrintDocumentAdapter(jobName);
        // Create a print job with name and adapter instance
        printManager.print(jobName, printAdapter, new PrintAttributes.Builder().build());
    }

    /**
     * Sets no ARG_KEYWORD, so onCreate leaves keyword null and the tabs are built without one.
     */
    public static TopicRecomDetailsFragment2 newInstance(int recomId, String topicName) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", "Test");
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString("ARG_TOPIC_NAME", topicName);

        TopicRecomDetailsFragment2 fragment = new TopicRecomDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, plus ARG_KEYWORD, which onCreate reads and every tab receives.
     */
    public static TopicRecomDetailsFragment2 newInstanceWithKeyword(int recomId, String topicName, String keyword) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", "Test");
        args.putInt("ARG_RECOM_ID", recomId);
        args.putString("ARG_TOPIC_NAME", topicName);
        args.putString("ARG_KEYWORD", keyword);

        TopicRecomDetailsFragment2 fragment = new TopicRecomDetailsFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Pages are created on demand by position. Count and titles both come from ContentSection in
     * declaration order, so tab i always shows ContentSection.values()[i], and the outer fields
     * recomDetail and keyword are read at creation time.
     */
    private class RecomPagerAdapter extends FragmentStatePagerAdapter {
        public RecomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page when the data set changes,
            // so no page keeps showing an older detail.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            // The tab label is the enum constant's name exactly as declared.
            return app.guidance.ContentSection.values()[i].name();
        }

        @Override
        public int getCount() {

            return ContentSection.values().length;
        }

        @Override
        public Fragment getItem(int i) {
            Fragment fragment = null;
            // A null keyword selects the two-argument tab factory; otherwise the keyword is passed
            // to every tab.
            if (keyword == null)
                fragment = TopicRecomDetailsTabFragment.newInstance(recomDetail, ContentSection.values()[i]);
            else
                fragment = TopicRecomDetailsTabFragment.newInstance(recomDetail, ContentSection.values()[i], keyword);
            return fragment;
        }

        @Override
        public Parcelable saveState() {
            // Stops the base adapter's saved page states from being written, so pages are rebuilt
            // through getItem after a restore.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                // Never maintain any states from the base class, just null it out
                bundle.putParcelableArray("states", null);
            }

            return bundle;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        recomId = bundle.getInt("ARG_RECOM_ID");
        topicName = bundle.getString("ARG_TOPIC_NAME");
        // An absent ARG_KEYWORD leaves keyword null, and the adapter then uses the keyword-free
        // tab factory.
        if ((bundle.getString("ARG_KEYWORD")) != null)
            keyword = bundle.getString("ARG_KEYWORD");
        else
            keyword = null;

        recomDetail = SearchUtil.getEntryDetail(recomId);
        setHasOptionsMenu(true); // Enable action bar to present menu with back/up
        Log.d("TopicRecomDetailsFragme", "onCreate: mKeyword - " + keyword);
        // The color is set on the host activity's decor view, so it tints the whole window, not
        // just this fragment's views.
        int color = getResources().getColor(R.color.colorPrimaryDark);
        getActivity().getWindow().getDecorView().setBackgroundColor(color);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_recom_details, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item returns true whether or not its work succeeded; other ids go to the
        // superclass.
        switch (item.getItemId()) {
            case R.id.action_email_recom_details:
                try {
                    // The detail is fetched again by its id and wrapped in a one-element list for
                    // RecommendationEmail. Any failure is logged and shown to the user, and the
                    // item still counts as handled.
                    RecommendationDetail recommendationDetail = SearchUtil.getEntryDetail(recomDetail.getRecommendationId());
                    ArrayList<RecommendationDetail> recomDetailList = new ArrayList<>();
                    recomDetailList.add(recommendationDetail);
                    RecommendationEmail.sendTopicListAssessmentEmail(getContext(), recomDetailList);

                } catch (Exception ex) {
                    Log.d("TopicRecomDetailsFragme", "onOptionsItemSelected: EmailUtil.emailRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + ex.getMessage());
                    Toast.makeText(getContext(), "Unable to send the email.", Toast.LENGTH_LONG).show();
                }
                return true;

            case R.id.action_print_recom_details: {
                try {
                    // Uses the same fetch-by-id and one-element list as the email case, but the
                    // email HTML is sent to the print WebView. Only failures while building the
                    // HTML reach this catch, because loading and printing finish later in the
                    // WebView callback.
                    RecommendationDetail recommendationDetail = SearchUtil.getEntryDetail(recomDetail.getRecommendationId());
                    ArrayList<RecommendationDetail> recomDetailList = new ArrayList<>();
                    recomDetailList.add(recommendationDetail);
                    String htmlForEmail = RecommendationEmail.buildTopicListAssessmentHtml(getContext(), recomDetailList);
                    loadHtmlForPrint(htmlForEmail);

                } catch (Exception ex) {
                    Log.d("TopicRecomDetailsFragme", "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + ex.getMessage());
                    Toast.makeText(getContext(), "Unable to print.", Toast.LENGTH_LONG).show();
                }
                return true;
            }
            case R.id.action_clinician_details: {
                // The summary is looked up by the recomId argument, not through recomDetail, and
                // shown on the activity's fragment manager with the tag "Clinician Summary".
                RecommendationSummary recommendationSummary = SearchUtil.getResult(recomId);
                InformationDialogFragment.newRecomInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, recommendationSummary).show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                return true;
            }
            default:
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an AppCompatActivity with a support action bar; the title is blanked
        // while this fragment is shown.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle("");
        // The detail is looked up again for each new view, and the adapter's pages read this field
        // when they are created.
        recomDetail = SearchUtil.getEntryDetail(recomId);

        View relativeLayout = inflater.inflate(R.layout.fragment_topic_recom_details, container, false);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        TabLayout tabLayout = (TabLayout) relativeLayout.findViewById(R.id.tabs);
        // Picks the small layout only on narrow, dense screens. Example: width 1080 px at density
        // 3.0 gives the small layout; width 1440 px at density 3.5 keeps the default.
        if (metrics.widthPixels <= 1080 && metrics.density >= 3)
            relativeLayout = inflater.inflate(R.layout.fragment_topic_recom_details_small, container, false);

        try {
            // The summary is checked as the title and the topic description as the token. On an
            // I/O or parse error, dataLoaded keeps its previous value.
            dataLoaded = BookmarkUtil.containsBookmark(getContext(), recomDetail.getTopicTitle(), recomDetail.getTopicDescription()); // check if current recommendation is bookmarked or not

        } catch (FileNotFoundException ex) {
            Log.e("TopicRecomDetailsFragme", "onCreateView(): " + ex.getMessage(), ex);

        } catch (XmlPullParserException ex) {
            Log.e("TopicRecomDetailsFragme", "onCreateView(): " + ex.getMessage(), ex);

        } catch (IOException ex) {
            Log.e("TopicRecomDetailsFragme", "onCreateView(): " + ex.getMessage(), ex);
        }

        // Both views are looked up in whichever layout was inflated last, so both layouts need the
        // view_pager and tabs ids.
        viewPager = (ViewPager) relativeLayout.findViewById(R.id.view_pager);
        // The child fragment manager makes this fragment own the tab pages, so they go away with
        // it.
        RecomPagerAdapter adapter = new RecomPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

        this.tabLayout = (TabLayout) relativeLayout.findViewById(R.id.tabs);
        // The tab labels come from the adapter's getPageTitle.
        this.tabLayout.setupWithViewPager(viewPager);

        return relativeLayout;
    }
}
