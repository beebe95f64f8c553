/*
 * Lists the user's saved searches in a RecyclerView, loading them once in onCreate from XML under
 * the app's files directory into mSavedSearchesList. The inner adapter, the swipe buttons and
 * remove() all read or change that list, and adapter positions index it directly. When it holds
 * entries, each row opens a SaveSearchFragment on click. When it is empty, a single message row is
 * shown instead. Swiping a row offers Delete, which asks for confirmation and then drops the entry
 * from the list and the stored XML, and Email/Print, which opens an EmailDialogFragment. print()
 * renders HTML in an off-screen WebView and hands it to the system PrintManager once loading
 * finishes.
 */
package gov.fenvara.epss.savesearches;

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

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.bean.SwipeButtonEnum;
import gov.fenvara.epss.search.SwipeHelper;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.SavedSearchXmlUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class SavedSearchesFragment extends Fragment {
    /**
     * Log tag used by the error logging in onCreate and remove.
     */
    private static final String TAG = "SavedSearchesFragment";

    /**
     * Set as the action bar title each time the view is created.
     */
    public static final String WINDOW_TITLE = "Saved Searches";

    private RecyclerView mSavedSearchesRecyclerView;
    /**
     * remove, setUserVisibleHint and onConfigurationChanged reach the adapter through
     * mSavedSearchesRecyclerView.getAdapter(), not through this field.
     */
    private RecyclerView.Adapter mRecyclerViewAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Shared by the adapter, the swipe button callbacks and remove(). When non-empty, index i is
     * the row at adapter position i.
     */
    private List<SaveSearchBean> mSavedSearchesList;

    private SwipeHelper swipeHelper;

    /**
     * Holds the print WebView from print() until onPageFinished has created the print job, then it
     * is set back to null.
     */
    private WebView mWebView;
    /**
     * Position of the row whose Delete button was last clicked. The dialog's Delete handler reads
     * it later, so a second Delete click before confirming replaces it.
     */
    private int curposi = 0;
    /**
     * Required empty constructor.
     */
    public SavedSearchesFragment() {
    }

    /**
     * No arguments are put in the Bundle, and the fragment reads none. The saved searches come
     * from storage in onCreate.
     */
    public static SavedSearchesFragment newInstance() {
        Bundle args = new Bundle();

        SavedSearchesFragment fragment = new SavedSearchesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The parse result is used when non-null, and an empty list is used otherwise. Parse
            // and I/O failures below also fall back to an empty list, so the adapter can show its
            // empty row rather than fail.
            mSavedSearchesList = SavedSearchXmlUtil.parseXmlFile(getContext().getFilesDir().getAbsolutePath()) != null
                    ? SavedSearchXmlUtil.parseXmlFile(getContext().getFilesDir().getAbsolutePath())
                    : new ArrayList<SaveSearchBean>();
        } catch (XmlPullParserException e) {
            mSavedSearchesList = new ArrayList<SaveSearchBean>();
            Log.e(TAG, "onCreate: " + e.getMessage());
        } catch (IOException e) {
            mSavedSearchesList = new ArrayList<SaveSearchBean>();
            Log.e(TAG, "onCreate: " + e.getMessage());
        }

        ((AppCompatActivity) getActivity()).getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Sets the title, builds the list with a vertical LinearLayoutManager and divider decoration,
     * then attaches the swipe helper that supplies per-row buttons.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(WINDOW_TITLE);

        setHasOptionsMenu(true);

        View view = inflater.inflate(R.layout.fragment_saved_searches, container, false);

        // Override background color to white
        view.setBackgroundColor(Color.WHITE);

        // Set up the RecyclerView
        mSavedSearchesRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_saved_searches);

        mLayoutManager = new LinearLayoutManager(getContext());

        mSavedSearchesRecyclerView.setLayoutManager(mLayoutManager);
        mSavedSearchesRecyclerView.addItemDecoration(new DividerItemDecoration(mSavedSearchesRecyclerView.getContext()));

        mRecyclerViewAdapter = new SavedSearchesRecyclerViewAdapter();

        mSavedSearchesRecyclerView.setAdapter((SavedSearchesRecyclerViewAdapter)mRecyclerViewAdapter);

        mRecyclerViewAdapter = new SavedSearchesRecyclerViewAdapter();

        // The anonymous SwipeHelper subclass is given the RecyclerView. Its
        // instantiateUnderlayButton override decides which buttons a swiped holder gets.
        swipeHelper = new SwipeHelper(getContext(), mSavedSearchesRecyclerView) {
            @Override
            public void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<SwipeHelper.UnderlayButton> underlayButtons) {
                // Only real search rows get buttons. The empty-message row is a
                // SavedSearchEmptyViewHolder, so nothing is added for it and it cannot be deleted
                // or emailed.
                if (viewHolder instanceof SavedSearchViewHolder) {
                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            SwipeButtonEnum.DELETE.getButtonText(),
                            0,
                            Color.parseColor(SwipeButtonEnum.DELETE.getColorCode()),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    // Stored in the field because the dialog's button listener
                                    // runs after this method returns.
                                    curposi = pos;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.ThemeOverlay_Material_Dialog_Alert);
                                    builder.setTitle("Confirm");
                                    builder.setMessage("Are you sure you want to delete?");

                                    builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        // Deletes whichever position curposi holds when Delete is
                                        // tapped, not necessarily the pos of this click.
                                        remove(curposi);
                                        dialog.dismiss();
                                        }
                                    });

                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }));

                    underlayButtons.add(new SwipeHelper.UnderlayButton(
                            SwipeButtonEnum.EMAILPRINT.getButtonText(),
                            0,
                            Color.parseColor(SwipeButtonEnum.EMAILPRINT.getColorCode()),
                            new SwipeHelper.UnderlayButtonClickListener() {
                                @Override
                                public void onClick(int pos) {
                                    // pos is used directly as a list index. This matches because
                                    // these buttons exist only on search rows, which are created
                                    // only while the list is non-empty.
                                    SaveSearchBean seachBean = mSavedSearchesList.get(pos);

                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    EmailDialogFragment emailDialogFragment = EmailDialogFragment.newInstance(seachBean);
                                    // Lets the dialog reach this fragment through
                                    // getTargetFragment, with request code 100.
                                    emailDialogFragment.setTargetFragment(SavedSearchesFragment.this, 100);
                                    // This tag must match the one onConfigurationChanged looks up
                                    // to dismiss the dialog.
                                    emailDialogFragment.show(fm, "Email Saved Search");
                                }
                            }));
                }
            }
        };

        return view;
    }

    /**
     * Removes the entry from memory first, then from the stored XML. Storage failures are only
     * logged, so the row disappears from the screen either way.
     */
    public void remove(int position) {
        // Captured before removal so the same bean can be passed to
        // SavedSearchXmlUtil.removeSearch.
        final SaveSearchBean removedSearchData = mSavedSearchesList.get(position);
        mSavedSearchesList.remove(position);
        try {
            SavedSearchXmlUtil.removeSearch(getContext(), removedSearchData);
        }  catch (XmlPullParserException e) {
            Log.e(TAG, "remvoe: " + e.getMessage());
        } catch (IOException e) {
            Log.e(TAG, "remvoe: " + e.getMessage());
        }
        // The notify comes after the list change so the adapter's count already reflects the
        // removal. An emptied list still shows one row, so that row is changed instead.
        if (mSavedSearchesList.size() == 0) {
            // For example, deleting the only search at position 0 leaves size 0 while
            // getItemCount() still returns 1. Position 0 is therefore changed rather than removed.
            mSavedSearchesRecyclerView.getAdapter().notifyItemChanged(position);
        } else {
            mSavedSearchesRecyclerView.getAdapter().notifyItemRemoved(position);
        }
    }

    /**
     * Rebinds every row when visibility changes. This can run before onCreate or onCreateView have
     * set the fields, hence the null guard.
     */
    @Override
    public void setUserVisibleHint(boolean visible){
        super.setUserVisibleHint(visible);

        if (mSavedSearchesList == null || mSavedSearchesRecyclerView == null) {
            return;
        }
        // An empty list is shown by the adapter as a single message row.
        mSavedSearchesRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the empty-state TextView in the large text style with red text. The padding on all
     * four sides is DisplayRecomDetailsUtil.convertDpToPixel(5, density). onBindViewHolder later
     * sets the message and turns the text black.
     */
    private TextView createEmtpyTextView() {
        TextView errorTextView = new TextView(getContext());
        errorTextView.setTextAppearance(android.R.style.TextAppearance_Large);
        errorTextView.setTextColor(Color.RED);
        int padding = DisplayRecomDetailsUtil.convertDpToPixel(5, getResources()
                .getDisplayMetrics().density);
        errorTextView.setPadding(padding, padding, padding, padding);
        return errorTextView;
    }

    /**
     * Rebinds all rows after a configuration change and closes any open email dialog found under
     * the "Email Saved Search" tag.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mSavedSearchesRecyclerView.getAdapter().notifyDataSetChanged();

        Fragment emailDialog = getActivity().getSupportFragmentManager()
                .findFragmentByTag("Email Saved Search");

        if (emailDialog != null) {
            ((EmailDialogFragment)emailDialog).dismiss();
        }
    }

    /**
     * Shows the default print dialog
     */
    public void print(String html) {
        // Create a WebView object specifically for printing
        WebView webView = new WebView(getActivity());
        // Returning false from shouldOverrideUrlLoading lets the WebView load any navigated URL
        // itself rather than handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The print job is created only once the HTML has finished loading into the
                // WebView, so the adapter prints the rendered page.
                createWebPrintJob(view);
                mWebView = null;
            }
        });

        // The HTML is loaded as inline data with no base URL, so it has no origin for resolving
        // relative links.
        webView.loadDataWithBaseURL(null, html, "text/HTML", "UTF-8", null);
        // Keep a reference to WebView object until you pass the PrintDocumentAdapter
        // to the PrintManager
        mWebView = webView;
    }

    /**
     * Names the job after the app_name string plus " Document", takes a print adapter from the
     * WebView and submits it with default PrintAttributes.
     */
    private void createWebPrintJob(WebView webView) {

        // Get a PrintManager instance
        PrintManager printManager = (PrintManager) getContext()
                .getSystemService(Context.PRINT_SERVICE);

        // Get a print adapter instance
        String jobName = getString(R.string.app_name) + " Document";
        PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter(jobName);

        // Create a print job with name and adapter instance
        printManager.print(
                jobName,                // Job name
                printAdapter,
                new PrintAttributes.Builder().build()
        );

    }

    /**
     * Has two view types chosen by the same empty test. With three searches, getItemCount returns
     * 3 and every position is TYPE_SAVED_SEARCH. With none, it returns 1 and position 0 is
     * TYPE_NO_SAVED_SEARCH.
     */
    private class SavedSearchesRecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int TYPE_NO_SAVED_SEARCH = 1;
        private static final int TYPE_SAVED_SEARCH = 0;

        private Context mContext;

        private int layoutResource;

        /**
         * Picks the holder from the current list state rather than from viewType. The two agree
         * because getItemViewType applies the same empty test.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            LayoutInflater vi = LayoutInflater.from(parent.getContext());

            if (mSavedSearchesList != null && mSavedSearchesList.size() > 0) {
                View view = vi.inflate(R.layout.list_item_saved_searches, parent , false);

                viewHolder = new SavedSearchViewHolder(view);
            }

            if (mSavedSearchesList == null || mSavedSearchesList.size() == 0) {
                TextView emptyTextView = createEmtpyTextView();

                viewHolder = new SavedSearchEmptyViewHolder(emptyTextView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder( final RecyclerView.ViewHolder holder, int position) {

            if (mSavedSearchesList != null && mSavedSearchesList.size() > 0) {
                // Binds the bean at this adapter position. A null entry leaves the row's previous
                // text and click listener in place.
                final SaveSearchBean saveSearch = mSavedSearchesList.get(position);
                if (saveSearch != null) {
                    SavedSearchViewHolder viewHolder = null;

                    if (holder instanceof SavedSearchViewHolder) {
                        viewHolder = (SavedSearchViewHolder)holder;
                    } else {
                        // Create the view holder
                        LayoutInflater vi = LayoutInflater.from(getContext());

                        View view = vi.inflate(R.layout.list_item_saved_searches, (ViewGroup)getView(), false);
                        viewHolder = new SavedSearchViewHolder(view);
                    }

                    // Set data to viewholder
                    viewHolder.titleTextView.setText(saveSearch.getSaveSearchTitle());
                    // The criteria line shows whatever the criteria object's toString returns.
                    viewHolder.criteriaTextView.setText(saveSearch.getSearchCriteria().toString());
                    viewHolder.notesTextView.setText(saveSearch.getNotes());

                    viewHolder.viewHolderLayout.setOnClickListener(null);
                    // Tapping a row replaces the content of framelayout_search_results with that
                    // search's SaveSearchFragment. The transaction is added to the back stack so
                    // Back returns to this list.
                    viewHolder.viewHolderLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();

                            ft.replace(R.id.framelayout_search_results, SaveSearchFragment.newInstance(saveSearch));
                            ft.addToBackStack(null);
                            ft.commit();
                        }
                    });
                }
            } else {
                TextView emptyTextView = null;

                SavedSearchEmptyViewHolder viewHolder = null;
                if (holder instanceof SavedSearchEmptyViewHolder) {
                    viewHolder= (SavedSearchEmptyViewHolder)holder;

                    // The message and black colour are set at bind time, overriding the red colour
                    // given in createEmtpyTextView.
                    viewHolder.emptyTextView.setText("No data in Saved Searches.");
                    viewHolder.emptyTextView.setTextColor(Color.BLACK);
                } else {
                    emptyTextView = createEmtpyTextView();
                    viewHolder = new SavedSearchEmptyViewHolder(emptyTextView);
                    viewHolder.emptyTextView.setText("No data in Saved Searches.");
                    viewHolder.emptyTextView.setTextColor(Color.BLACK);
                }
            }
        }

        /**
         * Returns TYPE_NO_SAVED_SEARCH for the single row of an empty list and TYPE_SAVED_SEARCH
         * for every position of a non-empty one.
         */
        @Override
        public int getItemViewType(int position) {
            int viewType;

            if (mSavedSearchesList == null || mSavedSearchesList.size() == 0) {
                viewType = TYPE_NO_SAVED_SEARCH;
            } else {
                SaveSearchBean recomBean = mSavedSearchesList.get(position);

                boolean isNoInfo = (mSavedSearchesList == null) | (mSavedSearchesList.size() == 0);

                if (isNoInfo) {
                    viewType = TYPE_NO_SAVED_SEARCH;
                } else {
                    viewType = TYPE_SAVED_SEARCH;
                }
            }

            return viewType;
        }

        /**
         * Reports one row for an empty list so the message row is still laid out, and otherwise
         * the list size.
         */
        @Override
        public int getItemCount() {
            int itemCount = 0;

            boolean isNoInfo = (mSavedSearchesList == null) | (mSavedSearchesList.size() == 0);

            if (isNoInfo) {
                itemCount = 1; // Display one NO INFO view
            }
            else {
                itemCount = mSavedSearchesList.size();
            }
            return itemCount;
        }
    }

    /**
     * Holds the empty-state row, whose item view is itself the TextView, so the cast always
     * matches what onCreateViewHolder passes in.
     */
    private static class SavedSearchEmptyViewHolder extends RecyclerView.ViewHolder {
        private TextView emptyTextView;

        public SavedSearchEmptyViewHolder(View itemView) {
            super(itemView);

            emptyTextView = (TextView) itemView;
        }
    }

    /**
     * Caches the title, criteria and notes views of a list_item_saved_searches row. The whole row
     * view is kept as the click target set in onBindViewHolder.
     */
    static class SavedSearchViewHolder extends RecyclerView.ViewHolder {
        private View viewHolderLayout;
        private TextView titleTextView;
        private TextView criteriaTextView;
        private TextView notesTextView;

        public SavedSearchViewHolder(View itemView) {
            super(itemView);

            viewHolderLayout = itemView;
            titleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_saved_search_title);
            criteriaTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_saved_search_criteria);
            notesTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_saved_search_notes);
        }
    }
}
