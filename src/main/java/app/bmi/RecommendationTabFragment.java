/*
 * onCreate unpacks the arguments, checks whether the recommendation's title is already bookmarked
 * and recolours the host window. onCreateView sets the button icon, wires the toggle and loads the
 * section HTML into a WebView. The tab type and a non-empty keyword together choose one of four
 * RecomDetailsUtil renderers. After a toggle the page asks its parent to refresh, so the parent's
 * class must match the tab type: RecommendationDetailsFragment for a DetailSection,
 * RecomDetailsMainFragment for a ContentSection.
 */
package app.bmi;

import app.model.Bookmark;
import app.email.BookmarkUtil;
import app.email.RecomDetailsUtil;
import app.guidance.ContentSection;
import app.guidance.DetailSection;
import app.guidance.RecommendationDetail;
import app.guidance.SearchCriteria;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * One tab page: renders a section of the recommendation as HTML and offers a button that toggles
 * its bookmark. The selected tab is either a DetailSection or a ContentSection, and the type of
 * the stored tab decides which.
 */
public class RecommendationTabFragment extends Fragment {

    /**
     * A non-empty value selects the renderers that take the keyword.
     */
    private String keyword;
    /**
     * onCreate sets one of these two and the other stays null; which one is set decides both the
     * renderer and the parent that gets refreshed.
     */
    private DetailSection selectedCriteriaTab;
    private ContentSection selectedSummaryTab;
    // Set by the factory methods; true when the selected tab is a ContentSection.
    private static Boolean useCriteriaTab = false;
    private SearchCriteria criteria;
    /**
     * Every factory stores it, and onCreate calls getTitle on it without a null check.
     */
    private RecommendationDetail recommendation;
    /**
     * Starts from the bookmark lookup and flips only after a successful add or remove.
     */
    private boolean isBookmarked = false;
    private ImageButton toggleButton;

    /**
     * A ContentSection tab with a keyword; no criteria is stored.
     */
    public static RecommendationTabFragment newSummaryKeywordInstance(String keyword,
                                                                      RecommendationDetail recommendation, ContentSection selectedTab) {
        Bundle args = new Bundle();
        args.putString("ARG_KEYWORD", keyword);
        args.putSerializable("ARG_RECOMMENDATION", recommendation);
        args.putSerializable("ARG_SELECTED_TAB", selectedTab);
        RecommendationTabFragment fragment = new RecommendationTabFragment();
        fragment.setArguments(args);
        // The flag is static, one value for all instances; onCreate reads the tab type from the
        // arguments instead.
        useCriteriaTab = true;
        return fragment;
    }

    /**
     * A DetailSection tab with a keyword; DetailsTabsAdapter uses this in keyword mode.
     */
    public static RecommendationTabFragment newKeywordInstance(String searchKeyword,
                                                               RecommendationDetail recommendation, DetailSection selectedTab) {
        Bundle args = new Bundle();
        args.putString("ARG_KEYWORD", searchKeyword);
        args.putSerializable("ARG_RECOMMENDATION", recommendation);
        args.putSerializable("ARG_SELECTED_TAB", selectedTab);
        RecommendationTabFragment fragment = new RecommendationTabFragment();
        fragment.setArguments(args);
        useCriteriaTab = false;
        return fragment;
    }

    /**
     * A ContentSection tab with criteria and no keyword, so it renders through
     * buildPracticeDetail.
     */
    public static RecommendationTabFragment newCriteriaSummaryInstance(SearchCriteria searchCriteria,
                                                                       RecommendationDetail recommendation, ContentSection selectedTab) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_SELECTED_TAB", selectedTab);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("ARG_RECOMMENDATION", recommendation);
        RecommendationTabFragment fragment = new RecommendationTabFragment();
        fragment.setArguments(args);
        useCriteriaTab = true;
        return fragment;
    }

    /**
     * A DetailSection tab with criteria; DetailsTabsAdapter uses this when the keyword is null or
     * empty.
     */
    public static RecommendationTabFragment newCriteriaInstance(SearchCriteria searchCriteria,
                                                                RecommendationDetail recommendation, DetailSection selectedTab) {
        Bundle args = new Bundle();
        args.putSerializable("ARG_SELECTED_TAB", selectedTab);
        args.putSerializable("criteria", searchCriteria);
        args.putSerializable("ARG_RECOMMENDATION", recommendation);
        RecommendationTabFragment fragment = new RecommendationTabFragment();
        fragment.setArguments(args);
        useCriteriaTab = false;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();

        if (args.getSerializable("criteria") != null) {
            this.criteria = (SearchCriteria) args.getSerializable("criteria");
        }

        if (args.getString("ARG_KEYWORD") != null) {
            this.keyword = args.getString("ARG_KEYWORD");
        }

        this.recommendation = (RecommendationDetail) args.getSerializable("ARG_RECOMMENDATION");

        // The cast follows the type of the stored tab. A ContentSection read as a DetailSection
        // would throw ClassCastException.
        Object selectedTab = args.getSerializable("ARG_SELECTED_TAB");
        // A null tab also takes this branch, which leaves both tab fields null.
        if (!(selectedTab instanceof ContentSection)) {
            this.selectedCriteriaTab = (DetailSection) selectedTab;
        } else {
            this.selectedSummaryTab = (ContentSection) selectedTab;
        }

        try {
            // An exception is only logged, so the flag stays false and the button shows the off
            // icon.
            this.isBookmarked = BookmarkUtil.containsTitle(getContext(), this.recommendation.getTitle());
        } catch (FileNotFoundException e) {
            Log.e("RecomDetailsTabFragment", "onCreate(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e("RecomDetailsTabFragment", "onCreate(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("RecomDetailsTabFragment", "onCreate(): " + e.getMessage(), e);
        }

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Window window = activity.getWindow();
        // Runs for every tab page created and recolours the whole host window; the host must be an
        // AppCompatActivity.
        window.getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_guidance_details_tab, container, false);
        this.toggleButton = (ImageButton) rootView.findViewById(R.id.button_toggle_bookmark);

        if (!this.isBookmarked) {
            this.toggleButton.setImageResource(R.drawable.ic_bookmark_off);
        } else {
            this.toggleButton.setImageResource(R.drawable.ic_bookmark_on);
        }

        this.toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh Bookmark is built on each click, so removal receives a new object with
                // the same field values rather than a stored one.
                Bookmark bookmark = new Bookmark();
                bookmark.setTitle(RecommendationTabFragment.this.recommendation.getTitle());
                bookmark.setRecommendationId(RecommendationTabFragment.this.recommendation.getRecommendationId());
                bookmark.setNewGrade(RecommendationTabFragment.this.recommendation.getRecommendationFlag());
                // The first regex strips tags from the title only. The joined grade and title then
                // lose any remaining tags and all whitespace. For example, grade "A" and title
                // "<b>Flu shot</b> now" give "AFlushotnow".
                bookmark.setToken((RecommendationTabFragment.this.recommendation.getGrade() + RecommendationTabFragment.this.recommendation.getTitle().
                                                                   replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "")).
                                                                   replaceAll("<(.|\n)*?>", "").replaceAll("\\s+", "")
                );
                try {
                    // The flag and icon change only after the file write succeeds. A failure is
                    // logged, and the old state stays shown.
                    if (!RecommendationTabFragment.this.isBookmarked) {
                        BookmarkUtil.addBookmark(RecommendationTabFragment.this.getContext(), bookmark);
                        RecommendationTabFragment.this.isBookmarked = true;
                        RecommendationTabFragment.this.toggleButton.setImageResource(R.drawable.ic_bookmark_on);
                    } else {
                        BookmarkUtil.removeBookmark(RecommendationTabFragment.this.getContext(), bookmark);
                        RecommendationTabFragment.this.isBookmarked = false;
                        RecommendationTabFragment.this.toggleButton.setImageResource(R.drawable.ic_bookmark_off);
                    }

                } catch (FileNotFoundException e) {
                    Log.e("RecomDetailsTabFragment", "setOnClickListener(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e("RecomDetailsTabFragment", "setOnClickListener(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("RecomDetailsTabFragment", "setOnClickListener(): " + e.getMessage(), e);
                }

                // The refresh runs whether or not the write succeeded. The cast needs a
                // RecommendationDetailsFragment parent, which holds when DetailsTabsAdapter built
                // this page on its child manager.
                if (RecommendationTabFragment.this.selectedCriteriaTab != null) {
                    RecommendationDetailsFragment recomFragment = (RecommendationDetailsFragment) (getParentFragment());
                    recomFragment.refreshAdapter();
                }

                if (RecommendationTabFragment.this.selectedSummaryTab != null) {
                    // A ContentSection page must sit under a RecomDetailsMainFragment, or this
                    // cast throws.
                    RecomDetailsMainFragment mainFragment = (RecomDetailsMainFragment) (getParentFragment());
                    mainFragment.refreshTabs();
                }
            }
        });

        WebView webView = (WebView) rootView.findViewById(R.id.web_view_details);
        String details;

        // A ContentSection tab with keyword "" goes to buildPracticeDetail, the same as with no
        // keyword.
        if (this.selectedSummaryTab == null) {
            if (this.keyword != null && this.keyword.length() > 0) {
                details = RecomDetailsUtil.displayClinicalDetails(this.recommendation,
                        this.selectedCriteriaTab, this.keyword);
            } else {
                details = RecomDetailsUtil.buildClinicalDetail(this.recommendation,
                        this.selectedCriteriaTab);
            }
        } else {
            if (this.keyword != null && this.keyword.length() > 0) {
                details = RecomDetailsUtil.displayPracticeDetails(this.recommendation,
                        this.selectedSummaryTab, this.keyword);
            } else {
                details = RecomDetailsUtil.buildPracticeDetail(this.recommendation,
                        this.selectedSummaryTab);
            }
        }

        webView.getSettings().setBuiltInZoomControls(true);
        // loadData expects percent-encoded text, so characters such as % or # cannot break the
        // data. URLEncoder turns spaces into +, which the replace changes back, while a literal +
        // becomes %2B and survives. For example, "a + b" becomes "a+%2B+b", then "a %2B b", and is
        // shown as a + b.
        webView.loadData(URLEncoder.encode(details).replaceAll("\\+", " "), "text/html", "UTF-8");
        return rootView;
    }
}
