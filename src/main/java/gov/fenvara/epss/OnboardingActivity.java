/*
 * Shows the onboarding screens. On first creation only, onCreate places an OnboardingFragment in
 * the container; after recreation, the fragment manager brings back the existing one. The page
 * listener passes the selected page to updateDots, which draws three bullet indicators and
 * highlights the current one.
 */
package gov.fenvara.epss;

import app.screens.OnboardingFragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class OnboardingActivity extends AppCompatActivity {

    private TextView[] dots;
    /**
     * onPageSelected passes its position to updateDots.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

        @Override
        public void onPageScrollStateChanged(int state) { }

        @Override
        public void onPageSelected(int position) {
            updateDots(position);
        }
    };

    private LinearLayout dotsLayout;

    /**
     * Adds three bullet TextViews in the inactive color to dotsLayout, then colors the one at page
     * with the active color. page must be 0 to 2.
     */
    public void updateDots(int page) {

        dots = new TextView[3];

        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(100);
            dots[i].setTextColor(getResources().getColor(R.color.inactive_dot));
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0) {
            dots[page].setTextColor(getResources().getColor(R.color.active_dot));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        // After recreation, the fragment manager restores the fragment that was already there, so
        // replacing it is skipped.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.onboarding_container, OnboardingFragment.newInstance())
                    .commitNow();
        }

    }
}
