/*
 * Shows one tab of bookmarks as a list whose rows can be swiped away. The tab value given to
 * newInstance passes through the fragment arguments into mTab in onCreate. onCreateView then uses
 * mTab to load mBookmarkList through BookmarkUtil and connects a RecyclerView to the inner adapter
 * and a swipe callback. The adapter, the swipe callback and the undo action all read and change
 * the same mBookmarkList and mAdapter, so stored bookmarks and the in-memory list are kept in step
 * by hand. When the list is null or empty, the adapter shows a single message row in place of
 * bookmarks.
 */
package gov.fenvara.epss.bookmarks;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import gov.fenvara.epss.R;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

@Deprecated
public class BookmarkTabFragment extends Fragment {

    private static final String TAG  = "BookmarkTabFragment";
    private BookmarkFragment.TabName mTab;//bookmark/preferences section name
    /**
     * Shared source of rows for the adapter and the swipe callback; it is null after a failed
     * load, which the adapter treats the same as an empty list.
     */
    private List<BookmarkBean> mBookmarkList;
    private RecyclerView mBookmarkRecyclerView;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;

    /**
     * Stores the tab under ARG_SELECTED_TAB, the key onCreate reads back, so the fragment must be
     * made here; with the bare constructor getArguments() returns null and onCreate throws a
     * NullPointerException.
     */
    public static BookmarkTabFragment newInstance(BookmarkFragment.TabName selectedTab) {
        Bundle args = new Bundle();

        args.putSerializable("ARG_SELECTED_TAB", selectedTab);

        BookmarkTabFragment fragment = new BookmarkTabFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTab = (BookmarkFragment.TabName) getArguments().getSerializable("ARG_SELECTED_TAB");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings_tab, container, false);

        // On any load failure the inflated layout is still returned, but the RecyclerView gets only
        // the single message row and no swipe handling.
        try {
            // This is the only call in the block that throws the caught exceptions, and it runs
            // first, so on failure nothing below runs and the RecyclerView is left without an
            // adapter.
            mBookmarkList = BookmarkUtil.getBookmarksByType(getContext(), mTab);
            mLayoutManager = new LinearLayoutManager(getContext());
            mAdapter = new BookmarkTabRecyclerViewAdapter();
            mBookmarkRecyclerView = view.findViewById(R.id.recyclerview_bookmark);
            mBookmarkRecyclerView.setLayoutManager(mLayoutManager);
            mBookmarkRecyclerView.setAdapter(mAdapter);
            mBookmarkRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
            // Swipe handling is attached only after a successful load, so a failed load never gets
            // a swipe callback.
            ItemTouchHelper ith = new ItemTouchHelper(new BookmarkItemHelperCallback());
            ith.attachToRecyclerView(mBookmarkRecyclerView);
        } catch (FileNotFoundException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (XmlPullParserException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e(TAG, "onCreateView(): " + e.getMessage(), e);
        }

        // A null adapter here means the load threw, so mBookmarkList is set to null and a fresh
        // adapter shows just the message row.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerview_bookmark);
        if (recyclerView.getAdapter() == null) {
            mBookmarkList = null;
            mAdapter = new BookmarkTabRecyclerViewAdapter();
            mBookmarkRecyclerView = recyclerView;
            mBookmarkRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            mBookmarkRecyclerView.setAdapter(mAdapter);
        }

        return view;
    }

    /**
     * Reads the outer mBookmarkList field directly instead of keeping its own copy, so changes
     * made by the swipe callback or undo appear only after the matching notify call.
     */
    private class BookmarkTabRecyclerViewAdapter extends RecyclerView.Adapter {
        public BookmarkTabRecyclerViewAdapter() {

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // The same row layout serves both bookmark rows and the message row; the viewType
            // argument is not consulted.
            View child = inflater.inflate(R.layout.list_item_bookmarks, parent, false);

            BookmarkTabViewHolder viewHolder = new BookmarkTabViewHolder(child);

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
            // A null or empty list means position 0 is the single placeholder row reported by
            // getItemCount, which gets the message text instead of a bookmark.
            if (mBookmarkList != null && mBookmarkList.size() > 0) {
                final BookmarkBean bean = mBookmarkList.get(position);
                BookmarkTabViewHolder bookmarkViewHolder = (BookmarkTabViewHolder) viewHolder;

                // The title is parsed as HTML, so markup in it renders as styling rather than
                // appearing as literal text.
                bookmarkViewHolder.bookmarkedTitleTextView.setText(Html.fromHtml(bean.getBookmarkTitle()), TextView.BufferType.SPANNABLE);
                bookmarkViewHolder.viewHolderLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // Returning false leaves the event unconsumed, so the row's normal touch
                        // handling still runs.
                        return false;
                    }
                });
            } else {
                BookmarkTabViewHolder bookmarkViewHolder = (BookmarkTabViewHolder) viewHolder;
                bookmarkViewHolder.bookmarkedTitleTextView.setText("No Bookmarked Items Available.");
                bookmarkViewHolder.bookmarkedTitleTextView.setTextAppearance(android.R.style.TextAppearance_Medium);
                bookmarkViewHolder.bookmarkedTitleTextView.setTextColor(Color.RED);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for the placeholder row and 0 for bookmark rows, using the same
            // null-or-empty test as getItemCount and getSwipeDirs.
            return (mBookmarkList == null || mBookmarkList.size() == 0) ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            // Reports one row when there is nothing to show, so an empty tab still has a row for
            // the message; for example, an empty list gives 1 and a list of three gives 3.
            if (mBookmarkList == null || mBookmarkList.size() == 0) {
                return 1;
            } else {
                return mBookmarkList.size();
            }
        }
    }

    /**
     * Caches the row view and its title TextView so binding does not repeat the findViewById
     * lookup.
     */
    static class BookmarkTabViewHolder extends RecyclerView.ViewHolder {
        public View viewHolderLayout;
        public TextView bookmarkedTitleTextView;

        public BookmarkTabViewHolder(View itemView) {
            super(itemView);

            viewHolderLayout = itemView;
            bookmarkedTitleTextView = itemView.findViewById(R.id.textview_bookmark_item);
        }
    }

    /**
     * Paints a yellow band across the list while item animations run.
     */
    private class BookmarkItemDecoration extends RecyclerView.ItemDecoration {
        Drawable background;

        public BookmarkItemDecoration() {
            background = new ColorDrawable(Color.YELLOW);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            // Drawing happens only while the item animator is running.
            if (parent.getItemAnimator().isRunning()) {
                // During remove animation, we need to run this to redraw the background.
                int left = 0;
                int right = parent.getWidth();
                int top = 0;
                int bottom = 0;
                int childCount = parent.getLayoutManager().getChildCount();

                View lastView = null;

                // Find first and last visible View.
                View firstView = null;
                // After the loop, firstView is the last child whose top lies above the list's top
                // edge, and lastView is the first child whose top lies below it; a child whose top
                // is exactly 0 is neither.
                for (int i = 0; i < childCount; i++) {
                    View view = parent.getLayoutManager().getChildAt(i);
                    if (view.getTop() < 0) {
                        firstView = view;
                    } else if (view.getTop() > 0 && lastView == null) {
                        lastView = view;
                    }
                }

                if (firstView != null && lastView != null) {
                    top = firstView.getBottom() + firstView.getLeft();
                    bottom = lastView.getTop() + lastView.getLeft();
                } else if (firstView != null) {
                    top = firstView.getBottom() + firstView.getLeft();
                    bottom = firstView.getBottom();
                } else if (lastView != null) {
                    top = lastView.getTop();
                    bottom = lastView.getTop() + lastView.getLeft();
                } else {
                    top = 0;
                    bottom = 0;
                }
                background.setBounds(left, top, right, bottom);
                background.draw(c);

            }
            // The default drawing still runs after the band, whether or not an animation is
            // running.
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Turns a left swipe into a deletion that is written to storage, with a snackbar offering to
     * undo it.
     */
    private class BookmarkItemHelperCallback extends ItemTouchHelper.SimpleCallback {
        Drawable xMark;
        int xMarkMargin;

        public BookmarkItemHelperCallback() {
            // Allows no drag directions and only a leftward swipe.
            super(0, ItemTouchHelper.LEFT);
            // Uses getActivity and getResources, so it needs the fragment attached; it is built
            // inside onCreateView, where that holds.
            xMark = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_24dp);
            xMark.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Reordering is not supported, so every move is refused.
            return false;
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Turns off swiping on the placeholder row; otherwise onSwiped would look up a
            // bookmark in an empty or null list.
            if (mBookmarkList == null || mBookmarkList.size() == 0) {
                return 0;
            }

            return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            // The adapter position matches the index in mBookmarkList, because bookmark rows map
            // one-to-one onto list entries.
            int position = viewHolder.getAdapterPosition();
            final BookmarkBean beanToBeRemoved = mBookmarkList.get(position);

            try {
                // Storage is changed before the in-memory list, so if removal throws the list is
                // untouched and the catch only redraws the row.
                BookmarkUtil.removeBookmark(getContext(), beanToBeRemoved);
                mBookmarkList.remove(position);
                // When the last bookmark goes, getItemCount stays at 1 because the message row
                // takes its place, so row 0 is changed rather than removed; for example, swiping
                // the only bookmark at 0 leaves size 0 and count 1, and row 0 rebinds as the
                // message.
                if (mBookmarkList.size() == 0) mAdapter.notifyItemChanged(position); else mAdapter.notifyItemRemoved(position);

                // beanToBeRemoved is captured by the UNDO action, so it can be stored again after
                // the list no longer holds it.
                final Snackbar snackbar = Snackbar.make(mBookmarkRecyclerView, "DELETED", Snackbar.LENGTH_LONG)
                        .setAction("UNDO", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    BookmarkUtil.bookmark(getContext(), beanToBeRemoved);
                                    // The bean is appended and the list is re-sorted by
                                    // BookmarkBean's natural order, so its old index need not be
                                    // known; for the same reason a full notifyDataSetChanged is
                                    // used instead of an insert notification.
                                    mBookmarkList.add(beanToBeRemoved);
                                    Collections.sort(mBookmarkList);

                                    Snackbar snackbarUnDelete = Snackbar.make(mBookmarkRecyclerView, "UNDELETED", Snackbar.LENGTH_SHORT);

                                    TextView unDeletedSnackBarView = snackbarUnDelete.getView().findViewById(R.id.snackbar_text);
                                    unDeletedSnackBarView.setTextColor(Color.WHITE);
                                    snackbarUnDelete.getView().setBackgroundColor(Color.rgb(33, 171, 41));

                                    mBookmarkRecyclerView.getAdapter().notifyDataSetChanged();

                                    snackbarUnDelete.show();
                                } catch (FileNotFoundException e) {
                                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                                    // The bookmark stays deleted both in storage and in the list;
                                    // only the message tells the user.
                                    Snackbar.make(mBookmarkRecyclerView, "UNDO FAILED", Snackbar.LENGTH_SHORT).show();
                                } catch (XmlPullParserException e) {
                                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                                    Snackbar.make(mBookmarkRecyclerView, "UNDO FAILED", Snackbar.LENGTH_SHORT).show();
                                } catch (IOException e) {
                                    Log.e(TAG, "onClick(): " + e.getMessage(), e);
                                    Snackbar.make(mBookmarkRecyclerView, "UNDO FAILED", Snackbar.LENGTH_SHORT).show();
                                }
                            }
                        });
                View snackbarView = snackbar.getView();
                TextView deletedSnackBarView = snackbarView.findViewById(R.id.snackbar_text);
                deletedSnackBarView.setTextColor(Color.WHITE);
                snackbarView.setBackgroundColor(Color.rgb(200, 15, 15));
                snackbar.setActionTextColor(Color.WHITE);

                snackbar.show();
            } catch (FileNotFoundException e) {
                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                // Rebinding the swiped row brings it back into view, since nothing was removed but
                // the swipe had moved the row aside.
                mAdapter.notifyItemChanged(position);
            } catch (XmlPullParserException e) {
                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                mAdapter.notifyItemChanged(position);
            } catch (IOException e) {
                Log.e(TAG, "onClick(): " + e.getMessage(), e);
                mAdapter.notifyItemChanged(position);
            }
        }

    }

}
