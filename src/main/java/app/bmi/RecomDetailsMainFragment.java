/*
 * Shows one recommendation's details as a row of tabs, one tab per ContentSection constant, with
 * email, print and information actions in the options menu. A static factory stores some mix of
 * window title, search criteria, keyword, saved title, selected summary or bookmark in the
 * argument bundle. onCreate reads these back and looks up the detail record by the summary's or
 * bookmark's id. onCreateView then builds the pager adapter, which gives each tab either the
 * keyword or the criteria together with that detail, and links the tab strip to the pager.
 * Printing loads generated HTML into a WebView that is never added to the layout, and starts the
 * system print job once that page finishes loading.
 */
package app.bmi;

import app.model.Bookmark;
import app.email.BookmarkUtil;
import app.email.RecommendationEmail;
import app.email.SearchUtil;
import app.guidance.ContentSection;
import app.guidance.RecommendationDetail;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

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

import androidx.annotation.Nullable;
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

public class RecomDetailsMainFragment extends Fragment {

    private static final String TAG = "RecomDetailsMainFragmen";
    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    private static final String TITLE = "Search for Recommendations";
    private static final String SPEC_RECOMMENDATION = "Selected_Recommendation";
    private static final String ARQ_BOOKMARKED_ITEM = "ARQ_BOOKMARKED_ITEM";
    private static final String ARG_SAVED_TITLE = "ARG_SAVED_TITLE";
    private static final String ARG_KEYWORD = "ARG_KEYWORD";
    /**
     * Key under which FragmentStatePagerAdapter keeps its array of saved fragment states;
     * saveState below overwrites that entry with null.
     */
    private static final String STATES = "states";

    /**
     * Set in onCreate from the summary's id, or from the bookmark's id, which wins when both are
     * given; stays null when neither argument is present.
     */
    private  RecommendationDetail detail;
    /**
     * Non-null only for instances created with a summary; the info menu then prefers it over
     * detail.
     */
    private  RecommendationSummary recommendation;

    /**
     * True when the bookmark store already holds an entry whose title equals the detail's title;
     * stays false if that check throws.
     */
    private boolean detailsLoaded;
    /**
     * A non-empty keyword selects the keyword variant of the tab fragments; otherwise the criteria
     * variant is used.
     */
    private String keyword;
    private SearchCriteria criteria;
    private String windowTitle = TITLE;
    private String savedTitle;
    private RecomPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private NoSwipeViewPager viewPager;
    /**
     * Keeps the print WebView referenced from the start of its load until onPageFinished, where it
     * is cleared.
     */
    private WebView printWebView;



    /**
     * Exactly one of keyword or criteria is set, depending on which constructor ran; detail is
     * shared by every tab.
     */
    private static class RecomPagerAdapter extends FragmentStatePagerAdapter {
        private SearchCriteria criteria;
        private RecommendationDetail detail;
        private String keyword;

        public RecomPagerAdapter(FragmentManager fm, String keyword, RecommendationDetail detail) {
            super(fm);

            this.keyword = keyword;
            this.detail = detail;
        }

        public RecomPagerAdapter(FragmentManager fm, SearchCriteria criteria, RecommendationDetail detail) {
            super(fm);

            this.criteria = criteria;
            this.detail = detail;
        }

        @Override
        public int getCount() {
            // Adding or removing a ContentSection constant adds or removes a tab, because the
            // count is taken straight from the enum.
            return ContentSection.values().length;
        }

        /**
         * Returns POSITION_NONE so that notifyDataSetChanged() recreates all tab fragments.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Tab labels are the raw enum constant names, so renaming a constant changes the
            // visible label.
            return ContentSection.values()[position].name();
        }


        /*Drops the saved fragment states from the adapter's saved state.*/
        @Override
        public Parcelable saveState() {
            // super.saveState() can return null, so only a non-null bundle is edited; after
            // recreation the adapter has no saved fragment states to hand back to its tabs.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray(STATES, null);
            }
            return bundle;
        }

        @Override
        public Fragment getItem(int position) {
            // Same non-empty test as in onCreateView; with an empty or null keyword the tab gets
            // the criteria, which may be null for summary-only instances.
            if (keyword != null  && keyword.length() > 0)
                return RecommendationTabFragment.newSummaryKeywordInstance(keyword, detail, ContentSection.values()[position]);
            return RecommendationTabFragment.newCriteriaSummaryInstance(criteria, detail, ContentSection.values()[position]);
        }
    }

    /**
     * Method to print the webview contents.
     *
     * @param view the webview whose contents are printed.
     */
    private void printPage(WebView view ) {

        // Requires the fragment to be attached, because the print service is taken from the
        // activity.
        PrintManager printManager = (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

        // The job name is the app name plus " Document"; default PrintAttributes leave paper size
        // and similar choices to the system print dialog.
        String newName = getString(R.string.app_name) + " Document";

            PrintDocumentAdapter printAdapter = view.createPrintDocumentAdapter(newName);

            printManager.print(newName, printAdapter, new PrintAttributes.Builder().build());

    }


    /**
     * Only a title and a bookmark are stored; onCreate loads the detail from the bookmark's id,
     * and with no summary the info menu uses the detail.
     */
    public static RecomDetailsMainFragment newBookmarkInstance(String title, Bookmark bmi) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable(ARQ_BOOKMARKED_ITEM, bmi);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The saved title is stored with putSerializable, but onCreate still reads it with getString
     * because the stored value is a String.
     */
    public static RecomDetailsMainFragment newSavedInstance(String title, String stitle, SearchCriteria criteria, RecommendationSummary spec) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("criteria", criteria);
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        args.putSerializable(ARG_SAVED_TITLE, stitle);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static RecomDetailsMainFragment newCriteriaInstance(String title, SearchCriteria criteria, RecommendationSummary spec) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable("criteria", criteria);
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No criteria are stored, so the email and print actions receive null criteria.
     */
    public static RecomDetailsMainFragment newRecommendationKeywordInstance(String title, RecommendationSummary spec, String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        args.putString(ARG_KEYWORD, keyword);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No window title is stored, so windowTitle keeps the TITLE default.
     */
    public static RecomDetailsMainFragment newCriteriaRecommendationInstance(SearchCriteria criteria, RecommendationSummary spec) {
        Bundle args = new Bundle();

        args.putSerializable("criteria", criteria);
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Keyword and criteria are both stored: the keyword decides the tab variant, while email and
     * print still use the criteria.
     */
    public static RecomDetailsMainFragment newCriteriaKeywordInstance(SearchCriteria criteria, RecommendationSummary spec, String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_KEYWORD, keyword);
        args.putSerializable("criteria", criteria);
        args.putSerializable(SPEC_RECOMMENDATION, spec);
        RecomDetailsMainFragment fragment = new RecomDetailsMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Loads the html of Details into a webView for printing.
     *
     * @param xml the html to print
     *
     */
    private void printHtml(String xml) {
        // The WebView is built from the activity context and is not attached to any layout; it
        // exists only to render the page for printing.
        WebView webView  = new WebView(getActivity());

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false; // then it is not handled by default action
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "page finished loading " + url);

                // Printing waits for onPageFinished, because a print adapter created before
                // loading ends would capture an empty or partial page.
                printPage(view);
                // Drops the reference once the print job has been handed to the print manager.
                printWebView = null;
            }
        });
        // Generate an HTML document on the fly:
        webView.loadDataWithBaseURL(null, xml, "text/HTML", "UTF-8", null);
        // onPageFinished fires asynchronously after this method returns, so this assignment always
        // comes before the callback clears the field.
        printWebView = webView;

    }
    /**
     * Each of the three handled items returns true, including when its action fails; any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.menu_item_email_details:
                try {
                    // The criteria are null for keyword and bookmark instances. Any failure is
                    // logged and shown to the user, and the item still counts as handled.
                    RecommendationEmail.sendTopicAssessmentEmail(this.getContext(), this.criteria, this.detail);
                } catch (Exception e) {
                    Log.d(TAG, "onOptionsItemSelected: EmailUtil.emailRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                    Toast.makeText(getContext(), "Unable to send the email.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.menu_print:
                try {
                    // A build failure is caught here, but printPage runs later from
                    // onPageFinished, outside this try, so errors raised there are not caught by
                    // it.
                    String xml = RecommendationEmail.buildTopicAssessmentHtml(getContext(), this.criteria, this.detail);

                    printHtml(xml);
                } catch (Exception e) {
                    Log.d(TAG, "onOptionsItemSelected: EmailUtil.printRecomDetails(getContext(), mSearchCriteriaBean,  mSpecRecomDetailBean) \n" + e.getMessage());
                    Toast.makeText(getContext(), "Unable to print.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.menu_info:
                // Summary-based instances show the summary's clinician information; bookmark
                // instances have no summary and show the detail instead.
                if (recommendation == null) {
                    InformationDialogFragment.newDetailInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, this.detail)
                            .show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                } else {
                    InformationDialogFragment.newRecomInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, this.recommendation)
                            .show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");

    }

    /**
     * Since getItemPosition returns POSITION_NONE, this rebuilds every tab; it needs onCreateView
     * to have run first, or viewPager is still null.
     */
    public void refreshTabs() {
        viewPager.getAdapter().notifyDataSetChanged();
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Expects arguments set by one of the static factories; each value is read only when
        // present, so absent ones keep their defaults.
        Bundle args = getArguments();
        if (args.getString(ARG_WINDOW_TITLE) != null)
            windowTitle = args.getString(ARG_WINDOW_TITLE);
        if (args.getSerializable("criteria") != null)
            criteria = (SearchCriteria) args.getSerializable("criteria");
        if (args.getSerializable(SPEC_RECOMMENDATION) != null){
            recommendation = (RecommendationSummary) args.getSerializable(SPEC_RECOMMENDATION);
            try {
                // A failed lookup is logged and replaced by an empty RecommendationDetail, so
                // onCreateView still gets a detail object to read.
                detail = SearchUtil.getEntryDetail(recommendation.getSpecRecomId());
            } catch (Exception ex) {
                Log.d(TAG, "onCreate: " + ex.getMessage());
                detail = new RecommendationDetail();
            }
        }
        if (args.getString(ARG_KEYWORD) != null)
            keyword = args.getString(ARG_KEYWORD);
        if (args.getString(ARG_SAVED_TITLE) != null)
            savedTitle = args.getString(ARG_SAVED_TITLE);
        if (args.getSerializable(ARQ_BOOKMARKED_ITEM) != null) {
            // Unlike the summary lookup above, this one is outside a try block, and it overwrites
            // any detail loaded from a summary.
            detail = SearchUtil.getEntryDetail(((Bookmark)args.getSerializable(ARQ_BOOKMARKED_ITEM)).getSpecRecomId());
        }


    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the email, print and info items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_recomdetail, menu);
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent,
                             Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("");
        // The default layout is inflated first and replaced below on small, dense screens.
        View view = inflater.inflate(R.layout.fragment_rec_detail_main, parent, false);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // For example, a 1080-pixel-wide screen at density 3.0 gets the horizontal layout, while a
        // 1440-pixel-wide screen at density 3.5 keeps the default one.
        if (displayMetrics.widthPixels <= 1080 && displayMetrics.density >= 3f) {
            //small windows change to the new layout
            view = inflater.inflate(R.layout.fragment_rec_detail_main_horz, parent, false);
        }
        // detail.getTitle() runs outside the catches below, so detail must already be non-null
        // here.
        try {
            String title = detail.getTitle();

            detailsLoaded = BookmarkUtil.containsTitle(getContext(), title);
        }
        catch (FileNotFoundException fnf) {
            Log.e(TAG, "onCreateView(): " + fnf.getMessage(), fnf);
        }
        catch (XmlPullParserException xpe) {
            Log.e(TAG, "onCreateView(): " + xpe.getMessage(), xpe);
        }
        catch (IOException ioe) {
            Log.e(TAG, "onCreateView(): " + ioe.getMessage(), ioe);
        }
        // The keyword wins over the criteria when both were given, matching the test in getItem.
        if (keyword != null  && keyword.length() > 0)
            pagerAdapter = new RecomPagerAdapter(getChildFragmentManager(), keyword, detail);
        else
            pagerAdapter = new RecomPagerAdapter(getChildFragmentManager(), criteria, detail);

        viewPager = (NoSwipeViewPager)view.findViewById(R.id.recommendation_pager);
        viewPager.setAdapter(pagerAdapter);

        tabLayout = (TabLayout) view.findViewById(R.id.recommendation_tabs);
        // Tab labels come from the adapter's getPageTitle, so they follow ContentSection order.
        tabLayout.setupWithViewPager(viewPager);

        return view;
    }


}
