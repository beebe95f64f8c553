/*
 * Shows the recommendations of one topic as a list, each row with a grade icon and a short title,
 * and opens a detail screen for the tapped row. The factories pack the window title, topic id,
 * topic name and an optional keyword into the arguments. onCreate copies them into fields, and
 * onCreateView loads the rows through SearchUtil and binds them to the inner adapter. The same
 * list object backs both the adapter and the click handler, so a row position indexes the
 * recommendation that row shows. When a keyword is present it is highlighted in titles and passed
 * on to the detail screen.
 */
package gov.fenvara.epss.topics;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.SpecRecomDetailBean;
import gov.fenvara.epss.util.HtmlTagHandler;
import gov.fenvara.epss.util.SearchUtil;

import java.util.List;

public class TopicRecomListFragment extends Fragment {
    private  static final String TAG = "TopicRecomListFragment";
    public static final String ARG_RECOM_ID =  "ARG_RECOM_ID";

    private static final String ARG_WINDOW_TITLE =  "ARG_WINDOW_TITLE";
    /**
     * Kept when the arguments hold no window title, for example when a factory was given null for
     * it.
     */
    private String mWindowTitle = "Browse by Topic";

    private String mKeyword;
    private int mTopicId;
    private String mTopicName;

    private ListView mRecomListView;
    private TextView mTopicTitle;

    private Button shortSummaryButton;
    private List<SpecRecomDetailBean> mRecommendations;

    public TopicRecomListFragment() {

    }

    /**
     * Builds the fragment without a keyword, so titles are not highlighted and detail screens open
     * without one.
     */
    public static TopicRecomListFragment newInstance(String windowTitle,
                                                     int topicId, String topicName) {

        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putInt("ARG_TOPIC_ID", topicId);
        args.putString("ARG_TOPIC_NAME", topicName);
        TopicRecomListFragment fragment = new TopicRecomListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the three-argument factory plus a search keyword. An empty keyword still reaches the
     * title highlighter, but rows then open as if no keyword had been given.
     */
    public static TopicRecomListFragment newInstance(String windowTitle,
                                                     int topicId, String topicName, String keyword) {

        Bundle args = new Bundle();
        args.putString(ARG_WINDOW_TITLE, windowTitle);
        args.putInt("ARG_TOPIC_ID", topicId);
        args.putString("ARG_TOPIC_NAME", topicName);
        args.putString("ARG_KEYWORD", keyword);
        TopicRecomListFragment fragment = new TopicRecomListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by one of the factories, since the bundle is used without
        // a null check.
        Bundle args = getArguments();
        if (args.getString(ARG_WINDOW_TITLE) != null) {
            mWindowTitle = args.getString(ARG_WINDOW_TITLE);
        }
        mTopicId = args.getInt("ARG_TOPIC_ID");
        // Both factories store the name with putString, so the cast to String holds.
        mTopicName = (String) args.getSerializable("ARG_TOPIC_NAME");
        // mKeyword stays null unless a keyword string was supplied; the adapter and the click
        // handler both branch on it.
        if ((args.getString("ARG_KEYWORD")) != null) {
            mKeyword = args.getString("ARG_KEYWORD");
        } else {
            mKeyword = null;
        }
        ((AppCompatActivity) getActivity()).getWindow().getDecorView()
                .setBackgroundColor(
                        getResources().getColor(R.color.colorPrimaryDark));
    }

    /**
     * Sets the action bar title, renders the topic name as HTML, loads the topic's recommendations
     * and wires up the list. This runs each time the view is rebuilt, so the rows are reloaded
     * from SearchUtil each time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar()
                .setTitle(mWindowTitle);
        View v = inflater.inflate(
                R.layout.fragment_topic_recom_list, container, false);

        mTopicTitle = (TextView) v
                .findViewById(R.id.textview_topic_recom_list_title);
        mTopicTitle.setText(Html.fromHtml(mTopicName), TextView.BufferType.SPANNABLE);
        // This list object is shared by the adapter and the click handler, which keeps positions
        // aligned between them.
        mRecommendations = SearchUtil.searchTopicSpecDetail(mTopicId);

        mRecomListView = (ListView) v.findViewById(
                R.id.listview_topic_recom_list);
        mRecomListView
                .setAdapter(new TopicRecomListArrayAdapter(getActivity(),
                        android.R.layout.simple_list_item_2, mRecommendations));
        mRecomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // A topic id of -1 makes the rows display-only, so taps do nothing.
                if (mTopicId == -1) return;
                // The position maps straight into the list the adapter shows, so it needs no
                // translation.
                SpecRecomDetailBean recom = mRecommendations.get(position);
                Log.d(TAG, "positon: " + position + "; id: " + id);
                Fragment f;
                // Recommendations flagged for new tabs open the tabbed practice screen, and the
                // others open the plain details screen; either way the keyword is passed only when
                // it is non-empty. Example: with keyword "" and getIsnewtabs() true, the result is
                // TopicRecomPracticeDetailsFragment.newInstance(id, name).
                if (recom.getIsnewtabs() ) {
                    if (mKeyword == null
                            || mKeyword.length() <= 0) {
                        f = TopicRecomPracticeDetailsFragment
                                .newInstance(recom.getSpecRecomId(),
                                        mTopicName);

                    } else {
                        f = TopicRecomPracticeDetailsFragment
                                .newInstance(recom.getSpecRecomId(),
                                        mTopicName, mKeyword);
                    }
                } else {
                    if (mKeyword == null
                            || mKeyword.length() <= 0) {
                        f = TopicRecomDetailsFragment
                                .newInstance(recom.getSpecRecomId(),
                                        mTopicName);

                    } else {
                        f = TopicRecomDetailsFragment
                                .newInstance(recom.getSpecRecomId(),
                                        mTopicName, mKeyword);
                    }
                }
                // The detail screen replaces whatever sits in the activity's
                // framelayout_topic_detail container, and addToBackStack lets Back return to this
                // list.
                FragmentTransaction ft = getActivity()
                        .getSupportFragmentManager()
                        .beginTransaction();
                ft.replace(
                        R.id.framelayout_topic_detail, f);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Draws each recommendation as a grade icon plus a short title, inflating
     * list_item_browse_grades for each new row.
     */
    private class TopicRecomListArrayAdapter
            extends ArrayAdapter<SpecRecomDetailBean> {

        private Context mContext;
        private int mLayoutResource;
        private List<SpecRecomDetailBean> mRecoms;

        public TopicRecomListArrayAdapter(Context context,
                                          int layoutResource,
                                          List<SpecRecomDetailBean> recoms) {

            super(context, layoutResource, recoms);

            mContext = context;
            mLayoutResource = layoutResource;
            mRecoms = recoms;
        }

        @Override
        public View getView(int position, final View convertView,
                            ViewGroup parent) {
            // Recycled rows are reused as they are, so every view property set below must be set
            // again for each row.
            View row = convertView;

            if (row == null) {
                row = getActivity().getLayoutInflater().inflate(
                        R.layout.list_item_browse_grades, parent, false);
            }

            SpecRecomDetailBean recom = mRecoms.get(position);
            ImageView iv = (ImageView) row
                    .findViewById(R.id.imageview_topic_grades);
            if (recom.getGrade().equals("A")) {
                iv.setImageResource(R.drawable.grade_a);
            } else if (recom.getGrade().equals("B")) {
                iv.setImageResource(R.drawable.grade_b);
            }

            if (recom.getGrade().equals("C")) {
                iv.setImageResource(R.drawable.grade_c);
            }

            if (recom.getGrade().equals("D")) {
                iv.setImageResource(R.drawable.grade_d);
            }

            if (recom.getGrade().equals("I")) {
                iv.setImageResource(R.drawable.grade_i);
            }

            TextView item = (TextView) row
                    .findViewById(R.id.textview_list_item_topic_shorttitle);
            // The size is in scaled pixels, the unit setTextSize(float) uses.
            item.setTextSize(17);
            String title = recom.getSpecRecomShortTitle();
            // Any non-null keyword, even an empty one, sends the title through the highlighter
            // before it is parsed as HTML.
            if (mKeyword != null) {
                title = HtmlTagHandler
                        .highlightHtmlString_head(title, mKeyword);
            }
            item.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);
            // Set on every bind so rows stay white against the darker window background set in
            // onCreate.
            row.setBackgroundColor(Color.WHITE);
            return row;
        }
    }
}
