/*
 * Feeds a RecyclerView from one mixed list in which RelevantTitle entries become
 * relevant/non-relevant headers, GradeEnum entries become grade section titles, and any other
 * entry becomes a SpecRecomListBean recommendation row. getItemViewType classifies each position
 * and onCreateViewHolder picks one of two layouts, list_item_save_search for recommendations or a
 * shared header layout for the three header kinds. onBindViewHolder then fills the holder. For
 * recommendation rows it renders the HTML title and sets the bookmark icon from BookmarkUtil. It
 * wires dialog buttons that are hosted by the supplied fragment. Row and button taps open a detail
 * fragment in the activity's R.id.framelayout_search_results container, which replaces the whole
 * saved-search screen and can be undone with Back.
 */
package gov.fenvara.epss.savesearches;

import android.graphics.Color;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.search.RecomDetailFragment;
import gov.fenvara.epss.search.RecomPracticeDetailFragment;
import gov.fenvara.epss.search.RecommendationDialogFragment;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.SearchUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SaveSearchTabAdapter extends RecyclerView.Adapter{
    private static final String TAG = SaveSearchTabAdapter.class.getSimpleName();
    /**
     * Positions map one to one onto this list, so header and section entries count as rows
     * alongside recommendations.
     */
    private List<Object> mRecomList;

    private SaveSearchBean mSaveSearchBean;
    /**
     * The hosting fragment supplies the context for bookmark lookups, the fragment manager and
     * target for dialogs, and the activity for navigation.
     */
    private Fragment mFragment;

    private GradeEnum mGrade;
    static final int TYPE_RELEVANT_HEADER = 0;
    static final int TYPE_NON_RELEVANT_HEADER = 1;
    static final int TYPE_RECOMMENDATION = 2;
    static final int TYPE_SECTION_TITLE = 3;
    static final int TYPE_NO_INFO_AVAILABLE = 4;

    Snackbar mSnackbar;

    /**
     * The list is stored as given, not copied, so later changes to it are only shown after the
     * caller notifies the adapter.
     */
    public SaveSearchTabAdapter(Fragment fragment, List<Object> recomList, SaveSearchBean saveSearchBean, GradeEnum grade) {
        this.mFragment = fragment;
        mRecomList = recomList;
        mSaveSearchBean = saveSearchBean;
        mGrade = grade;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder;

        // Only recommendations get the item layout, and all header types share list_item_header,
        // in which binding toggles which of its two text views is visible.
        if (viewType == TYPE_RECOMMENDATION) {
            View recommendationListLayout = layoutInflater.inflate(R.layout.list_item_save_search, parent, false);

            viewHolder = new SaveSearchViewHolder(recommendationListLayout);

        } else { // header items

            View recommendationListLayout = layoutInflater.inflate(R.layout.list_item_header, parent, false);

            viewHolder = new SaveSearchCategoryViewHolder(recommendationListLayout);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Recomputes the type from the same list entry so the casts below match the holder created
        // for that type.
        int viewType = getItemViewType(position);

        if(viewType == TYPE_RECOMMENDATION) {
            // A null entry is classified as a recommendation, so bean may be null here: filling is
            // skipped, but the row click listener is still set and guards against null itself.
            final SpecRecomListBean bean = (SpecRecomListBean)mRecomList.get(position);
            SaveSearchViewHolder myViewHolder = (SaveSearchViewHolder)holder;

            // Set the recommendation title
            if (bean != null) {
                String recomTitle = bean.getShortTitle();
                // The converted title is written back into the bean, so later binds find no strong
                // tags left, and the detail screens and the bookmark lookup see the b form.
                recomTitle  = recomTitle.replace("<strong>", "<b>");
                recomTitle = recomTitle.replace("</strong>", "</b>");
                bean.setShortTitle(recomTitle);

                // Html.fromHtml turns the b tags into bold spans in the displayed title.
                myViewHolder.recomTitleTextView.setText(Html.fromHtml(bean.getShortTitle()), TextView.BufferType.SPANNABLE);

                // If reading bookmarks fails, the error is only logged and the row shows the
                // not-bookmarked icon set below.
                myViewHolder.mBookmarkedImageView.setImageResource(R.drawable.shape_rect_round);
                // The bookmark check is keyed by the short title after the tag conversion above.
                try {
                    if (BookmarkUtil.isRecommendationBookmarked(mFragment.getContext(), bean.getShortTitle())) {
                        myViewHolder.mBookmarkedImageView.setImageResource(R.drawable.ic_bookmark_24);
                    } else {
                        myViewHolder.mBookmarkedImageView.setImageResource(R.drawable.shape_rect_round);
                    }
                } catch (FileNotFoundException fnfe) {
                    Log.e(TAG, "onBindViewHolder(): " + fnfe.getMessage(), fnfe);
                } catch (XmlPullParserException xppe) {
                    Log.e(TAG, "onBindViewHolder(): " + xppe.getMessage(), xppe);
                } catch (IOException ioe) {
                    Log.e(TAG, "onBindViewHolder(): " + ioe.getMessage(), ioe);
                }

                // Both branches set visibility explicitly because holders are recycled; a button
                // hidden for one bean would otherwise stay hidden on a row reused for another.
                // INVISIBLE keeps the button's space in the layout.
                if (bean.getDisplayRisk().equals("N")) {
                    myViewHolder.mRiskFactorsButton.setVisibility(View.INVISIBLE);
                }
                else {
                    myViewHolder.mRiskFactorsButton.setVisibility(View.VISIBLE);
                    myViewHolder.mRiskFactorsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The risk-factor and frequency buttons open the same dialog for this
                            // bean, differing only by the tag passed to show.
                            RecommendationDialogFragment recomDialogFragment = RecommendationDialogFragment.newInstance(bean);
                            recomDialogFragment.setTargetFragment(mFragment, 100);
                            recomDialogFragment.show(mFragment.getFragmentManager(), "Risk Factor");
                        }
                    });
                }

                if (bean.getDisplayFreqServices().equals("N")) {
                    myViewHolder.mFreqOfService.setVisibility(View.INVISIBLE);
                } else {
                    myViewHolder.mFreqOfService.setVisibility(View.VISIBLE);
                    myViewHolder.mFreqOfService.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecommendationDialogFragment recomDialogFragment = RecommendationDialogFragment.newInstance(bean);
                            recomDialogFragment.setTargetFragment(mFragment, 100);
                            recomDialogFragment.show(mFragment.getFragmentManager(), "Frequency of Service");
                        }
                    });
                }


                // This button has no visibility toggle here, so its layout visibility applies to
                // every recommendation row.
                myViewHolder.mClinicalSummaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InformationDialogFragment infoDialogFragment = InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY, bean);
                        infoDialogFragment.show(mFragment.getFragmentManager(), "Clinician Summary");
                    }
                });

                // Recommendation arrow
                if(bean.getShortTitle().equals("No Information Available")) {
                    // Rows whose title is the "No Information Available" placeholder hide the
                    // arrow; like the buttons, it is reset to VISIBLE for other rows because
                    // holders are reused.
                    myViewHolder.mArrowImageView.setVisibility(View.INVISIBLE);
                } else {
                    myViewHolder.mArrowImageView.setVisibility(View.VISIBLE);
                }


                myViewHolder.mRecommendationButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // SearchUtil.isNewTabsByTopicID decides between the practice-detail screen
                        // and the plain detail screen; both receive the saved search's title and
                        // criteria along with the bean.
                        if(SearchUtil.isNewTabsByTopicID(bean.getTopicId())) {
                            Fragment recomPracticeDetailFragment = RecomPracticeDetailFragment.newInstance("Saved Searches", mSaveSearchBean.getSaveSearchTitle(), mSaveSearchBean.getSearchCriteria(), bean);
                            // Uses the activity's fragment manager, not the host's, so the detail
                            // replaces the content of the whole container and Back returns to the
                            // saved search.
                            FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.framelayout_search_results, recomPracticeDetailFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                        else {
                            Fragment recomDetailFragment = RecomDetailFragment.newInstance("Saved Searches", mSaveSearchBean.getSaveSearchTitle(), mSaveSearchBean.getSearchCriteria(), bean);
                            FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                            ft.replace(R.id.framelayout_search_results, recomDetailFragment);
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    }
                });

            }


            // Set the view holder layout click event
            myViewHolder.viewHolderLayout.setOnClickListener(new View.OnClickListener() {
                // Tapping anywhere on the row navigates exactly like the recommendation button
                // above.
                @Override
                public void onClick(View view) {
                    // The row listener is attached even when the entry is null, so the tap is
                    // ignored in that case.
                    if (bean == null) return;
                    if (SearchUtil.isNewTabsByTopicID(bean.getTopicId())) {
                        Fragment recomPracticeDetailFragment = RecomPracticeDetailFragment.newInstance("Saved Searches", mSaveSearchBean.getSaveSearchTitle(), mSaveSearchBean.getSearchCriteria(), bean);
                        FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.framelayout_search_results, recomPracticeDetailFragment);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    else {
                        Fragment recomDetailFragment = RecomDetailFragment.newInstance("Saved Searches", mSaveSearchBean.getSaveSearchTitle(), mSaveSearchBean.getSearchCriteria(), bean);
                        FragmentTransaction ft = mFragment.getActivity().getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.framelayout_search_results, recomDetailFragment);
                        ft.addToBackStack(null);
                        ft.commit();

                    }
                }
            });
        }
        else if(viewType == TYPE_RELEVANT_HEADER) {
            SaveSearchCategoryViewHolder myViewHolder = (SaveSearchCategoryViewHolder) holder;

            // The shared header layout carries both text views, and each header kind hides the one
            // it does not use.
            myViewHolder.gradeSectionTitleTextView.setVisibility(View.GONE);
            myViewHolder.relevantTitleTextView.setVisibility(View.VISIBLE);
            myViewHolder.relevantTitleTextView.setText(RelevantTitle.RELEVANT.title());
            // The background comes from the enum's color string, for example "#81C784" for
            // RELEVANT, parsed by Color.parseColor.
            myViewHolder.relevantTitleTextView.setBackgroundColor(Color.parseColor(RelevantTitle.RELEVANT.color()));
        } else if (viewType == TYPE_NON_RELEVANT_HEADER) {

            SaveSearchCategoryViewHolder myViewHolder = (SaveSearchCategoryViewHolder) holder;
            myViewHolder.gradeSectionTitleTextView.setVisibility(View.GONE);
            myViewHolder.relevantTitleTextView.setVisibility(View.VISIBLE);
            myViewHolder.relevantTitleTextView.setText(RelevantTitle.NONRELEVANT.title());
            myViewHolder.relevantTitleTextView.setBackgroundColor(Color.parseColor(RelevantTitle.NONRELEVANT.color()));
        }
        else if (viewType == TYPE_SECTION_TITLE){
            SaveSearchCategoryViewHolder myViewHolder = (SaveSearchCategoryViewHolder) holder;

            // For a section title the list entry is the grade itself, whose name(), " - " and
            // title() form the label.
            GradeEnum gradeEnum = (GradeEnum)mRecomList.get(position);

            myViewHolder.relevantTitleTextView.setVisibility(View.GONE);
            myViewHolder.gradeSectionTitleTextView.setVisibility(View.VISIBLE);
            myViewHolder.gradeSectionTitleTextView.setText(gradeEnum.name() + " - " + gradeEnum.title());
            // htmlColorCode must be a string Color.parseColor accepts, such as "#RRGGBB", or
            // binding throws IllegalArgumentException.
            myViewHolder.gradeSectionTitleTextView.setBackgroundColor(Color.parseColor(gradeEnum.htmlColorCode()));

        }

    }

    @Override
    public int getItemCount() {
        return mRecomList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Order matters: the two RelevantTitle constants are tested first, then GradeEnum, and
        // anything else, including null, becomes TYPE_RECOMMENDATION.
        if(mRecomList.get(position) instanceof RelevantTitle && mRecomList.get(position) == RelevantTitle.RELEVANT) {
            return TYPE_RELEVANT_HEADER;
        }
        else if (mRecomList.get(position) instanceof RelevantTitle && mRecomList.get(position) == RelevantTitle.NONRELEVANT) {
            return TYPE_NON_RELEVANT_HEADER;
        }
        else if (mRecomList.get(position) instanceof GradeEnum) {
            return TYPE_SECTION_TITLE;
        }
        else {

            return TYPE_RECOMMENDATION;
        }
    }


    /**
     * Holds the header views found once per holder; binding decides which text view is shown.
     */
    static class SaveSearchCategoryViewHolder extends RecyclerView.ViewHolder {
        private View viewHolderLayout;
        private TextView relevantTitleTextView;
        private TextView gradeSectionTitleTextView;

        public SaveSearchCategoryViewHolder(View viewHolderLayout) {
            super(viewHolderLayout);

            this.viewHolderLayout = viewHolderLayout;

            this.relevantTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_relevant_title);
            this.gradeSectionTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_grade_section_title);
        }
    }

    /**
     * Looks up every recommendation-row view once when the holder is created, so binding does no
     * findViewById calls.
     */
    static class SaveSearchViewHolder extends RecyclerView.ViewHolder {
        private View viewHolderLayout;
        private ImageView mBookmarkedImageView;
        private TextView recomTitleTextView;
        private Button mRiskFactorsButton;
        private Button mRecommendationButton;
        private Button mFreqOfService;
        private Button mClinicalSummaryButton;
        private ImageView mArrowImageView;

        public SaveSearchViewHolder(View viewHolderLayout) {
            super(viewHolderLayout);

            this.viewHolderLayout = viewHolderLayout;

            this.mBookmarkedImageView = (ImageView) viewHolderLayout.findViewById(R.id.imageview_save_search_bookmarked);
            this.recomTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_save_search_item_recomTitle);
            this.mRecommendationButton = (Button) viewHolderLayout.findViewById(R.id.button_save_search_button_recommendation);
            int recommendationButtonTextSize;

            // Both branches choose 10, so the button text is 10 sp whatever the screen height or
            // display mode.
            if (MainActivity.screenHeight < 2094 && SaveSearchTabFragment.display_mode == 0)
                recommendationButtonTextSize = 10;
            else
                recommendationButtonTextSize = 10;

            this.mRecommendationButton.setTextSize(recommendationButtonTextSize);

            this.mClinicalSummaryButton = (Button) viewHolderLayout.findViewById(R.id.button_save_search_clinical_summary);
            this.mRiskFactorsButton = (Button) viewHolderLayout.findViewById(R.id.button_save_search_risk_factor);
            this.mFreqOfService = (Button) viewHolderLayout.findViewById(R.id.button_save_search_freq_of_service);
            this.mArrowImageView = (ImageView)viewHolderLayout.findViewById(R.id.imageview_topic_arrow);
        }
    }

    /**
     * Labels and background colors for the two relevance headers; the colors are parsed with
     * Color.parseColor when a header is bound.
     */
    enum RelevantTitle{
        RELEVANT("RELEVANT", "#81C784"),
        NONRELEVANT("NON-RELEVANT", "#FF4081");

        private String mTitle;
        private String mColor;

        RelevantTitle(String title, String color) {
            this.mTitle = title;
            this.mColor = color;
        }

        public String title () { return mTitle; }

        public String color() { return mColor; }
    }
}
