/*
 * Shows one grade tab of a saved search as a list split into a relevant section and a non-relevant
 * section, and lets the user swipe rows between the two. newInstance packs the tab name and the
 * SavedSearch into arguments, onCreate unpacks them, and onCreateView calls buildItemList to build
 * the flat row list handed to SaveSearchTabAdapter. buildItemList also sets the relevantList and
 * nonRelevantList fields and relevantCount, which SwipeCallback reads to decide which way a swiped
 * row moves. After each swipe the callback edits the saved search's tags and entries, writes the
 * search to disk, and rebuilds the rows and adapter. onConfigurationChanged rebuilds them the same
 * way, so it relies on recyclerView having been set by onCreateView.
 */
package app.savedsearch;

import app.email.BmiFilter;
import app.email.RecomDetailsUtil;
import app.email.SavedSearchXmlUtil;
import app.email.SearchUtil;
import app.guidance.Grade;
import app.guidance.RecommendationSummary;
import app.guidance.SavedSearch;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import gov.fenvara.epss.widget.DividerItemDecoration;

import gov.fenvara.epss.R;

public class SaveSearchTabFragment2 extends Fragment {
    /**
     * Static, so every instance shares it; onConfigurationChanged sets it to 1 when the display is
     * wider than it is tall and to 0 otherwise.
     */
    public static int landscape = 0;
    private String selectedTab;

    private SavedSearch savedSearch;
    /**
     * Number of rows in items up to and including the NONRELEVANT header, so any position below it
     * is in the relevant section; for example, the RELEVANT header, three relevant rows and the
     * NONRELEVANT header give 5, and rows from position 5 on are non-relevant.
     */
    private int relevantCount = 0;

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;

    private TextView titleView;

    /**
     * Flat rows for the adapter: Relevance section headers, Grade group headers on the All tab,
     * and RecommendationSummary rows.
     */
    private List items;
    private List relevantList;
    private List nonRelevantList;

    public SaveSearchTabFragment2() {

    }

    /**
     * Creates a new instance with the selected tab returned on click from adapter.
     * The savedSearch object is passed to retrieve the list;
     *
     * @param selectedTab tab which was selected from the holder
     * @param savedSearch the full object with a list
     * @return a new Tab fragment instance
     */
    public static SaveSearchTabFragment2 newInstance( String selectedTab, SavedSearch savedSearch ) {
        // These keys must match the ones onCreate reads back.
        Bundle args = new Bundle();
        args.putString( "Selected Tab", selectedTab );
        args.putSerializable( "SAVED_SEARCH", savedSearch );

        SaveSearchTabFragment2 fragment = new SaveSearchTabFragment2();
        fragment.setArguments( args );
        return fragment;
    }

    // gathers all of the data for the activity tab selected
    private List buildItemList() {
        // The AB tab merges the separate A and B search results, while any other tab passes its
        // own name to searchEntries as the grade.
        if( selectedTab.equals( Grade.AB.name() ) ) {
            relevantList = SearchUtil.mergeSorted( (ArrayList) SearchUtil.searchEntries(savedSearch.getCriteria(),"A"), (ArrayList) SearchUtil.searchEntries(savedSearch.getCriteria(),"B") );

        }
        else
            relevantList = SearchUtil.searchEntries(savedSearch.getCriteria(), selectedTab );

        // The filter's return value is not used, so whatever it does happens on relevantList
        // itself.
        BmiFilter.filterByBmi( savedSearch.getCriteria(), relevantList);

        nonRelevantList = new ArrayList();

        List tags = new ArrayList();
        List entries = new ArrayList();

        // A saved search with null tags falls back to an empty list, so the loop below is skipped
        // rather than failing.
        if( savedSearch.getTags() != null )
            tags = savedSearch.getTags();
        if( savedSearch.getEntries() != null )
            entries = savedSearch.getEntries();

        // searches in the relevants list and removes any guidance that was swiped
        if( tags.size() > 0 ) {
            for (Object tag : tags) {
                // Each tag is a compacted short title stored by onSwiped; searchByName maps it
                // back to guidance, and only guidance currently in relevantList moves, so a tag
                // that matches guidance from another tab changes nothing here.
                List guidances = SearchUtil.searchByName( (String) tag );

                for( Object guid : guidances )
                {
                    if( guid != null && relevantList.contains( guid ) ) {
                        // Because the move happens only when remove succeeds, guidance matched by
                        // two tags is added to nonRelevantList once: on the second match contains
                        // is already false.
                        if( relevantList.remove( guid) ) {
                            nonRelevantList.add( guid );
                        }
                    }
                }
            }
        }
        // The AB tab keeps its merged order for relevant rows and uses sortByTitle for
        // non-relevant rows. Other tabs use natural ordering, which needs the elements to be
        // Comparable.
        if( selectedTab.equals( Grade.AB.name() ) )
            nonRelevantList = SearchUtil.sortByTitle( nonRelevantList );
        else {
            // Both lists must hold Comparable elements, since natural ordering is used here.
            Collections.sort( relevantList );
            Collections.sort( nonRelevantList );
        }

        final List rItem = new ArrayList();
        rItem.add( SaveSearchTabAdapter.Relevance.RELEVANT );

        List<Object> relevantItemsWithHeaders = new ArrayList<>();
        List<Object> nonRelevantItemsWithHeaders = new ArrayList<>();

        // On the All tab, a Grade header goes before each run of rows sharing a grade, which
        // depends on the sort above grouping equal grades; grades A, A, B give [A header, row1,
        // row2, B header, row3].
        if( selectedTab.equals( Grade.All.name() ) ){

            for( int i=0; i < relevantList.size(); i++ ) {
                RecommendationSummary current = (RecommendationSummary)relevantList.get( i );

                if (i == 0)
                    relevantItemsWithHeaders.add( Grade.valueOf( current.getGrade() ) );
                else {
                    RecommendationSummary previous = ( RecommendationSummary )relevantList.get( i - 1 );
                    if( previous != null && !current.getGrade().equals( previous.getGrade() ) )
                        relevantItemsWithHeaders.add( Grade.valueOf( current.getGrade() ) );
                }
                relevantItemsWithHeaders.add( current );
            }
            for( int i=0; i < nonRelevantList.size(); i++ ) {
                RecommendationSummary current = (RecommendationSummary)nonRelevantList.get( i );
                if( i==0 )
                    nonRelevantItemsWithHeaders.add( Grade.valueOf( current.getGrade() ) );
                else {
                    RecommendationSummary previous = (RecommendationSummary) nonRelevantList.get( i - 1 );
                    if( previous != null && !current.getGrade().equals( previous.getGrade() ) )
                        nonRelevantItemsWithHeaders.add( Grade.valueOf( current.getGrade() ) );
                }
                nonRelevantItemsWithHeaders.add( current );
            }

            // The final order is RELEVANT header, relevant rows, NONRELEVANT header, then
            // non-relevant rows.
            rItem.addAll( relevantItemsWithHeaders );
            rItem.add( SaveSearchTabAdapter.Relevance.NONRELEVANT );
            // relevantCount is taken after the NONRELEVANT header and before the non-relevant
            // rows, so it marks the first non-relevant position that the swipe callback compares
            // against.
            relevantCount = rItem.size();
            rItem.addAll( nonRelevantItemsWithHeaders );
        }
        else {
            // Other tabs get no Grade headers, only the two section headers.
            rItem.addAll( relevantList);
            rItem.add( SaveSearchTabAdapter.Relevance.NONRELEVANT );
            relevantCount = rItem.size();
            rItem.addAll( nonRelevantList );
        }
        return rItem;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Reload positioning of the Recycler View and its content when a configuration change occurs;
     *
     * @param newConfig class which contains updated device configuration variables and flags
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


        super.onConfigurationChanged( newConfig );

        // Orientation is judged from the current pixel width and height.
        if (getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels)
            landscape = 1;
        else
            landscape = 0;

        // The rows are rebuilt and a fresh adapter is created so the adapter matches the new items
        // list and relevantCount.
        items = buildItemList();
        adapter = new SaveSearchTabAdapter(this, items, savedSearch, Grade.valueOf( selectedTab ) );
        recyclerView.setAdapter( adapter );

        // Existing dividers are removed from the highest index down, so removals don't shift the
        // indices still to be checked; re-adding a single divider keeps them from stacking on each
        // rotation.
        for( int i = recyclerView.getItemDecorationCount() - 1; i >= 0; i-- )
            if( recyclerView.getItemDecorationAt( i ) instanceof DividerItemDecoration )
                recyclerView.removeItemDecorationAt( i );
        recyclerView.addItemDecoration( new DividerItemDecoration( getContext() ) );

    }


    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        Bundle args = getArguments();
        // Requires the arguments set by newInstance; buildItemList and Grade.valueOf later depend
        // on both values.
        selectedTab = args.getString( "Selected Tab" );
        savedSearch = ( SavedSearch )args.getSerializable( "SAVED_SEARCH" );

    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState ) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle("Saved Searches");

        setHasOptionsMenu( true );
        View view = inflater.inflate( R.layout.fragment_save_search_tab, container, false );

        view.setBackgroundColor( Color.WHITE );
        titleView = (TextView)view.findViewById( R.id.header );

        // Grade.valueOf requires selectedTab to be the exact name of a Grade constant.
        titleView.setText( Grade.valueOf( selectedTab ).getLabel() );

        layoutManager = new LinearLayoutManager( getContext() );

        items = buildItemList();// list of item view types

        adapter = new SaveSearchTabAdapter( this, items, savedSearch, Grade.valueOf( selectedTab ) );

        recyclerView = (RecyclerView)view.findViewById( R.id.tab_recycler_view );
        recyclerView.setLayoutManager( layoutManager );
        recyclerView.setAdapter( adapter );

        recyclerView.addItemDecoration( new DividerItemDecoration( getContext() ) );

        // The callback is an inner class, so it reads and rebuilds this fragment's items, lists
        // and adapter.
        ItemTouchHelper helper = new ItemTouchHelper(new SwipeCallback() );

        helper.attachToRecyclerView( recyclerView );

        return view;
    }

    /**
     *  Callback that moves guidance between the relevant and non-relevant lists on a right swipe;
     */
    class SwipeCallback extends ItemTouchHelper.SimpleCallback {

        public SwipeCallback() {
            // ACTION_STATE_IDLE is 0 here, meaning no drag directions; only right swipes are
            // enabled.
            super(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.RIGHT);
        }

        @Override
        public boolean onMove( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // With no drag directions this is not expected to reorder anything, and returning
            // false reports no move.
            return false;
        }

        @Override
        public int getMovementFlags( RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder ) {
            int position = viewHolder.getAdapterPosition();
            int viewType = viewHolder.getItemViewType();

            // only content rows can be swiped
            if( viewType != 2 )
                return 0;

            // Content rows keep the right-swipe flag given in the constructor.
            return super.getMovementFlags( recyclerView, viewHolder );
        }

        @Override
        public void onSwiped( RecyclerView.ViewHolder viewHolder, int swipeDir ) {
            int position = viewHolder.getAdapterPosition();
            
            // The row is looked up in items, the same list the current adapter was built from, so
            // positions line up.
            RecommendationSummary summary = (RecommendationSummary)items.get( position );
            // A position below relevantCount lies in the relevant section, so the guidance moves
            // to non-relevant.
            if( position < relevantCount ) {
                // filters out HTML tags and escape characters that contribute to long Entry IDs
                String filtered = summary.getShortTitle().replaceAll( "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "" );
                // The tag is the tag-stripped title with spaces, commas, colons and hyphens
                // removed; "Foo, Bar: x-y" becomes "FooBarxy". buildItemList matches this same
                // string through searchByName.
                String entry =  filtered.replace(" ", "" )
                        .replace(",", "")
                        .replace(":", "")
                        .replace("-", "");

                // Every guidance matching the compacted title moves, not only the swiped row, and
                // each one's spec recommendation id is recorded as an entry.
                List<RecommendationSummary> temp = SearchUtil.searchByName( entry );
                for( RecommendationSummary restored : temp ) {

                    relevantList.remove( restored );
                    nonRelevantList.add( restored );
                    savedSearch.addEntry( String.valueOf( restored.getSpecRecomId() ) );

                }

                // The stored tag is what keeps the guidance non-relevant, because buildItemList
                // rebuilds both lists from search results and tags.
                savedSearch.addTag( entry );

                // truncates text in the case it surpasses a line in length in the Snackbar
                String short_title = RecomDetailsUtil.stripHtmlTags( filtered );

                // A title of 60 characters becomes its first 50 characters followed by "... ".
                if( short_title.length() > 50 )
                    short_title = short_title.substring( 0, 50 ) + "... ";
                Snackbar s = Snackbar.make( getView(), "Moved \"" + short_title + "\" to Non-Relevant", Snackbar.LENGTH_LONG );
                View v = s.getView();
                int color = Color.rgb( 200, 15, 15 );

                v.setBackgroundColor( color );

                TextView t = ( TextView )v.findViewById( R.id.snackbar_text );
                t.setTextColor( Color.WHITE );
                s.setActionTextColor( Color.WHITE );
                s.show();
            }
            else if( position >= relevantCount ) {
                // Moving back removes the entry id and, below, the tag, so the next buildItemList
                // leaves the guidance in the relevant list.
                nonRelevantList.remove( summary );
                relevantList.add( summary );
                savedSearch.getEntries().remove( String.valueOf(summary.getSpecRecomId()) );

                // filters out HTML tags and escape characters that contribute to long Entry IDs
                String filtered = summary.getShortTitle().replaceAll( "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "" );
                String entry =  filtered.replace(" ", "" )
                        .replace(",", "")
                        .replace(":", "")
                        .replace("-", "");

                // The tag is rebuilt with the same steps used when it was added, so the removal
                // matches the stored string.
                savedSearch.getTags().remove( entry );

                // truncates text in the case it surpasses a line in length in the Snackbar
                String short_title = RecomDetailsUtil.stripHtmlTags( summary.getShortTitle().replaceAll( "</?\\w+((\\s+\\w+(\\s*=\\s*(?:\".*?\"|'.*?'|[^'\">\\s]+))?)+\\s*|\\s*)/?>", "" ) );

                if( short_title.length() > 50 )
                    short_title = short_title.substring( 0, 50 ) + "... ";
                Snackbar s = Snackbar.make( getView(), "Moved \"" + short_title + "\"to Relevant", Snackbar.LENGTH_SHORT );
                View v = s.getView();
                int color = Color.rgb( 200, 15, 15 );

                v.setBackgroundColor( color );

                TextView t = ( TextView )v.findViewById( R.id.snackbar_text );
                t.setTextColor( Color.WHITE );
                s.setActionTextColor( Color.WHITE );
                s.show();
            }

            // update the saved search file
            try {
                // The change is written to disk; a parse or IO failure is only logged, and the
                // on-screen lists still reflect the change.
                SavedSearchXmlUtil.updateSearch( getContext(), savedSearch );
            } catch( XmlPullParserException e ) {
                Log.e( "SaveSearchTabFragment", "onSwiped: " + e.getMessage() );
            } catch( IOException e ) {
                Log.e( "SaveSearchTabFragment", "onSwiped: " + e.getMessage() );
            }

            // buildItemList reassigns relevantList and nonRelevantList from search results and the
            // updated tags, so the list edits above are replaced by the rebuilt lists.
            items = null;
            items = buildItemList();
            // A new adapter is needed so the rows and relevantCount match the rebuilt list.
            adapter = new SaveSearchTabAdapter( SaveSearchTabFragment2.this, items, savedSearch, Grade.valueOf( selectedTab ) );
            recyclerView.setAdapter( adapter );
        }
    }
}
