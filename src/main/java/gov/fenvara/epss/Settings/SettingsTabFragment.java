package gov.fenvara.epss.Settings;

import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import gov.fenvara.epss.R;
import gov.fenvara.epss.recomdb.bean.BookmarkBean;
import gov.fenvara.epss.util.SettingsUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.util.Collections;
import java.util.List;

/**
 * A fragment representing a list of bookmarks.
 * <p/>
 */
@Deprecated
public class SettingsTabFragment extends Fragment {
    /**
     * Log tag for this fragment.
     */
    private static final String TAG = "SettingsTabFragment";
    /**
     * Key under which newInstance stores the tab and onCreate reads it back, so both must use this
     * constant.
     */
    private static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mBookmarkRecyclerView;
    /**
     * Settings Tab Name
     */
    private SettingsListFragment.TabName mTab;
    /**
     * Current selected Tab list
     */
    private List<BookmarkBean> mBookmarkList;
    /**
     * The framework needs a public no-argument constructor to recreate the fragment, so the tab is
     * passed through newInstance.
     */
    public SettingsTabFragment() {
    }
    /**
     * @param selectedTab
     * @return fragment instance.
     */
    @SuppressWarnings("unused")
    public static SettingsTabFragment newInstance(final SettingsListFragment.TabName selectedTab) {

        // The tab goes into the arguments Bundle, which is kept when the fragment is recreated, so
        // TabName must stay Serializable.
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_TAB, selectedTab);
        SettingsTabFragment fragment = new SettingsTabFragment();

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was built through newInstance; otherwise getArguments() has
        // nothing to read the tab from.
        mTab = (SettingsListFragment.TabName) getArguments().getSerializable(ARG_SELECTED_TAB);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is reloaded each time the view is created, so it reflects bookmarks saved while
        // the view was gone. The adapter, the swipe callback and undo all change this same list
        // instance.
        mBookmarkList = SettingsUtil.getBookmarksByType(getContext(), mTab);
        View view = inflater.inflate(R.layout.fragment_settings_tab, container, false);
        mLayoutManager = new LinearLayoutManager(getContext());
        //Bookmarked items list
        mAdapter = new BookmarkTabRecyclerViewAdapter();
        mBookmarkRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_bookmark);
        mBookmarkRecyclerView.setLayoutManager(mLayoutManager);
        mBookmarkRecyclerView.setAdapter(mAdapter);
        //Decoration for the list
        mBookmarkRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));
        //Swipe item handler
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new BookmarkItemHelperCallback());
        // Rows can only be swiped left; moving rows is disabled in the callback.
        itemTouchHelper.attachToRecyclerView(mBookmarkRecyclerView);

        return view;
    }


    /**
     * Adapter for the bookmarked items of the selected tab.
     */
    private class BookmarkTabRecyclerViewAdapter extends RecyclerView.Adapter {

        public BookmarkTabRecyclerViewAdapter() {
        }


        /**
         * onCreateViewHolder(...) method gets invoked by the LayoutManager
         * when it needs to create a new View to represent an item.
         * This method creates a new View.
         *
         * @param parent
         * @param viewType
         * @return a new view holder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_bmi, parent, false);
            return new BookmarkTabViewHolder(view);
        }

        /**
         * onBindViewHolder(...) method gets invoked by the LayoutManager
         * when it wants to set/replace/update the data of the View
         * given by the ViewHolder.
         * contrast to the ListView adapter where you needed to create/inflate the View
         * and then bind/set the data, in a RecyclerView adapter
         * the ViewHolder contains the View so in onBindViewHolder
         * you just need to bind/update the data of the ViewHolder.
         *
         * @param holder
         * @param position , in the list.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            Log.d(TAG, "onBindViewHolder: " + mBookmarkList.size());
            //If the list is not empty
            if (mBookmarkList != null && mBookmarkList.size() > 0) {
                // Only reached when the list has entries, so position indexes the list directly.
                // The single row shown for an empty list is handled by the else branch.
                final BookmarkBean bookmarkItem = mBookmarkList.get(position);
                //Bind models with the view holder
                ((BookmarkTabViewHolder) holder).bookmarkedTitleTextView.setText(
                        Html.fromHtml(bookmarkItem.getBookmarkTitle()), TextView.BufferType.SPANNABLE);
                ((BookmarkTabViewHolder) holder).viewHolderLayout.setOnTouchListener(new View.OnTouchListener() {
                    // Returning false leaves the touch unconsumed, so the row's normal handling
                    // and the swipe helper still receive it.
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return false;
                    }
                });

            } else {
                ((BookmarkTabViewHolder) holder).bookmarkedTitleTextView.setText(
                        "No Bookmarked Items Available.");
                ((BookmarkTabViewHolder) holder).bookmarkedTitleTextView.
                        setTextAppearance(android.R.style.TextAppearance_Medium);
                ((BookmarkTabViewHolder) holder).bookmarkedTitleTextView.setTextColor(Color.RED);
            }
        }

        private void deleteRetiredBookmark(final int position, final BookmarkBean bean) {
            AlertDialog.Builder b = new AlertDialog.Builder(getContext());
            b.setMessage("The Recommendation has been renamed or superseded.  Swipe left to remove the bookmark.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SettingsUtil.removeBookmark(getContext(), bean);
                            mBookmarkList.remove(position);
                            if (mBookmarkList.isEmpty())
                                mAdapter.notifyItemChanged(position); // the emptied list keeps one row, the empty message
                            else
                                mAdapter.notifyItemRemoved(position); // Notify the adapter

                        }
                    });
            TextView title = new TextView(getContext());
            title.setTextAppearance(R.style.TextAppearance_AppCompat_Medium_Inverse);
            title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorPrimaryDark));
            title.setPadding(15, 15, 15, 15);
            title.setText("Recommendation Not Available");
            b.setCustomTitle(title);
            b.show();
        }


        /**
         * getItemCount() gets invoked by the LayoutManager to find out the
         * size of the dataset (number of items in the list).
         */
        @Override
        public int getItemCount() {
            //An empty list still shows one row with the empty message
            if (null != mBookmarkList && mBookmarkList.size() != 0)
                return mBookmarkList.size();
            else {
                return 1;

            }
        }

        @Override
        public int getItemViewType(int position) {
            // The empty-message row has its own type, so its styled holder is never reused for a bookmark.
            return (mBookmarkList == null || mBookmarkList.size() == 0) ? 1 : 0;
        }

        public void add(BookmarkBean bean) {
        }

        public void remove(int position) {
            SettingsUtil.removeBookmark(getContext(), mBookmarkList.get(position));
            mBookmarkList.remove(position);
        }
    }

    /**
     * Inner class of {@link SettingsTabFragment}, which represents item of the list.
     */
    static class BookmarkTabViewHolder extends RecyclerView.ViewHolder {
        /**
         * The title view is looked up once here, so binding does not search the layout on every
         * scroll.
         */
        public TextView bookmarkedTitleTextView;
        public View viewHolderLayout;


        public BookmarkTabViewHolder(View itemView) {
            super(itemView);
            // The whole row is kept so onBindViewHolder can attach the touch listener to it.
            viewHolderLayout = itemView;
            bookmarkedTitleTextView = (TextView) itemView.findViewById(R.id.textview_bookmark_item);

        }
    }

    /**
     * Swipe item handler
     */
    private class BookmarkItemHelperCallback extends ItemTouchHelper.SimpleCallback {
        Drawable xMark;
        int xMarkMargin;

        public BookmarkItemHelperCallback() {
            // No drag directions, so rows cannot be reordered; left is the only swipe direction.
            super(0, ItemTouchHelper.LEFT);
            // getActivity() and getResources() need an attached fragment, so this callback must be
            // created while attached, as onCreateView does.
            xMark = ContextCompat.getDrawable(getActivity(), R.drawable.ic_clear_24dp);
            xMark.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
            xMarkMargin = (int) getResources().getDimension(R.dimen.ic_clear_margin);
        }

        @Override
        public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // The empty-list row has no bookmark behind it. Blocking its swipe keeps onSwiped from
            // indexing an empty list.
            if (mBookmarkList == null || mBookmarkList.size() == 0)
                return 0; // as there is no bookmark, do not swipe
            else
                return super.getSwipeDirs(recyclerView, viewHolder);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView,
                              RecyclerView.ViewHolder viewHolder,
                              RecyclerView.ViewHolder target) {
            // Moves are refused, matching the zero drag flags above.
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            // The position is read when the swipe happens, because earlier removals may have
            // shifted it since the row was bound.
            int position = viewHolder.getAdapterPosition();
            final BookmarkBean beanToBeRemoved = mBookmarkList.get(position);

            // The bookmark is removed from storage first, then from the in-memory list, and only
            // then is the adapter notified, so the item count it reads already reflects the removal.
            SettingsUtil.removeBookmark(getContext(), beanToBeRemoved);
            mBookmarkList.remove(position);

            // Notify the adapter; an emptied list keeps one row, which becomes the empty message
            if (mBookmarkList.isEmpty())
                mAdapter.notifyItemChanged(position);
            else
                mAdapter.notifyItemRemoved(position);

            // The removed bean is captured so UNDO restores that exact bookmark, even if other
            // rows changed in the meantime.
            Snackbar snackbar = Snackbar.make(mBookmarkRecyclerView, "DELETED", Snackbar.LENGTH_LONG).setAction("UNDO", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Restore the bookmark
                    SettingsUtil.bookmark(getContext(), beanToBeRemoved);

                    // The bookmark is appended and the list is re-sorted, so it returns to its
                    // place by BookmarkBean's natural order rather than by its old index.
                    // BookmarkBean must therefore stay Comparable.
                    mBookmarkList.add(beanToBeRemoved);
                    Collections.sort(mBookmarkList);
                    Snackbar snackbar = Snackbar.make(mBookmarkRecyclerView, "UNDELETED", Snackbar.LENGTH_SHORT);
                    TextView snackBarText = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    snackBarText.setTextColor(Color.WHITE);

                    // A green background marks the restore, against the red one used for the
                    // delete message.
                    snackbar.getView().setBackgroundColor(Color.rgb(33, 171, 41));
                    // A full refresh is used because the index the bean was sorted back into is
                    // not tracked.
                    mBookmarkRecyclerView.getAdapter().notifyDataSetChanged();
                    snackbar.show();

                }
            });

            View undoMessage = snackbar.getView();
            // The Snackbar's own text view is recolored white so it stays readable on the red
            // background.
            TextView tv = (TextView) undoMessage.findViewById(R.id.snackbar_text);
            tv.setTextColor(Color.WHITE);
            undoMessage.setBackgroundColor(Color.rgb(200, 15, 15));

            snackbar.setActionTextColor(Color.WHITE);
            snackbar.show();
        }
    }
    private class BookmarkItemDecoration extends RecyclerView.ItemDecoration {
        Drawable background;

        public BookmarkItemDecoration() {
            background = new ColorDrawable(Color.YELLOW);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getItemAnimator().isRunning()) {

                // some items might be animating down and some might be animating up to close the gap left by the removed item
                // this is not exclusive, both movement can be happening at the same time

                // find last child with top < 0
                // and first one with top > 0
                // we're after a rect that is not covered in recycler-view views at this point in time
                View lastViewComingDown = null;
                View firstViewComingUp = null;

                // this is fixed
                int left = 0;
                int right = parent.getWidth();

                // this we need to find out
                int top = 0;
                int bottom = 0;

                // find relevant translating views
                int childCount = parent.getLayoutManager().getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getLayoutManager().getChildAt(i);
                    if (child.getTop() < 0) {
                        // view is coming down
                        lastViewComingDown = child;
                    } else if (child.getTop() > 0) {
                        // view is coming up
                        if (firstViewComingUp == null) {
                            firstViewComingUp = child;
                        }
                    }
                }

                if (lastViewComingDown != null && firstViewComingUp != null) {
                    // views are coming down AND going up to fill the void
                    top = lastViewComingDown.getBottom() + lastViewComingDown.getLeft();
                    bottom = firstViewComingUp.getTop() + firstViewComingUp.getLeft();
                } else if (lastViewComingDown != null) {
                    // views are going down to fill the void
                    top = lastViewComingDown.getBottom() + lastViewComingDown.getLeft();
                    bottom = lastViewComingDown.getBottom();
                } else if (firstViewComingUp != null) {
                    // views are coming up to fill the void
                    top = firstViewComingUp.getTop();
                    bottom = firstViewComingUp.getTop() + firstViewComingUp.getLeft();
                }

                background.setBounds(left, top, right, bottom);
                background.draw(c);

            }
            super.onDraw(c, parent, state);
        }
    }
}
