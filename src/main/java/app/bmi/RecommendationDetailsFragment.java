/*
 * A factory method packs a Bundle; onCreate unpacks it and fetches the RecommendationDetail
 * through SearchUtil.getEntryDetail. onCreateView then wraps that detail in a DetailsTabsAdapter
 * on the child fragment manager. Each page is a RecommendationTabFragment that calls back into
 * refreshAdapter after a bookmark toggle, so onCreateView must have run before that call. The
 * email and print actions both read criteria and recommendation. Printing goes through an
 * off-screen WebView and starts only once its page has finished loading.
 */
package app.bmi;

import app.model.Bookmark;
import app.email.BookmarkUtil;
import app.email.RecommendationEmail;
import app.email.SearchUtil;
import app.guidance.DetailSection;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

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

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.widget.NoSwipeViewPager;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Shows one recommendation as tabs, one per DetailSection, with menu actions for the clinician
 * summary, email and print. The factory methods differ only in which argument keys they fill. onCreate
 * reads each key only when it is present, so an absent key leaves the field default.
 */
public class RecommendationDetailsFragment extends Fragment {

    /**
     * Stays at this default when the arguments hold no window title, as with newSelectionInstance
     * and newKeywordSelectionInstance.
     */
    private String windowTitle = "Search for Recommendations";
    /**
     * Null when the factory stored none, as with newKeywordInstance and newBookmarkedInstance; it
     * is then passed as null to the adapter, email and print.
     */
    private SearchCriteria criteria;
    /**
     * A non-null value makes the clinician-summary action use newRecomInstance.
     */
    private RecommendationSummary selectedRecommendation;
    /**
     * The detail behind every tab and action; it becomes an empty RecommendationDetail when the
     * summary-based load throws.
     */
    private RecommendationDetail recommendation;
    private String savedTitle;
    /**
     * Set in onCreateView from the bookmark file, and stays false when that lookup throws.
     */
    private boolean isCached;

    /**
     * A non-empty value switches the adapter, and so every tab, to keyword rendering.
     */
    private String keyword;
    private TabLayout tabLayout;
    private DetailsTabsAdapter tabsAdapter;
    private NoSwipeViewPager viewPager;
    /**
     * Holds the off-screen print WebView from loadPrintableHtml until its page finishes, when it
     * is cleared.
     */
    private WebView printWebView;

    /**
     * Only the bookmark is stored, and onCreate loads the details from its recommendation ID.
     * selectedRecommendation stays null, which makes the clinician-summary action build its dialog
     * from the loaded detail.
     */
    public static RecommendationDetailsFragment newBookmarkedInstance(String title, Bookmark bookmark) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        // The key text must stay identical to the one onCreate reads.
        args.putSerializable("ARQ_BOOKMARKED_ITEM", bookmark);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the saved item's title along with criteria and summary; onCreate loads the detail
     * from the summary's spec recommendation ID.
     */
    public static RecommendationDetailsFragment newSavedInstance(String title, String savedItemTitle,
                                                                 SearchCriteria searchCriteria,
                                                                 RecommendationSummary recommendation) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", recommendation);
        // Stored with putSerializable but read back with getString in onCreate. That works only because
        // the value is a String.
        args.putSerializable("ARG_SAVED_TITLE", savedItemTitle);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same keys as newSavedInstance without the saved title, so savedTitle stays null.
     */
    public static RecommendationDetailsFragment newCriteriaInstance(String title, SearchCriteria searchCriteria,
                                                                    RecommendationSummary recommendation) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", recommendation);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores no criteria, so a null or empty keyword sends the adapter to criteria mode with null
     * criteria.
     */
    public static RecommendationDetailsFragment newKeywordInstance(String title, RecommendationSummary recommendation, String searchKeyword) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        args.putSerializable("Selected_Recommendation", recommendation);
        args.putString("ARG_KEYWORD", searchKeyword);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No window title is stored, so windowTitle keeps its default.
     */
    public static RecommendationDetailsFragment newSelectionInstance(SearchCriteria searchCriteria,
                                                                     RecommendationSummary recommendation) {
        Bundle args = new Bundle();
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", recommendation);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tabs render in keyword mode when the keyword is non-empty, while criteria still reaches
     * email and print.
     */
    public static RecommendationDetailsFragment newKeywordSelectionInstance(SearchCriteria searchCriteria,
                                                                            RecommendationSummary recommendation, String searchKeyword) {
        Bundle args = new Bundle();
        args.putString("ARG_KEYWORD", searchKeyword);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("Selected_Recommendation", recommendation);
        RecommendationDetailsFragment fragment = new RecommendationDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The argument goes to loadDataWithBaseURL as page content with a null base URL, so it carries
     * the HTML text from buildTopicHtml, not an address.
     */
    private void loadPrintableHtml(String url) {
        WebView view = new WebView(getActivity());
        view.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps any navigation inside this WebView instead of handing it
                // to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i("RecomDetailsMainFragmen", "page finished loading " + url);
                // The print adapter is created only here, so it is built from the fully loaded
                // page; the reference is dropped right after.
                RecommendationDetailsFragment.this.printPage(view);
                RecommendationDetailsFragment.this.printWebView = null;
            }
        });
        view.loadDataWithBaseURL(null, url, "text/HTML", "UTF-8", null);
        this.printWebView = view;
    }

    /**
     * Needs an attached activity for the PrintManager. The job is named from app_name plus "
     * Document" and uses default print attributes.
     */
    private void printPage(WebView webView) {
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);
        String jobName = getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * getItemPosition returns POSITION_NONE, so this notify makes the pager discard and recreate
     * every tab, and each tab re-reads the bookmark state in its onCreate. Throws if called before
     * onCreateView has set viewPager.
     */
    public void refreshAdapter() {
        this.viewPager.getAdapter().notifyDataSetChanged();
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the items from onCreateOptionsMenu would not appear.
        setHasOptionsMenu(true);
        // Every factory calls setArguments, so args is non-null for fragments built through them.
        Bundle args = getArguments();

        if (args.getString("ARG_WINDOW_TITLE") != null) {
            this.windowTitle = args.getString("ARG_WINDOW_TITLE");
        }

        if (args.getSerializable("criteria") != null) {
            this.criteria = (SearchCriteria) args.getSerializable("criteria");
        }

        if (args.getSerializable("Selected_Recommendation") != null) {
            this.selectedRecommendation = (RecommendationSummary) args.getSerializable("Selected_Recommendation");

            try {
                // Any exception is logged and replaced by an empty RecommendationDetail, so later
                // code that calls getTitle still has an object.
                this.recommendation = SearchUtil.getEntryDetail(this.selectedRecommendation.getSpecRecomId());
            }
            catch(Exception e) {
                Log.e("RecomDetailsMainFragmen", "onCreate: " + e.getMessage());
                this.recommendation = new RecommendationDetail();
            }

        }

        if (args.getString("ARG_KEYWORD") != null) {
            this.keyword = args.getString("ARG_KEYWORD");
        }

        if (args.getString("ARG_SAVED_TITLE") != null) {
            this.savedTitle = args.getString("ARG_SAVED_TITLE");
        }

        // Runs after the summary branch, so if both keys were present the bookmark's detail would
        // win. This load has no try/catch, so an exception from getEntryDetail leaves onCreate.
        if (args.getSerializable("ARQ_BOOKMARKED_ITEM") != null) {
            this.recommendation = SearchUtil.getEntryDetail(((Bookmark) args.getSerializable("ARQ_BOOKMARKED_ITEM")).getRecommendationId());
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_recom_details, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_clinician_details) {
            if ((this.selectedRecommendation) == null) {
                // Both branches show the dialog on the activity's fragment manager under the same
                // tag.
                InformationDialogFragment.newDetailInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY,
                            this.recommendation).show(getActivity().getSupportFragmentManager(), "Clinician Summary");
            } else {
                InformationDialogFragment.newRecomInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY,
                            this.selectedRecommendation).show(getActivity().getSupportFragmentManager(), "Clinician Summary");
            }
            return true;
        }

        // Email and print failures are logged and shown to the user, and the item still counts as handled.
        if (itemId == R.id.action_email_recom_details) {
            try {
                // criteria is null for keyword and bookmark instances and is passed through as is.
                RecommendationEmail.sendTopicEmail(getContext(), this.criteria, this.recommendation);
            } catch (Exception e) {
                Log.e("RecomDetailsMainFragmen", "onOptionsItemSelected(): action_email_recom_details - " + e.getMessage());
                Toast.makeText(getContext(), "Unable to send the email.", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        if (itemId == R.id.action_print_recom_details) {
            try {
                // Only building the HTML and starting the load are inside this try. Printing
                // happens later in onPageFinished, so a failure there is neither caught nor
                // toasted.
                String html = RecommendationEmail.buildTopicHtml(getContext(), this.criteria, this.recommendation);
                loadPrintableHtml(html);
            } catch (Exception e) {
                Log.e("RecomDetailsMainFragmen", "onOptionsItemSelected(): action_print_recom_details - " + e.getMessage());
                Toast.makeText(getContext(), "Unable to print.", Toast.LENGTH_LONG).show();
            }
            return true;
        }

        // Unhandled items go to the base implementation, which returns false by default.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Requires the host to be an AppCompatActivity with a support action bar.
        activity.getSupportActionBar().setTitle("");

        View rootView = inflater.inflate(R.layout.fragment_guidance_details, container, false);

        try {
            // Each of the three exceptions is only logged, which leaves isCached false.
            this.isCached = BookmarkUtil.containsTitle(getContext(), this.recommendation.getTitle());
        } catch (FileNotFoundException e) {
            Log.e("RecomDetailsMainFragmen", "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e("RecomDetailsMainFragmen", "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("RecomDetailsMainFragmen", "onCreateView(): " + e.getMessage(), e);
        }

        // A null or empty keyword picks criteria mode; for example, newKeywordInstance with ""
        // gets the criteria constructor with null criteria.
        if (this.keyword == null || (this.keyword != null && this.keyword.length() <= 0)) {
            // The child manager makes each tab's getParentFragment return this fragment, which
            // RecommendationTabFragment casts in order to call refreshAdapter.
            this.tabsAdapter = new DetailsTabsAdapter(getChildFragmentManager(), this.criteria, this.recommendation);
        } else {
            this.tabsAdapter = new DetailsTabsAdapter(getChildFragmentManager(), this.keyword, this.recommendation);
        }

        this.viewPager = (NoSwipeViewPager) rootView.findViewById(R.id.fragment_guidance_pager);
        this.viewPager.setAdapter(this.tabsAdapter);
        this.tabLayout = (TabLayout) rootView.findViewById(R.id.fragment_guidance_details_tabs);
        // Tab labels come from getPageTitle, one per page.
        this.tabLayout.setupWithViewPager(this.viewPager);
        return rootView;
    }

    /**
     * Static, so it holds no reference to the outer fragment. Each constructor sets one mode field
     * and leaves the other null, and getItem checks the keyword to decide which mode applies.
     */
    private static class DetailsTabsAdapter extends FragmentStatePagerAdapter {

        private RecommendationDetail recommendation;
        private SearchCriteria criteria;
        private String keyword;

        public DetailsTabsAdapter(FragmentManager fragmentManager, SearchCriteria criteria, RecommendationDetail recommendation) {
            super(fragmentManager);
            this.criteria = criteria;
            this.recommendation = recommendation;
        }

        public DetailsTabsAdapter(FragmentManager fragmentManager, String searchKeyword, RecommendationDetail recommendation) {
            super(fragmentManager);
            this.keyword = searchKeyword;
            this.recommendation = recommendation;
        }

        @Override
        public CharSequence getPageTitle(int section) {
            // Positions map to enum ordinals: position 0 is the first DetailSection constant, and
            // its name() becomes the label.
            DetailSection recomSection = DetailSection.values()[section];
            return recomSection.name();
        }


        @Override
        public int getCount() {
            // The page count follows the enum, so adding a DetailSection constant adds a tab.
            return DetailSection.values().length;
        }

        @Override
        public Fragment getItem(int position) {
            // Uses the same non-empty test as onCreateView, so the mode chosen here matches the
            // constructor chosen there.
            if (this.keyword != null && this.keyword.length() > 0) {
                return RecommendationTabFragment.newKeywordInstance(this.keyword,
                        this.recommendation, DetailSection.values()[position]);
            } else {
                return RecommendationTabFragment.newCriteriaInstance(this.criteria,
                        this.recommendation, DetailSection.values()[position]);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged rebuild all pages through
            // getItem, which refreshAdapter depends on.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // A null base state is returned unchanged. With the states cleared, a restore
            // recreates each page from getItem and its arguments.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null); // Never maintain any states from the base class, just null it out
            }
            return bundle;
        }
    }
}
