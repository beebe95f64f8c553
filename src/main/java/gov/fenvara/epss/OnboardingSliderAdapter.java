/*
 * Supplies the five onboarding pages to a ViewPager, each an inflated slide layout holding one
 * image. instantiateItem chooses the image from slide_image: phone images sit at indices 0 to 4
 * and tablet images at 5 to 9, picked by MainActivity.isTablet. Each page view also serves as its
 * own key object, which isViewFromObject and destroyItem rely on.
 */
package gov.fenvara.epss;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

public class OnboardingSliderAdapter extends PagerAdapter {
    Context mContext;
    LayoutInflater layoutInflater;
    Bitmap slideImage;
    ImageView slideImageView;
    boolean isPortrait = true;

    public OnboardingSliderAdapter(Context context) {
        this.mContext = context;
    }

    // Phone slides first, then the tablet slides
    public int[] slide_image = {R.drawable.firstpage,R.drawable.secondpage,R.drawable.thirdpage,
                                    R.drawable.fourthpage,R.drawable.fifthpage,R.drawable.firstpage_tablet,R.drawable.secondpage_tablet,R.drawable.thirdpage_tablet,
                                    R.drawable.fourthpage_tablet,R.drawable.fifthpage_tablet};

    @Override
    public int getCount() {
        // Fixed at five pages, matching the five dots drawn by OnboardingFragment and the five
        // images in each device group of slide_image.
        return 5;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {

        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // view to its page.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.onboarding_slide_layout, container,false);
        slideImageView= (ImageView) view.findViewById(R.id.slide_image);
        // Recomputed for every page; true when width is not greater than height, so a square
        // display counts as portrait.
        isPortrait = !(mContext.getResources().getDisplayMetrics().widthPixels
                > mContext.getResources().getDisplayMetrics().heightPixels);

        if(MainActivity.isTablet) {
            // Tablets add 5 to the position: page 2 on a tablet shows slide_image[7], the third
            // tablet image.
            slideImageView.setImageResource(slide_image[position + 5]);
            float density = mContext.getResources().getDisplayMetrics().density;
        }
        else {
            slideImageView.setImageResource(slide_image[position]);
        }
        container.addView(view);

        return view;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The cast requires the slide layout's root to be a RelativeLayout; any other root type
        // throws ClassCastException here.
        container.removeView((RelativeLayout)object);
    }
}
