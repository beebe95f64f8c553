/*
 * Shows one saved search: its title and criteria sit above a TabLayout with one tab per grade, and
 * each page is a SaveSearchTabFragment2 built for that grade. The edit menu item opens
 * SaveSearchDialogFragment with this fragment as target. onSearchSaved then puts in a fresh
 * instance for the updated search. While the fragment is started, a page listener forces every
 * page to be rebuilt when a drag begins or scrolling settles.
 */
package app.savedsearch;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.bmi.SaveSearchDialogFragment;
import app.guidance.Grade;
import app.guidance.SavedSearch;

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.R;

public class SaveSearchTabFragment extends Fragment implements SaveSearchDialogFragment.SearchSavedListener {

  private TextView nameText;
  private TextView criteriaText;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  private SavedSearch savedSearch;
  private SearchTabPagerAdapter pagerAdapter;
  /**
   * Kept in a field so onStop removes the same listener that onStart added. Without this, each
   * restart would add another listener.
   */
  private ViewPager.OnPageChangeListener pageChangeListener;

  public SaveSearchTabFragment() {
    // Required empty public constructor
  }

  public static SaveSearchTabFragment newInstance(SavedSearch savedSearch) {
    SaveSearchTabFragment fragment = new SaveSearchTabFragment();
    Bundle args = new Bundle();
    args.putSerializable("SAVED_SEARCH", savedSearch);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Edit opens the dialog with request code 101 and this fragment as target. This fragment
    // implements the dialog's SearchSavedListener.
    if (item.getItemId() == R.id.edit) {

      FragmentManager manager = getParentFragmentManager();
      SaveSearchDialogFragment dialog = SaveSearchDialogFragment
              .newSavedSearchInstance(savedSearch);
      dialog.setTargetFragment(this, 101);
      dialog.show(manager, "Edit Saved Search");

      return true;
    } else {
      return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    //Refresh the pages when scrolling is idle or starts dragging
    pageChangeListener = new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

      @Override
      public void onPageSelected(int position) {}

      @Override
      public void onPageScrollStateChanged(int state) {
        // Fires when a drag begins and again when the scroll settles, so pages are refreshed both
        // before and after a swipe.
        if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_DRAGGING) {
          viewPager.getAdapter().notifyDataSetChanged();
        }
      }
    };
    viewPager.addOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void onStop() {
    super.onStop();
    viewPager.removeOnPageChangeListener(pageChangeListener);
  }

  @Override
  public void onSearchSaved(SavedSearch savedSearch) {
    FragmentManager manager = getParentFragmentManager();
    // The top back-stack entry is popped synchronously before the new instance is pushed. The
    // replacement therefore takes that entry's place rather than stacking on it.
    manager.popBackStackImmediate();

    Fragment fragment = SaveSearchTabFragment.newInstance(savedSearch);
    FragmentTransaction transaction = manager.beginTransaction();
    transaction.replace(R.id.mainlayout, fragment);
    transaction.addToBackStack(null);
    transaction.commit();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needs the arguments bundle from newInstance, read under the same key.
    savedSearch = (SavedSearch) getArguments().getSerializable("SAVED_SEARCH");
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
    inflater.inflate(R.menu.menu_edit, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    // Called here so that onCreateOptionsMenu runs and adds the edit item.
    setHasOptionsMenu(true);

    View view = inflater.inflate(R.layout.saved_search_tab_main, container, false);

    nameText = view.findViewById(R.id.nameTextView);
    nameText.setText(savedSearch.getTitle());
    nameText.setVisibility(View.VISIBLE);

    criteriaText = view.findViewById(R.id.criteriaTextView);
    criteriaText.setText(savedSearch.getCriteria().toString());

    //Create the adapter that will return a fragment for each grade.
    pagerAdapter = new SearchTabPagerAdapter(getChildFragmentManager(), savedSearch);

    //Set up the ViewPager with the adapter.
    viewPager = view.findViewById(R.id.viewpager);
    viewPager.setAdapter(pagerAdapter);

    //Give the TabLayout the ViewPager
    tabLayout = view.findViewById(R.id.tabs);

    // setupWithViewPager creates one tab per page and labels each from getPageTitle.
    tabLayout.setupWithViewPager(viewPager);

    return view;
  }

  private static class SearchTabPagerAdapter extends FragmentStatePagerAdapter {
    private SavedSearch savedSearch;

    public SearchTabPagerAdapter(FragmentManager fm, SavedSearch savedSearch) {
      super(fm);
      this.savedSearch = savedSearch;
    }

    @Override
    public Fragment getItem(int position) {
      // position indexes Grade.values() in declaration order, so page i shows the i-th grade.
      return SaveSearchTabFragment2.newInstance(Grade.values()[position].name(), savedSearch);
    }

    /**
     * With n grades there are n minus 2 pages, for example 5 for 7 grades. getItem and
     * getPageTitle are only called for those positions.
     */
    @Override
    public int getCount() {
      // The last two grades get no tab
      return Grade.values().length - 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      //Generate title based on item position
      return Grade.values()[position].getLetter();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      super.destroyItem(container, position, object);
    }

    @Override
    public Parcelable saveState() {
      // FragmentStatePagerAdapter keeps each page's saved fragment state under "states". Setting
      // it to null drops those states from the saved bundle, so pages come back without their old
      // state.
      Bundle bundle = (Bundle) super.saveState();
      if (bundle != null) {
        bundle.putParcelableArray("states", null);
      }
      return bundle;
    }

    /**
     * Returning POSITION_NONE for every page makes notifyDataSetChanged destroy and re-create each
     * live page, and the listener in onStart depends on this.
     */
    @Override
    public int getItemPosition (Object object) {
        // re-load all pages
        return POSITION_NONE;
    }
  }
}
