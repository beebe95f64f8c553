/*
 * Shows a list of tools that the user narrows by picking a category or typing a keyword, and opens
 * a tool's URL when it is tapped. onCreate loads the full list into mToolList, and onCreateView
 * binds the views and calls loadtable, which sets up both adapters and their listeners and starts
 * with the category list shown. Picking a category (clickedCategory) or changing the search text
 * (onQueryTextChange) replaces mToolList through SearchUtil and installs a new ToolsAdapter over
 * it. These paths share selectedCategory, mKeyword and isCategoryViewExpand. onResume rebinds the
 * lists and, when ReleaseInfo flags new data, reloads the preferences and saves the new timestamp
 * and etag.
 */
package gov.fenvara.epss;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import gov.fenvara.epss.recomdb.bean.ToolsBean;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.HtmlTagHandler;
import gov.fenvara.epss.util.SearchUtil;
import gov.fenvara.epss.util.UpdateRecommendationUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * ToolsFragment class to display tool list.
 */
public class ToolsFragment extends Fragment implements SearchView.OnQueryTextListener {
    // Log tag
    private static final String TAG = "ToolsFragment";
    private static String mWindowTitle = "Tools";

    /**
     * Read only by loadtable and never reassigned in this class, so every call of loadtable opens
     * on the category list rather than the tool list.
     */
    private boolean type1 = true;

    // new ui lists
    private ListView toollistView;
    private ListView categorylistView;
    private ConstraintLayout categoryConstraintLayout;
    private TextView toolCategoryTextView, toolCategoryValueView;
    private ImageView categoryExpandImgView;
    private Button categoryExpandButton;

    private ToolsAdapter toolsAdapter;
    private CategoryAdapter categoryAdapter;

    // category list
    private List<String> categorylist = new ArrayList<>();
    private boolean isCategoryViewExpand = false;
    /**
     * Matches the "View All" entry that loadtable puts at index 0 of categorylist, so
     * CategoryAdapter shows that row as checked at first; onQueryTextChange compares it
     * case-insensitively to choose a keyword-only search.
     */
    private String selectedCategory = "View All";

    private MenuItem searchItem;
    private SearchView mSearchView;
    /**
     * Trimmed search text, null until the first query change or submit; null or empty means no
     * keyword filter and no highlighting in ToolsAdapter.
     */
    private String mKeyword;
    /**
     * The list bound to the tool list view; the click handlers index it by row position, so it
     * must be replaced together with the adapter, as clickedCategory, onQueryTextChange and
     * onResume do.
     */
    private List<ToolsBean> mToolList;

    // get a new instance of the fragment, create a bundle object and set arguments to it
    public static ToolsFragment newInstance() {
        Bundle args = new Bundle();
        ToolsFragment fragment = new ToolsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    //default constructor required
    public ToolsFragment() {
    }

    // OnCreate of Fragment to Call all the Actions and Assign the Points
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //turn on menu options
        setHasOptionsMenu(true);

        // Loaded before any view exists so that loadtable, called from onCreateView, can build the
        // tool adapter from it.
        mToolList = SearchUtil.searchToolsList();
    }

    // inflate the tools fragment layout
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_tools, container, false);

        // swap layout of category list and category expand
        categoryConstraintLayout = (ConstraintLayout) rootView.findViewById(R.id.category_constraintLayout);
        toolCategoryTextView = (TextView) rootView.findViewById(R.id.textview_tool_select_category);
        toolCategoryValueView = (TextView) rootView.findViewById(R.id.textview_tool_select_category_value);
        // tool, category list
        toollistView = (ListView) rootView.findViewById(R.id.listview_tool_list);
        // Every view field must be bound before loadtable runs below, because it sets listeners,
        // text and visibility on them.
        categorylistView = (ListView) rootView.findViewById(R.id.listview_category_list);
        // collapsed, expanded image button
        categoryExpandImgView = (ImageView) rootView.findViewById(R.id.imageview_tool_expand);

        // load table
        loadtable();
        return rootView;
    }

    /**
     * loadtable() method
     */
    public void loadtable() {
        //get the category list
        categorylist = new ArrayList<>(SearchUtil.getCategoryList());
        // Index 0 makes "View All" the first row; copying into a new ArrayList first means the
        // insert does not change the list SearchUtil returned.
        categorylist.add(0, "View All");

        // Tapping the header toggles between the category list and the tool list; the arrow image
        // set up at the end of this method does the same.
        categoryConstraintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subClickedCategoryConstraintLayout();
            }
        });

        // get the display metrics for the width of the screen
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();

        //get the primary display
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);

        // get the height and width of the screen
        int mScreenHeight = localDisplayMetrics.heightPixels;
        int mScreenWidth = localDisplayMetrics.widthPixels;

        // The adapter wraps mToolList, so a row position is also an index into that field.
        toolsAdapter = new ToolsAdapter(mToolList);
        toollistView.setAdapter(toolsAdapter);

        // handle the listview item clicked
        toollistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Looks up the tapped row in mToolList; the URL must pass both URLUtil.isValidUrl and
            // Patterns.WEB_URL, otherwise the tap does nothing, and a valid URL with no network
            // only shows a toast.
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // get item
                ToolsBean mToolsBean = mToolList.get(position);
                if (mToolsBean == null) return;

                boolean urlValidated = Boolean.valueOf(URLUtil.isValidUrl(mToolsBean.getToolUrl())
                        && Patterns.WEB_URL.matcher(mToolsBean.getToolUrl()).matches());

                if (urlValidated) {
                    if (UpdateRecommendationUtil.isNetworkAvailable(App.context)) {
                        // ACTION_VIEW hands the URL to whatever app on the device handles it.
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mToolsBean.getToolUrl()));
                        startActivity(httpIntent);
                    } else
                        Toast.makeText(getContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // display the category list
        categoryAdapter = new CategoryAdapter(categorylist);
        // Built over categorylist itself, so the position given to the click handler below indexes
        // that list directly.
        categorylistView.setAdapter(categoryAdapter);
        categorylistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Setting the field before notifyDataSetChanged lets CategoryAdapter redraw the
                // radio icons so only the new choice appears checked.
                selectedCategory = categorylist.get(position);
                //change the current view
                clickedCategory();

                categoryAdapter.notifyDataSetChanged();
            }
        });

        // check if it is the first time to launch.
        if (type1) {
            // Expanded state: the header asks for a category and hides the value text, and
            // isCategoryViewExpand is true so the next header tap collapses back to the tool list.
            isCategoryViewExpand = true;
            toolCategoryTextView.setText("Select a Category ");
            toolCategoryValueView.setVisibility(View.INVISIBLE);
            // toollist
            toollistView.setVisibility(View.GONE);
            // categorylist
            categorylistView.setVisibility(View.VISIBLE);
        } else {
            isCategoryViewExpand = false;
            toolCategoryTextView.setText("Category: ");
            toolCategoryValueView.setVisibility(View.VISIBLE);
            // toollist
            toollistView.setVisibility(View.VISIBLE);
            // categorylist
            categorylistView.setVisibility(View.GONE);
        }
        categoryExpandImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                subClickedCategoryConstraintLayout();
            }
        });
    }

    /**
     * Reruns the search with the current category and keyword, a null keyword passed as "", then
     * rebuilds both adapters through loadtable, which also returns the screen to the category
     * list.
     */
    public void onCallUpdateData() {
        mToolList = SearchUtil.searchToolsByCategoryAndKeyword(selectedCategory, mKeyword == null ? "" : mKeyword);
        loadtable();

        toolsAdapter.notifyDataSetChanged();
        categoryAdapter.notifyDataSetChanged();
    }

    /**
     * Toggles on isCategoryViewExpand: collapsing shows the tool list, the selected category and a
     * down arrow and reveals the search icon; expanding shows the category list with an up arrow
     * and hides the search icon. searchItem is null until onCreateOptionsMenu runs, hence the
     * checks.
     */
    private void subClickedCategoryConstraintLayout() {
        if (isCategoryViewExpand) {
            isCategoryViewExpand = false;
            // down arrow
            categoryExpandImgView.setImageResource(R.drawable.ic_dropdown);
            toolCategoryTextView.setText("Category: ");
            toolCategoryValueView.setVisibility(View.VISIBLE);
            // The value text is updated in both branches, even while hidden, so it is current
            // whenever it becomes visible.
            toolCategoryValueView.setText(selectedCategory);

            // categorylist
            categorylistView.setVisibility(View.GONE);
            // toollist
            toollistView.setVisibility(View.VISIBLE);

            //action bar title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Tools");

            //search icon
            if (searchItem != null) searchItem.setVisible(true);
        } else {
            isCategoryViewExpand = true;
            // up arrow
            categoryExpandImgView.setImageResource(R.drawable.ic_dropup);
            toolCategoryTextView.setText("Select a Category");
            toolCategoryValueView.setVisibility(View.INVISIBLE);
            toolCategoryValueView.setText(selectedCategory);

            categorylistView.setVisibility(View.VISIBLE);
            toollistView.setVisibility(View.GONE);

            //action bar title
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Tools");

            if (searchItem != null) searchItem.setVisible(false);
        }
    }

    /**
     * Collapses to the tool list for the newly picked category and requeries: by category alone
     * when there is no keyword, else by category and keyword. A new adapter and click listener are
     * installed over the new mToolList.
     */
    private void clickedCategory() {

        // change the current view
        isCategoryViewExpand = false;
        toolCategoryTextView.setText("Category: ");
        toolCategoryValueView.setText(selectedCategory);
        toolCategoryValueView.setVisibility(View.VISIBLE);
        // toollist
        toollistView.setVisibility(View.VISIBLE);
        // categorylist
        categorylistView.setVisibility(View.GONE);

        if (searchItem != null) searchItem.setVisible(true);

        // After a cleared search mKeyword is "" rather than null, so it also takes the
        // category-only branch.
        if (mKeyword == null || mKeyword.length() == 0) {
            mToolList = SearchUtil.searchToolsByCategory(selectedCategory);
        } else {
            mToolList = SearchUtil.searchToolsByCategoryAndKeyword(selectedCategory, mKeyword);
        }

        ToolsAdapter mToolsAdapter = new ToolsAdapter(mToolList);
        toollistView.setAdapter(mToolsAdapter);

        toollistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // get item
                ToolsBean mToolsBean = mToolList.get(position);
                if (mToolsBean == null) return;

                boolean urlValidated = Boolean.valueOf(URLUtil.isValidUrl(mToolsBean.getToolUrl())
                        && Patterns.WEB_URL.matcher(mToolsBean.getToolUrl()).matches());

                if (urlValidated) {
                    if (UpdateRecommendationUtil.isNetworkAvailable(App.context)) {
                        Intent httpIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mToolsBean.getToolUrl()));
                        startActivity(httpIntent);
                    } else
                        Toast.makeText(getContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Row adapter for tools; getView reuses the recycled row view when the list passes one in and
     * inflates a new one only otherwise.
     */
    private class ToolsAdapter extends ArrayAdapter<ToolsBean> {
        public ToolsAdapter(List<ToolsBean> toollist) {
            super(getActivity(), R.layout.list_item_tools, toollist);
        }

        @Override
        public View getView(int pos, View cv, ViewGroup parent) {
            View toolView = cv;
            if (toolView == null)
                toolView = getActivity().getLayoutInflater().inflate(R.layout.list_item_tools, parent, false);

            ToolsBean toolBean = getItem(pos);

            TextView tvToolName = (TextView) toolView.findViewById(R.id.textview_tool_name);
            String toolName = toolBean.getToolName();

            // if keyword is valid, then highlight keyword which the user searched
            if (mKeyword != null && mKeyword.length() > 0) {
                // The name is parsed as HTML below in every case; with a keyword it is first
                // passed through HtmlTagHandler together with the keyword to mark the match.
                toolName = HtmlTagHandler.highlightHtmlString_head(toolName, mKeyword);
            }
            tvToolName.setText(Html.fromHtml(toolName), TextView.BufferType.SPANNABLE);
            tvToolName.setTextAppearance(android.R.style.TextAppearance_Medium);
            tvToolName.setText(Html.fromHtml(toolName), TextView.BufferType.SPANNABLE);

            // set image using toolurl
            ImageView imvToolType = (ImageView) toolView.findViewById(R.id.imageview_tool_type);
            // The icon is chosen by URL suffix, checked in order: pdf, then doc or docx, then xls,
            // xlsx or xlsb, else the web icon; for example a URL ending in "form.docx" gets the
            // Word icon.
            String toolUrl = toolBean.getToolUrl();
            if (toolUrl.endsWith("pdf"))
                imvToolType.setImageResource(R.mipmap.ic_pdf);
            else if (toolUrl.endsWith("doc") || toolUrl.endsWith("docx"))
                imvToolType.setImageResource(R.mipmap.ic_word);
            else if (toolUrl.endsWith("xls") || toolUrl.endsWith("xlsx") || toolUrl.endsWith("xlsb"))
                imvToolType.setImageResource(R.mipmap.ic_excel);
            else
                imvToolType.setImageResource(R.mipmap.ic_web);

            return toolView;
        }
    }

    /**
     * Row adapter for categories; each row shows the name and a radio icon that is checked only
     * when the name equals selectedCategory exactly.
     */
    private class CategoryAdapter extends ArrayAdapter<String> {
        public CategoryAdapter(List<String> categorylist) {
            super(getActivity(), R.layout.list_item_tools_category, categorylist);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String category = getItem(position);
            if (convertView == null)
                convertView = getActivity().getLayoutInflater().inflate(R.layout.list_item_tools_category, parent, false);
            TextView categoryTextView = (TextView) convertView.findViewById(R.id.textview_tool_category);
            categoryTextView.setText(Html.fromHtml(category), TextView.BufferType.SPANNABLE);
            categoryTextView.setTextAppearance(getContext(), android.R.style.TextAppearance_Medium);
            // The icon is reset on every call because recycled rows keep the image set for their
            // previous category.
            ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_topic_arrow);
            // check if selected
            if (selectedCategory.equals(category))
                imageView.setImageResource(R.drawable.ic_radio_button_checked);
            else
                imageView.setImageResource(R.drawable.ic_radio_button_unchecked);
            return convertView;
        }
    }

    // Create action menu with the search box.
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.fragment_browse_by_topic, menu);

        // get the search item
        searchItem = menu.findItem(R.id.action_keyword_search);
        // Hidden at first to match the category list that loadtable shows; the header toggle and
        // clickedCategory reveal it with the tool list.
        searchItem.setVisible(false);

        // get the search view
        mSearchView = (SearchView) searchItem.getActionView();

        // search listener and hint
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setQueryHint("Keyword Search");

        // restore the previous keyword if one was entered
        if (mKeyword != null && mKeyword.length() > 0) {
            // Putting the saved keyword back with submit set runs the query listener again, so the
            // list is filtered by it after the menu is rebuilt.
            mSearchView.setQuery(mKeyword, true);
            mSearchView.setIconified(false);
        }
        // Drops focus so the keyboard does not open just because the menu was created.
        mSearchView.clearFocus();

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    // on resume so anytime this fragment loads it will update
    @Override
    public void onResume() {
        super.onResume();

        //display it again
        ToolsAdapter mToolsAdapter = new ToolsAdapter(mToolList);
        // A new adapter is built over the current mToolList so the rows and the click handlers
        // index the same list.
        toollistView.setAdapter(mToolsAdapter);
        categorylistView.setAdapter(categoryAdapter);

        // if data is updated, then refresh it!
        if (ReleaseInfo.isUpdatedDataAvailable) {
            // reset the global preference object
            GlobalPreferenceObject.setGPrefObject(null);

            try {
                GlobalPreferenceObject.getInstance(getContext().getFilesDir().getAbsolutePath());

                // if etag and exportdate were updated
                if (ReleaseInfo.etag_tmp.length() > 0)
                    ReleaseInfo.etag = ReleaseInfo.etag_tmp;
                if (ReleaseInfo.exportDate_tmp.length() > 0)
                    ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;

                DeviceTimestampBean deviceTimestampBean = new DeviceTimestampBean();
                deviceTimestampBean.setTimestamp(ReleaseInfo.exportDate);
                deviceTimestampBean.setEtag(ReleaseInfo.etag);

                // Saved only when both values are non-empty, so the device record never holds one
                // without the other.
                if (ReleaseInfo.exportDate.length() > 0
                        && ReleaseInfo.etag.length() > 0) {
                    DeviceTimestampXmlUtil.saveTimestamp(App.context, deviceTimestampBean);
                }
            } catch (Exception e) {
                Log.e(TAG, "Refresh Recommendation Error: " + e.getMessage(), e);
                // Returning here leaves isUpdatedDataAvailable true, so the next onResume tries
                // the refresh again.
                return;
            }

            // Cleared only after the refresh succeeded, so the work runs once per update.
            ReleaseInfo.isUpdatedDataAvailable = false;
            // Show popup message that the update is completed
            if (ReleaseInfo.isUpdateCompletedPopup) {
                // Cleared before the dialog is shown so the completion message appears only once.
                ReleaseInfo.isUpdateCompletedPopup = false;

                //call update complete
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("Update Completed. You have the latest recommendations.")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // User clicked OK button.
                            }
                        });
                builder.show();
            }
        }
    }

    // On query text change, filter the tool list
    @Override
    public boolean onQueryTextChange(String newText) {
        // search by keyword, within the selected category unless all are shown
        if (newText != null) {
            // With "View All" chosen the keyword searches every tool; any other category limits
            // the search to that category.
            if (selectedCategory.toLowerCase().equals("view all")) {
                mToolList = SearchUtil.searchToolsByKeyword(newText.trim());
            } else {
                mToolList = SearchUtil.searchToolsByCategoryAndKeyword(selectedCategory, newText.trim());
            }
        }
        // Stored trimmed so ToolsAdapter highlights and later category picks use the same text
        // that was searched.
        mKeyword = newText.trim();

        // change the tools of adapter
        ToolsAdapter mToolsAdapter = new ToolsAdapter(mToolList);
        toollistView.setAdapter(mToolsAdapter);
        // Returning false leaves the SearchView free to do its default handling of the text
        // change.
        return false;
    }

    // On query text submit, finish search action
    @Override
    public boolean onQueryTextSubmit(String query) {
        // No new search is needed here, because onQueryTextChange already filtered the list as the
        // text was typed; returning true means the SearchView takes no default submit action.
        mKeyword = query.trim();
        DisplayRecomDetailsUtil.hideSoftKeyboard(getView());
        return true;
    }
}
