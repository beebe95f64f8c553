/*
 * Shows one grade tab of recommendation search results as a RecyclerView list. When the tab is the
 * All grade, the recommendations are grouped under grade section headers. A factory stores the
 * title, grade, result list and optional keyword in the arguments. onCreate reads them into
 * fields, and onCreateView builds the mixed list of GradeEnum headers, SpecRecomListBean rows and
 * the NO_INFO placeholder that the inner adapter renders by item type. When a keyword is present,
 * the list is searched again each time the tab becomes visible. The layout manager's scroll state
 * is saved in onPause and restored whenever onResume or a configuration change installs a fresh
 * adapter.
 */
package gov.fenvara.epss.grades;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.search.RecommendationDialogFragment;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.HtmlTagHandler;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fragment for a single grade tab. mResults is shared by the fragment and its inner adapter, so
 * any reassignment of it must be followed by a new adapter or notifyDataSetChanged for the list to
 * show the change.
 */
public class BrowseByGradeTabFragment extends Fragment
{
    /**
     * Log tag used when the bookmark lookup in setViewHolder fails.
     */
    private static final String TAG = "BrowseByGradeTabFragmen";
    
    private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    /**
     * Argument key for the serialized result list. It is read back as List<Object> so that headers
     * and the placeholder can later be mixed into it.
     */
    private static final String ARQ_RESULTS = "ARQ_RESULTS";
    
    /**
     * Extra key under which a clicked recommendation bean is passed to
     * BrowseByGradeDetailsActivity.
     */
    public static final String ARG_SELECTED_RECOM = "ARG_SELECTED_RECOM";
    /**
     * Argument and extra key for the search keyword. When it is set, it drives title highlighting,
     * is forwarded to the details screen, and triggers the new search in setUserVisibleHint.
     */
    public static final String ARG_KEYWORD = "ARG_KEYWORD";
    
    /**
     * Default title, kept when the arguments carry no window title.
     */
    private String mWindowTitle = "Recommendations";
    
    private TextView mGradeTitle;
    private TextView mGradeNumber;
    
    /**
     * Grade of this tab. GradeEnum.All switches on section headers; other values show the rows as
     * given.
     */
    private GradeEnum mSelectedTab;
    
    // *** Recycler View ***    
    private List<Object> mResults; // use Object due to GradeEnum and SpecRecomListBean.
    /**
     * Placeholder item put into mResults when there is nothing to show. getItemViewType matches it
     * case-insensitively and renders the no-info layout for it.
     */
    private static final String NO_INFO = "NO_INFO";
    /**
     * Static, so every instance shares it: 1 when the display is wider than tall, otherwise 0. It
     * is set in onConfigurationChanged and read by the RecommendationViewHolder constructor; it
     * starts at 0 until the first configuration change.
     */
    private static int display_mode; // 0 for portrait 1 for landscape
    private RecyclerView mRecommendationRecyclerView;
    private RecyclerView.Adapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    
    private String mKeyword;    
    
    /**
     * Layout manager scroll state captured in onPause and reapplied after each adapter swap; it is
     * null until the first pause.
     */
    Parcelable state;
    
    /**
     * Builds the fragment without a keyword, so the tab shows the given results with no
     * highlighting and no new search when the tab is selected.
     */
    public static BrowseByGradeTabFragment newInstance(String windowTitle, GradeEnum gradeEnum,
        ArrayList<SpecRecomListBean> results)
    {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putSerializable("ARG_GRADE_CODE", gradeEnum);
        args.putSerializable(ARQ_RESULTS, results);                
        BrowseByGradeTabFragment fragment = new BrowseByGradeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Same as the other factory, but also stores the keyword. The keyword enables highlighting in
     * setViewHolder, is passed on to the details screen, and makes setUserVisibleHint search again
     * each time the tab is shown.
     */
    public static BrowseByGradeTabFragment newInstance(String windowTitle, GradeEnum gradeEnum,
        ArrayList<SpecRecomListBean> results, String keyword)
    {
        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putSerializable("ARG_GRADE_CODE", gradeEnum);
        args.putSerializable(ARQ_RESULTS, results);
        args.putString(ARG_KEYWORD, keyword);
        BrowseByGradeTabFragment fragment = new BrowseByGradeTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        Bundle bundle = getArguments();
        // Read with the same literal key that both factories write.
        mSelectedTab = (GradeEnum) bundle.getSerializable("ARG_GRADE_CODE");
        // The serialized ArrayList<SpecRecomListBean> is treated as List<Object> so that GradeEnum
        // headers and the NO_INFO string can share it with the beans.
        mResults = (List<Object>) bundle.getSerializable(ARQ_RESULTS);
        
        if (bundle.getString(ARG_WINDOW_TITLE) != null)
            mWindowTitle = bundle.getString(ARG_WINDOW_TITLE);
        
        if (bundle.getString(ARG_KEYWORD) != null)
            mKeyword = bundle.getString(ARG_KEYWORD);
                
        // Set entire background color of this activity
        ((AppCompatActivity) getActivity()).getWindow().getDecorView().setBackgroundColor(
            getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_search_result_tab, container, false);
        
        mGradeTitle = (TextView) layout.findViewById(R.id.textview_gradeTitle);
        mGradeTitle.setText(mSelectedTab.title());
        
        mGradeNumber = (TextView) layout.findViewById(R.id.textview_numberGrade);
       
        // Rebuilt list for the All tab. gradeCount counts the headers inserted so they can be
        // subtracted from the displayed count.
        List<Object> newresults = new ArrayList<Object>();
        int gradeCount = 0;
        // *** Determine whether to add grade section titles ***
        if (mSelectedTab.equals(GradeEnum.All) && mResults.size() > 0)
        {
            // Walks the results in order and emits a GradeEnum header before the first row and
            // before every row whose grade differs from the row before it, so rows must arrive
            // sorted by grade to get one header per grade. Example: grades A, A, B give [A, row1,
            // row2, B, row3] with gradeCount 2, while A, B, A would give three headers.
            for (int i = 0; i < mResults.size(); i++)
            {
                // Items that are not beans, such as GradeEnum entries already in the list, are
                // dropped rather than copied.
                if (mResults.get(i) instanceof SpecRecomListBean)
                {
                    SpecRecomListBean recommendation = (SpecRecomListBean) mResults.get(i);
                    
                    if (i == 0) // always add grade section title along with first recommendation                 
                    {
                        // valueOf needs the bean's grade string to equal a GradeEnum constant name
                        // exactly; any other value throws IllegalArgumentException.
                        newresults.add(GradeEnum.valueOf(recommendation.getGrade()));
                        gradeCount += 1;
                    }
                    else
                    {
                        // if the grade of the current recommendation is different from
                        // the previous one, add a grade section title
                        Object prevItem = mResults.get(i - 1);
                        // The previous item may be a GradeEnum. That case also starts a new
                        // header, because the old header was not copied into newresults.
                        SpecRecomListBean prevRecommendation = prevItem instanceof SpecRecomListBean
                            ? (SpecRecomListBean) prevItem : null;
                        if (prevItem instanceof GradeEnum || (prevRecommendation != null
                            && !recommendation.getGrade().equals(prevRecommendation.getGrade())))
                        {
                            newresults.add(GradeEnum.valueOf(recommendation.getGrade()));
                            gradeCount += 1;
                        }
                    }
                    newresults.add(recommendation);
                }
            }
            mResults = null;
            
            //  if results are blank, then set to 'fake' result                      
            if (newresults.size() == 0 ) {
                // An All tab whose input held no beans gets the placeholder, so the list shows the
                // no-info row instead of nothing.
                newresults.add(NO_INFO);                              
            }
            
            mResults = newresults;
        }         
        // Shows the number of real rows as the list size minus inserted headers; for example, 5
        // items with 2 headers shows 3. For other tabs gradeCount stays 0 and the raw size is
        // shown. Their placeholder is added only after this line, so an empty non-All tab shows 0.
        mGradeNumber.setText(String.valueOf(mResults.size() - gradeCount));
        if (mResults.size()==0) {
            mResults.add(NO_INFO);
        }
        
        
        // The adapter reads mResults directly, so it is created only after the list above is
        // final.
        mRecyclerViewAdapter = new RecommedationRecyclerViewAdapter();
        mRecommendationRecyclerView = (RecyclerView) layout.findViewById(R.id.recyclerview_search_result);
        mRecommendationRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecommendationRecyclerView.setAdapter(mRecyclerViewAdapter);
        mRecommendationRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        
        // Set entire background color of this activity
        ((AppCompatActivity) getActivity()).getWindow().getDecorView().setBackgroundColor(
            getResources().getColor(R.color.colorPrimaryDark));
        
        return layout;
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        
        // When this tab becomes visible and a keyword exists, the search is run again for this
        // tab's grade, mResults is replaced, and the installed adapter is notified. The row count
        // label set in onCreateView is left unchanged.
        if (isVisibleToUser) 
        {        
            // Refresh the recommendation RecyclerView adapter only when user selects this tab and keyword is present
            if (mKeyword != null)
            {
                if (mSelectedTab.equals(GradeEnum.All))
                {
                    // Searched without a grade argument for the All tab. The grouping below
                    // mirrors onCreateView; for example, grades A, B, B give [A, row1, B, row2,
                    // row3].
                    mResults = (List) SearchUtil.searchRecomByKeyword(mKeyword);
                    List<Object> newresults = new ArrayList<Object>();
                    for (int i = 0; i < mResults.size(); i++)
                    {
                        if (mResults.get(i) instanceof SpecRecomListBean)
                        {
                            SpecRecomListBean recommendation = (SpecRecomListBean) mResults.get(i);
                            
                            if (i == 0) // always add grade section title along with first recommendation                 
                            {
                                newresults.add(GradeEnum.valueOf(recommendation.getGrade()));
                            }
                            else
                            {
                                // if the grade of the current recommendation is different from
                                // the previous one, add a grade section title
                                SpecRecomListBean prevRecommendation = (SpecRecomListBean) mResults.get(i - 1);
                                if (prevRecommendation != null
                                    && !recommendation.getGrade().equals(prevRecommendation.getGrade()))
                                {
                                    newresults.add(GradeEnum.valueOf(recommendation.getGrade()));
                                }
                            }
                            newresults.add(recommendation);
                        }
                    }
                    mResults = null;
                    
                    // if results are blank, then set to 'fake' result                      
                    if (newresults.size() == 0 ) {
                        newresults.add(NO_INFO);                              
                    }                                       
                    
                    mResults = newresults;
                }
                else if (mSelectedTab.equals(GradeEnum.AB))
                {
                    // AB and every other grade take the same path: a grade-filtered search, with
                    // the placeholder added when that search finds nothing.
                    mResults = (List) SearchUtil.searchRecomByKeyword(mSelectedTab, mKeyword);
                    
                    // if results are blank, then set to 'fake' result
                    if (mResults.size() == 0) {
                        mResults.add(NO_INFO);                              
                    }
                }
                else
                {
                    mResults = (List) SearchUtil.searchRecomByKeyword(mSelectedTab, mKeyword);
                    
                    // if results are blank, then set to 'fake' result
                    if (mResults.size() == 0) {
                        mResults.add(NO_INFO);                              
                    }
                }
                // Notifies whichever adapter is currently installed. Every adapter instance reads
                // mResults, so the replaced list appears on the next layout.
                mRecommendationRecyclerView.getAdapter().notifyDataSetChanged();
            }                                
        }   
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        
        // A fresh adapter is installed on every resume, and the scroll position saved in onPause
        // is reapplied after it so the list does not jump back to the top.
        mRecyclerViewAdapter = new RecommedationRecyclerViewAdapter();
        mRecommendationRecyclerView.setAdapter(mRecyclerViewAdapter);
                              
        if (state != null)
            mRecommendationRecyclerView.getLayoutManager().onRestoreInstanceState(state);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        
        super.onConfigurationChanged(newConfig);        
        // Landscape is taken to mean width greater than height in pixels. Afterwards a fresh
        // adapter is installed and the saved scroll state is reapplied, as in onResume.
        if (getResources().getDisplayMetrics().widthPixels>getResources().getDisplayMetrics().heightPixels) {            
            display_mode = 1;                     
        } 
        else {            
            display_mode = 0;                       
        }
        
        mRecyclerViewAdapter = new RecommedationRecyclerViewAdapter();
        mRecommendationRecyclerView.setAdapter(mRecyclerViewAdapter);          
        
        if (state != null)
            mRecommendationRecyclerView.getLayoutManager().onRestoreInstanceState(state);
    }
    
    @Override
    public void onPause() {
        super.onPause();

        // Saves the scroll state so onResume or onConfigurationChanged can restore it after
        // replacing the adapter.
        state = mRecommendationRecyclerView.getLayoutManager().onSaveInstanceState();                
    }        
    
    // *** Adapter for Recommendation RecyclerView ***//
    private class RecommedationRecyclerViewAdapter extends RecyclerView.Adapter
    {
        /**
         * The values only need to be distinct: getItemViewType returns them, and
         * onCreateViewHolder and onBindViewHolder switch on them.
         */
        private static final int VIEWTYPE_SECTION_TITLE         = 0; // for grade section titles
        private static final int VIEWTYPE_RECOMMENDATION_TITLE  = 1; // for recommendation titles 
        private static final int VIEWTYPE_NO_INFO_AVAIL         = 2; // for no info available content 
        
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // Stays null for an unhandled view type, but getItemViewType only produces the three
            // handled values.
            RecyclerView.ViewHolder viewHolder = null;
            
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            
            switch (viewType) 
            {
                case VIEWTYPE_SECTION_TITLE: 
                    View sectionLayout = inflater.inflate(R.layout.list_item_search_result_grade_section_title, parent, false);
                    viewHolder = new RecommendationSectionTitleViewHolder(sectionLayout);
                    break;
                case VIEWTYPE_NO_INFO_AVAIL:
                    View noInfoAvailLayout = inflater.inflate(R.layout.list_item_no_info_available, parent, false);
                    viewHolder = new NoInfoAvailableViewHolder(noInfoAvailLayout);
                    break;
                case VIEWTYPE_RECOMMENDATION_TITLE:
                    View recTitleLayout = inflater.inflate(R.layout.list_item_search_results, parent, false);
                    viewHolder = new RecommendationViewHolder(recTitleLayout);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position)
        {
            // The view type stored on the holder decides how mResults.get(position) is cast, so it
            // must agree with getItemViewType for that position.
            int viewHolderType = viewHolder.getItemViewType();
            
            switch (viewHolderType)
            {
                case VIEWTYPE_SECTION_TITLE:
                    // getting a grade                    
                    final GradeEnum myGrade = (GradeEnum) mResults.get(position);
                    RecommendationSectionTitleViewHolder gradeSectionViewHolder = (RecommendationSectionTitleViewHolder) viewHolder;
                    // The header reads as the grade's constant name, a dash and its title, on a
                    // background parsed from the grade's colour code. Color.parseColor throws
                    // IllegalArgumentException if that code cannot be parsed.
                    gradeSectionViewHolder.mGradeSectionTitleTextView.setText(myGrade.name() + " - "
                        + myGrade.title());
                    gradeSectionViewHolder.mGradeSectionTitleTextView.setBackgroundColor(Color.parseColor(myGrade.htmlColorCode()));
                    break;
                case VIEWTYPE_RECOMMENDATION_TITLE:
                    final SpecRecomListBean recommendation = (SpecRecomListBean) mResults.get(position);
                    RecommendationViewHolder recommendationViewHolder = (RecommendationViewHolder) viewHolder;
                    if (recommendation != null)
                        setViewHolder(recommendationViewHolder, recommendation);
                    break;
                case VIEWTYPE_NO_INFO_AVAIL: 
                    // The no-info layout carries its own text, so nothing is bound here.
                    NoInfoAvailableViewHolder noInfoAvailableViewHolder = (NoInfoAvailableViewHolder) viewHolder;                     
                    break;
            }
        }
        
        /**
         * Binds one real or placeholder recommendation row. Holders are recycled, so visibilities
         * and click listeners are set again on each bind to avoid carrying state over from a
         * previously bound row.
         */
        private void setViewHolder(RecommendationViewHolder recommendationViewHolder, final SpecRecomListBean recommendation)
        {
            // recommendation title
            String recomTitle = null;
            
            // replace "<strong>" and "</strong>" with "<b>" and "</b>" (for highlighted strings)
            recommendation.setShortTitle(recommendation.getShortTitle().replace("<strong>", "<b>")
                .replace("</strong>", "</b>"));
            // The strong-to-b replacement is written back into the bean, so later binds and the
            // bookmark lookup below use the converted title. Repeating it changes nothing, because
            // no strong tags remain.
            recomTitle = recommendation.getShortTitle();
            
            // highlight keyword
            if (mKeyword != null && mKeyword.length() > 0)            
                recomTitle = HtmlTagHandler.highlightHtmlString_head(recomTitle, mKeyword); 
            
            // The SPANNABLE buffer type keeps the bold and highlight spans produced by
            // Html.fromHtml.
            recommendationViewHolder.mRecomTitleTextView.setText(Html.fromHtml(recomTitle), TextView.BufferType.SPANNABLE);
            
            // bookmark
            try
            {
                // Bookmarks are looked up by the converted short title. If the lookup throws, the
                // error is only logged and the icon keeps whatever a recycled holder last showed.
                if (BookmarkUtil.isRecommendationBookmarked(getContext(), recommendation.getShortTitle()))
                {
                    recommendationViewHolder.mBookmarkedImageView.setImageResource(R.drawable.ic_bookmark_24);
                }
                else
                {
                    recommendationViewHolder.mBookmarkedImageView.setImageResource(R.drawable.shape_rect_round);
                } // if                
            }
            catch (FileNotFoundException ex)
            {
                Log.e(TAG, "setViewHolder(): " + ex.getMessage(), ex);
            }
            catch (XmlPullParserException ex)
            {
                Log.e(TAG, "setViewHolder(): " + ex.getMessage(), ex);
            }
            catch (IOException ex)
            {
                Log.e(TAG, "setViewHolder(): " + ex.getMessage(), ex);
            }
            
            // risk factors
            if (recommendation.getDisplayRisk().equals("N"))
            {
                // INVISIBLE rather than GONE keeps the button's space, so rows line up whether or
                // not the button shows.
                recommendationViewHolder.mRiskFactorsButton.setVisibility(View.INVISIBLE);
            }
            else{
                recommendationViewHolder.mRiskFactorsButton.setVisibility(View.VISIBLE);
                
                recommendationViewHolder.mRiskFactorsButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The dialog receives the whole bean and has this fragment as its target
                        // with request code 100. Only the tag differs from the
                        // frequency-of-service button's dialog.
                        RecommendationDialogFragment dialogFragment = RecommendationDialogFragment.newInstance(recommendation);
                        dialogFragment.setTargetFragment(BrowseByGradeTabFragment.this, 100);
                        dialogFragment.show(getFragmentManager(), "Risk Factor");
                    }
                });
            }    
            
            // freq of service
            if (recommendation.getDisplayFreqServices().equals("N"))
            {
                recommendationViewHolder.mFreqOfService.setVisibility(View.INVISIBLE);
            }
            else{
                recommendationViewHolder.mFreqOfService.setVisibility(View.VISIBLE);
                
                recommendationViewHolder.mFreqOfService.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        RecommendationDialogFragment dialogFragment = RecommendationDialogFragment.newInstance(recommendation);
                        dialogFragment.setTargetFragment(BrowseByGradeTabFragment.this, 100);
                        dialogFragment.show(getFragmentManager(), "Frequency of Service");
                    }
                });                              
            }            
                                    
            // clinician summary            
            recommendationViewHolder.mCliniclSummaryButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    InformationDialogFragment infoDialogFragment = InformationDialogFragment.newInstance(
                        InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, recommendation);     
                    // Uses the activity's support fragment manager, whereas the risk and frequency
                    // dialogs use this fragment's getFragmentManager.
                    infoDialogFragment.show(getActivity().getSupportFragmentManager(), "Clinician Summary");                    
                }
            });
            
            // recommendation
            recommendationViewHolder.mRecommendationButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Opens the details screen with the bean and, when it is non-empty, the
                    // keyword. The row click below does the same.
                    Intent recomDetailsIntent = new Intent(getActivity(),
                        BrowseByGradeDetailsActivity.class);
                    
                    Bundle args = new Bundle();
                    
                    args.putSerializable(ARG_SELECTED_RECOM, recommendation);
                    if (mKeyword != null  && mKeyword.length() > 0)
                        args.putString(ARG_KEYWORD, mKeyword);
                    recomDetailsIntent.putExtras(args);
                    getActivity().startActivity(recomDetailsIntent);                    
                }
            });
            
            // layout button
            if (recommendation.getSpecRecomId()!=-1) {
                // Rows whose id is -1 get no row click here, and any click left on a recycled
                // holder is cleared below.
                recommendationViewHolder.viewHolderLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent recomDetailsIntent = new Intent(getActivity(),
                                BrowseByGradeDetailsActivity.class);

                        Bundle args = new Bundle();

                        args.putSerializable(ARG_SELECTED_RECOM, recommendation);
                        if (mKeyword != null  && mKeyword.length() > 0)
                            args.putString(ARG_KEYWORD, mKeyword);
                        recomDetailsIntent.putExtras(args);
                        getActivity().startActivity(recomDetailsIntent);
                    }
                });
            }
            
            // for 'fake' results 
            recommendationViewHolder.mBookmarkedImageView.setVisibility(View.VISIBLE);
            // Controls are made visible first so that a holder reused from a placeholder row shows
            // them again. An id of -1 marks a placeholder bean: all its controls are then hidden
            // and its row click is removed.
            recommendationViewHolder.mCliniclSummaryButton.setVisibility(View.VISIBLE);
            recommendationViewHolder.mRecommendationButton.setVisibility(View.VISIBLE);
            recommendationViewHolder.mArrowImageView.setVisibility(View.VISIBLE);
            if (recommendation.getSpecRecomId()==-1) {
            recommendationViewHolder.viewHolderLayout.setOnClickListener(null);
            recommendationViewHolder.mBookmarkedImageView.setVisibility(View.INVISIBLE);   
            recommendationViewHolder.mRiskFactorsButton.setVisibility(View.INVISIBLE);   
            recommendationViewHolder.mFreqOfService.setVisibility(View.INVISIBLE);   
            recommendationViewHolder.mCliniclSummaryButton.setVisibility(View.INVISIBLE);   
            recommendationViewHolder.mRecommendationButton.setVisibility(View.INVISIBLE);                
            recommendationViewHolder.mArrowImageView.setVisibility(View.INVISIBLE);   
            }
        }
        
        // Determine type of item
        @Override
        public int getItemViewType(int position)
        {
            int viewType = VIEWTYPE_RECOMMENDATION_TITLE;
            
            // Classification order: a GradeEnum is a header, the NO_INFO string in any case is the
            // placeholder, and anything else is treated as a bean, which onBindViewHolder then
            // casts.
            Object item = mResults.get(position);
            
            if (item instanceof GradeEnum)
            {
                viewType = VIEWTYPE_SECTION_TITLE;
            }
            else if ((item instanceof String) && (((String) item).equalsIgnoreCase(NO_INFO)))
            {
                viewType = VIEWTYPE_NO_INFO_AVAIL;               
            }
            else
            {
                viewType = VIEWTYPE_RECOMMENDATION_TITLE;
            }
            
            return viewType;
        }

        @Override
        public int getItemCount()
        {
            // Never zero once onCreateView has run, because every path that could leave the list
            // empty adds the placeholder.
            return mResults.size();
        }
    }
    
    /**
     * Holder for a grade header row; only its text view is used when binding.
     */
    static class RecommendationSectionTitleViewHolder extends RecyclerView.ViewHolder
    {
        private View viewHolderLayout;
        private TextView mGradeSectionTitleTextView;
        
        public RecommendationSectionTitleViewHolder(View viewHolderLayout)
        {
            super(viewHolderLayout);
            this.viewHolderLayout = viewHolderLayout;
            
            mGradeSectionTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_search_result_item_grade_section);
        }
    }
    
    /**
     * Holder for the placeholder row. Its text view is looked up but left unchanged during
     * binding.
     */
    static class NoInfoAvailableViewHolder extends RecyclerView.ViewHolder
    {
        private View viewHolderLayout;
        private TextView mNoInfoAvailTextView;
        
        public NoInfoAvailableViewHolder(View viewHolderLayout)
        {
            super(viewHolderLayout);
            this.viewHolderLayout = viewHolderLayout;
            
            mNoInfoAvailTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_no_info_available);
        }
    }
    
    /**
     * Holder for a recommendation row. The whole row view is kept so setViewHolder can attach or
     * clear the row click.
     */
    static class RecommendationViewHolder extends RecyclerView.ViewHolder
    {
        private View viewHolderLayout;
        private TextView mSearResultItemGradeSectionTextView;
        private ImageView mBookmarkedImageView;
        private TextView mRecomTitleTextView;
        private Button mRecommendationButton;
        private Button mCliniclSummaryButton;                
        private Button mRiskFactorsButton;
        private Button mFreqOfService;                        
        private ImageView mArrowImageView;

        public RecommendationViewHolder(View viewHolderLayout)
        {
            super(viewHolderLayout);
            this.viewHolderLayout = viewHolderLayout;
            
            mSearResultItemGradeSectionTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_search_result_item_grade_section);
            mBookmarkedImageView = (ImageView) viewHolderLayout.findViewById(R.id.imageview_bookmarked);
            mRecomTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_search_result_item_recomTitle);
            mRecommendationButton = (Button) viewHolderLayout.findViewById(R.id.button_recommendation);

            // The recommendation button's text size is set to 10, in scaled pixels (the default
            // unit of setTextSize), for every screen height and orientation.
            if ((MainActivity.screenHeight < 2094) && (display_mode == 0))
                mRecommendationButton.setTextSize(10);
            else
                mRecommendationButton.setTextSize(10);
            
            mCliniclSummaryButton = (Button) viewHolderLayout.findViewById(R.id.button_clinician_summary);
            mRiskFactorsButton = (Button) viewHolderLayout.findViewById(R.id.button_risk_factor);
            mFreqOfService = (Button) viewHolderLayout.findViewById(R.id.button_freq_of_service);
            mArrowImageView = (ImageView) viewHolderLayout.findViewById(R.id.imageview_topic_arrow);
        }
    }
    
}
