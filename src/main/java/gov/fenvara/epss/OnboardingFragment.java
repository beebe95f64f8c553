/*
 * Shows a five-page onboarding slideshow in a ViewPager, with a row of dot indicators and an
 * instruction line that change whenever a page is selected. onCreateView wires the buttons and
 * adapter, and viewListener calls addDotdIndicator, which records the current page in currPostion.
 * onFinishFragment reads that page to choose between finishing at once and showing a confirmation
 * dialog. yesActivity marks onboarding complete in the default shared preferences and finishes the
 * host activity. noActivity finishes without saving and sets a static flag that makes onResume of
 * any later instance finish its activity as well.
 */
package gov.fenvara.epss;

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

public class OnboardingFragment extends Fragment {

    /**
     * Static, so it outlives this instance; once noActivity sets it to 1, every later onResume of
     * this class finishes its activity, and nothing in this class sets it back to 0.
     */
    private static int SKIPBtnClicked;
    private TextView instruction;
    /**
     * Filled from the display metrics in onCreateView; -1 means the size has not been read yet.
     */
    private int width = -1;
    private int height = -1;
    // Viewpager and Linearlayout
    private ViewPager  mSlideViewpager;
    private LinearLayout mDotLayout;
    // Instance of Textview
    private TextView[] mDots ;
    private Button skipBtn,leftBtn,rightBtn;
    // Changes every fragment
    private int currPostion = 0;
    // Instance of SliderAdapter
    private OnboardingSliderAdapter sliderAdapter;
    /**
     * Shared-preferences key that yesActivity writes when onboarding is completed.
     */
    public final static String COMPLETED_ONBOARDING = "completed_onboarding";
    public OnboardingFragment() {
    }
    public static OnboardingFragment newInstance() {
        return new OnboardingFragment();
    }

    /**
     * Create view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.onboarding_fragment, container,
                false);

        instruction = (TextView) view.findViewById(R.id.textview_onboarding_instruction);
        DisplayMetrics mertric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(mertric);
        width = mertric.widthPixels;
        height =mertric.heightPixels;
        skipBtn= (Button) view.findViewById(R.id.button_onboarding_skip);
        skipBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinishFragment();
            }
        });

        leftBtn= (Button) view.findViewById(R.id.leftbutton_onboarding);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               yesActivity();
            }
        });

        rightBtn= (Button) view.findViewById(R.id.rightbutton_onboarding);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noActivity();
            }
        });

        mSlideViewpager= (ViewPager) view.findViewById(R.id.slideViewPager);
        mDotLayout= (LinearLayout) view.findViewById(R.id.dotdLayout);
        // The activity is the adapter's context, which it uses both to inflate pages and to read
        // the display size.
        sliderAdapter= new OnboardingSliderAdapter(getActivity());
        mSlideViewpager.setAdapter(sliderAdapter);
        // Draws the dots with the first one highlighted and sets currPostion to 0; the instruction
        // text below matches what onPageSelected shows for page 0.
        addDotdIndicator(0);
        instruction.setText("Enter patient characteristics to filter recommendations");
        rightBtn.setVisibility(View.INVISIBLE);
        leftBtn.setVisibility(View.INVISIBLE);
        // Added only after the first page is set up by hand, so the initial state comes from the
        // lines above rather than from this listener.
        mSlideViewpager.addOnPageChangeListener(viewListener);
        return view;
    }

    @Override
    public void onResume() {
        // If noActivity ran in any earlier instance, the activity hosting this one closes as soon
        // as it resumes.
        if (SKIPBtnClicked ==1 ) {
            getActivity().finish();
        }
        super.onResume();
    }

    // Change the orientation portrait to landscape or landscape to portrait
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Both orientations set a fresh adapter so the pages are re-inflated at the new size; a
        // new adapter returns the pager to the first page, so setCurrentItem restores the page
        // saved in currPostion.
        if (getResources().getDisplayMetrics().widthPixels
                > getResources().getDisplayMetrics().heightPixels) {
            sliderAdapter= new OnboardingSliderAdapter(getActivity());
            mSlideViewpager.setAdapter(sliderAdapter);
            mSlideViewpager.setCurrentItem(currPostion);
        } else {
            sliderAdapter= new OnboardingSliderAdapter(getActivity());
            mSlideViewpager.setAdapter(sliderAdapter);
            mSlideViewpager.setCurrentItem(currPostion);
        }
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /** Opens when clicking the skip button*/
    protected void onFinishFragment() {
        // On the last page (index 4), where the button reads START, pressing it completes
        // onboarding directly; on any earlier page a confirmation dialog opens, with this fragment
        // as its target under request code 100.
        if (currPostion == 4) {
            yesActivity();
        }
        else {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            OnboardingDialogFragment dialogFragment = OnboardingDialogFragment.newInstance();
            dialogFragment.setTargetFragment(this, 100);
            dialogFragment.show(fm, "OnBoarding");
        }
    }

    /** Opens when clicking the yes button*/
    public void yesActivity()
    {
        // Stores a fixed string under COMPLETED_ONBOARDING; apply() writes in the background, so
        // finish() does not wait for the disk.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor sharedPrefsEditor = sharedPrefs.edit();
        sharedPrefsEditor.putString(COMPLETED_ONBOARDING,"4.12.0");
        // Apply changes to shared preference
        sharedPrefsEditor.apply();
        getActivity().finish();

    }

    /** Opens when clicking the No button*/
    public void noActivity()
    {
        // Finishes without writing the preference, so completion is not recorded; finish() only
        // schedules the close, so setting the flag afterwards still takes effect.
        getActivity().finish();
        SKIPBtnClicked = 1;
    }

    /* Set the Dot indicator by calling the addDotdIndicator method
     * and update the buttons and instruction text for the selected slide.
     */
    ViewPager.OnPageChangeListener viewListener= new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected( int position) {
            addDotdIndicator(position);

            // One layout with weight 1 is shared by all three buttons, so they split the row width
            // equally.
            LinearLayout.LayoutParams params = new
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            skipBtn.setLayoutParams(params);
            leftBtn.setLayoutParams(params);
            rightBtn.setLayoutParams(params);

            // Every selection first resets the buttons to their default state, with only skip
            // visible and labelled SKIP; the page-4 branch below then relabels it START.
            leftBtn.setVisibility(View.INVISIBLE);
            skipBtn.setVisibility(View.VISIBLE);
            rightBtn.setVisibility(View.INVISIBLE);
            skipBtn.setText("SKIP");

            // With five dots, the right button is disabled only on page 4 and enabled on every
            // other page.
            if (position == mDots.length-1) {
                rightBtn.setEnabled(false);
            }
            else {
                rightBtn.setEnabled(true);
            }

            if (position == 0)  {
                // for First slide
                instruction.setText("Enter patient characteristics to filter recommendations");
            }
            else if(position == 1) {
                // for Second slide
                instruction.setText("Tap to View Clinical Summary, Risk Factor, and Frequency of Service. Tap the Topic to View Topic Detail.");
            }
            else if(position ==2){
                // for Third slide
                instruction.setText("View Topic Detail and Bookmark Page");
            }
            else if((position == 3)){
                // for Fourth slide
                instruction.setText("Browse by Topic");
            }
            else if((position == 4)){
                // for fifth slide
                instruction.setText("Easily Access New Gobal Menu");
                skipBtn.setText("START");
            } else {
                // Positions above 4 clear the text; with getCount returning 5, the pager does not
                // produce them.
                instruction.setText("");
            }
        }
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }
        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /* Setting the dot indicator position*/
    public void addDotdIndicator(int position){

        // Records the page before redrawing; each call replaces all five dots with new TextViews
        // instead of recolouring the old ones.
        currPostion = position;
        mDots = new TextView[5];
        mDotLayout.removeAllViews();
        for( int i =0;i<mDots.length;i++){
            mDots[i]= new TextView(getActivity());
            // The HTML entity renders as a bullet character.
            mDots[i].setText(Html.fromHtml("&#8226;"));
            mDots[i].setTextSize(35);
            mDots[i].setTextColor(getResources().getColor(R.color.colorTransparentWhite));
            mDotLayout.addView(mDots[i]);
        }
        if(mDots.length > 0){
            // position must lie in 0 to 4, or this index throws ArrayIndexOutOfBoundsException.
            mDots[position].setTextColor(getResources().getColor(R.color.colorWhite));
        }
    }

}
