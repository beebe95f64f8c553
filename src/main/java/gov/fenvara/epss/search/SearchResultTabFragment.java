/*
 * Builds one tab of a search-results screen: for the grade named in its arguments it runs a
 * recommendation search, shows the match count and lists the matches in a RecyclerView. The
 * newInstance factories set the arguments, onCreate reads them, and createSearchResultView runs
 * the query while the view is created. The mResults list is shared state: onConfigurationChanged
 * rebuilds the adapter from it without searching again, and setUserVisibleHint swaps in fresh
 * keyword results before calling onConfigurationChanged to show them. For the All grade the list
 * mixes GradeEnum headers in among the result beans.
 */
package gov.fenvara.epss.search;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.MockUpUtil;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SearchResultTabFragment extends Fragment {

    public static final String ARG_SELECTED_RECOM = "Selected_Recommendation";
    private static final String TAG = "SearchResultTabFragment";
    private static final String ARQ_RESULTS = "ARQ_RESULTS";
    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    private String mWindowTitle = "Search for Recommendations";
    /**
     * Static, so every instance and any other class reading it sees one shared value, last written
     * by onConfigurationChanged.
     */
    public static int display_mode = 0;

    private String mGrade;
    /**
     * Enum form of mGrade; setUserVisibleHint passes it to the per-grade keyword search.
     */
    private GradeEnum mSelectedTab;
    private TextView mGradeTitle;
    private TextView mGradeNumber;
    /**
     * Current result list, replaced by createSearchResultView and setUserVisibleHint and read by
     * onConfigurationChanged.
     */
    private List<SpecRecomListBean> mResults;
    private String mKeyword;

    private SearchCriteriaBean mCriteria;

    private RecyclerView.Adapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mSearchResultRecyclerView;

    /**
     * Sets no title or keyword, so mWindowTitle keeps its default and the view runs the search
     * without a keyword.
     */
    public static SearchResultTabFragment newInstance(String tab, SearchCriteriaBean criteria) {
        Bundle args = new Bundle();
        args.putString("Selected Tab", tab);
        args.putSerializable("criteria", criteria);
        SearchResultTabFragment fragment = new SearchResultTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static SearchResultTabFragment newInstance(String title, String tab, SearchCriteriaBean criteria) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putString("Selected Tab", tab);
        args.putSerializable("criteria", criteria);
        SearchResultTabFragment fragment = new SearchResultTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The keyword is stored under "ARG_KEYWORD"; a null or empty keyword leads to the same search
     * as the shorter factories.
     */
    public static SearchResultTabFragment newInstance(String title, String tab, SearchCriteriaBean criteria,
                                                      ArrayList<SpecRecomListBean> results, String keyword) {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, title);
        args.putString("Selected Tab", tab);
        args.putSerializable("criteria", criteria);
        args.putString("ARG_KEYWORD", keyword);
        args.putSerializable(ARQ_RESULTS, results);
        SearchResultTabFragment fragment = new SearchResultTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must come from a newInstance factory: without them getArguments returns
        // null and the next line throws.
        Bundle args = getArguments();
        this.mGrade = args.getString("Selected Tab");
        // Enum valueOf needs an exact, case-sensitive constant name, so a tab string that names no
        // GradeEnum constant throws IllegalArgumentException here.
        mSelectedTab = GradeEnum.valueOf(mGrade);
        mCriteria = (SearchCriteriaBean) args.getSerializable("criteria");
        // The title and keyword are optional, so defaults stay in place when the bundle lacks
        // them.
        if (args.getString(ARG_WINDOW_TITLE) != null) {
            mWindowTitle = args.getString(ARG_WINDOW_TITLE);
        }
        if (args.getString("ARG_KEYWORD") != null) {
            mKeyword = args.getString("ARG_KEYWORD");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = createSearchResultView(inflater, container);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private View createSearchResultView(LayoutInflater inflater, ViewGroup container) {

        View localView = inflater.inflate(R.layout.fragment_search_result_tab, container, false);

        // The title comes from the grade enum, while the count label is filled in after the search
        // below.
        mGradeTitle = (TextView) localView.findViewById(R.id.textview_gradeTitle);
        mGradeTitle.setText(GradeEnum.valueOf(mGrade).title());
        mGradeNumber = (TextView) localView.findViewById(R.id.textview_numberGrade);

        if (mKeyword != null && mKeyword.length() > 0) {
            if (mCriteria != null) {
                // A grade string equal to "AB" in any letter case fetches grades "A" and "B"
                // separately and joins them through sortSpecRecomListBean into one list.
                if (mGrade.equalsIgnoreCase("AB")) {
                    ArrayList<SpecRecomListBean> resultsA = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, "A", mKeyword);
                    ArrayList<SpecRecomListBean> resultsB = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, "B", mKeyword);
                    mResults = SearchUtil.sortSpecRecomListBean(resultsA, resultsB);
                } else {
                    mResults = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, mGrade, mKeyword);
                }

                // The BMI filter runs only when criteria exist; the count below is taken
                // afterward, so it reflects whatever this call leaves in mResults.
                MockUpUtil.filterBMI(mCriteria, mResults);

            } else {
                // Without criteria, a new empty SearchCriteriaBean is searched and no BMI filter
                // applies.
                mResults = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(new SearchCriteriaBean(), mGrade, mKeyword);
            }
            mGradeNumber.setText(String.valueOf(mResults.size()));
        } else {
            if (mCriteria != null) {
                if (mGrade.equalsIgnoreCase("AB")) {
                    ArrayList<SpecRecomListBean> resultsA = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, "A");
                    ArrayList<SpecRecomListBean> resultsB = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, "B");
                    mResults = SearchUtil.sortSpecRecomListBean(resultsA, resultsB);
                } else {
                    mResults = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(mCriteria, mGrade);
                }

                MockUpUtil.filterBMI(mCriteria, mResults);
            } else
                mResults = (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(new SearchCriteriaBean(), mGrade);
            mGradeNumber.setText(String.valueOf(mResults.size()));
        }

        // For the "All" tab, put a grade header before each run of results sharing a grade
        List<Object> results = new ArrayList<>();
        // Worked example: beans with grades A, A, B become [A header, bean1, bean2, B header,
        // bean3]. A header goes before the first bean and before any bean whose grade differs from
        // the one before it. For other tabs this list stays empty and is not used.
        if (GradeEnum.All.equals(GradeEnum.valueOf(mGrade))) {
            for (int i = 0; i < mResults.size(); i++) {
                SpecRecomListBean bean = mResults.get(i);
                if (i == 0) {
                    results.add(GradeEnum.valueOf(bean.getGrade()));
                } else {
                    SpecRecomListBean bean1 = mResults.get(i - 1);
                    if (bean1 != null && !bean.getGrade().equals(bean1.getGrade()))
                        results.add(GradeEnum.valueOf(bean.getGrade()));
                }
                results.add(bean);
            }
        }

        mLayoutManager = new LinearLayoutManager(getContext());

        // Four adapter forms: a keyword chooses the constructors that take it, and the All grade
        // gets the list with headers plus GradeEnum.All instead of the plain mResults.
        if (mKeyword != null && mKeyword.length() > 0) {
            if (!mGrade.equals(GradeEnum.All.name())) {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, mResults, mCriteria, mKeyword);
            } else {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, results, mCriteria, GradeEnum.All, mKeyword);
            }
        } else {

            if (!mGrade.equals(GradeEnum.All.name())) {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, mResults, mCriteria);
            } else {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, results, mCriteria, GradeEnum.All);
            }
        }

        mSearchResultRecyclerView = (RecyclerView) localView.findViewById(R.id.recyclerview_search_result);
        mSearchResultRecyclerView.setLayoutManager(mLayoutManager);
        mSearchResultRecyclerView.setAdapter(mRecyclerViewAdapter);
        // This runs once per view creation, since onConfigurationChanged swaps only the adapter
        // and keeps this decoration and the layout manager.
        mSearchResultRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        return localView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Orientation is judged from the current display size, not from newConfig.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;

        // 1 = landscape, 0 = portrait
        if (width > height) {
            display_mode = 1;
        } else {
            display_mode = 0;
        }

        // The grouping and adapter choice repeat createSearchResultView, but they use mResults as
        // it stands, so nothing is searched again and any list set by setUserVisibleHint is shown.
        List<Object> results = new ArrayList<>();
        if (GradeEnum.All.equals(GradeEnum.valueOf(mGrade))) {
            for (int i = 0; i < mResults.size(); i++) {
                SpecRecomListBean bean = mResults.get(i);
                if (i == 0) {
                    results.add(GradeEnum.valueOf(bean.getGrade()));
                } else {
                    SpecRecomListBean bean1 = mResults.get(i - 1);
                    if (bean1 != null && !bean.getGrade().equals(bean1.getGrade()))
                        results.add(GradeEnum.valueOf(bean.getGrade()));
                }
                results.add(bean);
            }
        }

        if (mKeyword != null && mKeyword.length() > 0) {
            if (!mGrade.equals(GradeEnum.All.name())) {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, mResults, mCriteria, mKeyword);
            } else {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, results, mCriteria, GradeEnum.All, mKeyword);
            }
        } else {

            if (!mGrade.equals(GradeEnum.All.name())) {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, mResults, mCriteria);
            } else {
                mRecyclerViewAdapter = new SearchResultsRecyclerViewAdapter(this, results, mCriteria, GradeEnum.All);
            }
        }

        // Needs the RecyclerView from onCreateView, so calling this before the view exists throws
        // a NullPointerException.
        mSearchResultRecyclerView.setAdapter(mRecyclerViewAdapter);
    }


        /**
         * When the tab becomes visible with a keyword, this replaces mResults by searching on the
         * keyword alone, without mCriteria, and then rebuilds the adapter through
         * onConfigurationChanged.
         */
        @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);

        // A new search runs only when the tab becomes visible and a keyword exists. The count
        // label and the list view must already have been created by onCreateView.
        if (b) {
            if (mKeyword != null && mKeyword.length() > 0) {
                // The All tab searches every grade by keyword; any other tab limits the search to
                // mSelectedTab.
                if (mGrade.equals(GradeEnum.All.name())) {
                    mResults = SearchUtil.searchRecomByKeyword(mKeyword);
                } else {
                    mResults = SearchUtil.searchRecomByKeyword(this.mSelectedTab, mKeyword);
                }
                mGradeNumber.setText(String.valueOf(mResults.size()));
                // Reused here to rebuild the list from the new results, and it also updates
                // display_mode as a side effect.
                onConfigurationChanged(getResources().getConfiguration());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
