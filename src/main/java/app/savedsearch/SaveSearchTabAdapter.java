/*
 * Fills a RecyclerView for one grade tab of a saved search from a mixed list of relevance headers,
 * grade placeholders and recommendation rows. getItemViewType gives each item a type number,
 * onCreateViewHolder picks one of two layouts for that number, and onBindViewHolder fills the row
 * by type. A recommendation row shows its formatted title, a bookmark check and optional risk and
 * frequency buttons. It opens a details screen through the host fragment's activity, picking
 * between two details fragments by topic date. The host fragment supplies the context, the
 * fragment manager for dialogs, and the target for those dialogs.
 */
package app.savedsearch;

import app.email.BookmarkUtil;
import app.email.SearchUtil;
import app.bmi.RecomDetailsMainFragment;
import app.bmi.RecomInfoDialogFragment;
import app.bmi.RecommendationDetailsFragment;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;
import app.guidance.SavedSearch;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SaveSearchTabAdapter extends RecyclerView.Adapter {

    /**
     * Raw list that mixes Relevance, Grade and RecommendationSummary values. Its order decides
     * where headers and rows appear.
     */
    private List items;
    private SavedSearch savedSearch;
    private Fragment fragment;
    private Grade searchTab;


    public SaveSearchTabAdapter(Fragment fragment, List items, SavedSearch savedSearch, Grade tab) {
        this.fragment = fragment;
        this.items = items;
        this.savedSearch = savedSearch;
        searchTab = tab;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Type numbers are 0 for Relevance.RELEVANT, 1 for Relevance.NONRELEVANT, 3 for any Grade, and
     * 2 for everything else. Type 2 items are cast to RecommendationSummary when bound. A null
     * item is neither a Relevance nor a Grade, so it also gets 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof Relevance && items.get(position) == Relevance.RELEVANT)
            return 0;
        else if (items.get(position) instanceof Relevance && items.get(position) == Relevance.NONRELEVANT)
            return 1;
        else if (items.get(position) instanceof Grade)
            return 3;
        else
            return 2;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the item so the casts below match the holder that
        // onCreateViewHolder made for the same number.
        int type = getItemViewType(position);

        if (type == 2) {
            RecommendationViewHolder recommendationHolder = (RecommendationViewHolder) holder;
            final RecommendationSummary summary = (RecommendationSummary) items.get(position);

            // A null summary skips all row setup. Only the row click listener is still attached,
            // and it returns early.
            if (summary != null) {
                // The rewritten title is stored back into the summary, so the bookmark lookup and
                // the no-info check below see the <b> form. For example, "<strong>X</strong>"
                // becomes "<b>X</b>".
                summary.setShortTitle(summary.getShortTitle().replace("<strong>","<b>").replace("</strong>","</b>"));

                // Html.fromHtml turns the <b> tags into bold spans.
                recommendationHolder.descriptionText.setText(Html.fromHtml(
                        summary.getShortTitle()), TextView.BufferType.SPANNABLE);

                // Mark bookmarked recommendations
                recommendationHolder.statusIcon.setImageResource(R.drawable.ic_unchecked_new);
                try {
                    // If one of the caught exceptions occurs, the icon stays unchecked.
                    if (BookmarkUtil.containsTitle(fragment.getContext(), summary.getShortTitle())) {
                        recommendationHolder.statusIcon.setImageResource(R.drawable.ic_checked);
                    } else {
                        recommendationHolder.statusIcon.setImageResource(R.drawable.ic_unchecked_new);
                    }
                }  catch (FileNotFoundException e) {
                    Log.e("SaveSearchTabAdapter", "onBindViewHolder(): " + e.getMessage(), e);
                }  catch (XmlPullParserException e) {
                    Log.e("SaveSearchTabAdapter", "onBindViewHolder(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e("SaveSearchTabAdapter", "onBindViewHolder(): " + e.getMessage(), e);
                }

                // Show or hide risk button
                if (summary.getDisplayRisk().equals("N")) {
                    recommendationHolder.riskFactorButton.setVisibility(View.INVISIBLE);
                } else {
                    recommendationHolder.riskFactorButton.setVisibility(View.VISIBLE);
                    recommendationHolder.riskFactorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecomInfoDialogFragment dialog = RecomInfoDialogFragment
                                    .newInstance(summary);
                            dialog.setTargetFragment(fragment, 100);
                            dialog.show(fragment.getParentFragmentManager(), "Risk Factor");
                        }
                    });
                }
                //Show or hide Frequency button
                if (summary.getDisplayFreqServices().equals("N")) {
                    recommendationHolder.frequencyButton.setVisibility(View.INVISIBLE);
                } else {
                    recommendationHolder.frequencyButton.setVisibility(View.VISIBLE);
                    recommendationHolder.frequencyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            RecomInfoDialogFragment dialog = RecomInfoDialogFragment
                                    .newInstance(summary);
                            dialog.setTargetFragment(fragment, 100);
                            dialog.show(fragment.getParentFragmentManager(), "Frequency of Service");
                        }
                    });
                }

                // Attached on every bind, whatever the display flags, so every bound row can open
                // its clinician summary.
                recommendationHolder.clinicianSummaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InformationDialogFragment summaryDialog = InformationDialogFragment
                                .newRecomInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, summary);
                        summaryDialog.show(fragment.getParentFragmentManager(), "Clinician Summary");
                    }
                });

                // The no-info icon is hidden exactly when the title equals this string, and shown
                // for every other title.
                if(summary.getShortTitle().equals("No Information Available")) {
                    recommendationHolder.noInfoIcon.setVisibility(View.INVISIBLE);
                } else {
                    recommendationHolder.noInfoIcon.setVisibility(View.VISIBLE);
                }

              recommendationHolder.detailsButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // The topic's date picks between RecomDetailsMainFragment and
                      // RecommendationDetailsFragment. The row click below repeats this choice, so
                      // the two must stay in sync.
                      if (SearchUtil.isTopicNewerThanDataDate(summary.getTopicId())) {
                          RecomDetailsMainFragment details = RecomDetailsMainFragment.newSavedInstance("Saved Searches", savedSearch.getTitle(), savedSearch.getCriteria(), summary);
                          FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                          // The main container is replaced and the transaction is added to the
                          // back stack, so Back returns to this list.
                          FragmentTransaction transaction = manager.beginTransaction();
                          transaction.replace(R.id.mainlayout, details);
                          transaction.addToBackStack(null);

                          // Commit the transaction
                          transaction.commit();
                      } else {
                          RecommendationDetailsFragment details = RecommendationDetailsFragment.newSavedInstance("Saved Searches", savedSearch.getTitle(), savedSearch.getCriteria(), summary);
                          FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                          FragmentTransaction transaction = manager.beginTransaction();
                          transaction.replace(R.id.mainlayout, details);
                          transaction.addToBackStack(null);

                          // Commit the transaction
                          transaction.commit();
                      }
                  }
              });
            }
            // Attached to the whole row view, so a tap outside the buttons opens the same details
            // screen as the details button.
            recommendationHolder.holderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Covers the null summary case that the bind step above left without setup.
                    if (summary == null) return;
                    if (SearchUtil.isTopicNewerThanDataDate(summary.getTopicId())) {
                        RecomDetailsMainFragment details = RecomDetailsMainFragment.newSavedInstance("Saved Searches", savedSearch.getTitle(), savedSearch.getCriteria(), summary);
                        FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.mainlayout, details);
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                    } else {
                        RecommendationDetailsFragment details = RecommendationDetailsFragment.newSavedInstance("Saved Searches", savedSearch.getTitle(), savedSearch.getCriteria(), summary);
                        FragmentManager manager = fragment.getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.mainlayout, details);
                        transaction.addToBackStack(null);

                        // Commit the transaction
                        transaction.commit();
                    }
                }
            });
        } else if (type == 0) {
            // Both header kinds share one layout, which has a title view and a placeholder view.
            // Relevance headers show the title, filled with the enum's label and its parsed hex
            // color.
            RelevanceHeaderViewHolder relHolder = (RelevanceHeaderViewHolder) holder;
            relHolder.placeholderText.setVisibility(View.GONE);
            relHolder.titleText.setVisibility(View.VISIBLE);
            relHolder.titleText.setText(Relevance.RELEVANT.getLabel());
            relHolder.titleText.setBackgroundColor(Color.parseColor(Relevance.RELEVANT.getColor()));
        } else if (type == 1) {
            RelevanceHeaderViewHolder nonrelHolder = (RelevanceHeaderViewHolder) holder;
            nonrelHolder.placeholderText.setVisibility(View.GONE);
            nonrelHolder.titleText.setVisibility(View.VISIBLE);
            nonrelHolder.titleText.setText(Relevance.NONRELEVANT.getLabel());
            nonrelHolder.titleText.setBackgroundColor(Color.parseColor(Relevance.NONRELEVANT.getColor()));
        } else if (type == 3) {
            // Grade items show the placeholder instead: the grade name, a dash and its label on
            // the grade's color. For example, a grade named A with label L shows "A - L".
            RelevanceHeaderViewHolder emptyHolder = (RelevanceHeaderViewHolder) holder;
            Grade grade = (Grade)items.get(position);
            emptyHolder.titleText.setVisibility(View.GONE);
            emptyHolder.placeholderText.setVisibility(View.VISIBLE);
            emptyHolder.placeholderText.setText(grade.name() + " - " + grade.getLabel());
            emptyHolder.placeholderText.setBackgroundColor(Color.parseColor(grade.getColor()));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Only type 2 gets the recommendation row layout. Types 0, 1 and 3 all use the header
        // layout, so onBindViewHolder can cast every non-2 holder to RelevanceHeaderViewHolder.
        if (type == 2) {
            View recommendationView = layoutInflater.inflate(R.layout.recommendation_tablerow, parent, false);
            return new RecommendationViewHolder(recommendationView);
        } else {
            View relevanceView = layoutInflater.inflate(R.layout.relevance_header_row_layout, parent, false);
            return new RelevanceHeaderViewHolder(relevanceView);
        }
    }

    /**
     * Looks up a row's views once per inflated row, so binding does not repeat findViewById. The
     * adapter reads these private fields directly.
     */
    static class RecommendationViewHolder extends RecyclerView.ViewHolder{
        private View holderView;
        private TextView descriptionText;
        private Button detailsButton;
        private Button clinicianSummaryButton;
        private Button riskFactorButton;
        private Button frequencyButton;
        private ImageView statusIcon;
        private ImageView noInfoIcon;


        public RecommendationViewHolder(@NonNull View itemView) {
            super(itemView);

            holderView = itemView;
            statusIcon = (ImageView) itemView.findViewById(R.id.vw_statusIcon);
            descriptionText = (TextView) itemView.findViewById(R.id.recommendationText);
            detailsButton = (Button) itemView.findViewById(R.id.detailsButton);
            
            
            if(MainActivity.screenHeight < 2094 && SaveSearchTabFragment2.landscape == 0)
                detailsButton.setTextSize(10);
            else
                detailsButton.setTextSize(10);

            clinicianSummaryButton = (Button) itemView.findViewById(R.id.clinicanianSummaryButton);
            riskFactorButton = (Button) itemView.findViewById(R.id.riskFactorButton);
            frequencyButton = (Button) itemView.findViewById(R.id.frequency);
            noInfoIcon = (ImageView) itemView.findViewById(R.id.vw_noInfoIcon);
        }
    }

    /**
     * Holds both text views of the header layout; onBindViewHolder shows one and hides the other
     * depending on the type.
     */
    static class RelevanceHeaderViewHolder extends RecyclerView.ViewHolder {
        private View holderView;
        private TextView titleText;
        private TextView placeholderText;

        public RelevanceHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            holderView = itemView;
            titleText = (TextView) itemView.findViewById(R.id.relevanceHeaderText);
            placeholderText = (TextView) itemView.findViewById(R.id.emptyHeaderText);
        }
    }

    /**
     * Color strings use the #RRGGBB form that Color.parseColor accepts. The label becomes the
     * header text.
     */
    enum Relevance {
        RELEVANT("RELEVANT", "#81C784"),
        NONRELEVANT("NON-RELEVANT", "#FF4081");

        private String label;
        private String colorHex;

        Relevance(String label, String colorHex) {
            this.label = label;
            this.colorHex = colorHex;
        }

        public String getColor() {
            return colorHex;
        }

        public String getLabel() {
            return label;
        }
    }
}
