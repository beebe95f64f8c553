/*
 * Shows one tab of a topic browser as a scrolling list of topic rows, each with a bookmark icon, a
 * recommendation button and a clinician-summary button. The arguments carry the selected tab, the
 * topic list and an optional search keyword; onCreate copies them into mTopics and mKeyword, and
 * the inner adapter reads both fields on every bind. When the tab becomes visible with a non-empty
 * keyword, setUserVisibleHint swaps in fresh search results and tells the adapter to redraw.
 * onPause saves the scroll state into a field, and onResume and onConfigurationChanged put it
 * back. A tap on a row or its recommendation button opens TopicDetailActivity; the summary button
 * opens a dialog.
 */
package gov.fenvara.epss.topics;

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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.BrowseByTopicTabName;
import gov.fenvara.epss.bean.TopicListBean;
import gov.fenvara.epss.util.BookmarkUtil;
import gov.fenvara.epss.util.HtmlTagHandler;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.widget.DividerItemDecoration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class BrowseByTopicTabFragment extends Fragment
{
    private static final String TAG = "BrowseByTopicTabFragmen";

    /**
     * These keys name the extras sent to TopicDetailActivity. The fragment's own arguments use
     * literal strings instead: "ARG_SELECTED_TAB", "ARQ_TOPICS" and "ARG_KEYWORD".
     */
    public static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
    public static final String ARG_TOPIC_NAME   = "ARG_TOPIC_NAME";
    public static final String ARG_TOPIC_ID     = "ARG_TOPIC_ID";
    public static final String ARG_KEYWORD      = "ARG_KEYWORD";

    /**
     * onCreate replaces this with the tab from the arguments. VIEWALL decides whether the search
     * filters by tab.
     */
    private BrowseByTopicTabName mTab = BrowseByTopicTabName.VIEWALL;  // view all topics by default

    /**
     * Each element is either a TopicListBean or the String marker "NO_INFO". The element type is
     * Object so that the marker can sit in the same list as the beans. The adapter reads this
     * field directly, so setting it to a new list changes what the next bind shows.
     */
    private List<Object>               mTopics;
    private RecyclerView               mTopicRecyclerView;
    private RecyclerView.Adapter       mTopicRecyclerViewAdapter;
    private RecyclerView.LayoutManager mTopicRecyclerViewLayoutManger;
    private SearchView                 mSearchView;
    /**
     * A null keyword means no search. A non-empty keyword turns on title highlighting, the
     * re-search in setUserVisibleHint, and the keyword extra sent to TopicDetailActivity.
     */
    private String                     mKeyword;

    /**
     * Sets no arguments bundle, unlike the two overloads below.
     */
    public static BrowseByTopicTabFragment newInstance()
    {
        return new BrowseByTopicTabFragment();
    }

    /**
     * The topics list is cast to Serializable to fit putSerializable. A list type that does not
     * implement Serializable throws ClassCastException here. No keyword is stored, so mKeyword
     * stays null.
     */
    public static BrowseByTopicTabFragment newInstance(BrowseByTopicTabName tabSelected, List<TopicListBean> topics)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_SELECTED_TAB", tabSelected);
        bundle.putSerializable("ARQ_TOPICS", (Serializable) topics);

        BrowseByTopicTabFragment fragment = new BrowseByTopicTabFragment();
        fragment.setArguments(bundle);
        return (fragment);
    }

    /**
     * Same bundle as the overload above, plus the keyword that onCreate copies into mKeyword.
     */
    public static BrowseByTopicTabFragment newInstance(BrowseByTopicTabName tabSelected, List<TopicListBean> topics, String keyword)
    {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARG_SELECTED_TAB", tabSelected);
        bundle.putSerializable("ARQ_TOPICS", (Serializable) topics);
        bundle.putString("ARG_KEYWORD", keyword);

        BrowseByTopicTabFragment fragment = new BrowseByTopicTabFragment();
        fragment.setArguments(bundle);

        return (fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mTab = (BrowseByTopicTabName) getArguments().getSerializable("ARG_SELECTED_TAB");
        // This is an unchecked cast to List<Object>, so the String marker can be added beside the
        // beans. The add on the next line needs a list type that supports add.
        mTopics = (List<Object>) getArguments().getSerializable("ARQ_TOPICS");
        // An empty list gets one "NO_INFO" element, so the adapter shows a single placeholder row
        // instead of an empty screen.
        if (mTopics.size() == 0)
            mTopics.add("NO_INFO");

        // With no keyword stored, getString returns null and mKeyword stays null.
        if (getArguments().getString("ARG_KEYWORD") != null)
            mKeyword = getArguments().getString("ARG_KEYWORD");
        else
            mKeyword = null;


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_browse_by_topic_tab, container, false);

        mTopicRecyclerView = view.findViewById(R.id.recyclerview_topics);

        // The adapter is an inner class, so it reads mTopics and mKeyword through this fragment
        // instance and never holds a copy of its own.
        mTopicRecyclerViewAdapter = new TopicRecyclerViewAdapter();
        mTopicRecyclerView.setAdapter(mTopicRecyclerViewAdapter);

        mTopicRecyclerViewLayoutManger = new LinearLayoutManager(getContext());
        mTopicRecyclerView.setLayoutManager(mTopicRecyclerViewLayoutManger);

        mTopicRecyclerView.addItemDecoration(new DividerItemDecoration(getContext()));

        return (view);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // The bundle is emptied after the super call, so this fragment keeps nothing in it. The
        // scroll position survives only in the state field, while this instance lives.
        if (outState != null)
            outState.clear();
    }

    /**
     * The pager calls this method as tabs are shown and hidden. Only the visible case with a
     * keyword does any work. Example: if mKeyword is "", the search is skipped, but the marker
     * check and the redraw below still run.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);

        Log.d(TAG, "setUserVisibleHint: " + mTab + " isVisibleToUser - " + isVisibleToUser);

        if (isVisibleToUser == true)
        {
            if (mKeyword == null)
                return;

            if (mKeyword != null && mKeyword.length() > 0)
            {
                // The VIEWALL tab searches all topics; any other tab passes mTab to limit the
                // search. The cast through the raw List turns the result into List<Object>, which
                // a direct cast cannot do.
                if (mTab == BrowseByTopicTabName.VIEWALL)
                    mTopics = (List<Object>) (List) SearchUtil.quickSearchTopicsByKeyword(mKeyword);
                else
                    mTopics = (List<Object>) (List) SearchUtil.quickSearchTopicsByKeyword(mKeyword, mTab);
            }

            // A search with no hits becomes a single "NO_INFO" row.
            if (mTopics.size() == 0)
                mTopics.add("NO_INFO");

            // The adapter reads the current mTopics, so this call alone is enough to show the new
            // list.
            mTopicRecyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * This holds the layout manager's scroll state. onPause writes it; onResume and
     * onConfigurationChanged read it. It stays null until the first pause, so the first resume
     * restores nothing.
     */
    Parcelable state;

    @Override
    public void onResume() {
        super.onResume();
        // Without a keyword each resume reloads the list from the arguments; a keyword's search
        // result for this tab stays. A fresh adapter is attached, and the scroll state is restored
        // after setAdapter so the saved position applies to the new adapter's rows.
        if (mKeyword == null)
            mTopics = (List<Object>) getArguments().getSerializable("ARQ_TOPICS");

        mTopicRecyclerViewAdapter = new TopicRecyclerViewAdapter();
        mTopicRecyclerView.setAdapter(mTopicRecyclerViewAdapter);
        if (state != null) {
            mTopicRecyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        // The state is saved here so that onResume can restore it after it attaches its new
        // adapter.
        state = mTopicRecyclerView.getLayoutManager().onSaveInstanceState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        super.onConfigurationChanged(newConfig);

        // Restore the list state saved in onPause after the configuration change.
        if (state != null) {
            mTopicRecyclerView.getLayoutManager().onRestoreInstanceState(state);
        }
    }

    /**
     * getItemViewType returns only VIEWTYPE_RECOMMENDATION_TITLE or VIEWTYPE_NO_INFO. It picks one
     * for each element of mTopics, and the bind step fills in the row to match.
     */
    class TopicRecyclerViewAdapter extends RecyclerView.Adapter
    {
        private static final int VIEWTYPE_SECTION_TITLE         = 0;
        private static final int VIEWTYPE_RECOMMENDATION_TITLE  = 1;
        private static final int VIEWTYPE_NO_INFO               = 2;

        /**
         * Every topic bind overwrites this field. The listeners set during a bind capture that
         * bind's final bean, not this field.
         */
        public TopicRecyclerViewHolder viewHolder;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // The topic layout is inflated first. The NO_INFO case replaces it with the
            // placeholder layout.
            View view = inflater.inflate(R.layout.list_item_browse_by_topic, parent, false);

            RecyclerView.ViewHolder recomTitleViewHolder = null;

            switch (viewType)
            {
                case VIEWTYPE_RECOMMENDATION_TITLE:
                    recomTitleViewHolder = new TopicRecyclerViewHolder(view);
                    break;

                case VIEWTYPE_NO_INFO:
                    view = inflater.inflate(R.layout.list_item_no_info_available, parent, false);
                    recomTitleViewHolder = new NoInfoAvailableViewHolder(view);
                    break;

                // getItemViewType never returns any type other than the two above, so rows from
                // this adapter do not reach this branch.
                default:
                    break;
            }

            return (recomTitleViewHolder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {
            switch (holder.getItemViewType())
            {
                case VIEWTYPE_RECOMMENDATION_TITLE:
                {
                    viewHolder = (TopicRecyclerViewHolder) holder;

                    // Any element that is not the "NO_INFO" marker is cast to TopicListBean.
                    final TopicListBean bean = (TopicListBean) mTopics.get(position);
                    String topicName = bean.getTopicName();

                    // With a keyword, the title goes through the highlight helper first.
                    // Html.fromHtml then turns the HTML string into styled text.
                    if (mKeyword != null && mKeyword.length() > 0)
                        topicName = HtmlTagHandler.highlightHtmlString_head(topicName, mKeyword);

                    viewHolder.mTopicTitleTextView.setText(Html.fromHtml(topicName), TextView.BufferType.SPANNABLE);

                    // Tapping the title opens the detail screen for this row's bean.
                    viewHolder.getmTopicTitleTextView().setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {

                            // A topic id of -1 marks a row with no detail page. The same id hides
                            // the icon and both buttons at the end of this bind.
                            if (bean.getTopicId() == -1) {
                                return;
                            }

                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            // The extra carries the bean's plain name, not the highlighted title.
                            // The keyword is added only when it is non-empty, so the detail screen
                            // gets the same search.
                            bundle.putInt(BrowseByTopicTabFragment.ARG_TOPIC_ID, bean.getTopicId());
                            bundle.putString(BrowseByTopicTabFragment.ARG_TOPIC_NAME, bean.getTopicName());
                            if (mKeyword != null && mKeyword.length() > 0)
                                bundle.putString(BrowseByTopicTabFragment.ARG_KEYWORD, mKeyword);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    });

                    int    length      = -1;
                    if (bean.getUspstfAlias() != null)
                    {
                        length = bean.getUspstfAlias().length();
                    }

                    // Holders are recycled, so the icon is reset first. Otherwise it could keep
                    // the bookmark icon of the topic this holder showed before.
                    viewHolder.mIsBookmarked.setImageResource(R.drawable.shape_rect_round);
                    try
                    {
                        // The bookmark lookup reads stored data and can throw. On failure the icon
                        // stays in its unbookmarked state set just above.
                        if (BookmarkUtil.isTopicBookmarked(getContext(), bean.getTopicName(), bean.getUspstfAlias()))
                        {
                            viewHolder.mIsBookmarked.setImageResource(R.drawable.ic_bookmark_24);
                        }
                        else
                        {
                            viewHolder.mIsBookmarked.setImageResource(R.drawable.shape_rect_round);
                        }
                    }
                    catch (FileNotFoundException fnf)
                    {
                        // FileNotFoundException is caught before IOException because it is a
                        // subclass. Java rejects a subclass catch that follows its superclass
                        // catch.
                        Log.e(TAG, "onBindViewHolder(): " + fnf.getMessage(), fnf);
                    }
                    catch (XmlPullParserException xppe)
                    {
                        Log.e(TAG, "onBindViewHolder(): " + xppe.getMessage(), xppe);
                    }
                    catch (IOException ioe)
                    {
                        Log.e(TAG, "onSwionBindViewHolderped(): " + ioe.getMessage(), ioe);
                    }

                    // set on focused button recommendation
                    viewHolder.mRecommendationButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            // The cast holds because this listener is attached only to a Button.
                            // Focus turns the text white; losing focus turns it back to black.
                            Button button = (Button)view;
                            if(b) {
                                button.setTextColor(Color.WHITE);
                            }
                            else {
                                button.setTextColor(Color.parseColor("#000000"));
                            }
                        }
                    });
                    // There is no -1 check here, unlike the title and grid listeners. This button
                    // is made INVISIBLE for such rows below, so it gets no taps.
                    viewHolder.mRecommendationButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(BrowseByTopicTabFragment.ARG_TOPIC_ID, bean.getTopicId());
                            bundle.putString(BrowseByTopicTabFragment.ARG_TOPIC_NAME, bean.getTopicName());
                            if (mKeyword != null && mKeyword.length() > 0)
                                bundle.putString(BrowseByTopicTabFragment.ARG_KEYWORD, mKeyword);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    });

                    viewHolder.mClinicianSummaryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean b) {
                            Button button = (Button)view;
                            if(b) {
                                button.setTextColor(Color.WHITE);
                            }
                            else {
                                button.setTextColor(Color.parseColor("#000000"));
                            }
                        }
                    });
                    viewHolder.mClinicianSummaryButton.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            // The dialog receives the whole bean together with the
                            // CLINICIAN_SUMMARY type. It is shown on the activity's fragment
                            // manager under the tag "Clinician Summary".
                            InformationDialogFragment dialog =
                                    InformationDialogFragment.newInstance(InformationDialogFragment.INFOTYPE.CLINICIAN_SUMMARY,
                                            bean);

                            dialog.show(getActivity().getSupportFragmentManager(), "Clinician Summary");
                        }
                    });

                    // handle topic detail click on the info
                    viewHolder.mGridLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (bean.getTopicId() == -1) {
                                return;
                            }
                            Intent intent = new Intent(getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt(BrowseByTopicTabFragment.ARG_TOPIC_ID, bean.getTopicId());
                            bundle.putString(BrowseByTopicTabFragment.ARG_TOPIC_NAME, bean.getTopicName());
                            if (mKeyword != null && mKeyword.length() > 0)
                                bundle.putString(BrowseByTopicTabFragment.ARG_KEYWORD, mKeyword);
                            intent.putExtras(bundle);
                            getActivity().startActivity(intent);
                        }
                    });

                    // Both branches set visibility because the holder is recycled. A row with a
                    // valid id must undo the hiding done for an earlier -1 row.
                    if (bean.getTopicId() == -1) {
                        viewHolder.mIsBookmarked.setVisibility(View.INVISIBLE);
                        viewHolder.mRecommendationButton.setVisibility(View.INVISIBLE);
                        viewHolder.mClinicianSummaryButton.setVisibility(View.INVISIBLE);
                    } else {
                        viewHolder.mIsBookmarked.setVisibility(View.VISIBLE);
                        viewHolder.mRecommendationButton.setVisibility(View.VISIBLE);
                        viewHolder.mClinicianSummaryButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
                // The placeholder row needs no data; its text comes from its layout.
                case VIEWTYPE_NO_INFO:
                    NoInfoAvailableViewHolder textViewHolder = (NoInfoAvailableViewHolder) holder;

                    break;

                default:
                    break;
            }
        }

        @Override
        public int getItemViewType(int position)
        {
            int viewType;

            Object object = mTopics.get(position);

            // The match ignores case, so "no_info" also counts as the marker. Any other element,
            // including a String such as "abc", gets the topic type.
            viewType = (object instanceof String && ((String) object).equalsIgnoreCase("NO_INFO")) ? VIEWTYPE_NO_INFO : VIEWTYPE_RECOMMENDATION_TITLE;

            return (viewType);
        }

        @Override
        public int getItemCount()
        {
            // The count includes the marker, so after onCreate the list has at least one row.
            return (mTopics.size());
        }
    }

    /**
     * Caches the views of one topic row, so binds skip repeated findViewById calls.
     */
    class TopicRecyclerViewHolder extends RecyclerView.ViewHolder
    {
        public View     mViewHolderLayout;
        public TextView mTopicTitleTextView;
        public ImageView mIsBookmarked;
        public Button   mRecommendationButton;
        public Button   mClinicianSummaryButton;
        public LinearLayout linearLayout;
        public GridLayout mGridLayout;

        public TopicRecyclerViewHolder(View viewHolderLayout)
        {
            super(viewHolderLayout);

            this.mViewHolderLayout = viewHolderLayout;

            mIsBookmarked = (ImageView)viewHolderLayout.findViewById(R.id.imageview_bookmarked_topic);
            mTopicTitleTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_list_item_topic_title);
            mRecommendationButton = (Button)viewHolderLayout.findViewById(R.id.button_topic_recommendation);
            mClinicianSummaryButton = (Button)viewHolderLayout.findViewById(R.id.button_topic_clinician_summary);
            mGridLayout = (GridLayout) viewHolderLayout.findViewById(R.id.gridLayout_topic);
        }

        public TextView getmTopicTitleTextView()
        {
            return (mTopicTitleTextView);
        }

        /**
         * Performs a long click on the title view, not a plain click.
         */
        public void setClickedTopicTitleTextViewClick()
        {
            mTopicTitleTextView.performLongClick();
        }
    }

    /**
     * Holds the single row shown when mTopics contains only the "NO_INFO" marker.
     */
    class NoInfoAvailableViewHolder extends RecyclerView.ViewHolder
    {
        public View     viewHolderLayout;
        public TextView mNoInfoAvailTextView;

        public NoInfoAvailableViewHolder(View viewHolderLayout)
        {
            super(viewHolderLayout);

            this.viewHolderLayout = viewHolderLayout;
            // This view is looked up but never changed in onBindViewHolder.
            mNoInfoAvailTextView = (TextView) viewHolderLayout.findViewById(R.id.textview_no_info_available);
        }
    }
}
