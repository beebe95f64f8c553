/*
 * Shows the details of one recommendation chosen while browsing by grade. onCreate reads the
 * selected recommendation and an optional keyword from the intent extras, sets up the toolbar with
 * an up arrow, and places one of four detail fragments in mainlayout. The topic's date chooses the
 * fragment class and the keyword chooses the factory method, with "Browse by Grade" passed as the
 * title in every case.
 */
package gov.fenvara.epss.grades;

import app.bmi.RecomDetailsMainFragment;
import app.bmi.RecommendationDetailsFragment;

import app.email.SearchUtil;

import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import gov.fenvara.epss.R;

public class BrowseByGradeDetailsActivity extends AppCompatActivity {
    /**
     * Left null when the ARG_KEYWORD extra is absent.
     */
    private String keyword;
    private RecommendationSummary selectedRecommendation;

    /**
     * The toolbar's up arrow acts like the back button and reports the navigation as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getIntent().getExtras();
        // The extras must exist and hold the recommendation, because its topic id is read below
        // without a null check.
        this.selectedRecommendation = (RecommendationSummary) bundle.getSerializable("ARG_SELECTED_RECOM");
        if (bundle.getString("ARG_KEYWORD") != null){
            this.keyword = bundle.getString("ARG_KEYWORD");
        }

        this.setContentView(R.layout.sub_main);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);

        SearchCriteria searchCriteria = new SearchCriteria();


        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();


        // The topic's date picks the main-details fragment or the standard details fragment. Within
        // each, the keyword variant is used only for a non-empty keyword, so "" behaves like no
        // keyword.
        if(SearchUtil.isTopicNewerThanDataDate(this.selectedRecommendation.getTopicId())){
            if (this.keyword != null && keyword.length() > 0) {
                RecomDetailsMainFragment recomDetailsFragment1 =   RecomDetailsMainFragment.newRecommendationKeywordInstance("Browse by Grade", this.selectedRecommendation, keyword);
                transaction.replace(R.id.mainlayout, recomDetailsFragment1);
            } else {
                // The criteria variant is given null criteria and only the selected
                // recommendation.
                RecomDetailsMainFragment recomDetailsFragment1 =   RecomDetailsMainFragment.newCriteriaInstance("Browse by Grade", null  , this.selectedRecommendation);
                transaction.replace(R.id.mainlayout, recomDetailsFragment1);
            }
        }else{
            if (this.keyword != null && keyword.length() > 0) {
                RecommendationDetailsFragment recomDetailsFragment1 =   RecommendationDetailsFragment.newKeywordInstance("Browse by Grade", this.selectedRecommendation, keyword);
                transaction.replace(R.id.mainlayout, recomDetailsFragment1);
            } else {
                RecommendationDetailsFragment recomDetailsFragment1 =   RecommendationDetailsFragment.newCriteriaInstance("Browse by Grade", null, this.selectedRecommendation);
                transaction.replace(R.id.mainlayout, recomDetailsFragment1);
            }
        }


        // Only the first creation commits; on recreation the fragment manager restores the
        // fragment already in mainlayout and this transaction is dropped.
        if (savedInstanceState == null) transaction.commit();
    }
}
