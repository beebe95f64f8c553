/*
 * Shows a list of tools that can be narrowed by category and keyword, and opens a chosen tool's
 * link in a browser. One screen switches between a category picker and the document list. Choosing
 * a category stores categoryName, switches to the list and reloads items through SearchUtil, using
 * categoryName and the current query. The search view appears only in list mode; it updates query
 * on each keystroke and reruns the search on submit. So query, categoryName and items are state
 * shared by the listeners and adapters. On resume after a recommendations update, the content
 * repository is reloaded and the new timestamp is saved.
 */
package app.screens;

import app.config.AppConstants;
import app.email.ContentRepository;
import app.email.DeviceTimestampXmlUtil;
import app.email.Highlighter;
import app.email.RecomDetailsUtil;
import app.email.SearchUtil;
import app.email.UpdateRecomUtil;
import app.model.DeviceTimestamp;
import app.model.Tool;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;

import java.util.ArrayList;
import java.util.List;

public class ToolsFragment extends Fragment implements SearchView.OnQueryTextListener  {
	
	/**
	 * Tools currently shown. onCreate, loadItems and onQueryTextSubmit replace it as a whole, and
	 * the click handlers read it by position, so it must be the list held by documentList's
	 * current adapter.
	 */
	private List items;
	private SearchView searchView;
	/**
	 * Trimmed search text. Null or empty means no keyword filter; when it is non-empty,
	 * DocumentAdapter highlights it in each title.
	 */
	private String query;
	
	private ConstraintLayout categoryBar;
	private TextView categoryLabel;
	private TextView selectedCategory;
	private ListView documentList;
	private ListView categoryList;	
	private DocumentAdapter documentAdapter;
	private CategoryAdapter categoryAdapter;
	private MenuItem searchMenuItem;
	private ListView suggestionList;
	private SuggestionAdapter suggestionAdapter;
	/**
	 * Category names with "View All" at index 0, rebuilt on every setupViews call.
	 */
	private List categories = new ArrayList();
	private ImageView expandIcon;
	/**
	 * Picks the opening mode in setupViews; nothing in this class assigns it, so the screen opens
	 * on the category picker.
	 */
	private boolean startInCategoryMode = true;
	/**
	 * True while the category picker is showing; toggleCategoryMode flips it and sets every list's
	 * visibility to match.
	 */
	private boolean categoryMode = false;
	/**
	 * Selected category. "View All" means no category filter; onQueryTextSubmit compares it
	 * ignoring case, while CategoryAdapter compares exactly.
	 */
	private String categoryName = "View All";
	
	/**
	 * Names offered as search suggestions; each submit replaces them with names filtered by the
	 * query.
	 */
	private List suggestions = new ArrayList();
	
	public static ToolsFragment newInstance() {
		Bundle args = new Bundle();
		
		ToolsFragment fragment = new ToolsFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// Starts with every group, before any category or query narrows it; onResume wraps this
		// list in a new adapter.
		items = SearchUtil.getAllGroups();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_tools, parent, false);
		
		categoryBar = (ConstraintLayout)view.findViewById(R.id.category_bar);
		categoryLabel = (TextView)view.findViewById(R.id.category_label);
		selectedCategory = (TextView)view.findViewById(R.id.selected_category);

		documentList = (ListView)view.findViewById(R.id.document_list);
		categoryList = (ListView)view.findViewById(R.id.category_list);
		expandIcon = (ImageView) view.findViewById(R.id.expand_icon);
		suggestionList = (ListView)view.findViewById(R.id.suggestion_list);
		
		// setupViews uses every view looked up above, so it must run after these assignments.
		setupViews();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A fresh adapter around the current items replaces the one from setupViews, so the list
		// shows any filtering done before the pause.
		DocumentAdapter adapter = new DocumentAdapter(items);
		documentList.setAdapter(adapter);
		categoryList.setAdapter(categoryAdapter);
		
		// Reload the content after an update of the recommendations
		if (AppConstants.updateInProgress) {
			// The shared repository instance is cleared before the files directory is loaded
			// again. If anything in this block throws, the method returns before
			// updateInProgress is cleared, so the reload is tried again on the next resume.
			ContentRepository.setInstance(null);
			try {
				// getInstance with the files directory path builds the new repository after the
				// reset above.
				ContentRepository.getInstance(getContext().getFilesDir().getAbsolutePath());
				// A pending value replaces the current one only when it is non-empty, so an empty
				// pending value keeps the previous timestamp or data version.
				if (AppConstants.lastModified.length() > 0) {
					AppConstants.lastUpdateStamp = AppConstants.lastModified;
				}
				if (AppConstants.lastChecked.length() > 0) {
					AppConstants.dataVersion = AppConstants.lastChecked;
				}
				// The record is saved only when both values are non-empty. For example, a first
				// update with a non-empty lastChecked, an empty lastModified and no earlier stamp
				// saves nothing.
				DeviceTimestamp deviceTimestamp = new DeviceTimestamp();
				deviceTimestamp.setDataVersion(AppConstants.dataVersion);
				deviceTimestamp.setTimestamp(AppConstants.lastUpdateStamp);
				if (AppConstants.dataVersion.length() > 0 && AppConstants.lastUpdateStamp.length() > 0) {
					DeviceTimestampXmlUtil.saveTimestamp(App.appContext, deviceTimestamp);
				}
			} catch (Exception e) {
				Log.e("ToolsFragment", "Refresh Recommendation Error: " + e.getMessage(), e);
				return;
			}
			// Cleared only after the reload succeeds, so the block, dialog included, runs once per
			// update.
			AppConstants.updateInProgress = false;
			
			if (AppConstants.categoriesLoaded) {
				// Reset before showing the dialog so a later resume does not show it again.
				AppConstants.categoriesLoaded = false;
				androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
				builder.setMessage("Update Completed. You have the latest recommendations.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {}
					});
				builder.show();
			}
		}
	}

	public void setupViews() {
		
		// Copied into a new ArrayList so that inserting "View All" at index 0 does not change the
		// list SearchUtil returned.
		categories = new ArrayList(SearchUtil.getTermNames());
		categories.add(0, "View All");
		
		categoryBar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleCategoryMode();
			}			
		});
		
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		
		documentAdapter = new DocumentAdapter(items);
		documentList.setAdapter(documentAdapter);
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int innerPosition, long l) {
				// The position indexes items directly, so items must still be the list this
				// adapter was built on.
				Tool tool = (Tool)items.get(innerPosition);
								
				if (tool != null) {
					final String toolUrl = tool.getUrl();		
				    // The link must pass both URLUtil.isValidUrl and the WEB_URL pattern; an
				    // invalid link makes the click do nothing, with no message.
				    final boolean isToolValid = (URLUtil.isValidUrl(toolUrl) && Patterns.WEB_URL.matcher(toolUrl).matches());
					    		
					if(isToolValid) {
						// Detect internet connection
						if(UpdateRecomUtil.isNetworkAvailable(App.appContext)) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(toolUrl));
							startActivity(browserIntent);
						} else {
							// Without a network the browser is not started; the user only sees
							// this toast.
							Toast.makeText(getContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
						
		categoryAdapter = new CategoryAdapter(categories);
		categoryList.setAdapter(categoryAdapter);				
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int innerPosition, long l) {
				
				// The name is stored before showAllDocuments so that loadItems filters by it and
				// CategoryAdapter marks it checked on redraw.
				categoryName = (String) categories.get(innerPosition);
				
				showAllDocuments();
				
				categoryAdapter.notifyDataSetChanged();
			}
		});
		
		suggestions = new ArrayList(SearchUtil.getNames());
				
		suggestionAdapter = new SuggestionAdapter(suggestions);
		suggestionList.setAdapter(suggestionAdapter);				
		suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int innerPosition, long l) {
				
				// Picking a suggestion only sets query and fills the search box through
				// applyQuery; items are not reloaded until a submit or category change.
				final String suggestion = (String)suggestions.get(innerPosition);
				query = suggestion;
				
				applyQuery(suggestion);
				suggestionAdapter.notifyDataSetChanged();
			}
		});		
		
		// Both branches set all three lists' visibility, so exactly one of the category list and
		// the document list is shown and suggestions are hidden.
		if (startInCategoryMode) {
			categoryMode = true;
			categoryLabel.setText("Select a Category ");
			selectedCategory.setVisibility(View.INVISIBLE);
			
			documentList.setVisibility(View.GONE);
			suggestionList.setVisibility(View.GONE);
			categoryList.setVisibility(View.VISIBLE);
		} else {
			categoryMode = false;
			categoryLabel.setText("Category: ");
			selectedCategory.setVisibility(View.VISIBLE);
			
			documentList.setVisibility(View.VISIBLE);
			categoryList.setVisibility(View.GONE);
			suggestionList.setVisibility(View.GONE);
		}
		
		expandIcon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				toggleCategoryMode();
			}			
		});
	}
	
	private void loadItems() {
		// With no query only the category filter applies; otherwise filterGroupsByText combines
		// category and text. Unlike onQueryTextSubmit, "View All" is passed to SearchUtil here
		// instead of switching to searchGroups.
		if(query == null || query.length() == 0) items = SearchUtil.filterGroups(categoryName);
		else items = SearchUtil.filterGroupsByText(categoryName, query);
	}

	/**
	 * Reloads items for the current category and query, rebuilds views and adapters through
	 * setupViews, then notifies both adapters. setupViews also returns the screen to its opening
	 * mode.
	 */
	public void refreshViews() {
		loadItems();
		setupViews();
		documentAdapter.notifyDataSetChanged();
		categoryAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		menuInflater.inflate(R.menu.fragment_tools_options_menu, menu);
		
		searchMenuItem = menu.findItem(R.id.action_search);
		// Hidden at first; showAllDocuments and toggleCategoryMode show it only when the document
		// list is visible.
		searchMenuItem.setVisible(false);
		searchView = (SearchView)searchMenuItem.getActionView();
		searchView.setOnQueryTextListener(this);
		searchView.setQueryHint("Keyword Search");
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				documentList.setVisibility(View.VISIBLE);	
			}			
		});
		
		// Previously followed search
		if(query != null && query.length() > 0) {
			// Submitting with true reruns onQueryTextSubmit, so items match the restored query
			// again after the menu is recreated.
			searchView.setQuery(query,true);
			searchView.setIconified(false);
		}
		
		searchView.clearFocus();
		super.onCreateOptionsMenu(menu, menuInflater);
	}
	
	@Override
	public boolean onQueryTextChange(String query2) {

		documentList.setVisibility(View.VISIBLE);
		suggestionList.setVisibility(View.GONE);
		
		// Only query changes on each keystroke; items are not refiltered until submit, but
		// DocumentAdapter highlights the new text when rows are next drawn.
		query = query2.trim();
		
		return true;
	}
	
	@Override
	public boolean onQueryTextSubmit(String query2) {
		
		documentList.setVisibility(View.VISIBLE);
		
		if(query2 != null) {
			// With "View All" in any letter case, searchGroups searches every group; any other
			// category limits the text search to it. For example, categoryName "view all" with
			// query " flu " searches all groups for "flu".
			if((categoryName.toLowerCase()).equals("view all")) items = SearchUtil.searchGroups(query2.trim());
			else items = SearchUtil.filterGroupsByText(categoryName, query2.trim());
		}
		
		query = query2.trim();		
		// A new adapter is set because items now refers to a different list than the old adapter
		// holds.
		DocumentAdapter adapter = new DocumentAdapter(items);		
		documentList.setAdapter(adapter);
		
		// Suggestions are filtered by the submitted text and shown through a new adapter.
		suggestions = SearchUtil.filterNames(query);
		SuggestionAdapter suggestionsAdapter = new SuggestionAdapter(suggestions);
		suggestionList.setAdapter(suggestionsAdapter);

		// Returning false lets the SearchView also run its default submit action.
		return false;
	}
	
	public void applyQuery(String query2) {
		query = query2;
		// Passing false fills the box without calling onQueryTextSubmit, so the document list is
		// not refiltered here.
		searchView.setQuery(query,false);
		
		RecomDetailsUtil.hideKeyboard(getView());
		
		suggestionList.setVisibility(View.GONE);
		documentList.setVisibility(View.VISIBLE);
		
		searchView.clearFocus();
	}
	
	/**
	 * Switches to list mode for categoryName, reloads items and attaches a new adapter and click
	 * handler reading the new items.
	 */
	private void showAllDocuments() {
		categoryMode = false;
		categoryLabel.setText("Category: ");
		selectedCategory.setText(categoryName);
		selectedCategory.setVisibility(View.VISIBLE);
		documentList.setVisibility(View.VISIBLE);
		categoryList.setVisibility(View.GONE);
		
		if(searchMenuItem != null) {
			searchMenuItem.setVisible(true);
		}
		
		loadItems();
		DocumentAdapter adapter = new DocumentAdapter(items);
		documentList.setAdapter(adapter);
		// Same handling as the handler in setupViews; it reads items, which loadItems has just
		// replaced, so positions match the new adapter.
		documentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int innerPosition, long l) {
				Tool tool = (Tool)items.get(innerPosition);
								
				if (tool != null) {
					final String toolUrl = tool.getUrl();		
				    final boolean isToolValid = (URLUtil.isValidUrl(toolUrl) && Patterns.WEB_URL.matcher(toolUrl).matches());
					    		
					if(isToolValid) {
						// Detect internet connection
						if(UpdateRecomUtil.isNetworkAvailable(App.appContext)) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(toolUrl));
							startActivity(browserIntent);
						} else {
							Toast.makeText(getContext(), "Internet connection is required.", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}
		});
	}
	
	/**
	 * Flips between list mode and picker mode. Each branch sets the arrow icon, the label, both
	 * lists and the search item, so the search item is visible only with the document list.
	 */
	private void toggleCategoryMode() {
		if (categoryMode) {
			categoryMode = false;
			expandIcon.setImageResource(R.drawable.arrow_expand_menu);
			categoryLabel.setText("Category: ");
			selectedCategory.setVisibility(View.VISIBLE);
			selectedCategory.setText(categoryName);
			
			categoryList.setVisibility(View.GONE);
			documentList.setVisibility(View.VISIBLE);
			suggestionList.setVisibility(View.GONE);
			
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			activity.getSupportActionBar().setTitle("Tools");
			
			if(searchMenuItem != null) {
				searchMenuItem.setVisible(true);
			}
		} else {
			categoryMode = true;
			expandIcon.setImageResource(R.drawable.arrow_up_menu);
			categoryLabel.setText("Select a Category");
			selectedCategory.setVisibility(View.INVISIBLE);
			selectedCategory.setText(categoryName);
			categoryList.setVisibility(View.VISIBLE);
			suggestionList.setVisibility(View.GONE);
			
			AppCompatActivity activity = (AppCompatActivity) getActivity();
			activity.getSupportActionBar().setTitle("Tools");
			
			if(searchMenuItem != null) {
				searchMenuItem.setVisible(false);
			}
			
			documentList.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Draws each suggestion string in suggestion_item with the medium text appearance, reusing
	 * convertView when one is given.
	 */
	private class SuggestionAdapter extends ArrayAdapter {
		
		public SuggestionAdapter(List suggestion) {
			super(getActivity(), R.layout.suggestion_item, suggestion);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
					.inflate(R.layout.suggestion_item, parent, false);
			}
			
			final String item = (String)getItem(position);
			
			TextView titleTextView =
				(TextView)convertView.findViewById(R.id.suggestion_item_text_view);
				
			TextView.BufferType typeBuffer = TextView.BufferType.SPANNABLE;
			titleTextView.setText(item, typeBuffer);
			// This single-argument setTextAppearance needs API level 23 or later; CategoryAdapter
			// uses the older two-argument form.
			titleTextView.setTextAppearance(android.R.style.TextAppearance_Medium);
				
			titleTextView.setText(item, typeBuffer);
						
			return convertView;
		}
	}	
	
	/**
	 * Draws each category name, parsed as HTML, with a radio icon checked on the row whose text
	 * equals categoryName.
	 */
	private class CategoryAdapter extends ArrayAdapter {
		
		public CategoryAdapter(List category) {
			super(getActivity(), R.layout.category_name_item, category);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final String item = (String)getItem(position);
			
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
					.inflate(R.layout.category_name_item, parent, false);
			}
			
			TextView titleTextView =
				(TextView)convertView.findViewById(R.id.category_name_item_text_view);
				
			TextView.BufferType typeBuffer = TextView.BufferType.SPANNABLE;
			titleTextView.setText(Html.fromHtml(item), typeBuffer);
			titleTextView.setTextAppearance(this.getContext(),android.R.style.TextAppearance_Medium);
			
			ImageView selectedIcon =
				(ImageView)convertView.findViewById(R.id.category_selected_icon);
			
			// The match is exact and case-sensitive; the notifyDataSetChanged after each selection
			// redraws the icons so only the new choice is checked.
			if(categoryName.equals(item)) selectedIcon.setImageResource(R.drawable.radio_button_checked);
			else selectedIcon.setImageResource(R.drawable.radio_button);
						
			return convertView;
		}
	}
	
	/**
	 * Each row shows a Tool's title, with the current query highlighted, and an icon chosen by how
	 * its URL ends.
	 */
	private class DocumentAdapter extends ArrayAdapter {
		
		public DocumentAdapter(List documents) {
			super(getActivity(), R.layout.document_item, documents);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater()
					.inflate(R.layout.document_item, parent, false);
			}
			
			final Tool item = (Tool)getItem(position);
			
			TextView titleTextView =
				(TextView)convertView.findViewById(R.id.document_item_text_view);
			
			String titleStr = item.getTitle();
			
			if(query != null && query.length() > 0) {
				titleStr = Highlighter.highlightText(titleStr, query);
			}
			
			// Both the highlighted title and the plain one are parsed as HTML before display.
			Spanned titleSpanned = Html.fromHtml(titleStr);
			TextView.BufferType typeBuffer = TextView.BufferType.SPANNABLE;
			titleTextView.setText(titleSpanned, typeBuffer);
			titleTextView.setTextAppearance(android.R.style.TextAppearance_Medium);
			
			titleTextView.setText(Html.fromHtml(titleStr), typeBuffer);
			
			ImageView iconImageView =
				(ImageView)convertView.findViewById(R.id.document_item_icon_image_view);
			final String url = item.getUrl();
			// Suffix checks are case-sensitive and need no dot. For example, "a.pdf" gets the PDF
			// icon, "b.docx" the document icon and "c.xlsb" the spreadsheet icon, while "a.PDF"
			// gets the generic one.
			if(url.endsWith("pdf")) iconImageView.setImageResource(R.drawable.recom_pdf);
			else if(url.endsWith("doc") || url.endsWith("docx")) iconImageView.setImageResource(R.drawable.recom_doc);
			else if(url.endsWith("xls") || url.endsWith("xlsx") || url.endsWith("xlsb")) iconImageView.setImageResource(R.drawable.recom_xls);
			else iconImageView.setImageResource(R.drawable.recom_misc);
			
			return convertView;
		}
	}
}
