/*
 * Lists the saved searches stored in the app's files directory and lets the user open, delete, or
 * email or print each one. onCreate loads the searches into savedSearches, which
 * SavedSearchesAdapter reads directly; when the list is empty the adapter shows a single message
 * row instead. A SwipeOptionsHelper on the RecyclerView adds a delete button, which asks for
 * confirmation and then calls deleteSearch to remove the search from the list and from the XML
 * store, and an email button, which opens EmailDialogFragment with this fragment as its target.
 * printHtml loads HTML into an off-screen WebView and sends it to the system print service once
 * the page has loaded.
 */
package app.savedsearch;

import app.bmi.SwipeOptionsHelper;
import app.email.RecomDetailsUtil;
import app.email.SavedSearchXmlUtil;
import app.guidance.SavedSearch;
import app.guidance.SearchAction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.widget.DividerItemDecoration;

import gov.fenvara.epss.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SavedSearchesFragment extends Fragment {

    /**
     * Holds the position of the row whose delete button was tapped until the dialog's Delete
     * button runs.
     */
    private int pendingPosition = 0;

    private RecyclerView recyclerView = null;
    private RecyclerView.Adapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Shared by the adapter, the swipe buttons and deleteSearch; when it is non-empty, an adapter
     * position is also an index into this list.
     */
    private List savedSearches = null;
    /**
     * Keeps a reference to the WebView while it loads HTML; onPageFinished clears it once the page
     * has been sent to print.
     */
    private WebView printWebView = null;
    private SwipeOptionsHelper swipeButtons;

    /**
     * Builds the message-row view with large red text and padding of 5 scaled by display density
     * through scaleRound; onBindViewHolder later sets its text and turns it black.
     */
    private TextView createEmptyView() {
        TextView tv = new TextView( getContext() );

        tv.setTextAppearance( android.R.style.TextAppearance_Large );
        tv.setTextColor( Color.RED );
        int padding = RecomDetailsUtil.scaleRound( 5, getResources().getDisplayMetrics().density );

        tv.setPadding( padding, padding, padding, padding );

        return tv;
    }

    /**
     * The print job is named after the app name plus " Document" and uses default print
     * attributes.
     */
    private void printWebView( WebView webView ) {
        //Create a PrintManager instance
        PrintManager printManager = (PrintManager) getContext()
                .getSystemService( Context.PRINT_SERVICE );

        String jobName = getString( R.string.app_name ) + " Document";

        PrintDocumentAdapter printAdapter =
                webView.createPrintDocumentAdapter( jobName);
        printManager.print( jobName, printAdapter,
                new PrintAttributes.Builder().build());
    }

    /**
     * The fragment takes no arguments, so the bundle stays empty.
     */
    public static SavedSearchesFragment newInstance() {
        Bundle args = new Bundle();

        SavedSearchesFragment fragment = new SavedSearchesFragment();
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void setUserVisibleHint( boolean visible )  {
        super.setUserVisibleHint( visible );
        // Nothing is refreshed until onCreate has loaded the list and onCreateView has built the
        // RecyclerView.
        if( savedSearches == null || recyclerView == null )
            return;
        // An empty list is shown by the adapter as a single message row.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Printing waits for the page to load, so the print call happens in onPageFinished and not
     * right after loading starts.
     */
    public void printHtml( String html ) {
        WebView webView  = new WebView( getActivity() );

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading( WebView view, String url ) {

                // Returning false lets the WebView load any requested URL itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                printWebView( view );

                printWebView = null;
            }
        });
        // The HTML is loaded with no base URL, as UTF-8 text.
        webView.loadDataWithBaseURL( null, html, "text/HTML", "UTF-8", null );

        printWebView = webView;
}

    public void deleteSearch( int pos ) {
        // The search is read before it is removed so the same object can be passed to the XML
        // store's delete.
        SavedSearch search = ( SavedSearch )savedSearches.get( pos );
        savedSearches.remove( pos );

        try {
            // A failure in the store is only logged; the row is already gone from the in-memory
            // list.
            SavedSearchXmlUtil.deleteSearch( getContext(), search );

        } catch( XmlPullParserException e ) {
            Log.e( "SavedSearchesFragment", "remvoe: " + e.getMessage() );
        } catch( IOException e ) {
            Log.e( "SavedSearchesFragment", "remvoe: " + e.getMessage() );
        }

        // The last search's row becomes the message row, so the count stays one.
        if( savedSearches.size() == 0 )
            recyclerView.getAdapter().notifyDataSetChanged();
        else
            recyclerView.getAdapter().notifyItemRemoved( pos );
    }

    /**
     * Refreshes the list and closes any open email dialog when a configuration change occurs.
     *
     * @param newConfig class which contains updated device configuration variables and flags
     */
    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );

        // Rows are redrawn, and an open email dialog is found by the tag used when it was shown
        // and then dismissed.
        recyclerView.getAdapter().notifyDataSetChanged();
        Fragment email = getActivity().getSupportFragmentManager().findFragmentByTag( "Email Saved Search" );
        if( email != null ) {
            EmailDialogFragment dialog = (EmailDialogFragment) email;
            dialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );

        try {
            // A null result from the reader becomes an empty list, as do parse and IO failures, so
            // savedSearches is never null once onCreate returns.
            savedSearches = SavedSearchXmlUtil.readXmlFile( getContext().getFilesDir().getAbsolutePath() ) != null ? SavedSearchXmlUtil.readXmlFile( getContext().getFilesDir().getAbsolutePath() ) : new ArrayList();
        } catch( XmlPullParserException e ) {
            savedSearches = new ArrayList();
            Log.e( "SavedSearchesFragment", "onCreate: " + e.getMessage() );
        } catch( IOException e ) {
            savedSearches = new ArrayList();
            Log.e( "SavedSearchesFragment", "onCreate: " + e.getMessage() );
        }

        ( (AppCompatActivity)getActivity() ).getWindow().getDecorView().setBackgroundColor(this.getResources().getColor( R.color.myExtraLightPrimary ) );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ( (AppCompatActivity)getActivity() ).getSupportActionBar().setTitle( "Saved Searches" );

        setHasOptionsMenu( true );
        View view = inflater.inflate( R.layout.fragment_saved_searches, container, false );

        view.setBackgroundColor( Color.WHITE );

        recyclerView = (RecyclerView)view.findViewById( R.id.search_recycler_view );
        layoutManager = new LinearLayoutManager(getContext()) ;
        recyclerView.setLayoutManager( layoutManager );

        // The divider is added once, when the view is created.
        recyclerView.addItemDecoration( new DividerItemDecoration( recyclerView.getContext() ) );
        adapter = new SavedSearchesAdapter();
        recyclerView.setAdapter( adapter );

        adapter = new SavedSearchesAdapter();

        // Only SearchViewHolder rows get buttons, so the empty-message row cannot be swiped for
        // actions.
        swipeButtons = new SwipeOptionsHelper( getContext(), recyclerView ) {
            @Override
            public void populateButtons( RecyclerView.ViewHolder viewHolder, List buttons ) {
                if( viewHolder instanceof SearchViewHolder ) {

                    // delete button
                    buttons.add(new UnderlayButton(
                            SearchAction.DELETE.getLabel(),
                            0,
                            Color.parseColor(SearchAction.DELETE.getColor()),
                            new SwipeOptionsHelper.ButtonClickListener() {
                                @Override
                                public void onClick( int position ) {
                                    // The position is saved in a field because the dialog's Delete
                                    // listener runs later, after this method returns.
                                    pendingPosition = position;

                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dialog_Alert);
                                    builder.setTitle("Confirm");
                                    builder.setMessage( "Are you sure you want to delete?" );
                                    builder.setPositiveButton( "Delete", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick( DialogInterface dialog, int which ) {
                                            // Deletes the search stored when the delete button was
                                            // tapped.
                                            deleteSearch( pendingPosition );
                                            dialog.dismiss();
                                        }
                                    } );
                                    builder.setNegativeButton( "Cancel", new DialogInterface.OnClickListener() {
                                                @Override public void onClick( DialogInterface dialog, int which ) {
                                                    dialog.dismiss();
                                                }
                                    } );

                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.show();
                                }
                            }
                    ) );

                    // email button
                    buttons.add( new SwipeOptionsHelper.UnderlayButton(
                            SearchAction.EMAILPRINT.getLabel(),
                            0,
                            Color.parseColor( SearchAction.EMAILPRINT.getColor() ),
                            new SwipeOptionsHelper.ButtonClickListener() {
                                @Override
                                public void onClick( int position ) {
                                    // The button position is used directly as an index into
                                    // savedSearches.
                                    SavedSearch selected = (SavedSearch )savedSearches.get( position );

                                    FragmentManager manager = getActivity().getSupportFragmentManager();

                                    EmailDialogFragment dialog = EmailDialogFragment.newInstance( selected );
                                    // Tagging the dialog "Email Saved Search" lets
                                    // onConfigurationChanged find and dismiss it later.
                                    dialog.setTargetFragment( SavedSearchesFragment.this, 100 );
                                    dialog.show( manager, "Email Saved Search" );

                                }
                            }
                    ) );

                }
            }
        };
        return view;
    }


    private class SavedSearchesAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // An empty list reports one item so the message row is shown.
            if( savedSearches == null | savedSearches.size() == 0 ) {
                return 1;
            }
            else
                return savedSearches.size();

        }

        @Override
        public int getItemViewType( int position ) {
            // View type 1 marks the message row and 0 marks a saved-search row.
            if( savedSearches == null | savedSearches.size() == 0 ) {
                return 1;
            }
            savedSearches.get( position );
            return 0;
        }

        @Override
        public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
            // Search rows show the title, the criteria's text in timeView and the notes in
            // summaryView.
            if( savedSearches != null && savedSearches.size() > 0 ) {

                final SavedSearch search = ( SavedSearch )savedSearches.get( position );
                if( search != null ) {

                    SearchViewHolder searchHolder = null;

                    if( holder instanceof SearchViewHolder )
                        searchHolder = ( SearchViewHolder )holder;
                    else {
                        View v = LayoutInflater.from( SavedSearchesFragment.this.getContext() ).inflate( R.layout.saved_search_item, (ViewGroup)SavedSearchesFragment.this.getView(), false );
                        searchHolder = new SearchViewHolder( v );
                    }

                    searchHolder.titleView.setText( search.getTitle() );
                    searchHolder.timeView.setText( search.getCriteria().toString() );
                    searchHolder.summaryView.setText( search.getNotes() );
                    // Tapping a row replaces mainlayout with the tab view for that search and adds
                    // it to the back stack, so Back returns to this list.
                    searchHolder.root.setOnClickListener( null );
                    searchHolder.root.setOnClickListener( new View.OnClickListener() {
                        @Override
                        public void onClick( View view ) {
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.replace( R.id.mainlayout, SaveSearchTabFragment.newInstance( search ) );
                            transaction.addToBackStack( null );
                            transaction.commit();
                        }
                    } );
                }
            }
            else {
                if( !( holder instanceof EmptyViewHolder ) ) {
                    EmptyViewHolder evHolder = new EmptyViewHolder( createEmptyView() );
                    evHolder.messageView.setText( "No data in Saved Searches." );
                    evHolder.messageView.setTextColor( Color.BLACK );
                }
                else {
                    // The message row's text and colour are set on each bind.
                    EmptyViewHolder evHolder = ( EmptyViewHolder )holder;
                    evHolder.messageView.setText( "No data in Saved Searches." );
                    evHolder.messageView.setTextColor( Color.BLACK );
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
            LayoutInflater inflater = LayoutInflater.from( parent.getContext() );
            RecyclerView.ViewHolder holder = null;

            // The holder type is chosen from whether the list is empty, not from viewType.
            if( savedSearches != null && savedSearches.size() > 0 ) {
                View view = inflater.inflate( R.layout.saved_search_item, parent, false );

                holder = new SearchViewHolder( view );
            }
            if( savedSearches == null || savedSearches.size() == 0 ) {
                TextView tv = createEmptyView();
                holder = new EmptyViewHolder( tv );
            }
            return holder;
        }
    }

    /**
     * The root view passed in is itself the message TextView, so it must come from
     * createEmptyView.
     */
    private static class EmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView messageView;

        public EmptyViewHolder( View root ) {
            super( root );

            messageView = ( TextView )root;
        }
    }

    /**
     * root is kept so onBindViewHolder can attach the click that opens the search; timeView is
     * given the criteria text.
     */
    static class SearchViewHolder extends RecyclerView.ViewHolder {
        private View root;
        private TextView titleView;
        private TextView timeView;
        private TextView summaryView;

        public SearchViewHolder( View view ) {
            super( view );

            root = view;

            titleView = ( TextView )view.findViewById( R.id.saved_search_title );
            timeView = ( TextView )view.findViewById( R.id.last_modified_txt_view );

            summaryView = ( TextView )view.findViewById( R.id.last_modified_content_txt );
        }
    }
}
