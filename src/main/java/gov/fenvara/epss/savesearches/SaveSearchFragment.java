/*
 * Shows one saved search: its title and criteria text, plus a tab strip with one page per grade,
 * each page a SaveSearchTabFragment built from the grade name and the same saved-search bean. The
 * bean travels in the arguments bundle, is read in onCreate and used in onCreateView, so instances
 * must come from newInstance. A page-change listener is added in onStart and removed in onStop.
 * The edit menu item opens SaveSearchDialogFragment with this fragment as its target; when the
 * dialog reports back through onFinishSaveSearchDialog, this screen is swapped for a fresh
 * instance built from the updated bean.
 */
package gov.fenvara.epss.savesearches;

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

import com.google.android.material.tabs.TabLayout;

import gov.fenvara.epss.R;
import gov.fenvara.epss.bean.GradeEnum;
import gov.fenvara.epss.bean.SaveSearchBean;
import gov.fenvara.epss.search.SaveSearchDialogFragment;

public class SaveSearchFragment extends Fragment implements SaveSearchDialogFragment.SaveSearchDialogListener {
    private static final String TAG = SaveSearchFragment.class.getSimpleName();
    private TextView mSaveSearchTitleTextView;
    private TextView mSearchCriteriaTextView;
    private TabLayout mSearchResultTabLayout;
    private ViewPager mGradeViewPager;
    private SaveSearchGradePagerAdapter mSaveSearchGradePagerAdapter;
    private SaveSearchBean mSaveSearchBean;
    private ViewPager.OnPageChangeListener mPageChangeListener;

    /**
     * Stores the bean as a Serializable under "SAVED_SEARCH", the same key onCreate reads it back
     * from.
     */
    public static SaveSearchFragment newInstance(SaveSearchBean saveSearchBean) {

        Bundle args = new Bundle();

        args.putSerializable("SAVED_SEARCH", saveSearchBean);
        SaveSearchFragment fragment = new SaveSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SaveSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs arguments set by newInstance; onCreateView dereferences this bean, so it must be
        // non-null before the view is built.
        mSaveSearchBean = (SaveSearchBean)getArguments().getSerializable("SAVED_SEARCH");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this call the host never invokes onCreateOptionsMenu, and the edit action would
        // not appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_search_results, container, false);

        mSaveSearchTitleTextView = (TextView) view.findViewById(R.id.textview_save_search_title);
        mSaveSearchTitleTextView.setText(mSaveSearchBean.getSaveSearchTitle());
        mSaveSearchTitleTextView.setVisibility(View.VISIBLE);

        mSearchCriteriaTextView = (TextView) view.findViewById(R.id.textview_search_criteria);
        mSearchCriteriaTextView.setText(mSaveSearchBean.getSearchCriteria().toString());

        // Uses the child fragment manager so the page fragments are nested in, and live and die
        // with, this fragment.
        mSaveSearchGradePagerAdapter = new SaveSearchGradePagerAdapter(getChildFragmentManager(), mSaveSearchBean);
        mGradeViewPager = (ViewPager) view.findViewById(R.id.viewpager_grade);
        mGradeViewPager.setAdapter(mSaveSearchGradePagerAdapter);

        mSearchResultTabLayout = (TabLayout) view.findViewById(R.id.tablayout_search_results);
        // Builds the tabs from the adapter's getCount and getPageTitle and keeps tab selection and
        // paging in step.
        mSearchResultTabLayout.setupWithViewPager(mGradeViewPager);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Selecting tab 0 or 1 calls notifyDataSetChanged; because the adapter's
                // getItemPosition answers POSITION_NONE, every live page is dropped and rebuilt
                // through getItem.
                if (position == 0 || position==1) {
                    mGradeViewPager.getAdapter().notifyDataSetChanged();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        mGradeViewPager.addOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removing the listener here balances the add in onStart, so a stop/start cycle never
        // registers it twice.
        mGradeViewPager.removeOnPageChangeListener(mPageChangeListener);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.fragment_save_search, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_edit_save_search) {
            FragmentManager fm = getFragmentManager();
            SaveSearchDialogFragment saveSearchDialogFragment = SaveSearchDialogFragment.newInstance(mSaveSearchBean);
            // Makes this fragment the dialog's target so the dialog can deliver the result through
            // the SaveSearchDialogListener callback below.
            saveSearchDialogFragment.setTargetFragment(this, 101);
            saveSearchDialogFragment.show(fm, "Edit Saved Search");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFinishSaveSearchDialog(SaveSearchBean updatedSaveSearchBean) {
        FragmentManager fm = getFragmentManager();
        // Pops the top back-stack entry synchronously, before the new transaction, so the rebuilt
        // screen takes its place rather than stacking on top of it.
        fm.popBackStackImmediate();

        Fragment editSaveSearchFragment = SaveSearchFragment.newInstance(updatedSaveSearchBean);
        FragmentTransaction ft = fm.beginTransaction();
        // Replaces the content of the same container the detail screens use, and adds the
        // transaction to the back stack so Back can undo it.
        ft.replace(R.id.framelayout_search_results, editSaveSearchFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Maps pager position p to GradeEnum.values()[p] for both the page fragment and its tab title.
     */
    private static class SaveSearchGradePagerAdapter extends FragmentStatePagerAdapter {
        private SaveSearchBean saveSearchBean;

        public SaveSearchGradePagerAdapter(FragmentManager fm, SaveSearchBean savedSearch) {
            super(fm);
            saveSearchBean = savedSearch;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets the grade's enum name and the shared saved-search bean.
            return SaveSearchTabFragment.newInstance(GradeEnum.values()[position].name(), saveSearchBean);
        }

        @Override
        public int getCount() {
            // the last two grades get no tab
            return GradeEnum.values().length - 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return GradeEnum.values()[position].tabName();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public Parcelable saveState() {
            // Removes the per-page fragment state array that the base adapter stores under
            // "states" and keeps the rest of the bundle, so saved page state is not carried along.
            Bundle bundle = (Bundle) super.saveState();
            if (bundle != null) {
                bundle.putParcelableArray("states", null);
            }
            return bundle;
        }

        @Override
        public int getItemPosition(Object object) {
            // Treating every page as changed makes notifyDataSetChanged recreate all pages, not
            // only those whose content moved.
            return POSITION_NONE;
        }
    }
}
