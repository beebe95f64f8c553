/*
 * Shows one saved search's recommendations for a single grade tab as a flat list with a Relevant
 * section and a Non-Relevant section, and lets the user swipe a recommendation left to move it to
 * the other section. setUpResultListWithSectionHeaders builds both sections from the saved search
 * criteria and the bean's non-relevant token list, and records where the non-relevant section
 * begins. onSwiped reads that boundary, edits the bean, writes it to XML and then rebuilds the
 * list with a new adapter. The grade and the bean arrive as newInstance arguments, and onCreate
 * must read them before onCreateView uses them.
 */
package gov.fenvara.epss.savesearches;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.MockUpUtil;
import gov.fenvara.epss.util.SavedSearchXmlUtil;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SaveSearchTabFragment extends Fragment {

    private static final String TAG = "SaveSearchTabFragment";
    /**
     * Static, so every instance of this fragment shares it; each configuration change sets it to 1
     * when the screen is wider than tall and to 0 otherwise.
     */
    public static int display_mode;
    /**
     * Must be the name of a GradeEnum constant, because GradeEnum.valueOf is called on it and
     * throws IllegalArgumentException for any other string.
     */
    private String mGrade;
    private TextView mGradeTitleTextView;

    private RecyclerView mSaveSearchRecyclerView;
    private RecyclerView.Adapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    private SaveSearchBean mSaveSearchBean;

    /**
     * Both lists are reassigned on every call to setUpResultListWithSectionHeaders, so a swipe's
     * edits to them last only until the next rebuild.
     */
    private List<SpecRecomListBean> mRelevantList;
    private List<SpecRecomListBean> mNonRelevantList;

    /**
     * Index in mResults of the first row after the NONRELEVANT header; lower indices, headers
     * included, belong to the Relevant section. Example: a grade A tab with three relevant rows
     * gives [RELEVANT, r1, r2, r3, NONRELEVANT, ...], so this is 5.
     */
    private int nonRelevantStartPosition = 0;

    /**
     * The flat row list given to the adapter, mixing RelevantTitle headers, GradeEnum headers (All
     * tab only) and SpecRecomListBean rows.
     */
    private List<Object> mResults;

    /**
     * The tab string must be a GradeEnum constant name; both values are stored under the keys that
     * onCreate reads back.
     */
    public static SaveSearchTabFragment newInstance(String tab, SaveSearchBean bean) {
        Bundle bundle = new Bundle();
        bundle.putString("Selected Tab", tab);
        bundle.putSerializable("SAVED_SEARCH", bean);

        SaveSearchTabFragment fragment = new SaveSearchTabFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments were set by newInstance; without them getArguments returns null
        // and the next line throws.
        Bundle bundle = getArguments();
        mGrade = bundle.getString("Selected Tab");
        mSaveSearchBean = (SaveSearchBean) bundle.getSerializable("SAVED_SEARCH");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Set the toolbar title
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle("Saved Searches");

        this.setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.fragment_save_search_tab, container, false);
        rootView.setBackgroundColor(Color.WHITE);

        mGradeTitleTextView = (TextView) rootView.findViewById(R.id.textview_gradeTitle_save_search);

        mGradeTitleTextView.setText(GradeEnum.valueOf(mGrade).title());

        // RecycleView
        mLayoutManager = new LinearLayoutManager(getContext());
        // Must run before the adapter is created, because it also sets nonRelevantStartPosition,
        // which onSwiped relies on.
        mResults = setUpResultListWithSectionHeaders();
        mRecyclerViewAdapter = new SaveSearchTabAdapter(this, mResults, mSaveSearchBean, GradeEnum.valueOf(mGrade));
        mSaveSearchRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_save_search);
        mSaveSearchRecyclerView.setLayoutManager(mLayoutManager);
        mSaveSearchRecyclerView.setAdapter(mRecyclerViewAdapter);
        mSaveSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        ItemTouchHelper.Callback callback = new SaveSearchTabItemHelperCallback();
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(mSaveSearchRecyclerView);

        return rootView;
    }

    /**
     * Allows left swipes only and no drag directions; getSwipeDirs then restricts swiping row by
     * row.
     */
    class SaveSearchTabItemHelperCallback extends ItemTouchHelper.SimpleCallback {

        public SaveSearchTabItemHelperCallback(){
            super(0, ItemTouchHelper.LEFT);
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            int position = viewHolder.getAdapterPosition();

            // Only recommendation rows (view type 2) can be swiped
            switch (viewHolder.getItemViewType()) {
                case 2:
                    return super.getSwipeDirs(recyclerView, viewHolder);
                default:
                    return 0;
            }

        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Returns false because no drag direction is enabled, so rows are never reordered.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            int position = viewHolder.getAdapterPosition();

            // The cast assumes the swiped row is a SpecRecomListBean, which relies on getSwipeDirs
            // blocking every row whose view type is not 2.
            SpecRecomListBean targetRow = (SpecRecomListBean) mResults.get(position);

            // Compared with the boundary recorded by the last rebuild, which is why the rebuild at
            // the end of this method has to finish before the next swipe.
            if (position < nonRelevantStartPosition) { //Relevant

                // Removes HTML-like opening, closing and self-closing tags, and the next step
                // removes spaces, commas, colons and hyphens. Example: "<b>Foo</b>, Bar: x-y"
                // becomes "Foo, Bar: x-y" and then the token "FooBarxy".
                String shortTitleWithoutOpenTags = targetRow.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");

                String shortTitleToken = shortTitleWithoutOpenTags.replace(" ", "")
                        .replace(",", "")
                        .replace(":", "")
                        .replace("-", "");

                // Move to Non-Relevant
                List<SpecRecomListBean> findingList2 = SearchUtil.getSpecRecomListBean(shortTitleToken);
                for (SpecRecomListBean targetBean: findingList2) {
                    mRelevantList.remove(targetBean);
                    mNonRelevantList.add(targetBean);
                    mSaveSearchBean.addNonRelevant(String.valueOf(targetBean.getSpecRecomId()));
                }

                // The rebuild uses only this token, not the ids, to place rows in the Non-Relevant
                // section.
                mSaveSearchBean.addNonRelevantToken(shortTitleToken);

                String str = DisplayRecomDetailsUtil.removeHtmlTags(shortTitleWithoutOpenTags);
                String snackbarTemp = "";
                // Long titles are shortened for the message: a 60-character title shows its first
                // 50 characters followed by "... ".
                if (str.length() > 50) {
                    snackbarTemp = str.substring(0, 50) + "... ";
                } else {
                    snackbarTemp = str;
                }

                Snackbar mySnackbar = Snackbar.make(getView(), "Moved \"" + snackbarTemp + "\" to Non-Relevant", Snackbar.LENGTH_LONG);
                View snackbarview = mySnackbar.getView();
                snackbarview.setBackgroundColor(Color.rgb(200, 15, 15));
                TextView textView = (TextView) snackbarview.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                mySnackbar.setActionTextColor(Color.WHITE);
                mySnackbar.show();

            } else if (position >= nonRelevantStartPosition) { //Non-Relevant
                //Move to Relevant
                mNonRelevantList.remove(targetRow);
                mRelevantList.add(targetRow);
                mSaveSearchBean.getNonRelevantList().remove(String.valueOf(targetRow.getSpecRecomId()));

                String curShortTitleToken = targetRow.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>","");

                String shortTitleToken = curShortTitleToken.replace(" ", "")
                        .replace(",", "")
                        .replace(":", "")
                        .replace("-", "");

                // Removing the token is what brings the row back on rebuild, since
                // setUpResultListWithSectionHeaders moves rows by token only; the token is built
                // the same way as in the relevant branch.
                mSaveSearchBean.getNonRelevantTokenList().remove(shortTitleToken);

                // Strips tags again for the message text, then shortens it at 50 characters as the
                // other branch does.
                String str = DisplayRecomDetailsUtil.removeHtmlTags(targetRow.getShortTitle().replaceAll("</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>",""));
                String snackbarTemp = "";
                if (str.length() > 50) {
                    snackbarTemp = str.substring(0, 50) + "... ";
                } else {
                    snackbarTemp = str;
                }

                Snackbar mySnackbar = Snackbar.make(getView(), "Moved \"" + snackbarTemp +"\"to Relevant", Snackbar.LENGTH_SHORT);
                View snackbarview = mySnackbar.getView();
                snackbarview.setBackgroundColor(Color.rgb(200, 15, 15));
                TextView textView = (TextView) snackbarview.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                mySnackbar.setActionTextColor(Color.WHITE);
                mySnackbar.show();
            }

            // Persist changes into an .xml file
            try {
                // Failures are only logged; the list below is still rebuilt from the in-memory
                // bean, so the screen can show changes that were never written.
                SavedSearchXmlUtil.updateSavedSearches(getContext(), mSaveSearchBean);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "onSwiped: " + e.getMessage());
            } catch (IOException e) {
                Log.e(TAG, "onSwiped: " + e.getMessage());
            }

            mResults = null;

            // Replaces the lists edited above: both sections are re-derived from the criteria and
            // the bean's token list, and nonRelevantStartPosition is recomputed for the next
            // swipe. A new adapter is set instead of notifying the old one.
            mResults = setUpResultListWithSectionHeaders();
            mRecyclerViewAdapter = new SaveSearchTabAdapter(SaveSearchTabFragment.this, mResults, mSaveSearchBean, GradeEnum.valueOf(mGrade));
            mSaveSearchRecyclerView.setAdapter(mRecyclerViewAdapter);

        }
    }

    /**
     * Side effects: it reassigns mRelevantList and mNonRelevantList and sets
     * nonRelevantStartPosition. It searches the saved criteria for the tab's grade and filters the
     * results by BMI, then moves every row matched by a stored non-relevant token into the
     * non-relevant list.
     */
    private List<Object> setUpResultListWithSectionHeaders() {

        if(mGrade.equals(GradeEnum.AB.name())) {
            List<SpecRecomListBean> listA = SearchUtil.searchSpecRecomTargetPops(mSaveSearchBean.getSearchCriteria(), "A");
            List<SpecRecomListBean> listB = SearchUtil.searchSpecRecomTargetPops(mSaveSearchBean.getSearchCriteria(), "B");

            // The AB tab merges the A and B searches; the casts need SearchUtil to return
            // ArrayList instances, or a ClassCastException is thrown.
            mRelevantList = SearchUtil.sortSpecRecomListBean((ArrayList<SpecRecomListBean>) listA, (ArrayList<SpecRecomListBean>) listB);


        } else {
            mRelevantList = SearchUtil.searchSpecRecomTargetPops(mSaveSearchBean.getSearchCriteria(), mGrade);
        }

        // Filter the relevant list by the BMI in the search criteria
        MockUpUtil.filterBMI(mSaveSearchBean.getSearchCriteria(), mRelevantList);

        // Starts empty on each rebuild and is filled only through the token loop below.
        mNonRelevantList = new ArrayList<>();

        //Start setup the non-relevant list
        List<String> nonRelevantTokenList;
        // A null token list or id list from the bean is treated as empty.
        if(mSaveSearchBean.getNonRelevantTokenList() != null ) {
            nonRelevantTokenList = mSaveSearchBean.getNonRelevantTokenList();
        } else {
            nonRelevantTokenList = new ArrayList<>();
        }
        List<String> nonRelevantList;
        if(mSaveSearchBean.getNonRelevantList() != null ) {
            nonRelevantList = mSaveSearchBean.getNonRelevantList();
        } else {
            nonRelevantList = new ArrayList<>();
        }
        if (nonRelevantTokenList.size() >0) {
            Iterator<String> it = nonRelevantTokenList.iterator();
            while(it.hasNext()) {
                String token = it.next();
                List<SpecRecomListBean> FindingList = SearchUtil.getSpecRecomListBean(token);
                for (SpecRecomListBean bean: FindingList) {
                    // Only beans currently in the relevant list are moved, so a bean that two
                    // tokens match moves once, and a match outside this tab's results adds
                    // nothing.
                    if (bean != null && mRelevantList.contains(bean)){
                        if (mRelevantList.remove(bean)) {
                            mNonRelevantList.add(bean);
                        }
                    }
                }
            }
        }


        // AB keeps the merged order of its relevant list and re-sorts only the non-relevant list
        // through SearchUtil; the other tabs sort both lists in natural order.
        if(mGrade.equals(GradeEnum.AB.name())) {
            mNonRelevantList = SearchUtil.sortSpecRecomListBean(mNonRelevantList);
        } else {
            Collections.sort(mRelevantList);
            Collections.sort(mNonRelevantList);
        }

        // Setup two Lists with proper sequences with respect to the grade filter
        List<Object> newMRelevantList = new ArrayList<>();
        // Add RelevantTitle into the list to indicate a start position relevant title
        newMRelevantList.add(SaveSearchTabAdapter.RelevantTitle.RELEVANT);
        List<Object> tempMRelevantList = new ArrayList<>();
        List<Object> tempNonRelevantList = new ArrayList<>();

        // On the All tab a GradeEnum header goes before the first row and wherever a row's grade
        // differs from the row before it. Example: grades A, A, B give [A, r1, r2, B, r3]; a grade
        // that comes back after another grade gets a second header.
        if(mGrade.equals(GradeEnum.All.name())) {
            for(int i = 0; i< mRelevantList.size(); i++) {
                SpecRecomListBean curBean = mRelevantList.get(i);
                if(i == 0) {
                    tempMRelevantList.add(GradeEnum.valueOf(curBean.getGrade()));
                } else {
                    SpecRecomListBean preBean = mRelevantList.get(i-1);
                    if(preBean != null && !curBean.getGrade().equals(preBean.getGrade())){
                        tempMRelevantList.add(GradeEnum.valueOf(curBean.getGrade()));
                    }
                }
                tempMRelevantList.add(curBean);
            }

            for(int i = 0; i< mNonRelevantList.size(); i++) {
                SpecRecomListBean curBean = mNonRelevantList.get(i);
                if(i == 0) {
                    tempNonRelevantList.add(GradeEnum.valueOf(curBean.getGrade()));
                } else {
                    SpecRecomListBean preBean = mNonRelevantList.get(i-1);
                    if(preBean != null && !curBean.getGrade().equals(preBean.getGrade())){
                        tempNonRelevantList.add(GradeEnum.valueOf(curBean.getGrade()));
                    }
                }
                tempNonRelevantList.add(curBean);
            }
            newMRelevantList.addAll(tempMRelevantList);
            //Add the non-relevant title
            newMRelevantList.add(SaveSearchTabAdapter.RelevantTitle.NONRELEVANT);
            // Recorded after the NONRELEVANT header is added, so it points at the first
            // non-relevant row. Example: with the five entries above, [RELEVANT, A, r1, r2, B, r3,
            // NONRELEVANT] gives 7.
            nonRelevantStartPosition = newMRelevantList.size();
            newMRelevantList.addAll(tempNonRelevantList);
        } else {
            newMRelevantList.addAll(mRelevantList);
            newMRelevantList.add(SaveSearchTabAdapter.RelevantTitle.NONRELEVANT);
            nonRelevantStartPosition = newMRelevantList.size();
            newMRelevantList.addAll(mNonRelevantList);
        }

        return newMRelevantList;
    }

    @Override
    public void onResume(){
        super.onResume();

    }

    @Override
    public void onPause(){
        super.onPause();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // A square screen counts as portrait, because only a strictly greater width sets
        // landscape.
        if (screenWidth > screenHeight) {
            // Landscape
            display_mode = 1;


        } else {
            // Portrait
            display_mode = 0;

        }
        // Rebuilds the rows and the adapter for the new configuration, which also recomputes the
        // section boundary.
        mResults = setUpResultListWithSectionHeaders();
        mRecyclerViewAdapter = new SaveSearchTabAdapter(this, mResults, mSaveSearchBean, GradeEnum.valueOf(mGrade));
        mSaveSearchRecyclerView.setAdapter(mRecyclerViewAdapter);
        // Goes from the end so that each removal leaves the indices still to be visited unchanged;
        // exactly one DividerItemDecoration is then added back, so repeated changes do not stack
        // dividers.
        for (int i = mSaveSearchRecyclerView.getItemDecorationCount() - 1; i >= 0; i--) {
            if (mSaveSearchRecyclerView.getItemDecorationAt(i) instanceof DividerItemDecoration) {
                mSaveSearchRecyclerView.removeItemDecorationAt(i);
            }
        }
        mSaveSearchRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
    }

}
