/*
 * Shows a mixed list in a RecyclerView: Grade entries become colored section headers,
 * RecommendationSummary entries become rows with a bookmark icon and action buttons, and the
 * string "NO_INFO" becomes a placeholder card. getItemViewType sorts each item by its runtime
 * type, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the item and
 * fills the views. A non-empty query highlights matches in titles and picks the keyword variants
 * of the detail screens. Tapping a row or its details button replaces R.id.mainlayout with a
 * detail fragment. The risk, frequency and clinician summary buttons open dialogs. The hosting
 * fragment supplies the context, the fragment managers and the activity.
 */
package app.bmi;

import app.email.BookmarkUtil;
import app.email.Highlighter;
import app.email.SearchUtil;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SearchResultsAdapter extends RecyclerView.Adapter {

    private static final String TAG = "SearchResultsRecyclerVi";

    /**
     * Holds Grade values, RecommendationSummary objects and the "NO_INFO" marker. The caller's
     * list is kept as is, not copied, so adding the marker also changes the caller's list.
     */
    private List items;
    /**
     * Not read here; it is only handed on to the detail fragments opened from a row.
     */
    private SearchCriteria callback;
    private Fragment fragment;
    private Grade grade;
    private RecyclerView.ViewHolder holder = null;
    /**
     * Null or empty means no highlighting and the non-keyword detail screens.
     */
    private String query;

    /**
     * getItemViewType returns these values and both switches branch on them, so the three must
     * stay distinct.
     */
    private static final int VIEWTYPE_SECTION_TITLE = 0;
    private static final int VIEWTYPE_RECOMMENDATION_TITLE = 1;
    private static final int VIEWTYPE_NO_INFO = 2;

    static class SectionHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView titleView;

        public SectionHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(R.id.section_title);
        }
    }

    /**
     * Looks up the row's views once, so that binding a recycled row does not repeat findViewById.
     */
    static class RecommendationHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public ImageView iconView;
        public TextView textView;
        public Button detailsButton;
        public Button riskButton;
        public Button frequencyButton;
        public Button clinicianSummaryButton;

        public RecommendationHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.iconView = itemView.findViewById(R.id.bookmarkIcon);
            this.textView = itemView.findViewById(R.id.title);
            this.detailsButton = itemView.findViewById(R.id.detailsButton);

            if(MainActivity.screenHeight < 2094 && SearchTabFragment.orientation == 0) {
                this.detailsButton.setTextSize(10.0f);
            } else {
                this.detailsButton.setTextSize(10.0f);
            }

            this.clinicianSummaryButton = itemView.findViewById(R.id.clinicianSummaryButton);
            this.riskButton = itemView.findViewById(R.id.riskFactorButton);
            this.frequencyButton = itemView.findViewById(R.id.frequencyButton);

        }
    }

    /**
     * messageView is never written during binding, so the card shows the text from its layout.
     */
    static class NoInfoHolder extends RecyclerView.ViewHolder {
        public TextView messageView;
        public View itemView;

        public NoInfoHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.messageView = itemView.findViewById(R.id.message);
        }
    }

    /**
     * Constructor for displaying search results.
     */
    public SearchResultsAdapter(Fragment fragment, List items, SearchCriteria callback) {
        // A null list is replaced by a new list holding only "NO_INFO", and an empty list gets
        // "NO_INFO" appended, so the RecyclerView shows one placeholder card.
        this.fragment = fragment;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList();
            this.items.add("NO_INFO");
        } else if (this.items.size() == 0) {
            this.items.add("NO_INFO");
        }
        this.callback = callback;
    }

    /**
     * Constructor for search results with a grade.
     */
    public SearchResultsAdapter(Fragment fragment, List items, SearchCriteria callback, Grade grade) {
        this.fragment = fragment;
        this.items = items;
        // items must not be null here, because size() is called on it directly.
        if (this.items.size() == 0) {
            this.items.add("NO_INFO");
        }
        this.callback = callback;
        this.grade = grade;
    }

    /**
     * Constructor for search results with a keyword; matches in the titles are highlighted.
     */
    public SearchResultsAdapter(Fragment fragment, List items, SearchCriteria callback, String query) {
        this.fragment = fragment;
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList();
            this.items.add("NO_INFO");
        } else if (this.items.size() == 0) {
            this.items.add("NO_INFO");
        }
        this.callback = callback;
        this.query = query;
    }

    /**
     * Constructor for search results with a grade and a keyword.
     */
    public SearchResultsAdapter(Fragment fragment, List items, SearchCriteria callback, Grade grade, String query) {
        this.fragment = fragment;
        this.items = items;
        if (this.items.size() == 0) {
            this.items.add("NO_INFO");
        }
        this.callback = callback;
        this.grade = grade;
        this.query = query;
    }

    /**
     * getItemViewType only returns the three known types, so one of the three cases always builds
     * the holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parentView, int viewType) {
        holder = null;
        View itemView;

        LayoutInflater inflater = LayoutInflater.from(parentView.getContext());

        switch (viewType) {
            case VIEWTYPE_SECTION_TITLE:
                itemView = inflater.inflate(R.layout.card_search_section_title, parentView, false);
                holder = new SectionHolder(itemView);
                Log.d(TAG, "onCreateViewHolder: Section Title");
                break;

            case VIEWTYPE_RECOMMENDATION_TITLE:
                itemView = inflater.inflate(R.layout.card_search_recommendation_title, parentView, false);
                holder = new RecommendationHolder(itemView);
                Log.d(TAG, "onCreateViewHolder: Recommendation Title");
                break;

            case VIEWTYPE_NO_INFO:
                itemView = inflater.inflate(R.layout.card_search_no_info, parentView, false);
                holder = new NoInfoHolder(itemView);
                break;

            default:
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The type was set by getItemViewType from the item at this position, so each cast below
        // matches the item.
        switch (holder.getItemViewType()) {
            case VIEWTYPE_SECTION_TITLE:
                SectionHolder sectionHolder = (SectionHolder) holder;
                Grade g = (Grade) this.items.get(position);
                // For example, a grade whose name is A shows "A - " followed by its label.
                // getColor must return a string that Color.parseColor accepts, such as "#RRGGBB",
                // or parseColor throws IllegalArgumentException.
                sectionHolder.titleView.setText(g.name() + " - " + g.getLabel());
                sectionHolder.titleView.setBackgroundColor(Color.parseColor(g.getColor()));

                break;

            case VIEWTYPE_RECOMMENDATION_TITLE:
                final RecommendationSummary summary = (RecommendationSummary) this.items.get(position);
                RecommendationHolder recommendationHolder = (RecommendationHolder) holder;
                // getItemViewType puts a null entry on this path, and this check stops
                // bindRecommendation from failing on it.
                if (summary != null) {
                    bindRecommendation(recommendationHolder, summary);
                }
                break;

            case VIEWTYPE_NO_INFO:
                NoInfoHolder noInfoHoler = (NoInfoHolder) holder;
                Log.d(TAG, "onBindViewHolder: VIEWTYPE_NO_INFO");
                break;

            default:
                break;
        }
    }

    /**
     * Populates the RecommendationHolder ViewHolder with relevant values.
     */
    private void bindRecommendation(RecommendationHolder holder, final RecommendationSummary summary) {
        // Rewrites <strong> as <b> and stores the result back in the summary.
        // "<strong>Fall</strong> risk" becomes "<b>Fall</b> risk". Binding the row again changes
        // nothing more, and the bookmark lookup below sees the rewritten title.
        summary.setShortTitle( summary.getShortTitle().replace("<strong>", "<b>"));
        summary.setShortTitle( summary.getShortTitle().replace("</strong>", "</b>"));
        String shortTitle = summary.getShortTitle();
        // Only the local copy gets the highlight markup, so the title stored in the summary stays
        // free of it.
        if ((this.query != null) && (this.query.length() > 0)) {
            shortTitle = Highlighter.highlightText(shortTitle, this.query);
        }

        // Html.fromHtml turns the <b> tags and the highlight markup into styled spans.
        holder.textView.setText(Html.fromHtml(shortTitle), TextView.BufferType.SPANNABLE);

        // Rows are recycled, so the icon is reset before the lookup. Otherwise the row could keep
        // a filled icon from the item it showed before.
        holder.iconView.setImageResource(R.drawable.bookmark_empty);
        try {
            // The lookup uses the stored title with <b> tags but without highlight markup, so
            // bookmarked titles must match that form. If an exception is caught, the icon stays
            // empty.
            if(BookmarkUtil.containsTitle(fragment.getContext(), summary.getShortTitle())) {
                holder.iconView.setImageResource(R.drawable.bookmark_clicked);
            } else {
                holder.iconView.setImageResource(R.drawable.bookmark_empty);
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "setViewHolder(): " + e.getMessage(), e);
        }

        // A value of exactly "N" hides the button, and any other value shows it. INVISIBLE keeps
        // the button's space, so the row layout does not shift. getDisplayRisk must not return
        // null, since equals is called on its result.
        if (summary.getDisplayRisk().equals("N")) {
            holder.riskButton.setVisibility(View.INVISIBLE);
        } else {
            holder.riskButton.setVisibility(View.VISIBLE);
            holder.riskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecomInfoDialogFragment dialog = RecomInfoDialogFragment.newInstance(summary);
                    // The dialog targets the hosting fragment with request code 100, so the dialog
                    // can reach that fragment.
                    dialog.setTargetFragment(fragment, 100);

                    FragmentManager ft = fragment.getFragmentManager();
                    dialog.show(ft, "Risk Factor");
                }
            });
        }

        // Follows the same "N" rule as the risk button, using the frequency-of-service flag.
        if (summary.getDisplayFreqServices().equals("N")) {
            holder.frequencyButton.setVisibility(View.INVISIBLE);
        } else {
            holder.frequencyButton.setVisibility(View.VISIBLE);
                holder.frequencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RecomInfoDialogFragment dialog = RecomInfoDialogFragment.newInstance(summary);
                        dialog.setTargetFragment(fragment, 100);

                        FragmentManager ft = fragment.getFragmentManager();
                        dialog.show(ft, "Frequency of Service");
                    }
                });
        }

        // This button is never hidden. Its dialog is shown through the activity's support fragment
        // manager, not the fragment's own manager.
        holder.clinicianSummaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InformationDialogFragment infoDialogFragment = InformationDialogFragment.newRecomInstance(
                        InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, summary
                );

                infoDialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "Clinician Summary");
            }
        });

        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment objFrag = null;
                FragmentTransaction objFFT = null;
                // The topic's date picks the screen. A topic newer than the data opens
                // RecomDetailsMainFragment, otherwise it opens RecommendationDetailsFragment. The
                // keyword variants are used only for a non-empty query. Keep this in step with the
                // row click handler below, which repeats the same routing.
                boolean newerTopic = SearchUtil.isTopicNewerThanDataDate(summary.getTopicId());
                if (newerTopic) {
                    if ((query != null) && (query.length() > 0)) {
                        objFrag = RecomDetailsMainFragment.newCriteriaKeywordInstance(callback, summary, query);
                    } else {
                        objFrag = RecomDetailsMainFragment.newCriteriaRecommendationInstance(callback, summary);
                    }

                    objFFT = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    objFFT.replace(R.id.mainlayout, objFrag);
                    // Putting the transaction on the back stack lets Back return to these search
                    // results.
                    objFFT.addToBackStack(null);
                    objFFT.commit();
                } else {
                    if ((query != null) && (query.length() > 0)) {
                        objFrag = RecommendationDetailsFragment.newKeywordSelectionInstance(callback, summary, query);
                    } else {
                        objFrag = RecommendationDetailsFragment.newSelectionInstance(callback, summary);
                    }

                    objFFT = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    objFFT.replace(R.id.mainlayout, objFrag);
                    objFFT.addToBackStack(null);
                    objFFT.commit();
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment objFrag = null;
                FragmentTransaction objFFT = null;
                // The date check runs on each tap, not at bind time.
                boolean newerTopic = SearchUtil.isTopicNewerThanDataDate(summary.getTopicId());
                if (newerTopic) {
                    if ((query != null) && (query.length() > 0)) {
                        objFrag = RecomDetailsMainFragment.newCriteriaKeywordInstance(callback, summary, query);
                    } else {
                        objFrag = RecomDetailsMainFragment.newCriteriaRecommendationInstance(callback, summary);
                    }

                    objFFT = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    objFFT.replace(R.id.mainlayout, objFrag);
                    objFFT.addToBackStack(null);
                    objFFT.commit();
                } else {
                    if ((query != null) && (query.length() > 0)) {
                        objFrag = RecommendationDetailsFragment.newKeywordSelectionInstance(callback, summary, query);
                    } else {
                        objFrag = RecommendationDetailsFragment.newSelectionInstance(callback, summary);
                    }

                    objFFT = fragment.getActivity().getSupportFragmentManager().beginTransaction();
                    objFFT.replace(R.id.mainlayout, objFrag);
                    objFFT.addToBackStack(null);
                    objFFT.commit();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d(TAG, "getItemCount: " + items.size());
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        Object item = this.items.get(position);

        if (item instanceof Grade) {
            Log.d(TAG, "getItemViewType: GradeEnum");
            return VIEWTYPE_SECTION_TITLE;
        } else if (item instanceof String && ((String) item).equalsIgnoreCase("NO_INFO")) {
            return VIEWTYPE_NO_INFO;
        }

        Log.d(TAG, "getItemViewType: VIEWTYPE_RECOMMENDATION_TITLE");
        return VIEWTYPE_RECOMMENDATION_TITLE;
    }

}
