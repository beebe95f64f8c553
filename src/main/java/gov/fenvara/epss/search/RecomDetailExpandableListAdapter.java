/*
 * Feeds an ExpandableListView with one group per title in the given list and exactly one child per
 * group: the HTML string mapped to that title. Group rows show the title, parsed as HTML for the
 * first group and as plain text with a minimum height for the rest. Child rows render the HTML in
 * a WebView. Row views are reused through convertView.
 */
package gov.fenvara.epss.search;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gov.fenvara.epss.R;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;

import java.util.HashMap;
import java.util.List;

public class RecomDetailExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String> mListGroupTitle;
    /**
     * Keyed by group title; a title with no entry yields a null child string.
     */
    private HashMap<String, String> mListData;
    private Context mContext;
    private static final String TAG = "RecomDetailExpandableLi";

    public RecomDetailExpandableListAdapter(Context context, List<String> listGroupTitle,
                                            HashMap<String, String> listData) {
        mContext = context;
        mListGroupTitle = listGroupTitle;
        mListData = listData;

        Log.d(TAG, "RecomDetailExpandableListAdapter: mListGroupTitle size - " +
                mListGroupTitle.size());

        Log.d(TAG, "RecomDetailExpandableListAdapter: mListData size - " +
                mListData.size());
    }

    @Override
    public int getGroupCount() {
        return this.mListGroupTitle.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group holds a single HTML child
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.mListGroupTitle.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks up the child by the group's title, so childPosition is ignored; duplicate titles
        // share one entry.
        return this.mListData.get(this.mListGroupTitle.get(groupPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String groupTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_group_recom_details, null);
        }
        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.
                textview_list_group_recom_title);
        // The 40 dp minimum row height is turned into pixels with the current screen density each
        // time a group row is bound.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int dp = DisplayRecomDetailsUtil.convertDpToPixel(40, displayMetrics.density);

        // The first group's title is parsed as HTML markup; other titles are shown as literal
        // text.
        if (groupPosition == 0) {
            listTitleTextView.setText(Html.fromHtml(groupTitle),
                    TextView.BufferType.SPANNABLE);
        } else {
            listTitleTextView.setText(groupTitle);
            // A freshly inflated row has not been laid out yet and reports height 0, so it always
            // gets the minimum; a reused row that is already at least that tall is left alone.
            if (convertView.getHeight() < dp) {
                listTitleTextView.setMinimumHeight(dp);
            }
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        String listChildText = (String) getChild(groupPosition, childPosition);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.mContext.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_recom_details, null);
        }

        WebView mWebView = (WebView) convertView.findViewById(R.id.webview_recom_details);
        mWebView.getSettings().setBuiltInZoomControls(true);
        // loadDataWithBaseURL takes the markup as is, so unlike loadData it needs no URL encoding.
        mWebView.loadDataWithBaseURL(null, listChildText, "text/html", "UTF-8", null);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
