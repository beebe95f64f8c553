/*
 * Renders one tab of a recommendation. Its arguments hold the detail bean, a tab constant, and
 * either a search keyword or search criteria, and onCreateView turns the bean and tab into HTML
 * through DisplayRecomDetailsUtil and shows it in a WebView. The tab is either a
 * RecomDetailsTabNameEnum for specialty detail or a RecomDetailsPracticeTabNameEnum for clinical
 * practice detail, and its type picks both the rendering call and the parent class to refresh. The
 * bookmark button adds or removes a bookmark through BookmarkUtil, keeps mIsBookmarked and its
 * icon in step, then asks the parent to rebuild all tab pages.
 */
package gov.fenvara.epss.search;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.RecomDetailsPracticeTabNameEnum;
import gov.fenvara.epss.bean.RecomDetailsTabNameEnum;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Displays recommendation details for a single tab
 *
 */

public class RecomDetailTabFragment extends Fragment {

    private static final String TAG = "RecomDetailsTabFragment";

    private SearchCriteriaBean mSearchCriteria;
    private SpecRecomDetailBean mSpecRecomDetailBean;
    private String mKeyword;
    /**
     * Set when the tab argument is a RecomDetailsTabNameEnum. At most one of mTab and mPracticeTab
     * is non-null, and that one decides both the rendering path and the parent class that is
     * refreshed.
     */
    private RecomDetailsTabNameEnum mTab;
    /**
     * The flag is static. It holds whatever value the most recent newInstance call left, not
     * a value stored with this fragment.
     */
    private static Boolean isPracticeDetail = false; //flag
    /**
     * Set when the tab argument is a RecomDetailsPracticeTabNameEnum; a non-null value selects the
     * clinical practice rendering.
     */
    private RecomDetailsPracticeTabNameEnum mPracticeTab;
    /**
     * Kept as a field so the click listener can swap its icon after a toggle.
     */
    private ImageButton bookmarkBtn;
    /**
     * Starts false and stays false if the bookmark store cannot be read in onCreate.
     */
    private boolean mIsBookmarked = false;


    /**
     * The four overloads differ only in keyword versus criteria and in which tab enum they store
     * under ARG_SELECTED_TAB, and onCreate later tests that value by type.
     */
    public static RecomDetailTabFragment newInstance(SearchCriteriaBean criteria, SpecRecomDetailBean bean,
                                                     RecomDetailsTabNameEnum tab) {
        Bundle args = new Bundle();
        args.putSerializable(RecomDetailFragment.ARG_SELECTED_TAB, tab);
        args.putSerializable("criteria", criteria);
        args.putSerializable(RecomDetailFragment.ARG_RECOMMENDATION, bean);
        RecomDetailTabFragment fragment = new RecomDetailTabFragment();
        fragment.setArguments(args);
        isPracticeDetail = false;
        return fragment;
    }

    public static RecomDetailTabFragment newInstance(String keyword, SpecRecomDetailBean bean, RecomDetailsTabNameEnum tab) {
        Bundle args = new Bundle();
        args.putString(RecomDetailFragment.ARG_KEYWORD, keyword);
        args.putSerializable(RecomDetailFragment.ARG_RECOMMENDATION, bean);
        args.putSerializable(RecomDetailFragment.ARG_SELECTED_TAB, tab);
        RecomDetailTabFragment fragment = new RecomDetailTabFragment();
        fragment.setArguments(args);
        isPracticeDetail = false;
        return fragment;
    }

    /**
     * Creates Recom Details Fragment for Clinical Practice, uses specialty search criteria as background
     * and a Specialty Recommendation Detail as parameters for fragment.
     *
     * @param criteria      Specialty search criteria bean
     * @param bean          Specialty Recommendation with details
     * @param practiceTab   Detail Type - Tab
     */
    public static RecomDetailTabFragment newInstance(SearchCriteriaBean criteria, SpecRecomDetailBean bean,
                                                     RecomDetailsPracticeTabNameEnum practiceTab) {
        Bundle args = new Bundle();
        args.putSerializable(RecomDetailFragment.ARG_SELECTED_TAB, practiceTab);
        args.putSerializable("criteria", criteria);
        args.putSerializable(RecomDetailFragment.ARG_RECOMMENDATION, bean);
        RecomDetailTabFragment fragment = new RecomDetailTabFragment();
        fragment.setArguments(args);
        isPracticeDetail = true;
        return fragment;
    }

    /**
     * Creates Recom Details Fragment for Clinical Practice, uses Keyword from search as background
     * and a Specialty Recommendation Detail as parameters for fragment.
     *
     * @param keyword       Keyword from search
     * @param bean          Specialty Recommendation with details
     * @param practiceTab   Detail Type - Tab
     * @return              Fragment for view pager
     */
    public static RecomDetailTabFragment newInstance(String keyword, SpecRecomDetailBean bean,
                                                     RecomDetailsPracticeTabNameEnum practiceTab){
        Bundle args = new Bundle();
        args.putString(RecomDetailFragment.ARG_KEYWORD, keyword);
        args.putSerializable(RecomDetailFragment.ARG_RECOMMENDATION, bean);
        args.putSerializable(RecomDetailFragment.ARG_SELECTED_TAB, practiceTab);
        RecomDetailTabFragment fragment = new RecomDetailTabFragment();
        fragment.setArguments(args);
        isPracticeDetail = true;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle.getSerializable("criteria") != null) {
            mSearchCriteria = (SearchCriteriaBean) bundle.getSerializable("criteria");
        }

        if (bundle.getString(RecomDetailFragment.ARG_KEYWORD) != null) {
            mKeyword = bundle.getString(RecomDetailFragment.ARG_KEYWORD);
        }

        // Every overload stores the bean under this key. The bookmark check, the click listener
        // and the rendering all read it.
        mSpecRecomDetailBean = (SpecRecomDetailBean) bundle.getSerializable(RecomDetailFragment.ARG_RECOMMENDATION);

        // The cast must match the enum type that was stored under ARG_SELECTED_TAB, so the stored
        // type decides which field is set.
        Object selectedTab = bundle.getSerializable(RecomDetailFragment.ARG_SELECTED_TAB);
        // Any value that is not a practice tab, a missing one included, is cast to
        // RecomDetailsTabNameEnum, so a null leaves both tab fields null.
        if (!(selectedTab instanceof RecomDetailsPracticeTabNameEnum)) {
            mTab = (RecomDetailsTabNameEnum) selectedTab;
        } else {
            mPracticeTab = (RecomDetailsPracticeTabNameEnum) selectedTab;
        }

        try{
            // The pager recreates pages after a toggle, so each new page reads the current status
            // here. On any read or parse failure the flag stays false.
            mIsBookmarked = BookmarkUtil.isRecommendationBookmarked(getContext(), mSpecRecomDetailBean.getSpecRecomShortTitle());

        }
        catch(FileNotFoundException fileNotFoundException){
            Log.e(TAG, "onCreate(): " + fileNotFoundException.getMessage(), fileNotFoundException);
        }
        catch(XmlPullParserException xmlPullParserException){
            Log.e(TAG, "onCreate(): " + xmlPullParserException.getMessage(), xmlPullParserException);
        }
        catch(IOException ioException) {
            Log.e(TAG, "onCreate(): " + ioException.getMessage(), ioException);
        }

        //Change window background color
        AppCompatActivity appCompatActivity = ((AppCompatActivity) getActivity());
        // Sets the whole activity window background to colorPrimaryDark each time a tab page is
        // created.
        appCompatActivity.getWindow().getDecorView().setBackgroundColor(getResources().getColor( R.color.colorPrimaryDark));
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recom_detail_tab, container, false);
        //Display Bookmark Icon turned on or off depending on bookmark status.
         bookmarkBtn = (ImageButton)view.findViewById(R.id.bookmark_btn_recomm);
        // The icon reflects the status read in onCreate.
        if(mIsBookmarked != true)
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_off);
        else
            bookmarkBtn.setImageResource(R.drawable.ic_bookmark_on);

        //Click on Bookmark Icon
        bookmarkBtn.setOnClickListener(new View.OnClickListener() {
            // Builds a bookmark record from the detail bean, then adds or removes it depending on
            // mIsBookmarked. It then calls onRefreshData on the parent, whose cast requires a
            // RecomDetailFragment for a specialty tab and a RecomPracticeDetailFragment for a
            // practice tab.
            @Override
            public void onClick(View view) {

                //Save bookmark
                BookmarkBean bookmarkBean = new BookmarkBean();
                // The record carries the title, id, new grade definition and a token derived
                // below.
                bookmarkBean.setBookmarkTitle(mSpecRecomDetailBean.getSpecRecomShortTitle());
                bookmarkBean.setSpecRecomId(mSpecRecomDetailBean.getSpecRecomId());
                bookmarkBean.setNewGradeDef(mSpecRecomDetailBean.getNewGrade());
                // Prefixes the grade and strips HTML tags from the short title. For example, grade
                // "A" with title "<i>Foo</i> bar" gives "AFoo bar".
                String bookmarkToken = mSpecRecomDetailBean.getGrade()+mSpecRecomDetailBean.getSpecRecomShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "");
                // Any remaining tags and all whitespace are then removed, so the example becomes
                // the token "AFoobar".
                String token = bookmarkToken.replaceAll("<(.|\n)*?>", "").replaceAll("\\s+", "");
                bookmarkBean.setToken(token);

                // The flag and icon change only after BookmarkUtil returns. If it throws, the
                // exception is logged and both stay as they were, but the parent refresh still
                // runs.
                try{
                    //Toggle bookmark icon and save or delete.
                    if(!mIsBookmarked){
                        BookmarkUtil.bookmark(getContext(), bookmarkBean);
                        mIsBookmarked = true;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark_on);
                    }else{
                        BookmarkUtil.removeBookmark(getContext(), bookmarkBean);
                        mIsBookmarked = false;
                        bookmarkBtn.setImageResource(R.drawable.ic_bookmark_off);
                    }
                }
                catch(FileNotFoundException fileNotFoundException){
                    Log.e(TAG, "setOnClickListener(): " + fileNotFoundException.getMessage(), fileNotFoundException);
                }
                catch(XmlPullParserException xmlPullParserException){
                    Log.e(TAG, "setOnClickListener(): " + xmlPullParserException.getMessage(), xmlPullParserException);
                }
                catch(IOException ioException) {
                    Log.e(TAG, "setOnClickListener(): " + ioException.getMessage(), ioException);
                }

                //If it is specialty detail refresh data
                if(mTab != null)
                    ((RecomDetailFragment)RecomDetailTabFragment.this.getParentFragment()).onRefreshData();

                //If it is clinical practice detail refresh data
                if(mPracticeTab != null)
                    ((RecomPracticeDetailFragment)RecomDetailTabFragment.this.getParentFragment()).onRefreshData();

            }
        });

        // Built-in zoom is enabled, and the HTML goes in through loadData, which expects
        // percent-encoded text. URLEncoder turns spaces into '+', and these are put back as
        // spaces, while a literal '+' is already %2B. For example, "a b+c" becomes "a+b%2Bc", then
        // "a b%2Bc", and displays as "a b+c".
        WebView webView = (WebView) view.findViewById(R.id.webview_recom_details);
        String displayRecommData = null;

        // Presents Specialty Level Recommendation
        if (mPracticeTab == null) {
            // A null mPracticeTab means specialty detail rendered for mTab. In either branch, a
            // non-empty keyword selects the overload that also takes the keyword.
            if (mKeyword != null && mKeyword.length() > 0) {
                displayRecommData = DisplayRecomDetailsUtil.displayRecomDetails(mSpecRecomDetailBean, mTab, mKeyword);
            } else {
                displayRecommData = DisplayRecomDetailsUtil.displayRecomDetails(mSpecRecomDetailBean, mTab);
            }

        } else { // Presents Clinical Detailed Recommendation
            if (mKeyword != null && mKeyword.length() > 0) {
                displayRecommData = DisplayRecomDetailsUtil.displayRecomDetails(mSpecRecomDetailBean, mPracticeTab, mKeyword);
            } else {
                displayRecommData = DisplayRecomDetailsUtil.displayRecomDetails(mSpecRecomDetailBean, mPracticeTab);
            }
        }

        //Enabling zoom controls in the tab
        webView.getSettings().setBuiltInZoomControls(true);

        //Displays content for selected tab
        webView.loadData(URLEncoder.encode(displayRecommData).replaceAll("\\+", " "), "text/html", "UTF-8");

        return view;
    }


}   //end RecomDetailTabFragment
