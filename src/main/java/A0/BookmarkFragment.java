/*
 * Shows two swipe-to-delete lists of saved bookmarks, one for recommendations and one for topics,
 * each loaded from storage by BookmarkUtil.getBookmarks into a list field that its adapter reads
 * by position. onCreateView builds both lists, their adapters and their swipe helpers, and
 * onResume reloads both lists and installs fresh adapters. When AppConstants.updateInProgress is
 * set, onResume also rebuilds the ContentRepository, copies the newly checked version stamps into
 * AppConstants, saves them and tells the user the update finished. A left swipe removes a bookmark
 * from memory and storage and offers an UNDO snackbar that writes it back. Tapping a row resolves
 * the bookmark against current content through SearchUtil and opens a search result or topic
 * screen, and topic changes are reported through BookmarkChangeListener.
 */
package A0;

import app.config.AppConstants;

import app.model.Bookmark;
import app.model.DeviceTimestamp;
import app.model.Recommendation;
import app.model.Topic;

import app.email.BookmarkUtil;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.SearchUtil;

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
import gov.fenvara.epss.search.SearchResultsActivity;
import gov.fenvara.epss.topics.TopicDetailActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BookmarkFragment extends Fragment {
    private static final String TAG = "BookmarkFragment";
    /**
     * Raw lists of Bookmark objects, cast on every read. Both adapters read these fields through
     * the outer instance on each call, so reassigning a field (onResume, removeRecommendation,
     * UNDO) takes effect at the next notify or adapter swap.
     */
    private List recommendations = new ArrayList();
    private List topics = new ArrayList();
    /**
     * Holds the adapters made in onCreateView. onResume puts new adapters on the lists without
     * updating these fields, so code that must reach the live adapter goes through
     * recommendationsList.getAdapter() or topicsList.getAdapter().
     */
    private RecyclerView.Adapter recommendationAdapter;
    private RecyclerView.Adapter topicAdapter;
    private RecyclerView recommendationsList;
    private RecyclerView topicsList;
    private TextView recommendationsHeader;
    private TextView topicsHeader;
    private RecyclerView.LayoutManager recommendationLayoutManager;
    private RecyclerView.LayoutManager topicLayoutManager;

    /**
     * Notified only by the topic swipe and its UNDO; recommendation swipes do not call it.
     */
    BookmarkChangeListener listener;

    /**
     * Lets the host react when the set of saved topic bookmarks changes.
     */
    public interface BookmarkChangeListener
    {
        void notifyChanged();
    }

    /**
     * Takes no arguments and stores none, so it gives the same result as the public constructor.
     */
    public static BookmarkFragment newInstance() {
        return new BookmarkFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three catches only log. If the recommendations load throws, the rest of this block
        // is skipped, so the topics list keeps its old contents and its old adapter too.
        try {
            this.recommendations = BookmarkUtil.getBookmarks(this.getContext(), BookmarkType.Recommendations);
            this.recommendationsList.setAdapter(new RecommendationAdapter());
            this.topics = BookmarkUtil.getBookmarks(this.getContext(), BookmarkType.Topics);
            this.topicsList.setAdapter(new TopicAdapter());
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onResume(): " + e.getMessage(), e);
        }

        // Set elsewhere while new content is being fetched. The content rebuild is done here, on
        // resume, rather than while the download runs.
        if (AppConstants.updateInProgress) {
            // If we are repopulating ContentRepository, we need to null ContentRepository to be repopulated
            ContentRepository.setInstance(null);
            try {
                // After the instance was cleared just above, this call builds a new repository
                // from the app's files directory instead of returning the cached one.
                ContentRepository.getInstance(this.getContext().getFilesDir().getAbsolutePath());
                // Update versioning for app to use for new content.
                if (AppConstants.lastChecked.length() > 0) {
                    AppConstants.dataVersion = AppConstants.lastChecked;
                }
                // Like lastChecked above, an empty lastModified leaves the previous stamp in place
                // instead of blanking it.
                if (AppConstants.lastModified.length() > 0) {
                    AppConstants.lastUpdateStamp = AppConstants.lastModified;
                }
                // Carries the current stamps. It is written only when both are non-empty, so an
                // empty version never replaces a saved one, for example on a first run where no
                // stamp has been recorded yet.
                DeviceTimestamp deviceTimestamp = new DeviceTimestamp();
                deviceTimestamp.setLastUpdateStamp(AppConstants.lastUpdateStamp);
                deviceTimestamp.setDataVersion(AppConstants.dataVersion);
                if (AppConstants.lastUpdateStamp.length() > 0 && AppConstants.dataVersion.length() > 0) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.appContext, deviceTimestamp);
                }

            } catch (Exception ex) {
                // Any failure while rebuilding returns here before updateInProgress is cleared, so
                // the next onResume tries the whole rebuild again.
                Log.e(TAG, "onResume() Error: " + ex.getMessage(), ex);
                return;
            }

            // Cleared only after the rebuild and stamp save succeed.
            AppConstants.updateInProgress = false; // signal refresh is complete
            // Resetting the flag makes the completion dialog show once per refresh and not on
            // later resumes.
            if (AppConstants.categoriesLoaded ) { // We just refreshed content.
                AppConstants.categoriesLoaded = false;

                // Notify user of completion.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // Empty handler; the button only dismisses the dialog.
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                builder.show();
            }
        }
    }

    /**
     * Plain setter. Nothing here checks whether a listener is already set.
     */
    public void setListener(BookmarkChangeListener listener)
    {
        this.listener= listener;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them after a
     * configuration change.
     */
    public BookmarkFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Chooses which stored set BookmarkUtil.getBookmarks returns; every load in this class passes
     * one of these two values.
     */
    public enum BookmarkType {
        Recommendations,
        Topics
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                    Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bookmark_item, container, false);

        try {
            recommendations = BookmarkUtil.getBookmarks(this.getContext(), BookmarkFragment.BookmarkType.Recommendations);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        recommendationsHeader = v.findViewById(R.id.bookmarkRecommsHeader);
        recommendationsHeader.setText("Bookmarked From Search");

        recommendationLayoutManager = new LinearLayoutManager(this.getContext());
        recommendationsList = v.findViewById(R.id.recommendationsRecyclerBasic);
        recommendationsList.setLayoutManager(recommendationLayoutManager);
        recommendationAdapter = new RecommendationAdapter();
        recommendationsList.setAdapter(recommendationAdapter);
        // Both lists use the same divider decoration. It is added only here, so replacing adapters
        // in onResume does not stack more dividers.
        recommendationsList.addItemDecoration(new gov.fenvara.epss.widget.DividerItemDecoration(this.getContext()));


        try {
            topics = BookmarkUtil.getBookmarks(this.getContext(), BookmarkFragment.BookmarkType.Topics);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        topicsHeader = v.findViewById(R.id.bookmarkTopicsHeader);
        topicsHeader.setText("Bookmarked From Topic");

        topicLayoutManager = new LinearLayoutManager(this.getContext());
        topicsList = v.findViewById(R.id.topicsRecyclerBasic);
        topicsList.setLayoutManager(topicLayoutManager);
        topicAdapter = new TopicAdapter();
        topicsList.setAdapter(topicAdapter);
        topicsList.addItemDecoration(new gov.fenvara.epss.widget.DividerItemDecoration(this.getContext()));


        // The swipe callbacks are inner classes of the adapters and need an adapter instance to be
        // built; the casts hold because the fields were set just above. The helpers are bound to
        // the RecyclerViews, not the adapters, so they keep working after onResume swaps adapters.
        ItemTouchHelper helper = new ItemTouchHelper(((RecommendationAdapter) recommendationAdapter).new RecommendationSwipeCallback());
        helper.attachToRecyclerView(recommendationsList);

        ItemTouchHelper helper2 = new ItemTouchHelper(((TopicAdapter) topicAdapter).new TopicSwipeCallback());
        helper2.attachToRecyclerView(topicsList);

        return v;
    }

    /**
     * Binds the recommendation list. When the list is empty it still reports one row, which shows
     * a placeholder message.
     */
    class RecommendationAdapter extends RecyclerView.Adapter {
        class RecommendationSwipeCallback extends ItemTouchHelper.SimpleCallback {
            public RecommendationSwipeCallback() {
                // Zero drag flags and a LEFT swipe flag: rows cannot be reordered, only swiped
                // left.
                super(0, ItemTouchHelper.LEFT);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Turns swiping off while only the placeholder row shows. Without this, swiping it
                // would call get(0) on an empty list and throw IndexOutOfBoundsException.
                if (recommendations.size() == 0) {
                    return 0;
                } else
                    return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The position and the Bookmark are read before removal; the bookmark is final so
                // the UNDO handler can restore the same object later.
                final int position = viewHolder.getAdapterPosition();
                final Bookmark bookmark = (Bookmark) recommendations.get(position);

                try {
                    // Storage errors are only logged. The in-memory removal happens before the
                    // storage call, so the row disappears even if storage removal fails.
                    removeRecommendation(position);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                }

                // The snackbar is shown on the fragment's root view and stays LENGTH_LONG so there
                // is time to press UNDO.
                Snackbar snackbar = Snackbar.make(BookmarkFragment.this.getView(), "DELETED", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // UNDO writes the bookmark back to storage and also appends it in
                            // memory. For an expanded bookmark (one of several entries sharing its
                            // title) the list is then replaced by a fresh load, which discards the append.
                            BookmarkUtil.addBookmark(BookmarkFragment.this.getContext(), bookmark);
                        } catch (Exception ex) {
                            Log.e(TAG, "onClick: " + ex.getMessage());
                        }

                        recommendations.add(bookmark);

                        try {
                            if (bookmark.isExpanded())
                                recommendations = BookmarkUtil.getBookmarks(BookmarkFragment.this.getContext(), BookmarkFragment.BookmarkType.Recommendations);
                        } catch (FileNotFoundException e) {
                            Log.e(TAG, "onClick(): " + e.getMessage(), e);
                        } catch (XmlPullParserException e) {
                            Log.e(TAG, "onClick(): " + e.getMessage(), e);
                        } catch (IOException e) {
                            Log.e(TAG, "onClick(): " + e.getMessage(), e);
                        }

                        // Green confirmation, styled to match the red DELETED snackbar below.
                        Snackbar snackbar = Snackbar.make(BookmarkFragment.this.getView(), "UNDELETED", Snackbar.LENGTH_SHORT);

                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.getView().setBackgroundColor(Color.rgb(33, 171, 41));
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.show();

                        // Sorting uses Bookmark's natural ordering, so the restored row goes back
                        // to its sorted place and not to the end. Example: [A, C] plus B gives [A,
                        // C, B], and the sort turns it into [A, B, C].
                        Collections.sort(recommendations);
                        recommendationsList.getAdapter().notifyDataSetChanged();
                    }
                });

                // Styling is applied after the action is set but before show(), so the first frame
                // already shows the red background and white text.
                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(200, 15, 15));
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
            }
        }


        /**
         * Removes the row from memory first, then from storage. For an expanded bookmark the list
         * is then reloaded from storage, so the in-memory removal only lasts for other bookmarks.
         */
        public void removeRecommendation(int position) throws IOException, XmlPullParserException {
            Bookmark bookmark = (Bookmark) recommendations.get(position);
            recommendations.remove(position);
            BookmarkUtil.removeBookmark(BookmarkFragment.this.getContext(), bookmark);
            if (bookmark.isExpanded())
                recommendations = BookmarkUtil.getBookmarks(BookmarkFragment.this.getContext(), BookmarkFragment.BookmarkType.Recommendations);
            // A full refresh is used because a reload after an expanded bookmark may change more
            // than the one swiped row; it also rebinds the swiped row. If the last bookmark was
            // removed, the count falls back to the single placeholder row.
            recommendationsList.getAdapter().notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Example: three bookmarks give 3 rows; zero bookmarks give 1 row, which
            // onBindViewHolder fills with the placeholder text.
            if (BookmarkFragment.this.recommendations.size() > 0)
                return BookmarkFragment.this.recommendations.size();
            else
                return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both adapters inflate this same row layout and wrap it in BookmarkViewHolder.
            LayoutInflater vi = LayoutInflater.from(getContext());
            View v = vi.inflate(R.layout.recent_search_item, parent, false);
            return new BookmarkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            BookmarkViewHolder viewHolder = (BookmarkViewHolder) baseHolder;
            // Each bind chooses between a real bookmark and the placeholder from the current list
            // size, matching getItemCount.
            if (BookmarkFragment.this.recommendations.size() > 0) {
                final Bookmark bookmark = (Bookmark) BookmarkFragment.this.recommendations.get(position);
                viewHolder.iconView.setVisibility(View.VISIBLE);
                // The title is parsed as HTML, so any markup in a stored title shows as
                // formatting, not as raw tags.
                viewHolder.titleText.setText(Html.fromHtml(bookmark.getTitle()), TextView.BufferType.SPANNABLE);
                // A new listener is set on every bind, which replaces the one left on a reused
                // holder from an earlier position.
                viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Recommendation r;
                        // Expanded bookmarks are resolved by their recommendation key. Any other
                        // bookmark is matched by title, which fails if the title has changed in
                        // new content.
                        if (bookmark.isExpanded()) { // Bookmarked from search
                            r = SearchUtil.getRule(bookmark.getRecommendationKey());
                        } else
                        {
                            // find by using title
                            r = SearchUtil.findRuleByText(bookmark.getTitle());
                        }
                        // Null means the current content holds no recommendation with that key or
                        // title.
                        if (r == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkFragment.this.getContext());
                            builder.setMessage("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });

                            builder.show();
                            return;
                        }

                        Intent intent = new Intent(BookmarkFragment.this.getActivity(), gov.fenvara.epss.search.SearchResultsActivity.class);
                        intent.putExtra("ARG_ACTIVITY_NAV_PATH", "ARG_BOOKMARKED_RECOMS");
                        // Open the matching recommendation by its current id.
                        bookmark.setId(r.getId());
                        intent.putExtra("ARQ_BOOKMARKED_ITEM", bookmark);
                        BookmarkFragment.this.getActivity().startActivity(intent);
                    }
                });
            } else {
                // Clearing the listener stops a reused holder from still opening the bookmark it
                // showed before.
                viewHolder.titleText.setOnClickListener(null);
                viewHolder.titleText.setText("No Recommendation in bookmarks.");
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Works like RecommendationAdapter but for topic bookmarks. There is no expanded-bookmark
     * reload, and removal and UNDO also notify the listener.
     */
    class TopicAdapter extends RecyclerView.Adapter {
        private class TopicSwipeCallback extends ItemTouchHelper.SimpleCallback {
            public TopicSwipeCallback() {
                // Swipe left only, with dragging turned off, as in the recommendation callback.
                super(0, ItemTouchHelper.LEFT);
            }

            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Same guard as for recommendations: the placeholder row has no Bookmark to
                // remove.
                if (topics.size() == 0) {
                    return 0;
                } else
                    return super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Captured before removeTopic shrinks the list, for the same reason as in the
                // recommendation callback.
                final int position = viewHolder.getAdapterPosition();
                final Bookmark bookmark = (Bookmark) topics.get(position);

                try {
                    removeTopic(position);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (XmlPullParserException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                } catch (IOException e) {
                    Log.e(TAG, "onSwiped(): " + e.getMessage(), e);
                }

                Snackbar snackbar = Snackbar.make(BookmarkFragment.this.getView(), "DELETED", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {


                        try {
                            BookmarkUtil.addBookmark(BookmarkFragment.this.getContext(), bookmark);
                        } catch (Exception ex) {
                            Log.e(TAG, "onClick(): " + ex.getMessage());
                        }

                        // Topic bookmarks are always appended and then sorted below; nothing is
                        // reloaded from storage, unlike expanded recommendations.
                        topics.add(bookmark);
                        Snackbar snackbar = Snackbar.make(BookmarkFragment.this.getView(), "UNDELETED", Snackbar.LENGTH_SHORT);

                        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                        textView.setTextColor(Color.WHITE);
                        snackbar.getView().setBackgroundColor(Color.rgb(33, 171, 41));
                        snackbar.setActionTextColor(Color.WHITE);
                        snackbar.show();

                        Collections.sort(topics);
                        topicsList.getAdapter().notifyDataSetChanged();
                        // Tells the host that the restored topic is back.
                        listener.notifyChanged();
                    }
                });

                View sbView = snackbar.getView();
                sbView.setBackgroundColor(Color.rgb(200, 15, 15));
                TextView textView = sbView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.WHITE);
                snackbar.setActionTextColor(Color.WHITE);
                snackbar.show();
                // The listener hears about the deletion right away, before the user decides on
                // UNDO, so an UNDO leads to a second notification.
                listener.notifyChanged();
            }
        }

        /**
         * Removes the row from memory first, then from storage. If the storage call throws, the
         * in-memory removal has already happened and the list is not refreshed here.
         */
        public void removeTopic(int position) throws IOException, XmlPullParserException {
            Bookmark bookmark = (Bookmark) topics.get(position);
            topics.remove(position);
            BookmarkUtil.removeBookmark(BookmarkFragment.this.getContext(), bookmark);
            // Goes through the list's current adapter, since after onResume that may not be the
            // instance this method belongs to.
            topicsList.getAdapter().notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Same rule as for recommendations: an empty list still reports one placeholder row.
            if (BookmarkFragment.this.topics.size() > 0)
                return BookmarkFragment.this.topics.size();
            else
                return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            View v = vi.inflate(R.layout.recent_search_item, parent, false);
            return new BookmarkViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            BookmarkViewHolder viewHolder = (BookmarkViewHolder) baseHolder;

            if (BookmarkFragment.this.topics.size() > 0) {
                final Bookmark bookmark = (Bookmark) BookmarkFragment.this.topics.get(position);
                viewHolder.iconView.setVisibility(View.VISIBLE);

                viewHolder.titleText.setText(Html.fromHtml(bookmark.getTitle()), TextView.BufferType.SPANNABLE);
                viewHolder.titleText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the topic by the bookmark's title and token; null means it is
                        // no longer in current content.
                        Topic t = SearchUtil.findPage(bookmark.getTitle(), bookmark.getToken());
                        if (t == null) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BookmarkFragment.this.getContext());
                            builder.setMessage("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.")
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });

                            builder.show();
                            return;
                        }

                        // The topic id comes from current content, while the shown name is the
                        // title stored in the bookmark.
                        Intent intent = new Intent(BookmarkFragment.this.getActivity(), TopicDetailActivity.class);
                        intent.putExtra("ARG_WINDOW_TITLE", "Bookmarks");
                        intent.putExtra("ARG_TOPIC_ID", t.getId());
                        intent.putExtra("ARG_TOPIC_NAME", bookmark.getTitle());
                        BookmarkFragment.this.getActivity().startActivity(intent);
                    }
                });
            } else {
                viewHolder.titleText.setOnClickListener(null);
                // The topic list uses the same placeholder wording as the recommendation list.
                viewHolder.titleText.setText("No Recommendation in bookmarks.");
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shared by both adapters, which inflate the same row layout. The icon is hidden only for the
     * placeholder row, and shown again when a reused holder binds a bookmark.
     */
    class BookmarkViewHolder extends RecyclerView.ViewHolder {
        /**
         * This field hides RecyclerView.ViewHolder's own itemView field; the constructor sets both
         * to the same root view.
         */
        public View itemView;
        public TextView titleText;
        public ImageView iconView;

        public BookmarkViewHolder(View root) {
            super(root);

            itemView = root;
            // Both ids must exist in the row layout, since binding uses these views without null
            // checks.
            titleText = root.findViewById(R.id.rowItemTitle);
            iconView = root.findViewById(R.id.rowItemIcon);
        }


    }
}
