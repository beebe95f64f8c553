/*
 * Supplies the onboarding ViewPager with five pages, each a freshly inflated layout whose image is
 * picked from pageImages by position, shifted by five when MainActivity.isLargeScreen is set.
 */
package app.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import gov.fenvara.epss.MainActivity;
import gov.fenvara.epss.R;

public class OnboardingPagerAdapter extends PagerAdapter {

    Context context;
    LayoutInflater inflater;
    ImageView imageView;
    boolean portrait = true;

    // First five entries are the default images, the next five the ones for large screens
    public int[] pageImages = {
            R.drawable.onboarding_one,
            R.drawable.onboarding_one_landscape,
            R.drawable.onboarding_one_portrait,
            R.drawable.onboarding_three,
            R.drawable.onboarding_five,
            R.drawable.onboarding_six,
            R.drawable.onboarding_two_landscape,
            R.drawable.onboarding_two_portrait,
            R.drawable.onboarding_four,
            R.drawable.onboarding_six_landscape

    };

    public OnboardingPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The cast requires the root of onboarding_pageview to be a RelativeLayout; any other root
        // type makes removal throw ClassCastException.
        container.removeView((RelativeLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new view is inflated on each call with attachToRoot false, because the explicit
        // addView below does the attaching.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.onboarding_pageview, container, false);
        imageView = view.findViewById(R.id.page_image);

        if (context.getResources().getDisplayMetrics().widthPixels > context.getResources().getDisplayMetrics().heightPixels) {
            portrait = false;
        } else {
            portrait = true;
        }

        if (MainActivity.isLargeScreen) {
            imageView.setImageResource(pageImages[position + 5]);
            final float dpi = context.getResources().getDisplayMetrics().density;
        } else
            imageView.setImageResource(pageImages[position]);

        container.addView(view);
        return view;
    }
}
