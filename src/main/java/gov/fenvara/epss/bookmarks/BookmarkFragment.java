/*
 * Shows the user's saved bookmarks in two RecyclerViews, one for bookmarks saved from search and
 * one for bookmarks saved from topics. Both lists are read through BookmarkUtil by TabName.
 * onCreateView loads the lists and wires up adapters, dividers and left-swipe deletion. onResume
 * reloads both lists and, when ReleaseInfo flags new data, applies the pending release metadata.
 * The adapters read the fragment's list fields directly, so reassigning a field changes what the
 * next bind shows. Tapping an item resolves it through SearchUtil and opens a detail screen;
 * swiping deletes it and offers an UNDO that bookmarks it again.
 */
package gov.fenvara.epss.bookmarks;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import gov.fenvara.epss.recomdb.bean.SpecRecomTargetPopBean;
import gov.fenvara.epss.recomdb.bean.TopicBean;
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.topics.TopicDetailActivity;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BookmarkFragment extends Fragment {
    public static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    /**
     * Intent extra key under which the tapped recommendation BookmarkBean is passed to
     * SearchResultsActivity.
     */
    public static final String ARQ_BOOKMARKED_ITEM = "ARQ_BOOKMARKED_ITEM";


    private TextView    mRecomTitleTextview;
    private TextView    mTopicTitleTextview;
    private RecyclerView mBookmarkedRecomRecyclerView;
    private RecyclerView mBookmarkedTopicRecyclerView;
    /**
     * Set in onCreateView and cast back there to build the swipe callbacks; onResume installs
     * fresh adapters on the views without reassigning these fields.
     */
    private RecyclerView.Adapter    mBookmarkedRecomRecyclerViewAdapter;
    private RecyclerView.Adapter    mBookmarkedTopicRecyclerViewAdapter;
    private RecyclerView.LayoutManager mBookmarkedRecomRecyclerViewLayout;
    private RecyclerView.LayoutManager mBookmarkedTopicRecyclerViewLayout;

    /**
     * Sent as ARG_WINDOW_TITLE when opening TopicDetailActivity from a topic bookmark.
     */
    private static final String WINDOW_TITLE = "Bookmarks";

    private static final String TAG = "BookmarkFragment";

    /**
     * Both lists start empty, so if a load throws the adapters still have a list to read and show
     * their placeholder row. Loads replace the list object wholesale, so adapter code must read
     * the field on each use rather than keep its own reference.
     */
    private List<BookmarkBean> mBookmarkedRecomList = new ArrayList<>();
    private List<BookmarkBean> mBookmarkedTopicList = new ArrayList<>();

    /**
     * Notified by the topic swipe callback after a delete and after an undo. It is called there
     * without a null check, so a listener must be registered before any topic can be swiped.
     */
    OnItemRemovedListener callback;

    /**
     * Passed to BookmarkUtil.getBookmarksByType to choose which category of stored bookmarks to
     * read.
     */
    public enum TabName {Recommendations, Topics}

    /**
     * Creates the fragment with no arguments bundle.
     */
    public static BookmarkFragment newInstance() {
        BookmarkFragment fragment = new BookmarkFragment();
        return fragment;
    }

    public BookmarkFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Callback for the host, raised from the topic list's swipe handling.
     */
    public interface OnItemRemovedListener {
        void OnItemRemoved();
    }

    public void setOnItemRemovedListener(OnItemRemovedListener callback) {
        this.callback = callback;
    }

    /**
     * Reloads both lists from storage each time the fragment becomes visible, so bookmarks added
     * elsewhere show up. It then handles any pending data update.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Both loads share one try block. If the recommendation load throws, the topic list keeps
        // its previous contents and its adapter is not replaced.
        try {
            mBookmarkedRecomList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Recommendations);
            mBookmarkedRecomRecyclerView.setAdapter(new BookmarkedRecomAdapter());

            mBookmarkedTopicList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Topics);
            mBookmarkedTopicRecyclerView.setAdapter(new BookmarkedTopicAdapter());

        } catch (FileNotFoundException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        }

        // Runs only while an update is flagged. The flag is cleared further down only on success,
        // so a failure makes the whole block run again on the next resume.
        if(true == ReleaseInfo.isUpdatedDataAvailable) {

            // Clears the stored global preference object before getInstance is called with the
            // app's files directory path.
            GlobalPreferenceObject.setGPrefObject(null);
            try {
                GlobalPreferenceObject.getInstance(getContext().getFilesDir().getAbsolutePath());

                // A temporary etag or export date replaces the current value only when it is
                // non-empty, so an empty temporary value keeps the earlier one.
                if(ReleaseInfo.etag_tmp.length() > 0) {
                    ReleaseInfo.etag = ReleaseInfo.etag_tmp;
                }

                if(ReleaseInfo.exportDate_tmp.length() > 0) {
                    ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;
                }

                // Builds the record persisted by DeviceTimestampXmlUtil from the possibly updated
                // export date and etag.
                DeviceTimestampBean sbean = new DeviceTimestampBean();
                sbean.setTimestamp(ReleaseInfo.exportDate);
                sbean.setEtag(ReleaseInfo.etag);

                // Writes only when both values are present. For example, an etag of length 5 with
                // an empty export date writes nothing.
                if (ReleaseInfo.exportDate.length() > 0 &&
                    ReleaseInfo.etag.length() > 0) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.context, sbean);
                }
            } catch (Exception e) {
                // Returns before clearing isUpdatedDataAvailable, so neither the flag reset nor
                // the popup happens on this resume.
                Log.e(TAG, "onResume() Error: " + e.getMessage(), e);
                return;
            }

            ReleaseInfo.isUpdatedDataAvailable = false;
            // The popup flag is reset before the dialog is built, so the completion message
            // appears at most once per flagged update.
            if(true ==ReleaseInfo.isUpdateCompletedPopup) {
                // Inform users that they have the latest recommendations.
                ReleaseInfo.isUpdateCompletedPopup = false;

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                builder.show();
            }
        }
    }

    /*
     * Implements BookmarkedRecomAdapter
     */
    class BookmarkedRecomAdapter extends RecyclerView.Adapter {

        /**
         * Both adapters inflate the same list_item_bookmarks row and wrap it in
         * BookmarkedItemViewHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_bookmarks, parent, false);

            RecyclerView.ViewHolder holder = new BookmarkedItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // When the list is empty, getItemCount still reports one row, and the else branch
            // binds that row as a placeholder.
            BookmarkedItemViewHolder itemHolder = (BookmarkedItemViewHolder) holder;

            if ( mBookmarkedRecomList.size() > 0 ) {
                // The adapter position indexes the current list field directly, so the field must
                // not change without a notify call.
                final BookmarkBean bean = mBookmarkedRecomList.get(position);
                itemHolder.arrowImageView.setVisibility(View.VISIBLE);
                // Stored titles are parsed as HTML, so markup inside a title renders as styled
                // text rather than raw tags.
                itemHolder.titleTextView.setText(Html.fromHtml(bean.getBookmarkTitle()), TextView.BufferType.SPANNABLE);

                // A new listener is set on every bind, so a recycled holder always opens the bean
                // now bound to it.
                itemHolder.titleTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = bean.getBookmarkTitle();
                        SpecRecomTargetPopBean tmpbean;

                        // Paired bookmarks (getMoreThenOne true) are resolved by their spec
                        // recommendation id; the rest are resolved by title text.
                        if (bean.getMoreThenOne())
                            tmpbean = SearchUtil.getSpecRecomTargetPopBean(bean.getSpecRecomId());
                        else
                            tmpbean = SearchUtil.getSpecRecomTargetPopBean(title);

                        // A null result means the stored title or id no longer matches current
                        // data. The user is told to swipe the item away, and nothing is launched.
                        if ( null == tmpbean) {
                            //if there is no match key, pop up alert
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();

                            return;

                        } else {
                            // redirect to SearchResults activity
                            Intent intent = new Intent(getActivity(), SearchResultsActivity.class);

                            // Tags the launch with the bookmarked-recommendations navigation path
                            // value.
                            intent.putExtra("ARG_ACTIVITY_NAV_PATH", "ARG_BOOKMARKED_RECOMS");

                            // Copies the resolved id into the bean before it is placed in the
                            // intent, so the activity gets the current id. This also updates the
                            // bean held in the list.
                            bean.setSpecRecomId(tmpbean.getSpecRecomId());
                            intent.putExtra(ARQ_BOOKMARKED_ITEM, bean);
                            getActivity().startActivity(intent);
                        }
                    }
                });

            } else {
                // Placeholder row: the listener is cleared and the arrow hidden so a recycled
                // holder keeps no click target from an earlier item.
                itemHolder.titleTextView.setText("No Recommendation in bookmarks.");
                itemHolder.titleTextView.setOnClickListener(null);
                itemHolder.arrowImageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Never returns zero. With 0 bookmarks it returns 1 for the placeholder; with 3 it returns
         * 3.
         */
        @Override
        public int getItemCount() {
            if ( mBookmarkedRecomList.size() > 0 )
                return mBookmarkedRecomList.size();
            else
                return 1;
        }

        /**
         * Takes the bean before removing it from memory so it can still be passed to
         * BookmarkUtil.removeBookmark. A storage exception propagates to the caller before the
         * notify.
         */
        public void remove(int position) throws FileNotFoundException, XmlPullParserException, IOException {
            BookmarkBean bean = mBookmarkedRecomList.get(position);

            mBookmarkedRecomList.remove(position);
            BookmarkUtil.removeBookmark(getContext(), bean);

            //refresh the paired specRecomID list
            if (bean.getMoreThenOne())
                mBookmarkedRecomList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Recommendations);

            //notify adapter
            mBookmarkedRecomRecyclerView.getAdapter().notifyDataSetChanged();
        }

        /**
         * Left-swipe delete handler for the recommendation list. It is created as an inner object
         * of the adapter built in onCreateView, so its remove calls go to that adapter instance.
         * That adapter reads the shared fragment fields, so it still works after onResume installs
         * a new adapter.
         */
        class BookmarkRecomItemHelperCallback extends ItemTouchHelper.SimpleCallback {

            public BookmarkRecomItemHelperCallback() {
                // Drag flags of 0 with LEFT as the only swipe direction: rows cannot be dragged,
                // only swiped left.
                super(0, ItemTouchHelper.LEFT);
            }
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Disables swiping on the placeholder row, since onSwiped would otherwise index
                // into an empty list.
                if ( mBookmarkedRecomList.size() == 0 )
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            /**
             * Reordering is not supported; returning false leaves the list order unchanged.
             */
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                //no move yet
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // Captures the position and bean before removal so the UNDO action can restore the
                // same bean later.
                final int position = viewHolder.getAdapterPosition();
                final BookmarkBean beanToBeRemoved = mBookmarkedRecomList.get(position);

                try {
                    remove(position);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                }

                // Long-lived delete notice attached to the fragment's root view, with an UNDO
                // action.
                Snackbar snackbar = Snackbar.make(getView(), "DELETED", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Restores the bookmark in storage first. A failure is only logged,
                            // and the bean is still added back to the list below.
                            BookmarkUtil.bookmark(getContext(), beanToBeRemoved);
                        } catch (Exception e) {
                            Log.e(TAG, "onClick: " + e.getMessage());
                        }

                        // Appended at the end; the later sort moves it back into order.
                        mBookmarkedRecomList.add(beanToBeRemoved);

                        //refresh the paired specRecomID list
                        if (beanToBeRemoved.getMoreThenOne()) {
                            try {
                                // For paired entries the list is reloaded from storage, replacing
                                // the list that the add above changed.
                                mBookmarkedRecomList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Recommendations);
                            } catch (FileNotFoundException e) {
                                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                            } catch (XmlPullParserException e) {
                                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                            } catch (IOException e) {
                                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                            }
                        }

                        // Short green notice confirming the undo.
                        Snackbar snackbar = Snackbar.make(getView(), "UNDELETED", Snackbar.LENGTH_SHORT);

                        TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                        tv.setTextColor(Color.WHITE);
                        (snackbar.getView()).setBackgroundColor(Color.rgb(33,171,41));
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.show();

                        // Sorting before the notify makes the restored item appear in its ordered
                        // place. It relies on BookmarkBean being Comparable.
                        Collections.sort(mBookmarkedRecomList);
                        //notify adapter
                        mBookmarkedRecomRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                });

                // Red styling with white text and action for the delete notice.
                View sbView = snackbar.getView();
                //change snackbar text color
                sbView.setBackgroundColor(Color.rgb(200,15,15));
                TextView tv = sbView.findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
        }
    }

    /**
     * Row holder shared by both adapters. It looks up the title text view and the arrow image
     * once, so binding does not repeat findViewById.
     */
    class BookmarkedItemViewHolder extends RecyclerView.ViewHolder {

        public View     layout;
        public TextView titleTextView;
        public ImageView arrowImageView;

        public BookmarkedItemViewHolder(View v) {
            super(v);

            layout = v;
            titleTextView = (TextView) v.findViewById(R.id.textview_bookmark_item);
            arrowImageView = (ImageView) v.findViewById(R.id.imageview_topic_arrow);
        }
    }

    /*
     * Implements BookmarkedTopicAdapter
     */
    class BookmarkedTopicAdapter extends RecyclerView.Adapter {

        /**
         * Same row layout and holder type as the recommendation list.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_item_bookmarks, parent, false);

            RecyclerView.ViewHolder holder = new BookmarkFragment.BookmarkedItemViewHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Mirrors the recommendation binding: with an empty list, the single reported row
            // becomes a placeholder.
            BookmarkFragment.BookmarkedItemViewHolder itemHolder = (BookmarkFragment.BookmarkedItemViewHolder) holder;

            if ( mBookmarkedTopicList.size() > 0 ) {
                final BookmarkBean bean = mBookmarkedTopicList.get(position);
                itemHolder.arrowImageView.setVisibility(View.VISIBLE);
                itemHolder.titleTextView.setText(Html.fromHtml(bean.getBookmarkTitle()), TextView.BufferType.SPANNABLE);

                itemHolder.titleTextView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String title = bean.getBookmarkTitle();
                        // The bookmark's token is used as the topic id for the lookup.
                        String topicID = bean.getToken();

                        // Resolves the topic using both the title and the token; null means no
                        // current topic matches.
                        TopicBean tmpbean = SearchUtil.getTopicBean(title, topicID);

                        if ( null == tmpbean) {
                            //if there is no match key, pop up alert
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                            builder.show();

                            return;

                        } else {
                            // redirect to TopicDetail activity
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);

                            // The topic id comes from the resolved bean, while the display name is
                            // the bookmarked title.
                            intent.putExtra("ARG_WINDOW_TITLE", WINDOW_TITLE);
                            intent.putExtra("ARG_TOPIC_ID",       tmpbean.getTopicId());
                            intent.putExtra("ARG_TOPIC_NAME",     bean.getBookmarkTitle());
                            getActivity().startActivity(intent);
                        }
                    }
                });

            } else {
                // Placeholder for an empty topic list; the listener is cleared and the arrow
                // hidden, as in the recommendation list.
                itemHolder.titleTextView.setText("No Recommendation in bookmarks.");
                itemHolder.titleTextView.setOnClickListener(null);
                itemHolder.arrowImageView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * At least 1, so the placeholder row shows when no topics are bookmarked.
         */
        @Override
        public int getItemCount() {
            if ( mBookmarkedTopicList.size() > 0 )
                return mBookmarkedTopicList.size();
            else
                return 1;
        }

        /**
         * Unlike the recommendation list, no reload follows, because topic bookmarks have no
         * paired entries to refresh.
         */
        public void remove(int position) throws FileNotFoundException, XmlPullParserException, IOException {
            BookmarkBean bean = mBookmarkedTopicList.get(position);

            mBookmarkedTopicList.remove(position);
            BookmarkUtil.removeBookmark(getContext(), bean);

            //notify adapter
            mBookmarkedTopicRecyclerView.getAdapter().notifyDataSetChanged();
        }

        /**
         * Left-swipe delete handler for the topic list. It is built from the adapter created in
         * onCreateView and calls that adapter's remove.
         */
        private class BookmarkTopicItemHelperCallback extends ItemTouchHelper.SimpleCallback {

            public BookmarkTopicItemHelperCallback() {
                super(0, ItemTouchHelper.LEFT);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

                // Blocks swiping on the placeholder row, which has no bean behind it.
                if ( mBookmarkedTopicList.size() == 0 )
                    return 0;

                return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                //no move yet
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

                // Saves the bean before removal so the UNDO action can add it back.
                final int position = viewHolder.getAdapterPosition();
                final BookmarkBean beanToBeRemoved = mBookmarkedTopicList.get(position);

                try {
                    remove(position);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                }

                Snackbar snackbar = Snackbar.make(getView(), "DELETED", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // Storage restore errors are only logged; the in-memory list
                                    // still gets the bean.
                                    BookmarkUtil.bookmark(getContext(), beanToBeRemoved);
                                } catch (Exception e) {
                                    Log.e(TAG, "onClick(): " + e.getMessage());
                                }

                                // Appended, then sorted below; there is no storage reload here.
                                mBookmarkedTopicList.add(beanToBeRemoved);

                                Snackbar snackbar = Snackbar.make(getView(), "UNDELETED", Snackbar.LENGTH_SHORT);

                                TextView tv = snackbar.getView().findViewById(R.id.snackbar_text);
                                tv.setTextColor(Color.WHITE);
                                (snackbar.getView()).setBackgroundColor(Color.rgb(33,171,41));
                                snackbar.setActionTextColor(Color.WHITE);
                                snackbar.show();

                                // Sort, then a full notify, so the restored topic shows in order.
                                Collections.sort(mBookmarkedTopicList);
                                //notify adapter
                                mBookmarkedTopicRecyclerView.getAdapter().notifyDataSetChanged();

                                // The host is notified after an undo as well as after a delete, so
                                // it can recount after either change.
                                callback.OnItemRemoved();
                            }
                        });

                View sbView = snackbar.getView();
                //change snackbar text color
                sbView.setBackgroundColor(Color.rgb(200,15,15));
                TextView tv = sbView.findViewById(R.id.snackbar_text);
                tv.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();

                // Raised after every topic swipe, including when remove threw and only logged the
                // error.
                callback.OnItemRemoved();
            }
        }
    }

    /**
     * Inflates the layout and loads each list before creating its adapter, so the first bind sees
     * data. Then it attaches dividers and swipe handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);

        //load bookmarked
        try {
            // On failure the list keeps its initial empty value, and the adapter shows its
            // placeholder row.
            mBookmarkedRecomList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Recommendations);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        mRecomTitleTextview = view.findViewById(R.id.textview_bookmark_recom_title);
        // Section header for bookmarks saved from search results.
        mRecomTitleTextview.setText("Bookmarked From Search");

        // Vertical linear layout for the recommendation list.
        mBookmarkedRecomRecyclerViewLayout = new LinearLayoutManager(getContext());
        mBookmarkedRecomRecyclerView = view.findViewById(R.id.recyclerview_bookmark_recom);
        mBookmarkedRecomRecyclerView.setLayoutManager(mBookmarkedRecomRecyclerViewLayout);
        mBookmarkedRecomRecyclerViewAdapter = new BookmarkedRecomAdapter();
        mBookmarkedRecomRecyclerView.setAdapter(mBookmarkedRecomRecyclerViewAdapter);

        //divider
        mBookmarkedRecomRecyclerView.addItemDecoration( new DividerItemDecoration(getContext()));

        //load bookmarked
        try {
            // Loaded separately from the recommendation list, so one failing load does not stop
            // the other.
            mBookmarkedTopicList = BookmarkUtil.getBookmarksByType(getContext(), TabName.Topics);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        //setup
        mTopicTitleTextview = view.findViewById(R.id.textview_bookmark_topic_title);
        // Section header for bookmarks saved from topics.
        mTopicTitleTextview.setText("Bookmarked From Topic");

        mBookmarkedTopicRecyclerViewLayout = new LinearLayoutManager(getContext());
        mBookmarkedTopicRecyclerView       = view.findViewById(R.id.recyclerview_bookmark_topic);
        mBookmarkedTopicRecyclerView.setLayoutManager(mBookmarkedTopicRecyclerViewLayout);
        mBookmarkedTopicRecyclerViewAdapter = new BookmarkedTopicAdapter();
        mBookmarkedTopicRecyclerView.setAdapter(mBookmarkedTopicRecyclerViewAdapter);

        //divider
        mBookmarkedTopicRecyclerView.addItemDecoration( new DividerItemDecoration(getContext()));

        //setting swipe-to-delete
        BookmarkedRecomAdapter.BookmarkRecomItemHelperCallback bookmarkItemHelperCallback = ((BookmarkedRecomAdapter)mBookmarkedRecomRecyclerViewAdapter).new BookmarkRecomItemHelperCallback();
        // Wires swipe-to-delete to the recommendation view. The callback was created as an inner
        // object of the adapter cast from the stored field.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(bookmarkItemHelperCallback);
        itemTouchHelper.attachToRecyclerView(mBookmarkedRecomRecyclerView);

        //setting swipe-to-delete
        BookmarkFragment.BookmarkedTopicAdapter.BookmarkTopicItemHelperCallback bookmarkTopicItemHelperCallback;
        // Same construction for topics: the callback needs the topic adapter instance to reach its
        // remove method.
        bookmarkTopicItemHelperCallback = ((BookmarkedTopicAdapter)mBookmarkedTopicRecyclerViewAdapter).new BookmarkTopicItemHelperCallback();
        ItemTouchHelper topicItemTouchHelper = new ItemTouchHelper(bookmarkTopicItemHelperCallback);
        // Without this attach, left swipes on topic rows would do nothing.
        topicItemTouchHelper.attachToRecyclerView(mBookmarkedTopicRecyclerView);

        // onResume later replaces the adapters but keeps this view and its touch helpers.
        return view;
    }
}
