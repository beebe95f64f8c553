/*
 * Feeds an expandable list in which each group is a section title and has exactly one child. The
 * title is rendered from HTML. The child is a WebView showing the HTML stored for that title in
 * mSectionData. Groups and the map are linked only by equal title strings.
 */
package gov.fenvara.epss.topics;

import android.content.Context;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gov.fenvara.epss.R;

import java.util.HashMap;
import java.util.List;

public class TopicDetailExpandableListAdapter extends BaseExpandableListAdapter
{
    private static final String TAG = "TopicDetailExpandableLi";

    private Context                    mContext;
    private List<String>               mSectionTitles;
    /**
     * Keys must equal entries of mSectionTitles exactly. A title with no key gives a null child.
     */
    private HashMap<String, String>    mSectionData;    // section title -> HTML content

    public TopicDetailExpandableListAdapter(Context context, List<String> recomTitles, HashMap<String, String> childData)
    {
        super();
        this.mContext       = context;
        this.mSectionTitles = recomTitles;
        this.mSectionData   = childData;
    }

    /**
     * childPotition is ignored because each group has only one child; the title found by position
     * is the lookup key.
     */
    @Override
    public Object getChild(int groupPosition, int childPotition)
    {
        String title    = this.mSectionTitles.get(groupPosition);
        String childVal = this.mSectionData.get(title);
        return (childVal);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Every child reports id 0, which matches hasStableIds returning false.
        return (0);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
    {
        final String data   = (String) getChild(groupPosition, childPosition);
        WebView      webView;

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_recom_details, parent, false);
        }

        webView = (WebView) convertView.findViewById(R.id.webview_recom_details);
        // The view may be recycled, so its settings and content are set again on every call.
        webView.getSettings().setBuiltInZoomControls(true);

        // A null base URL means relative links in the HTML have no base to resolve against. The
        // data is read as UTF-8 text/html.
        webView.loadDataWithBaseURL(null, data, "text/html", "UTF-8", null);

        return (convertView);
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // Each section holds its whole HTML body in a single child.
        return (1);
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        String title = this.mSectionTitles.get(groupPosition);
        return (title);
    }

    @Override
    public int getGroupCount()
    {
        return (this.mSectionTitles.size());
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        // Group ids are positions. This is why hasStableIds returns false: the ids change if
        // mSectionTitles is reordered.
        return (groupPosition);
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
    {
        String title = (String)getGroup(groupPosition);

        if (convertView == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_item_group_recom_details, parent, false);
        }

        TextView listTitleTextView = (TextView) convertView.findViewById(R.id.textview_list_group_recom_title);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);

        // Titles may contain HTML tags, which are turned into styled text.
        listTitleTextView.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);

        return (convertView);
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children are not selectable, so ExpandableListView does not report taps on the WebView
        // as child clicks.
        return false;
    }
}
