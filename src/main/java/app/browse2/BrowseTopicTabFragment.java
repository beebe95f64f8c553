/*
 * Shows one tab's topics as a list, built from arguments set by newInstance() or
 * newInstanceWithKeyword(): the category, a serializable topic list and an optional keyword. An
 * empty list gets the string marker "NO_INFO", which TopicAdapter renders as a no-information row;
 * every other entry is treated as a TopicSummary. With a keyword, the tab repeats its own search
 * each time it becomes the visible page, and topic names show the keyword highlighted. Rows show
 * bookmark state and open the topic detail screen or a clinician summary dialog. The scroll
 * position is saved in onPause() and restored on resume.
 */
package app.browse2;

import gov.fenvara.epss.widget.DividerItemDecoration;
import app.email.BookmarkUtil;
import app.email.Highlighter;
import app.email.SearchUtil;
import app.guidance.ServiceCategory;
import app.guidance.TopicSummary;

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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gov.fenvara.epss.InformationDialogFragment;
import gov.fenvara.epss.R;
import gov.fenvara.epss.topics.TopicDetailActivity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Container for displaying list of topics
 */
public class BrowseTopicTabFragment extends Fragment {
    private static final String ARG_SELECTED_TAB = "ARG_SELECTED_TAB";
    private static final String ARQ_TOPICS = "ARQ_TOPICS";
    private static final String ARG_KEYWORD = "ARG_KEYWORD";
    /**
     * Holds TopicSummary objects, or the single "NO_INFO" marker string whenever a load or search
     * leaves it empty.
     */
    private List topics;
    private RecyclerView topicList;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.Adapter topicAdapter;
    /**
     * VIEWALL only until onCreate() replaces it with the tab from the arguments.
     */
    private ServiceCategory selectedTab = ServiceCategory.VIEWALL;
    /**
     * Null when built by newInstance(); onResume() uses that to reload the list from the
     * arguments.
     */
    private String keyword;
    /**
     * Layout-manager state captured in onPause() and reapplied in onResume() and
     * onConfigurationChanged().
     */
    Parcelable listState;


    public BrowseTopicTabFragment() {
    }

    public static BrowseTopicTabFragment newInstance(ServiceCategory tab, List list) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_TAB, tab);
        // The list is stored as Serializable, so it must be a serializable List such as ArrayList,
        // or the cast throws.
        args.putSerializable(ARQ_TOPICS, (Serializable) list);
        BrowseTopicTabFragment fragment = new BrowseTopicTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static BrowseTopicTabFragment newInstanceWithKeyword(ServiceCategory tab, List list, String keyword) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_TAB, tab);
        args.putSerializable(ARQ_TOPICS, (Serializable) list);
        // The keyword is the only difference from newInstance(), and onCreate() uses its presence
        // to enter search mode.
        args.putString(ARG_KEYWORD, keyword);
        BrowseTopicTabFragment fragment = new BrowseTopicTabFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved here so the position survives the adapter being replaced in onResume().
        listState = topicList.getLayoutManager().onSaveInstanceState();
    }


    @Override
    public void setUserVisibleHint(boolean b) {
        super.setUserVisibleHint(b);
        Log.d("BrowseByTopicTabFragmen", "setUserVisibleHint: " + selectedTab + " isVisibleToUser - " + b);

        // b is true when the pager makes this page current. A non-null keyword marks search mode,
        // and a non-empty one repeats the search for this tab: searchPageResults() for View All,
        // searchByQuery() with selectedTab otherwise. An empty result gets the "NO_INFO" marker
        // before the list is redrawn.
        if (b) {
            if (keyword != null) {
                if (keyword != null && keyword.length() > 0) {
                    if (selectedTab == ServiceCategory.VIEWALL)// search for All tab
                        topics = SearchUtil.searchPageResults(keyword);
                    else //search for category tab
                        topics = SearchUtil.searchByQuery(keyword, selectedTab);
                }

                if (topics.size() == 0) topics.add("NO_INFO");

                topicList.getAdapter().notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a keyword the list is reloaded from the stored arguments; a keyword's search
        // result for this tab stays. Then a new adapter is attached.
        if (keyword == null) {
            topics = (List) getArguments().getSerializable(ARQ_TOPICS);
        }
        topicAdapter = new TopicAdapter();
        topicList.setAdapter(topicAdapter);
        if (listState != null) {
            topicList.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empties the bundle after the superclass writes to it, as the parent fragment does, so
        // none of those entries come back on restore.
        if (outState != null) {
            outState.clear();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration
                                               newConfig) {
        super.onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
        // Reapplies the scroll state captured at the last onPause(), if there is one.
        if (listState != null) {
            topicList.getLayoutManager().onRestoreInstanceState(listState);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the arguments from newInstance() or newInstanceWithKeyword(); both set the tab
        // and list keys.
        this.selectedTab = (ServiceCategory) getArguments().getSerializable(ARG_SELECTED_TAB);
        topics = (List) getArguments().getSerializable(ARQ_TOPICS);

        // An empty list becomes ["NO_INFO"], so the adapter shows one placeholder row instead of
        // an empty screen.
        if (topics.size() == 0) {
            topics.add("NO_INFO");
        }

        // Same as assigning getString(ARG_KEYWORD) directly: null when built by newInstance().
        if (getArguments().getString(ARG_KEYWORD) != null) {
            this.keyword = getArguments().getString(ARG_KEYWORD);
        } else {
            this.keyword = null;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_browse_topics_tab, container, false);

        topicList = layout.findViewById(R.id.topic_list);
        // This first adapter is replaced by a new one in onResume().
        topicAdapter = new TopicAdapter();
        topicList.setAdapter(topicAdapter);
        layoutManager = new LinearLayoutManager(getContext());
        topicList.setLayoutManager(layoutManager);
        topicList.addItemDecoration(new DividerItemDecoration(getContext()));

        return layout;
    }

    /**
     * Holds the views of one item_topic row: bookmark icon, title, the detail and summary buttons,
     * and the grid that also opens the detail screen.
     */
    class TopicViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView title;
        public ImageView icon;
        public Button topicButton;
        public Button summaryButton;
        public GridLayout buttonGrid;


        public TopicViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            icon = itemView.findViewById(R.id.topic_icon);
            title = itemView.findViewById(R.id.recom_name);
            topicButton = itemView.findViewById(R.id.topic_button);
            summaryButton = itemView.findViewById(R.id.summary_button);
            buttonGrid = itemView.findViewById(R.id.btn_grid);


        }

    }


    /**
     * Row for the "NO_INFO" marker; its layout supplies the text and nothing is bound.
     */
    class NoInfoViewHolder extends RecyclerView.ViewHolder {

        public View view;
        public TextView text;

        public NoInfoViewHolder(View itemView) {
            super(itemView);

            view = itemView;
            text = itemView.findViewById(R.id.noinfo_text);

        }

    }

    /**
     * Reads the fragment's topics field directly, so after that list is replaced,
     * notifyDataSetChanged() or a new adapter shows the new contents.
     */
    class TopicAdapter extends RecyclerView.Adapter {
        /**
         * Set to the most recently bound topic holder on each bind.
         */
        public TopicViewHolder holder;

        @Override
        public int getItemCount() {
            return topics.size();
        }

        @Override
        public int getItemViewType(int position) {
            int VIEWTYPE_TOPIC = 1;
            int VIEWTYPE_NOINFO = 2;

            // Type 2 is only for a String equal to "NO_INFO", ignoring case; anything else is type
            // 1 and is later cast to TopicSummary. For example, ["NO_INFO"] gives one row of type
            // 2.
            Object object = topics.get(position);
            if (object instanceof String && ((String) object).equalsIgnoreCase("NO_INFO")) {
                return VIEWTYPE_NOINFO;
            } else {
                return VIEWTYPE_TOPIC;
            }
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = holder.getItemViewType();

            switch (viewType) {
                case 1:
                    TopicViewHolder topicHolder = (TopicViewHolder) holder;
                    this.holder = topicHolder;
                    final TopicSummary topic = (TopicSummary) topics.get(position);
                    String topicName = topic.getTopicName();
                    // Highlighting runs only with a non-empty keyword. The name is then parsed as
                    // HTML, so highlightText's result and any markup already in a name render as
                    // styled text.
                    if (keyword != null && keyword.length() > 0) {
                        topicName = Highlighter.highlightText(topicName, keyword);
                    }

                    topicHolder.title.setText(Html.fromHtml(topicName), TextView.BufferType.SPANNABLE);

                    topicHolder.title.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // A topic id of -1 marks a placeholder entry, which opens nothing.
                            if (topic.getTopicId() == -1) return;
                            // Topic id, name and, in search mode, the keyword go to
                            // TopicDetailActivity as extras.
                            Intent intent = new Intent(BrowseTopicTabFragment.this.getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ARG_TOPIC_ID", topic.getTopicId());
                            bundle.putString("ARG_TOPIC_NAME", topic.getTopicName());
                            if (BrowseTopicTabFragment.this.keyword != null && keyword.length() > 0) {
                                bundle.putString("ARG_KEYWORD", BrowseTopicTabFragment.this.keyword);
                            }
                            intent.putExtras(bundle);

                            BrowseTopicTabFragment.this.getActivity().startActivity(intent);
                        }

                    });


                    String description = topic.getDescription();
                    int topicDescLength = (description == null) ? 0 : description.length();
                    // The border icon is set first because holders are recycled and may still show
                    // a filled icon from another topic.
                    topicHolder.icon.setImageResource(R.drawable.ic_baseline_bookmark_border_24);
                    try {
                        // On a read or parse error the icon stays unbookmarked, as set above.
                        boolean inFile = BookmarkUtil.containsBookmark(BrowseTopicTabFragment.this.getContext(), topic.getTopicName(), topic.getDescription());
                        if (inFile) {
                            topicHolder.icon.setImageResource(R.drawable.ic_baseline_bookmark_24);
                        } else {
                            topicHolder.icon.setImageResource(R.drawable.ic_baseline_bookmark_border_24);
                        }
                    } catch (FileNotFoundException exception) {
                        Log.e("BrowseByTopicTabFragmen", "onBindViewHolder(): " + exception.getMessage(), exception);
                    } catch (IOException exception) {
                        Log.e("BrowseByTopicTabFragmen", "onSwionBindViewHolderped(): " + exception.getMessage(), exception);
                    } catch (XmlPullParserException exception) {
                        Log.e("BrowseByTopicTabFragmen", "onBindViewHolder(): " + exception.getMessage(), exception);
                    }

                    /**
                     * Setup buttons
                     */
                    topicHolder.topicButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            Button button = (Button) view;
                            // A focused button gets white text and an unfocused one black.
                            if (focused) {
                                button.setTextColor(Color.WHITE);
                            } else {
                                button.setTextColor(Color.parseColor("#000000"));

                            }
                        }
                    });
                    // For a -1 topic this button is made invisible below, so only real topics can
                    // reach this click.
                    topicHolder.topicButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(BrowseTopicTabFragment.this.getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ARG_TOPIC_ID", topic.getTopicId());
                            bundle.putString("ARG_TOPIC_NAME", topic.getTopicName());
                            if (BrowseTopicTabFragment.this.keyword != null && keyword.length() > 0) {
                                bundle.putString("ARG_KEYWORD", BrowseTopicTabFragment.this.keyword);
                            }
                            intent.putExtras(bundle);

                            BrowseTopicTabFragment.this.getActivity().startActivity(intent);
                        }

                    });


                    topicHolder.summaryButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View view, boolean focused) {
                            Button button = (Button) view;
                            if (focused) {
                                button.setTextColor(Color.WHITE);
                            } else {
                                button.setTextColor(Color.parseColor("#000000"));

                            }
                        }
                    });

                    topicHolder.summaryButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // The dialog is shown through the activity's fragment manager, not
                            // this fragment's child manager.
                            InformationDialogFragment summary = InformationDialogFragment.newTopicInstance(InformationDialogFragment.InfoType.CLINICIAN_SUMMARY, topic);
                            summary.show(BrowseTopicTabFragment.this.getActivity().getSupportFragmentManager(), "Clinician Summary");
                        }
                    });

                    // The whole button grid also opens the detail screen, skipping -1 placeholders
                    // as the title does.
                    topicHolder.buttonGrid.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (topic.getTopicId() == -1) return;
                            Intent intent = new Intent(BrowseTopicTabFragment.this.getActivity(), TopicDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("ARG_TOPIC_ID", topic.getTopicId());
                            bundle.putString("ARG_TOPIC_NAME", topic.getTopicName());
                            if (BrowseTopicTabFragment.this.keyword != null && keyword.length() > 0) {
                                bundle.putString("ARG_KEYWORD", BrowseTopicTabFragment.this.keyword);
                            }
                            intent.putExtras(bundle);

                            BrowseTopicTabFragment.this.getActivity().startActivity(intent);
                        }

                    });


                    // No Info
                    if (topic.getTopicId() == -1)
                    {
                        // A -1 topic shows only its title: the icon and buttons are hidden but
                        // keep their space.
                        topicHolder.icon.setVisibility(View.INVISIBLE);
                        topicHolder.topicButton.setVisibility(View.INVISIBLE);
                        topicHolder.summaryButton.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        // Visibility is reset for real topics because a recycled holder may have
                        // been hidden for a -1 topic.
                        topicHolder.icon.setVisibility(View.VISIBLE);
                        topicHolder.topicButton.setVisibility(View.VISIBLE);
                        topicHolder.summaryButton.setVisibility(View.VISIBLE);
                    }

                    break;

                case 2:
                    // The no-info row needs no binding; its layout text is shown as it is.
                    NoInfoViewHolder noInfoHolder = (NoInfoViewHolder) holder;
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.item_topic, parent, false);

            RecyclerView.ViewHolder holder = null;

            // Type 1 uses the item_topic view and type 2 uses item_no_info. getItemViewType() only
            // returns 1 or 2, so holder is set for each type it produces.
            switch (viewType) {
                case 1: {
                    holder = new TopicViewHolder(view);
                    break;
                }

                case 2: {
                    View newView = inflater.inflate(R.layout.item_no_info, parent, false);
                    holder = new NoInfoViewHolder(newView);
                    break;
                }
            }

            return holder;
        }

    }

}
