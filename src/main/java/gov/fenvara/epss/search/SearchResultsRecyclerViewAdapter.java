/*
 * Feeds a RecyclerView with search results that mix grade section headers, recommendation rows and
 * a placeholder row, all held in one list of objects. Each constructor stores that list and
 * appends the NO_INFO marker when it is empty; the two bean-list constructors also replace a null
 * list with a new one-item list, so the adapter starts with at least one row. getItemViewType
 * classifies each element by its runtime type, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills it. A recommendation row gets a keyword-highlighted title, a
 * bookmark icon and click handlers that open dialogs or swap in a detail fragment, passing along
 * the stored criteria and keyword.
 */
package gov.fenvara.epss.search;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.HtmlTagHandler;
import gov.fenvara.epss.util.SearchUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SearchResultsRecyclerViewAdapter extends RecyclerView.Adapter{
    /**
     * The tag is cut to 23 characters, the tag length limit that Log enforces on older Android
     * releases.
     */
    private static final String TAG = "SearchResultsRecyclerVi";
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to be distinct.
     */
    private static final int VIEWTYPE_SECTION_TITLE = 0;
    private static final int VIEWTYPE_RECOMMENDATION_TITLE = 1;
    private static final int VIEWTYPE_NO_INFO = 2;
    /**
     * Marker element put in the list to request the placeholder row; getItemViewType matches it
     * ignoring case.
     */
    private static final String NO_INFO = "NO_INFO";

    /**
     * Hosting fragment: it supplies the Context for bookmark lookups, is the target of the
     * dialogs, and owns the activity whose fragment manager swaps in detail screens.
     */
    private Fragment mFragment;
    private List<Object> mSpecRecomList;  // GradeEnum, SpecRecomListBean or NO_INFO
    /**
     * Passed unchanged to the detail fragments opened from a row.
     */
    private SearchCriteriaBean mCriteria;
    private GradeEnum mGrade;
    /**
     * When non-null and non-empty, the keyword highlights titles and is forwarded to detail
     * fragments; otherwise the keyword-less newInstance overloads are used.
     */
    private String mKeyword = null;

    /**
     * The raw cast makes the caller's bean list usable as List<Object> without a copy, so the
     * NO_INFO marker is appended to the caller's own list when it is empty.
     */
    public SearchResultsRecyclerViewAdapter(Fragment fragment, List<SpecRecomListBean> specRecomList, SearchCriteriaBean inCriteria) {
        mFragment = fragment;
        mSpecRecomList = (List)specRecomList;
        if(mSpecRecomList == null){
            mSpecRecomList = new ArrayList<>();
            mSpecRecomList.add(NO_INFO);
        } else if(mSpecRecomList.size() == 0) {
            mSpecRecomList.add(NO_INFO);
        }
        mCriteria = inCriteria;
    }

    /**
     * Takes an already mixed list, such as [a GradeEnum, a bean, a bean, a GradeEnum, a bean], for
     * grouped results. The list must be non-null because size() is called on it directly, and an
     * empty list gets NO_INFO appended in place.
     */
    public SearchResultsRecyclerViewAdapter(Fragment fragment, List<Object> specRecomList, SearchCriteriaBean inCriteria, GradeEnum grade) {
        mFragment = fragment;
        mSpecRecomList = specRecomList;
        if(mSpecRecomList.size() == 0) mSpecRecomList.add(NO_INFO);
        mCriteria = inCriteria;
        mGrade = grade;

    }

    /**
     * Works like the grade constructor, but also keeps a keyword for highlighting and for the
     * detail screens.
     */
    public SearchResultsRecyclerViewAdapter(Fragment fragment, List<Object> specRecomList, SearchCriteriaBean inCriteria, GradeEnum grade, String inKeyword) {
        mFragment = fragment;
        mSpecRecomList = specRecomList;
        if(mSpecRecomList.size() == 0) mSpecRecomList.add(NO_INFO);
        mCriteria = inCriteria;
        mGrade = grade;
        mKeyword = inKeyword;
    }

    /**
     * Bean-list variant with a keyword; it handles null and empty lists the same way as the first
     * constructor.
     */
    public SearchResultsRecyclerViewAdapter(Fragment fragment, List<SpecRecomListBean> specRecomList, SearchCriteriaBean criteria, String inKeyword) {
        mFragment = fragment;
        mSpecRecomList = (List)specRecomList;
        if(mSpecRecomList == null){
            mSpecRecomList = new ArrayList<>();
            mSpecRecomList.add(NO_INFO);
        } else if(mSpecRecomList.size() == 0) {
            mSpecRecomList.add(NO_INFO);
        }
        mCriteria = criteria;
        mKeyword = inKeyword;
    }

    /**
     * Holds the holder built by the latest onCreateViewHolder call. It is reset on each call, so
     * it carries no state between rows, and it stays null for a view type outside the three
     * constants.
     */
    RecyclerView.ViewHolder viewHolder = null;
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        viewHolder = null;
        View viewHolderLayout;
        int layoutIdForListItem;
        int parentAttached = viewType;
        Context context = parent.getContext();
        LayoutInflater inflater= LayoutInflater.from(context);
        switch (parentAttached){
            case VIEWTYPE_SECTION_TITLE:
                layoutIdForListItem = R.layout.list_item_search_result_grade_section_title;
                viewHolderLayout = inflater.inflate(layoutIdForListItem, parent, false);
                viewHolder = new SearchResultSectionTitleViewHolder(viewHolderLayout);
                Log.d(TAG, "onCreateViewHolder: Section Title");
                break;
            case VIEWTYPE_RECOMMENDATION_TITLE:
                layoutIdForListItem = R.layout.list_item_search_results;
                viewHolderLayout = inflater.inflate(layoutIdForListItem, parent, false);
                viewHolder = new SearchResultViewHolder(viewHolderLayout);
                Log.d(TAG, "onCreateViewHolder: Recommendation Title");
                break;
            case VIEWTYPE_NO_INFO:
                layoutIdForListItem = R.layout.list_item_no_info_available;
                viewHolderLayout = inflater.inflate(layoutIdForListItem, parent, false);
                viewHolder = new SearchResultNoInfoAvailViewHolder(viewHolderLayout);
            default:
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = holder.getItemViewType();
        switch (itemViewType){
            case VIEWTYPE_SECTION_TITLE:
                GradeEnum ge = (GradeEnum)mSpecRecomList.get(position);
                SearchResultSectionTitleViewHolder searchResultSectionTitleViewHolder = (SearchResultSectionTitleViewHolder)holder;
                // The header text is the enum constant's name and its title joined by " - ".
                // Color.parseColor throws IllegalArgumentException if htmlColorCode is not in a
                // format it accepts.
                searchResultSectionTitleViewHolder.mGradeSectionTitleTextView.setText(ge.name() + " - " + ge.title());
                searchResultSectionTitleViewHolder.mGradeSectionTitleTextView.setBackgroundColor(Color.parseColor(ge.htmlColorCode()));
                break;
            case VIEWTYPE_RECOMMENDATION_TITLE:
                SpecRecomListBean bean = (SpecRecomListBean) mSpecRecomList.get(position);
                SearchResultViewHolder searchResultViewHolder = (SearchResultViewHolder)holder;
                // A null element is classified as a recommendation but is not bound, so the
                // recycled view keeps whatever it showed before.
                if(bean != null){
                    setViewHolder(searchResultViewHolder, bean);
                }
                break;
            case VIEWTYPE_NO_INFO:
                SearchResultNoInfoAvailViewHolder searchResultNoInfoAvailViewHolder = (SearchResultNoInfoAvailViewHolder)holder;
                Log.d(TAG, "onBindViewHolder: VIEWTYPE_NO_INFO");
            default:
                break;
        }

    }

    /**
     * Binds one recommendation row: its title, bookmark icon, the visibility of the optional
     * buttons, and the click listeners. The visible buttons get fresh listeners on each bind, so a
     * recycled holder acts on its current bean.
     */
    private void setViewHolder(SearchResultViewHolder searchResultViewHolder, SpecRecomListBean inBean){
        final SpecRecomListBean bean = inBean;
        // convert <strong> tags to <b> for Html.fromHtml
        bean.setShortTitle(bean.getShortTitle().replace("<strong>", "<b>").replace("</strong>", "</b>"));
        String shortTitle = bean.getShortTitle();
        String htmlSHortTitle = shortTitle;
        // A null or empty keyword leaves the title unchanged. Otherwise HtmlTagHandler adds
        // highlighting markup for the keyword before Html.fromHtml turns the string into styled
        // text.
        if( mKeyword != null && mKeyword.length() > 0){
            htmlSHortTitle = HtmlTagHandler.highlightHtmlString_head(shortTitle, mKeyword);
        }
        searchResultViewHolder.mRecomTitleTextView.setText(Html.fromHtml(htmlSHortTitle), TextView.BufferType.SPANNABLE);
        try {
            // Bookmarks are looked up by the short title after the <strong> rewrite. Each of the
            // three caught I/O or parse errors is logged, and the icon keeps whatever image this
            // holder last showed.
            if(BookmarkUtil.isRecommendationBookmarked(mFragment.getContext(),inBean.getShortTitle())){
                searchResultViewHolder.mBookmarkedImageView.setImageResource(R.drawable.ic_bookmark_24);
            } else {
                searchResultViewHolder.mBookmarkedImageView.setImageResource(R.drawable.shape_rect_round);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        }

        // set item buttons
        if(inBean.getDisplayRisk().equals("N")){
            searchResultViewHolder.mRiskFactorsButton.setVisibility(View.INVISIBLE);
        } else {
            searchResultViewHolder.mRiskFactorsButton.setVisibility(View.VISIBLE);
            searchResultViewHolder.mRiskFactorsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both optional buttons open the same dialog for the bean; only the fragment
                    // tag differs. The hosting fragment is set as the target with request code
                    // 100, which the dialog can reach through getTargetFragment.
                    RecommendationDialogFragment fragment = RecommendationDialogFragment.newInstance(bean);
                    fragment.setTargetFragment(mFragment, 100);
                    fragment.show(mFragment.getFragmentManager(),"Risk Factor");
                }
            });
        }
        if(inBean.getDisplayFreqServices().equals("N")){
            searchResultViewHolder.mFreqOfService.setVisibility(View.INVISIBLE);
        } else {
            searchResultViewHolder.mFreqOfService.setVisibility(View.VISIBLE);
            searchResultViewHolder.mFreqOfService.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecommendationDialogFragment fragment = RecommendationDialogFragment.newInstance(bean);
                    fragment.setTargetFragment(mFragment, 100);
                    fragment.show(mFragment.getFragmentManager(),"Frequency of Service");
                }
            });
        }
        searchResultViewHolder.mClinicalSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's fragment manager, where the two dialogs above use the
                // hosting fragment's.
                InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY,  bean)
                        .show(mFragment.getActivity().getSupportFragmentManager(), "Clinician Summary");
            }
        });
        searchResultViewHolder.mRecommendationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The topic ID decides which detail screen opens. Either screen replaces the
                // content of framelayout_search_results and is added to the back stack, so Back
                // returns to this results list.
                if(SearchUtil.isNewTabsByTopicID(bean.getTopicId())){
                    RecomPracticeDetailFragment fragment;
                    // The keyword overload is used only for a non-empty keyword, the same rule the
                    // title highlighting follows.
                    if(mKeyword != null && mKeyword.length() > 0) {
                        fragment = RecomPracticeDetailFragment.newInstance(mCriteria, bean, mKeyword);
                    } else {
                        fragment = RecomPracticeDetailFragment.newInstance(mCriteria, bean);
                    }
                    FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.framelayout_search_results, fragment);

                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    RecomDetailFragment fragment;
                    if(mKeyword != null && mKeyword.length() > 0) {
                        fragment = RecomDetailFragment.newInstance(mCriteria, bean, mKeyword);
                    } else {
                        fragment = RecomDetailFragment.newInstance(mCriteria, bean);
                    }
                    FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.framelayout_search_results, fragment);

                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // Tapping anywhere else on the row does the same as the recommendation button.
        searchResultViewHolder.viewHolderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(SearchUtil.isNewTabsByTopicID(bean.getTopicId())){
                    RecomPracticeDetailFragment fragment;
                    if(mKeyword != null && mKeyword.length() > 0) {
                        fragment = RecomPracticeDetailFragment.newInstance(mCriteria, bean, mKeyword);
                    } else {
                        fragment = RecomPracticeDetailFragment.newInstance(mCriteria, bean);
                    }
                    FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.framelayout_search_results, fragment);

                    transaction.addToBackStack(null);
                    transaction.commit();
                } else {
                    RecomDetailFragment fragment;
                    if(mKeyword != null && mKeyword.length() > 0) {
                        fragment = RecomDetailFragment.newInstance(mCriteria, bean, mKeyword);
                    } else {
                        // default setting with mCriteria and bean
                        fragment = RecomDetailFragment.newInstance(mCriteria, bean);
                    }
                    FragmentTransaction transaction = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.framelayout_search_results, fragment);

                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // Starts from the recommendation type. For example, the list [a GradeEnum, a bean,
        // "NO_INFO"] gives the types 0, 1 and 2.
        int viewType = VIEWTYPE_RECOMMENDATION_TITLE;
        Object obj = mSpecRecomList.get(position);
        if(obj instanceof GradeEnum) {
            viewType = VIEWTYPE_SECTION_TITLE;
            Log.d(TAG, "getItemViewType: GradeEnum");
        } else if (obj instanceof String && ((String)obj).equalsIgnoreCase(NO_INFO)) {
            viewType = VIEWTYPE_NO_INFO;
        } else {
            viewType = VIEWTYPE_RECOMMENDATION_TITLE;
            Log.d(TAG, "getItemViewType: VIEWTYPE_RECOMMENDATION_TITLE");
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + mSpecRecomList.size());
        // Headers, beans and the placeholder each count as one item, since they share one list.
        return mSpecRecomList.size();
    }

    /**
     * Holder for a grade header row; binding sets only its text and background colour.
     */
    static class SearchResultSectionTitleViewHolder extends RecyclerView.ViewHolder {
        public View viewHolderLayout;
        public TextView mGradeSectionTitleTextView;

        public SearchResultSectionTitleViewHolder(@NonNull View itemView) {
            super(itemView);
            viewHolderLayout = itemView;
            mGradeSectionTitleTextView = (TextView) itemView.findViewById(R.id.textview_search_result_item_grade_section);
        }
    }

    /**
     * Holder for the placeholder row; its text view is looked up here, but binding leaves it as
     * the layout defines it.
     */
    static class SearchResultNoInfoAvailViewHolder extends RecyclerView.ViewHolder {
        public View viewHolderLayout;
        public TextView mNoInfoAvailTextView;

        public SearchResultNoInfoAvailViewHolder(@NonNull View itemView) {
            super(itemView);
            viewHolderLayout = itemView;
            mNoInfoAvailTextView = (TextView) itemView.findViewById(R.id.textview_no_info_available);
        }
    }

    /**
     * Holder for a recommendation row; its views are found once here, so binding does no lookups.
     */
    static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        public View viewHolderLayout;
        public TextView mRecomTitleTextView;
        public Button mFreqOfService;
        public Button mRiskFactorsButton;
        public Button mRecommendationButton;
        public Button mClinicalSummaryButton;
        public ImageView mBookmarkedImageView;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            viewHolderLayout = itemView;
            mBookmarkedImageView = (ImageView)itemView.findViewById(R.id.imageview_bookmarked);
            mRecomTitleTextView = (TextView) itemView.findViewById(R.id.textview_search_result_item_recomTitle);
            mRecommendationButton = (Button) itemView.findViewById(R.id.button_recommendation);
            // Either branch sets a text size of 10 sp, the unit setTextSize(float) uses.
            if(MainActivity.screenHeight < 2094 && SearchResultTabFragment.display_mode == 0){
                mRecommendationButton.setTextSize(10.0F);
            } else {
                mRecommendationButton.setTextSize(10.0F);
            }
            mClinicalSummaryButton = (Button) itemView.findViewById(R.id.button_clinician_summary);
            mRiskFactorsButton = (Button) itemView.findViewById(R.id.button_risk_factor);
            mFreqOfService = (Button) itemView.findViewById(R.id.button_freq_of_service);

        }
    }
}
