/*
 * Shows one tab of recommendations in a RecyclerView, either for a single grade or for all grades
 * grouped under grade headers. The factory methods store arguments that onCreate reads back,
 * onCreateView turns the result list into rows and a count, and setUserVisibleHint re-runs the
 * keyword search each time the tab becomes visible. The fields results and keyword are shared with
 * the inner adapter, which picks a row type from each element's class: a Grade becomes a header,
 * the string NO_INFO a placeholder, and anything else a RecommendationSummary row whose buttons
 * open dialogs or the details activity. Scroll position is saved on pause and on configuration
 * change, then restored after the adapter is replaced.
 */
package app.browse;

import app.bmi.RecomInfoDialogFragment;
import app.email.BookmarkUtil;
import app.email.Highlighter;
import app.email.SearchUtil;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;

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

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;
import gov.fenvara.epss.grades.BrowseByGradeDetailsActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import gov.fenvara.epss.widget.DividerItemDecoration;

import org.xmlpull.v1.XmlPullParserException;

public class BrowseByGradeTabFragment extends Fragment {
    /**
     * Default title, replaced in onCreate when the ARG_WINDOW_TITLE argument is present.
     */
    private String windowTitle = "Recommendations";
    private TextView titleView;
    private TextView countView;

    private Grade gradeCode;
    private String keyword;
    /**
     * Mixed list read by BrowseAdapter: Grade headers, RecommendationSummary rows and the NO_INFO
     * marker. onCreateView and setUserVisibleHint replace it or append to it, so whatever list it
     * holds at that point must accept add.
     */
    private List results;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Static, so one value is shared by every instance of this fragment. It is set to 1 when width
     * exceeds height in onConfigurationChanged and read by RecommendationViewHolder when a row is
     * inflated; it stays 0 until the first configuration change.
     */
    private static int isLandscape;
    /**
     * Layout manager state captured in onPause and onConfigurationChanged and re-applied after a
     * fresh adapter is set.
     */
    Parcelable scrollState;

    /**
     * Packs title, grade and initial results into the bundle that onCreate reads; results go under
     * the key ARQ_RESULTS, and onCreate must read it with that same spelling.
     */
    public static BrowseByGradeTabFragment newInstance(String windowTitle, Grade gradeCode, ArrayList results) {

        Bundle b = new Bundle();
        b.putString("ARG_WINDOW_TITLE", windowTitle);
        b.putSerializable("ARG_GRADE_CODE", gradeCode);
        b.putSerializable("ARQ_RESULTS", results);

        BrowseByGradeTabFragment fragment = new BrowseByGradeTabFragment();
        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Same bundle as newInstance plus ARG_KEYWORD; a non-null keyword turns on the search refresh
     * in setUserVisibleHint and the highlighting in each row.
     */
    public static BrowseByGradeTabFragment newInstanceWithKeyword(String windowTitle, Grade gradeCode, ArrayList results, String keyword) {

        Bundle b = new Bundle();
        b.putString("ARG_WINDOW_TITLE", windowTitle);
        b.putSerializable("ARG_GRADE_CODE", gradeCode);
        b.putSerializable("ARQ_RESULTS", results);
        b.putString("ARG_KEYWORD", keyword);

        BrowseByGradeTabFragment fragment = new BrowseByGradeTabFragment();
        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so onResume can restore the position after it installs a new adapter; this
        // assumes onCreateView has already set recyclerView.
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        //This allows us to search and update data for this grade select current view
        if (isVisibleToUser) {
            // Without a keyword the list from the arguments is kept as it is. With one, results is
            // rebuilt and the adapter is told the data changed, which needs recyclerView already
            // set by onCreateView; the count label keeps the value set there.
            if (keyword != null) {
                //This will update list of available search results after user enters new keyword
                if (gradeCode.equals(Grade.All)) {
                    // For the all-grades tab the search spans every grade, and the hits are
                    // regrouped under grade headers the same way onCreateView does it.
                    this.results = SearchUtil.searchPageNames(keyword);
                    List searchResults = new ArrayList();
                    for (int i = 0; i < results.size(); i++) {
                        if (results.get(i) instanceof RecommendationSummary) {
                            RecommendationSummary curr = (RecommendationSummary) results.get(i);
                            // A header goes before the first hit and wherever a hit's grade
                            // differs from the hit just before it, so hits sorted by grade get
                            // exactly one header per grade.
                            if (i == 0) {
                                searchResults.add(Grade.valueOf(curr.getGrade()));
                            } else {
                                RecommendationSummary prev = (RecommendationSummary) results.get(i - 1);
                                if (prev != null) {
                                    if (!curr.getGrade().equals(prev.getGrade())) {
                                        searchResults.add(Grade.valueOf(curr.getGrade()));
                                    }
                                }
                            }
                            //update list
                            searchResults.add(curr);
                        }
                    }

                    //updating results to current search value
                    results = null;
                    if (searchResults.size() == 0) {
                        // The NO_INFO marker gives the adapter a single placeholder row of type 2
                        // instead of an empty list.
                        searchResults.add("NO_INFO");
                    }
                    results = searchResults;

                } else {
                    //All other search on grades individually
                    if (gradeCode.equals(Grade.AB)) {
                        // Both branches make the same call, which limits the search to this tab's
                        // grade; the returned list must accept add, since NO_INFO is appended to
                        // it when it is empty.
                        results = SearchUtil.filterEntriesByCategory(gradeCode, keyword);
                        if (results.size() == 0)
                            results.add("NO_INFO");
                    } else {
                        results = SearchUtil.filterEntriesByCategory(gradeCode, keyword);
                        if (results.size() == 0)
                            results.add("NO_INFO");
                    }
                }

                //refresh the view with new data
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new adapter is installed on each resume, and setting it resets the scroll position, so
        // the saved state is restored only afterwards.
        adapter = new BrowseAdapter();
        recyclerView.setAdapter(adapter);
        if (scrollState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Orientation comes from the display size, e.g. 1920 by 1080 pixels gives isLandscape 1;
        // the static value affects only rows inflated after this point.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        if (width > height) {
            isLandscape = 1;
        } else {
            isLandscape = 0;
        }
        // The position is captured before the adapters are swapped because setAdapter drops the
        // current rows; the new adapter makes RecyclerView build fresh view holders, whose
        // constructors read the updated isLandscape.
        scrollState = recyclerView.getLayoutManager().onSaveInstanceState();
        adapter = new BrowseAdapter();
        recyclerView.setAdapter(adapter);
        if (scrollState != null)
            recyclerView.getLayoutManager().onRestoreInstanceState(scrollState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Grade and results are required arguments; onCreateView uses both without null checks.
        gradeCode = (Grade) bundle.getSerializable("ARG_GRADE_CODE");
        results = (List) bundle.getSerializable("ARQ_RESULTS");

        if (bundle.getString("ARG_WINDOW_TITLE") != null)
            windowTitle = bundle.getString("ARG_WINDOW_TITLE");

        // The keyword stays null for instances built by newInstance.
        if (bundle.getString("ARG_KEYWORD") != null)
            keyword = bundle.getString("ARG_KEYWORD");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_by_grade, container, false);

        titleView = (TextView) view.findViewById(R.id.txtCategory);
        titleView.setText(gradeCode.getLabel());

        countView = (TextView) view.findViewById(R.id.txtCount);

        List searchResults = new ArrayList();

        // Counts the inserted headers so they can be subtracted from the number shown in
        // countView.
        int gradeCount = 0;
        // Example: hits with grades A, A, B become [A header, hit, hit, B header, hit], so
        // gradeCount is 2 and the label shows 5 - 2 = 3.
        if (gradeCode.equals(Grade.All)) {
            /* This is the set up for search all grades */
            if (results.size() > 0) {
                for (int i = 0; i < results.size(); i++) {
                    // Elements that are not RecommendationSummary are dropped from the rebuilt
                    // list, and the previous element is cast without a check, so it too must be a
                    // RecommendationSummary.
                    if (results.get(i) instanceof RecommendationSummary) {
                        RecommendationSummary curr = (RecommendationSummary) results.get(i);
                        if (i == 0) {
                            // Grade.valueOf needs the summary's grade string to match a Grade
                            // constant name exactly, otherwise it throws IllegalArgumentException.
                            searchResults.add(Grade.valueOf(curr.getGrade()));
                            gradeCount++;
                        } else {
                            RecommendationSummary prev = (RecommendationSummary) results.get(i - 1);
                            if (prev != null) {
                                if (!curr.getGrade().equals(prev.getGrade())) {
                                    searchResults.add(Grade.valueOf(curr.getGrade()));
                                    gradeCount++;
                                }
                            }
                        }
                        searchResults.add(curr);
                    }
                }
                //replace results with the list grouped under grade headers, or NO_INFO if nothing was found
                results = null;
                if (searchResults.size() == 0)
                    searchResults.add("NO_INFO");
                results = searchResults;
            }
        }

        // For a single-grade tab gradeCount stays 0, so the label is just the size of the argument
        // list.
        countView.setText(String.valueOf((results.size() - gradeCount)));

        // add no info label to results if the results is empty
        if (results.size() == 0) {
            // An empty single-grade list, or an all-grades list that started empty, gets the
            // placeholder here, after the count of 0 has been shown.
            results.add("NO_INFO");
        }

        adapter = new BrowseAdapter();

        // The adapter set here is replaced again in onResume; the divider decoration is added
        // once, since this runs once per created view.
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_browse_by_grade);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        return view;
    }

    /**
     * Holder for grade header rows (view type 0); onBindViewHolder fills in its text and
     * background colour.
     */
    static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView headerView;

        public HeaderViewHolder(View view) {
            super(view);
            this.view = view;
            headerView = (TextView) view.findViewById(R.id.header_textview);
        }
    }

    /**
     * Holder for the NO_INFO placeholder (view type 2); nothing is bound to it, so the row shows
     * whatever its layout defines.
     */
    static class NoInfoViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private TextView messageView;

        public NoInfoViewHolder(View view) {
            super(view);
            this.view = view;
            messageView = (TextView) view.findViewById(R.id.no_info_textview);
        }
    }

    /**
     * Holder for recommendation rows (view type 1), keeping references to every control that
     * bindRecommendation sets.
     */
    static class RecommendationViewHolder extends RecyclerView.ViewHolder {

        private View view;
        private ImageView statusIcon;
        private TextView titleView;
        private TextView descriptionView;
        private Button clinicianButton;
        private Button riskButton;
        private Button frequencyButton;
        private Button detailsButton;
        private ImageView iconView;


        public RecommendationViewHolder(View view) {
            super(view);
            this.view = view;

            titleView = view.findViewById(R.id.header_textview);
            statusIcon = view.findViewById(R.id.checkmark_imageview);
            descriptionView = view.findViewById(R.id.description_textview);
            detailsButton = view.findViewById(R.id.detailsBtn);
            // Reads the static MainActivity.screenHeight and isLandscape at inflation time, so
            // only holders created afterwards reflect a change to them.
            if (MainActivity.screenHeight < 2094 && isLandscape == 0) {
                detailsButton.setTextSize(10f);
            } else {
                detailsButton.setTextSize(10f);
            }
            clinicianButton = view.findViewById(R.id.clinBtn);
            riskButton = view.findViewById(R.id.riskBtn);
            frequencyButton = view.findViewById(R.id.frequencyBtn);
            iconView = view.findViewById(R.id.cellIcon);

        }
    }

    /**
     * Inner rather than static, so it reads the fragment's current results and keyword at bind
     * time; replacing results needs either notifyDataSetChanged or a new adapter to show up.
     */
    private class BrowseAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return results.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Grade maps to 0, the string NO_INFO in any letter case maps to 2, and everything
            // else maps to 1 and is later cast to RecommendationSummary, so results may hold only
            // these three kinds.
            Object obj = results.get(position);
            if (obj instanceof Grade) {
                return 0;
            }
            if (obj instanceof String) {
                if (((String) obj).equalsIgnoreCase("NO_INFO")) {
                    return 2;
                }
            }
            return 1;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            switch (holder.getItemViewType()) {
                case 0:
                    Grade grade = (Grade) results.get(position);
                    HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
                    // Shows the constant name followed by its label; getColor must return a string
                    // that Color.parseColor accepts, such as #RRGGBB, or parseColor throws
                    // IllegalArgumentException.
                    headerHolder.headerView.setText(grade.name() + " - " + grade.getLabel());
                    headerHolder.headerView.setBackgroundColor(Color.parseColor(grade.getColor()));
                    break;
                case 1:
                    final RecommendationSummary recommendation = (RecommendationSummary) results.get(position);
                    RecommendationViewHolder recomHolder = (RecommendationViewHolder) holder;
                    // A null element gets type 1 and is skipped here, so the recycled holder keeps
                    // showing whatever it showed before.
                    if (recommendation != null) {
                        bindRecommendation(recomHolder, recommendation);
                    }
                    break;
                case 2:
                    NoInfoViewHolder messageHolder = (NoInfoViewHolder) holder;
                    break;
            }

        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // An unknown view type leaves holder null, but getItemViewType returns only 0, 1 or 2.
            RecyclerView.ViewHolder holder = null;
            LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
            View view;

            switch (viewType) {
                case 0:
                    view = layoutInflater.inflate(R.layout.row_browseby_grade_header, viewGroup, false);
                    holder = new HeaderViewHolder(view);
                    break;
                case 1:
                    view = layoutInflater.inflate(R.layout.rownew_browse_by_grade, viewGroup, false);
                    holder = new RecommendationViewHolder(view);
                    break;
                case 2:
                    view = layoutInflater.inflate(R.layout.row_browse_by_grade_no_info, viewGroup, false);
                    holder = new NoInfoViewHolder(view);
                    break;
            }

            return holder;
        }

        private void bindRecommendation(RecommendationViewHolder holder, final RecommendationSummary recommendation) {
            // The converted title is written back into the recommendation, so later binds find no
            // strong tags and leave it unchanged; the bookmark lookup below uses this converted
            // title.
            recommendation.setShortTitle(recommendation.getShortTitle().replace("<strong>", "<b>").replace("</strong>", "</b>"));
            String title = recommendation.getShortTitle();

            // Highlighting applies only to the displayed copy and is not stored back into the
            // recommendation.
            if (keyword != null) {
                if (keyword.length() > 0)
                    title = Highlighter.highlightText(title, keyword);
            }

            holder.descriptionView.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);

            // If the bookmark lookup fails, the error is only logged and the icon stays empty.
            holder.statusIcon.setImageResource(R.drawable.ic_progress_btn);
            // Bookmarks are matched by the stored short title with b tags, not by the highlighted
            // copy.
            try {
                if (BookmarkUtil.containsTitle(BrowseByGradeTabFragment.this.getContext(), recommendation.getShortTitle())) {
                    holder.statusIcon.setImageResource(R.drawable.btn_gp_bookmark_clicked);
                } else {
                    holder.statusIcon.setImageResource(R.drawable.ic_progress_btn);
                }
            } catch (FileNotFoundException fnf) {
                Log.e("BrowseByGradeTabFragmen", "setViewHolder(): " + fnf.getMessage(), fnf);
            } catch (IOException ioe) {
                Log.e("BrowseByGradeTabFragmen", "setViewHolder(): " + ioe.getMessage(), ioe);
            } catch (XmlPullParserException xml) {
                Log.e("BrowseByGradeTabFragmen", "setViewHolder(): " + xml.getMessage(), xml);
            }

            // Both visibility states are set on every bind because holders are recycled, and
            // INVISIBLE keeps the button's space in the layout; getDisplayRisk must not return
            // null, since equals is called on it.
            if (recommendation.getDisplayRisk().equals("N")) {
                holder.riskButton.setVisibility(View.INVISIBLE);
            } else {
                holder.riskButton.setVisibility(View.VISIBLE);
                holder.riskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecomInfoDialogFragment riskDialogFragment = RecomInfoDialogFragment.newInstance(recommendation);
                        // Shown through the parent fragment manager with this fragment as target;
                        // the frequency dialog below is built from the same recommendation and
                        // differs only in its tag.
                        riskDialogFragment.setTargetFragment(BrowseByGradeTabFragment.this, 100);
                        riskDialogFragment.show(BrowseByGradeTabFragment.this.getParentFragmentManager(), "Risk Factor");
                    }
                });
            }

            if (recommendation.getDisplayFreqServices().equals("N")) {
                holder.frequencyButton.setVisibility(View.INVISIBLE);
            } else {
                holder.frequencyButton.setVisibility(View.VISIBLE);
                holder.frequencyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RecomInfoDialogFragment freqDialogFragment = RecomInfoDialogFragment.newInstance(recommendation);
                        freqDialogFragment.setTargetFragment(BrowseByGradeTabFragment.this, 100);
                        freqDialogFragment.show(BrowseByGradeTabFragment.this.getParentFragmentManager(), "Frequency of Service");
                    }
                });
            }
            holder.clinicianButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    InformationDialogFragment informationDialogFragment =
                            InformationDialogFragment.newRecomInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, recommendation);
                    // Unlike the risk and frequency dialogs, this one goes through the activity's
                    // fragment manager and has no target fragment.
                    informationDialogFragment.show(BrowseByGradeTabFragment.this.getActivity().getSupportFragmentManager(), "Clinician Summary");
                }
            });
            holder.detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Hands the recommendation to the details activity, plus the keyword when it
                    // is non-empty, under the same ARG_KEYWORD key this fragment reads.
                    Intent intent = new Intent(BrowseByGradeTabFragment.this.getActivity(), BrowseByGradeDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ARG_SELECTED_RECOM", recommendation);
                    if (keyword != null) {
                        if (keyword.length() > 0)
                            bundle.putString("ARG_KEYWORD", keyword);
                    }
                    intent.putExtras(bundle);
                    BrowseByGradeTabFragment.this.getActivity().startActivity(intent);
                }
            });

            // An id of -1 marks a row that cannot be opened; its click listener is cleared because
            // a recycled holder may still carry one from an earlier item.
            if (recommendation.getSpecRecomId() != -1) {
                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BrowseByGradeTabFragment.this.getActivity(), BrowseByGradeDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("ARG_SELECTED_RECOM", recommendation);
                        if (keyword != null) {
                            if (keyword.length() > 0)
                                bundle.putString("ARG_KEYWORD", keyword);
                        }
                        intent.putExtras(bundle);
                        BrowseByGradeTabFragment.this.getActivity().startActivity(intent);
                    }
                });
            } else {
                holder.view.setOnClickListener(null);
            }
            // This check must stay after the risk and frequency blocks: for an id of -1 it hides
            // them even if their display flags made them visible above, while for any other id it
            // leaves them as those flags set them.
            if (recommendation.getSpecRecomId() == -1) {
                holder.statusIcon.setVisibility(View.INVISIBLE);
                holder.riskButton.setVisibility(View.INVISIBLE);
                holder.frequencyButton.setVisibility(View.INVISIBLE);
                holder.clinicianButton.setVisibility(View.INVISIBLE);
                holder.detailsButton.setVisibility(View.INVISIBLE);
                holder.iconView.setVisibility(View.INVISIBLE);
            } else {
                holder.statusIcon.setVisibility(View.VISIBLE);
                holder.clinicianButton.setVisibility(View.VISIBLE);
                holder.detailsButton.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.VISIBLE);
            }
        }
    }
}
