/*
 * Shows recommendations as grade tabs in a ViewPager, with an optional keyword search from the
 * options menu. Each page is built in GradeViewPagerAdapter.getItem. With no keyword, a page lists
 * a grade's recommendations; with a keyword, it lists keyword matches for that grade. The current
 * keyword is kept in mKeyword and in the static ARGKEYWORD, so it carries over to later instances.
 * The selected tab is kept in mSelectedTab. reloadtable rebuilds the adapter and tab wiring.
 * onResume reloads preference data after a data update has been flagged.
 */
package gov.fenvara.epss.grades;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.App;
import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SearchCriteriaBean;
import gov.fenvara.epss.bean.SpecRecomListBean;
import gov.fenvara.epss.recomdb.ReleaseInfo;
import gov.fenvara.epss.recomdb.bean.DeviceTimestampBean;
import gov.fenvara.epss.util.DeviceTimestampXmlUtil;
import gov.fenvara.epss.util.DisplayRecomDetailsUtil;
import gov.fenvara.epss.util.GlobalPreferenceObject;
import gov.fenvara.epss.util.SearchUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab positions map directly onto GradeEnum ordinals, so GradeEnum.values()[position] is the grade
 * for a page.
 */
public class BrowseByGradeFragment extends Fragment implements SearchView.OnQueryTextListener {
	private static final String TAG = "BrowseByGradeFragment";
	
	public static final String WINDOW_TITLE = "Recommendations";
	public static final String BROWSE_BY_GRADE_WINDOW_TITLE = "Browse by Grade";
	public static final String ARG_GRADE_CODE = "ARG_GRADE_CODE";
	public static final String ARG_KEYWORD = "ARG_KEYWORD";
	
	private ViewPager mViewPager;
	private TabLayout mTabLayout;
	private SearchView mSearchView;
	private List<SpecRecomListBean> mResults;
	private FragmentStatePagerAdapter mFragmentStatePagerAdapter;
	private static final String NO_INFO="NO_INFO";
	
	private static final String ARG_WINDOW_TITLE = "ARG_WINDOW_TITLE";
	private String mWindowTitle = WINDOW_TITLE;
	private String mKeyword;
	private GradeEnum mSelectedTab;
	/**
	 * Static, so a keyword typed in one instance is picked up by onResume in any later instance
	 * that is not titled "Browse by Grade".
	 */
	private static String ARGKEYWORD="";
	
	/**
	 * Uses an empty argument bundle, so onCreate's getArguments() is non-null and the title stays
	 * WINDOW_TITLE.
	 */
	public static BrowseByGradeFragment getInstance() {
		Bundle arguments = new Bundle();
		
		BrowseByGradeFragment browseByGradeFragment = new BrowseByGradeFragment();
		browseByGradeFragment.setArguments(arguments);
		
		return browseByGradeFragment;
	}
	
	public static BrowseByGradeFragment newInstance(String windowTitle) {
		Bundle arguments = new Bundle();
		arguments.putString(ARG_WINDOW_TITLE, windowTitle);
		
		BrowseByGradeFragment browseByGradeFragment = new BrowseByGradeFragment();
		browseByGradeFragment.setArguments(arguments);
		
		return browseByGradeFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requests the options menu before super.onCreate; onResume may turn it off again for the
		// browse-by-grade title.
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		
		// Both factories set arguments; a fragment built without them would throw here.
		Bundle arguments = getArguments();
		if(arguments.getString(ARG_WINDOW_TITLE) != null) {
			mWindowTitle = arguments.getString(ARG_WINDOW_TITLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_search_results, container, false);
		
		TextView textViewCriteria = (TextView) root.findViewById(R.id.textview_search_criteria);
		textViewCriteria.setVisibility(View.GONE);
		
		mViewPager = (ViewPager) root.findViewById(R.id.viewpager_grade);
		// reloadtable below replaces this adapter at once; mViewPager and mTabLayout must both be
		// assigned before that call.
		mFragmentStatePagerAdapter = new GradeViewPagerAdapter(getChildFragmentManager(), mWindowTitle);
		mViewPager.setAdapter(mFragmentStatePagerAdapter);
		
		mTabLayout = (TabLayout) root.findViewById(R.id.tablayout_search_results);
		reloadtable();
		// Reads the tab position chosen by setupWithViewPager, so the first search is keyed to the
		// tab currently shown.
		mSelectedTab = GradeEnum.values()[mTabLayout.getSelectedTabPosition()];
		return root;
	}

	/**
	 * Rebuilds the adapter so that every page is recreated through getItem with current data.
	 */
	public void onCallUpdateData(){
		reloadtable();
		mFragmentStatePagerAdapter.notifyDataSetChanged();
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		setHasOptionsMenu(true);
		// The search menu is hidden only when the title equals BROWSE_BY_GRADE_WINDOW_TITLE.
		if (mWindowTitle.equals(BROWSE_BY_GRADE_WINDOW_TITLE)) {
			setHasOptionsMenu(false);
		}

		if (ReleaseInfo.isUpdatedDataAvailable) {
			// Clears the cached preference object so getInstance reloads it from the app files
			// directory.
			GlobalPreferenceObject.setGPrefObject(null);
			try {
				GlobalPreferenceObject.getInstance(getContext().getFilesDir().getAbsolutePath());
				// Staged values replace the current etag or export date only when they are
				// non-empty.
				if (ReleaseInfo.etag_tmp.length() > 0) {
					ReleaseInfo.etag = ReleaseInfo.etag_tmp;
				}
				if (ReleaseInfo.exportDate_tmp.length() > 0) {
					ReleaseInfo.exportDate = ReleaseInfo.exportDate_tmp;
				}
				DeviceTimestampBean deviceTimestampBean= new DeviceTimestampBean();
				deviceTimestampBean.setTimestamp(ReleaseInfo.exportDate);
				deviceTimestampBean.setEtag(ReleaseInfo.etag);
				// The timestamp is saved only when both the export date and the etag are
				// non-empty.
				if (ReleaseInfo.exportDate.length() > 0 && ReleaseInfo.etag.length() > 0) {
					DeviceTimestampXmlUtil.saveTimestamp(App.context, deviceTimestampBean);
				}
			} catch (Exception e) {
				Log.e(TAG, "onResume() Error: " + e.getMessage(), e);
				// Returns before clearing isUpdatedDataAvailable, so the next onResume retries the
				// reload.
				return;
			}
			ReleaseInfo.isUpdatedDataAvailable = false;
			// The completion dialog is shown once, because its flag is reset before the dialog is
			// built.
			if (ReleaseInfo.isUpdateCompletedPopup) {
				ReleaseInfo.isUpdateCompletedPopup = false;
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
				builder.setMessage("Update Completed. You have the latest recommendations.")
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
				builder.show();
			}
		}

		// Restores a keyword from another instance; the new adapter is only attached by a later
		// setAdapter call.
		if(ARGKEYWORD.length()>0 && !mWindowTitle.equals(BROWSE_BY_GRADE_WINDOW_TITLE)){
			mKeyword=ARGKEYWORD;
			mFragmentStatePagerAdapter = new GradeViewPagerAdapter(getChildFragmentManager(), mWindowTitle);
		}
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_browse_by_topic, menu);
		
		MenuItem menuItem = menu.findItem(R.id.action_keyword_search);
	    mSearchView = (SearchView) MenuItemCompat.getActionView(menuItem);
	    
	    mSearchView.setOnQueryTextListener(this);
	    
	    mSearchView.setQueryHint("Keyword Search");
	    if(mKeyword != null && mKeyword.length() > 0) {
	    	// Passing true submits the restored query, so the listeners run as if the user had
	    	// searched.
	    	mSearchView.setQuery(mKeyword, true);
	    	mSearchView.setIconified(false);
	    }
	    // Clears focus so that restoring the query does not leave the field focused.
	    mSearchView.clearFocus();
	    
	    super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Trims the text and stores it in both the field and the static copy; mResults is then
		// refreshed for the selected grade.
		if(newText != null) {
			mKeyword = newText.trim();
			ARGKEYWORD=mKeyword;
			switch (mSelectedTab) {
			case A:
				break;
			case B:
				break;
			case AB:
				mResults = SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
				mResults.addAll(SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
				break;
			case C:
				mResults = SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
				break;
			case D:
				mResults = SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);
				break;
			case I:
				mResults = SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);
				break;
			case All:
				mResults = SearchUtil.searchRecomByKeyword(mKeyword);
				break;
			default:
				break;
			}
		}
		else {
			mKeyword = "";
		}
		
		// Finds the ordinal of mSelectedTab, for example All at 0 if it is the first constant, so
		// the same tab can be selected again after the reset.
		int selectedPosition = 0;
		for (int i=0; i<GradeEnum.values().length; i++) {
			if (GradeEnum.values()[i].equals(mSelectedTab)) {
				selectedPosition = i;
			}
		}
		
		// Setting the adapter again makes the pager recreate its pages through getItem, which now
		// sees the new keyword; the tab is then selected again.
		mViewPager.setAdapter(mFragmentStatePagerAdapter);
		mTabLayout.getTabAt(selectedPosition).select();
		
		// Returning false lets the SearchView apply its default handling.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String keyword) {
		// Only stores the trimmed keyword; pages are rebuilt by onQueryTextChange, not here.
		mKeyword = keyword.trim();
		DisplayRecomDetailsUtil.hideSoftKeyboard(getView());
		mSearchView.clearFocus();
		return false;
	}
	
	/**
	 * Creates a page for each grade position; each call writes the outer mResults field, which the
	 * tab listener also writes.
	 */
	private class GradeViewPagerAdapter extends FragmentStatePagerAdapter {
		private String windowTitle;

		public GradeViewPagerAdapter(FragmentManager fm, String windowTitle) {
			super(fm);
			this.windowTitle = windowTitle;
		}

		@Override
		public Fragment getItem(int position) {
			String gradeName = GradeEnum.values()[position].name();
			BrowseByGradeTabFragment browseByGradeTabFragment = null;
			// A non-empty keyword switches the page from browsing a grade to keyword matches, and
			// the keyword is passed to the tab fragment.
			if(mKeyword != null && mKeyword.length() > 0) {
				switch (position) {
				case 0: //All
					mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(mKeyword);
					break;
				case 1: //A+B
					mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
					// The A and B matches are joined into one list; the cast to ArrayList below
					// requires that SearchUtil returns ArrayList instances.
					mResults.addAll((List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
					break;
				case 2: //C
					mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
					break;
				case 3: //D
					mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);
					break;
				case 4: //I
					mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);
					break;
				default:
					break;
				}
				browseByGradeTabFragment = BrowseByGradeTabFragment.newInstance(windowTitle, GradeEnum.values()[position],
						(ArrayList<SpecRecomListBean>) mResults, mKeyword);
			} else {
				// The AB page merges separate A and B target-population results with
				// sortSpecRecomListBean instead of querying AB directly.
				if(gradeName.equalsIgnoreCase("AB")){
					ArrayList<SpecRecomListBean> gradeRatorResults1
							= (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(new SearchCriteriaBean(), "A");
					ArrayList<SpecRecomListBean> gradeRatorResults2
							= (ArrayList<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(new SearchCriteriaBean(), "B");
					mResults=SearchUtil.sortSpecRecomListBean(gradeRatorResults1,gradeRatorResults2);
				} else {
					mResults = (List<SpecRecomListBean>) SearchUtil.searchSpecRecomTargetPops(new SearchCriteriaBean(), gradeName);
				}
				// An empty result gets a single "VIEWTYPE_NO_INFO" bean, so the tab shows a
				// no-information row instead of an empty list.
				if(mResults.size()==0){
					SpecRecomListBean specRecomListBean = new SpecRecomListBean("VIEWTYPE_NO_INFO");
					mResults.add(specRecomListBean);
				}
				browseByGradeTabFragment = BrowseByGradeTabFragment.newInstance(windowTitle, GradeEnum.values()[position],
						(ArrayList<SpecRecomListBean>) mResults);
			}
			return browseByGradeTabFragment;
		}

		@Override
		public int getCount() {
			// Only positions 0 to length-3 get pages, so the last two GradeEnum constants in
			// declaration order never get a tab; with seven constants there are five tabs.
			return GradeEnum.values().length-2;
		}
		
		@Override
	    public CharSequence getPageTitle(int position) {
	        return GradeEnum.values()[position].tabName();
	    }
		
		 @Override
		    public Parcelable saveState() {
		        Bundle bundle = (Bundle) super.saveState();
		        if (bundle != null) {
		            bundle.putParcelableArray("states", null);
		        }
		        return bundle;
		    }
	}

	/**
	 * Creates a fresh adapter, then links the tabs to the pager. Custom listeners are cleared
	 * first, so repeated calls do not stack selection listeners.
	 */
	public void reloadtable() {
		mFragmentStatePagerAdapter = new GradeViewPagerAdapter(getChildFragmentManager(), mWindowTitle);
		mViewPager.setAdapter(mFragmentStatePagerAdapter);
		mTabLayout.clearOnTabSelectedListeners();
		mTabLayout.setupWithViewPager(mViewPager);
		mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Every tab selection updates mSelectedTab; mResults is only recomputed while a
				// keyword is set.
				mSelectedTab = GradeEnum.values()[tab.getPosition()];
				if (mKeyword != null && mKeyword.length() > 0) {
					switch (mSelectedTab) {
						case A:
							break;
						case B:
							break;
						case C:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.C, mKeyword);
							break;
						case D:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.D, mKeyword);
							break;
						case I:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.I, mKeyword);
							break;
						case All:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(mKeyword);
							break;
						case AB:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
							mResults.addAll((List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.AB, mKeyword);
							break;
						default:
							mResults = (List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.A, mKeyword);
							mResults.addAll((List<SpecRecomListBean>) SearchUtil.searchRecomByKeyword(GradeEnum.B, mKeyword));
							break;
					}
				}
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});

	}
}
