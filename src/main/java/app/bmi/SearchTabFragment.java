/*
 * Shows one grade's search results in a RecyclerView, under a heading label and a result count.
 * onCreate reads the tab grade, criteria, title and optional keyword from the arguments. buildView
 * then searches by criteria, and by keyword if present, joins the A and B results for the AB tab,
 * applies the BMI filter when criteria exist, and chooses an adapter. For the All tab the list
 * gets a Grade header wherever the grade changes between consecutive results. When the tab becomes
 * visible with a keyword but no criteria, setUserVisibleHint searches again and
 * onConfigurationChanged rebuilds the adapter from the new results.
 */
package app.bmi;

import app.email.BmiFilter;
import app.email.SearchUtil;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.widget.DividerItemDecoration;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;
import app.guidance.SearchCriteria;

import gov.fenvara.epss.R;

import java.util.ArrayList;
import java.util.List;

public class SearchTabFragment extends Fragment {

    /**
     * Must name a Grade constant; Grade.valueOf throws for any other string.
     */
    private String tabName;

    private Grade tab;


    private TextView countText;
    private TextView tabTitle;

    private SearchCriteria criteria;

    private String keyword;
    private List results;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter adapter;

    private String title = "Search for Recommendations";

    /**
     * Static, so shared by all instances. It is 1 when the display is wider than tall and 0
     * otherwise, set in onConfigurationChanged.
     */
    public static int orientation = 0;

    private View buildView(LayoutInflater inflater, ViewGroup container){
        View v = inflater.inflate(R.layout.fragment_search_tab, container, false);

        tabTitle = (TextView) v.findViewById(R.id.tab_title);
        tabTitle.setText(Grade.valueOf(tabName).getLabel());

        countText = (TextView) v.findViewById(R.id.count);




        // A non-empty keyword searches within the criteria. Null criteria use an empty
        // SearchCriteria and skip the BMI filter.
        if (keyword != null && keyword.length() > 0) {

            if(criteria != null) {
                // The AB tab runs the A and B searches separately and joins them with mergeSorted.
                if(tabName.equalsIgnoreCase("AB")){
                    results = SearchUtil.mergeSorted(
                            (ArrayList) SearchUtil.searchEntriesFiltered(criteria, "A", keyword),
                            (ArrayList) SearchUtil.searchEntriesFiltered(criteria, "B", keyword)
                    );

                }else {
                    results = (ArrayList) SearchUtil.searchEntriesFiltered(criteria, tabName, keyword);
                }
                // Filters results in place using the criteria.
                BmiFilter.filterByBmi(criteria, results);

            }else {
                results = (ArrayList) SearchUtil.searchEntriesFiltered(new SearchCriteria(), tabName, keyword);
            }
            // The count is the number of results, before any header rows are added.
            countText.setText(String.valueOf(results.size()));


        }else {
            if(criteria != null) {
                if(tabName.equalsIgnoreCase("AB")){
                    results = SearchUtil.mergeSorted(
                            (ArrayList) SearchUtil.searchEntries(criteria, "A"),
                            (ArrayList) SearchUtil.searchEntries(criteria, "B")
                    );

                }else {
                    results = (ArrayList) SearchUtil.searchEntries(criteria, tabName);
                }
                BmiFilter.filterByBmi(criteria, results);

            }else {
                results = (ArrayList) SearchUtil.searchEntries(new SearchCriteria(), tabName);
            }
            countText.setText(String.valueOf(results.size()));
        }

        List<Object> combinedList = new ArrayList<Object>();

        // add categories only if in All selected
        if (Grade.All.equals(Grade.valueOf(tabName))) {
            // Walks the results in order and adds a Grade header before the first item and before
            // each item whose grade differs from the previous one. Grades A, A, B give A, item1,
            // item2, B, item3. This relies on results being grouped by grade; for other tabs
            // combinedList stays empty.
            for (int i = 0; i < results.size(); i++) {
                RecommendationSummary item = (RecommendationSummary) results.get(i);
                if (i == 0) {
                    combinedList.add(Grade.valueOf(item.getGrade()));
                } else {
                    RecommendationSummary previousItem = (RecommendationSummary) results.get(i - 1);
                    if (previousItem != null && !item.getGrade().equals(previousItem.getGrade())) {
                        combinedList.add(Grade.valueOf(item.getGrade()));
                    }
                }
                combinedList.add(item);
            }
        }

        layoutManager = new LinearLayoutManager(getContext());

        // Non-All tabs get the plain results, and All gets the header list with Grade.All. The
        // keyword variants also receive the keyword.
        if (keyword != null && keyword.length() > 0) {
            if(!tabName.equals(Grade.All.name()))
                adapter = new SearchResultsAdapter(this, results, criteria, keyword);
            else
                adapter = new SearchResultsAdapter(
                        this,
                        combinedList,
                        criteria,
                        Grade.All,
                        keyword);
        }else {
            if(!tabName.equals(Grade.All.name()))
                adapter = new SearchResultsAdapter(this, results, criteria);
            else
                adapter = new SearchResultsAdapter(
                        this,
                        combinedList,
                        criteria,
                        Grade.All);
        }

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        return v;
    }

    /**
     * These keys must match the ones onCreate reads, and t must be a Grade constant name.
     */
    public static SearchTabFragment newInstance(String title,String t, SearchCriteria criteria) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        args.putString("Selected Tab", t);
        args.putSerializable("criteria", criteria);

        SearchTabFragment fragment = new SearchTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Like newInstance, but also stores the keyword, which onCreate reads, and the result list
     * under its own key.
     */
    public static SearchTabFragment newInstanceWithKeyword(
            String title,
            String t, SearchCriteria criteria,
            ArrayList results,
            String keyword) {
        Bundle args = new Bundle();
        args.putString("ARG_WINDOW_TITLE", title);
        args.putString("Selected Tab", t);
        args.putSerializable("criteria", criteria);
        args.putString("ARG_KEYWORD", keyword);
        args.putSerializable("ARQ_RESULTS", results);

        SearchTabFragment fragment = new SearchTabFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This runs only when the tab becomes visible with a keyword and no criteria; with
        // criteria, buildView has already searched by criteria and keyword. The tab's view must
        // already exist, because countText and recyclerView are used.
        if (isVisibleToUser && this.keyword != null && this.criteria == null) {
            // custom action that you need to do when the TAB gains user focus
            if (tab.equals(Grade.All)) {
                // The All tab searches page names; other tabs filter entries of this grade by the
                // keyword.
                results = SearchUtil.searchPageNames(keyword);
            } else {
                results = SearchUtil.filterEntriesByCategory(tab, keyword);
            }

            countText.setText(String.valueOf(results.size()));
            // Called directly here to rebuild the adapter from the new results.
            onConfigurationChanged(getResources().getConfiguration());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }


    /**
     * Records the orientation from the current display size, then rebuilds the combined list and
     * adapter the same way buildView does and attaches them. recyclerView must already exist, so
     * this works only after onCreateView.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);


        int currentPxWidth = getResources().getDisplayMetrics().widthPixels;
        int currentPxHeight = getResources().getDisplayMetrics().heightPixels;
        if (currentPxWidth> currentPxHeight)
        {
            // Landscape

            orientation = 1;

        }
        else
        {
            // Portrait


            orientation = 0;
        }




        List<Object> combinedList = new ArrayList<Object>();
        // Inserts the same grade headers as buildView, from the current results.
        if (Grade.All.equals(Grade.valueOf(tabName))) {
            for (int i = 0; i < results.size(); i++) {
                RecommendationSummary item = (RecommendationSummary) results.get(i);
                if (i == 0) {
                    combinedList.add(Grade.valueOf(item.getGrade()));
                } else {
                    RecommendationSummary previousItem = (RecommendationSummary) results.get(i - 1);
                    if (previousItem != null && !item.getGrade().equals(previousItem.getGrade())) {
                        combinedList.add(Grade.valueOf(item.getGrade()));
                    }
                }
                combinedList.add(item);


            }
        }


        if (keyword != null && keyword.length() > 0) {
            if(!tabName.equals(Grade.All.name()))
                adapter = new SearchResultsAdapter(this, results, criteria, keyword);
            else
                adapter = new SearchResultsAdapter(
                        this,
                        combinedList,
                        criteria,
                        Grade.All,
                        keyword);
        }else {
            if(!tabName.equals(Grade.All.name()))
                adapter = new SearchResultsAdapter(this, results, criteria);
            else
                adapter = new SearchResultsAdapter(
                        this,
                        combinedList,
                        criteria,
                        Grade.All);
        }


        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        tabName = b.getString("Selected Tab");
        tab = Grade.valueOf(tabName);
        criteria = (SearchCriteria) b.getSerializable("criteria");

        if(b.getString("ARG_WINDOW_TITLE") != null){
            title = b.getString("ARG_WINDOW_TITLE");
        }

        // read query from args
        if(b.getString("ARG_KEYWORD") != null){
            keyword = b.getString("ARG_KEYWORD");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The whole view, search included, is built on each call, so a recreated view runs the
        // search again.
        return buildView(inflater, container);
    }



}
