/*
 * Runs a five-page onboarding walkthrough. A ViewPager fed by OnboardingPagerAdapter shows one
 * image per page, a row of five bullet dots marks the current page, and a hint line and three
 * buttons change with each selection. Page changes go through pageChangeListener into updateDots,
 * which also records currentPage for the skip logic and for rebuilding the pager after a
 * configuration change. Leaving takes one of two paths: markOnboardingCompleted stores a
 * preference and finishes the activity, while finishOnboarding finishes without storing and raises
 * a static flag that onResume checks. Before the last page, skip opens UnsubscribeDialogFragment,
 * whose buttons call back into one of these two.
 */
package app.screens;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import gov.fenvara.epss.R;

public class OnboardingFragment extends Fragment{

    private ViewPager viewPager;
    private TextView[] dots;
    private OnboardingPagerAdapter pagerAdapter;
    private LinearLayout dotsLayout;
    private Button skipButton;
    private Button backButton;
    private Button nextButton;
    private TextView hintText;
    private int screenWidth = -1;
    private int screenHeight = -1;
    private int currentPage = 0;
    /**
     * Static, so every instance shares it for the life of the process. finishOnboarding sets it to
     * 1 and nothing in this class resets it, so any instance resumed afterwards finishes its
     * activity at once.
     */
    private static int finishRequested;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment OnboardingFragment.
     */
    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    @Override
    public void onResume() {
        // Whenever the flag is 1, finish() is called again on getActivity() here.
        if (finishRequested == 1)
            getActivity().finish();
        super.onResume();
    }

    /**
     * Rebuilds the row as five gray bullets and colors the one at page indigo. page must lie in 0
     * to 4, the adapter's count, or indexing dots throws. For example, updateDots(2) leaves dots
     * 0, 1, 3 and 4 gray.
     */
    public void updateDots(int page) {
        currentPage = page;
        dots = new TextView[5];
        // Clearing first keeps the row at five dots instead of adding five more on each page
        // change.
        dotsLayout.removeAllViews();

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            dots[i].setTextColor(getResources().getColor(R.color.darker_gray));
            dotsLayout.addView(dots[i]);
        }
        if (dots.length > 0) {
            dots[page].setTextColor(getResources().getColor(R.color.indigo));
        }
    }

    /**
     * Unlike markOnboardingCompleted, this leaves the completion preference unwritten, so
     * onboarding is not recorded as done.
     */
    public void finishOnboarding() {
        getActivity().finish();
        finishRequested = 1;
    }

    /**
     * On index 4, where the button reads START, onboarding is marked done at once. On earlier
     * pages a dialog lets the user choose between markOnboardingCompleted and finishOnboarding.
     */
    protected void onSkipClicked() {
        if (currentPage == 4) {
            markOnboardingCompleted();
        } else {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            UnsubscribeDialogFragment dialogFragment = UnsubscribeDialogFragment.newInstance();
            // This fragment and request code 100 go to setTargetFragment. The dialog's buttons cast getTargetFragment() to
            // OnboardingFragment, so this argument must keep that type.
            dialogFragment.setTargetFragment(OnboardingFragment.this, 100);
            dialogFragment.show(fm, "OnBoarding");
        }
    }

    /**
     * apply writes asynchronously, so the stored string is visible to this process at once, while
     * the disk write may land after the activity finishes.
     */
    public void markOnboardingCompleted() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("completed_onboarding", "4.13.0");
        editor.apply();
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Orientation comes from the current pixel size, with wider than tall meaning landscape,
        // and both branches do the same work. A fresh adapter makes the pager rebuild its pages,
        // and setCurrentItem restores currentPage because setting an adapter returns the pager to
        // page 0.
        int orientation = getResources().getDisplayMetrics().widthPixels > getResources().getDisplayMetrics().heightPixels ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pagerAdapter = new OnboardingPagerAdapter(getActivity());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPage);
        } else {
            pagerAdapter = new OnboardingPagerAdapter(getActivity());
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPage);
        }
    }

    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int pageIndex)
        {
            updateDots(pageIndex);

            // Every button gets weight 1 with wrap width, so the three share the row evenly.
            // INVISIBLE, unlike GONE, keeps the hidden buttons' space.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1.0f;
            skipButton.setLayoutParams(layoutParams);
            backButton.setLayoutParams(layoutParams);
            nextButton.setLayoutParams(layoutParams);

            backButton.setVisibility(View.INVISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.INVISIBLE);

            skipButton.setText("SKIP");

            if(pageIndex == dots.length - 1)
                nextButton.setEnabled(false);
            else
                nextButton.setEnabled(true);

            // Page 4's START label pairs with the branch in onSkipClicked that completes without a
            // dialog. An index outside 0 to 4 clears the hint.
            if(pageIndex == 0){
                hintText.setText("Enter patient characteristics to filter recommendations");
            }else if(pageIndex == 1){
                hintText.setText("Tap to View Clinical Summary, Risk Factor, and " +
                        "Frequency of Service. Tap the Topic to View Topic Detail.");
            }else if(pageIndex == 2){
                hintText.setText("View Topic Detail and Bookmark Page");
            }else if(pageIndex == 3){
                hintText.setText("Browse by Topic");
            }else if(pageIndex == 4){
                hintText.setText("Easily Access New Gobal Menu");
                skipButton.setText("START");
            }else{
                hintText.setText("");
            }

        }
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(final int position) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_page, container, false);

        hintText = view.findViewById(R.id.hint_text);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        skipButton = view.findViewById(R.id.skip_button);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSkipClicked();
            }
        });

        // Back marks onboarding completed and next finishes without marking it. Both start hidden,
        // and onPageSelected keeps them hidden.
        backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                markOnboardingCompleted();
            }
        });

        nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishOnboarding();
            }
        });

        viewPager = view.findViewById(R.id.onboarding_view_pager);
        dotsLayout = view.findViewById(R.id.slide_dot_layout);

        pagerAdapter = new OnboardingPagerAdapter(getActivity());
        viewPager.setAdapter(pagerAdapter);

        // The listener, added below, is not called for the starting page, so page 0's dots, hint
        // and hidden buttons are set here directly.
        updateDots(0);
        hintText.setText("Enter patient characteristics to filter recommendations");

        nextButton.setVisibility(View.INVISIBLE);
        backButton.setVisibility(View.INVISIBLE);

        viewPager.addOnPageChangeListener(pageChangeListener);

        return view;
    }
}
