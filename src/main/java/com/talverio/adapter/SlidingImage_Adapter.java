/*
 * Pages through a list of image URLs, one PhotoView per page, each loaded by Picasso with a
 * progress placeholder. Tapping a page opens a full-screen dialog that holds a new pager over the
 * same list. That pager opens at the tapped position and is tracked by a circle indicator. Its
 * pages are built by this same class, so tapping one of them opens another preview.
 */
package com.talverio.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.talverio.R;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class SlidingImage_Adapter extends PagerAdapter {

    private ArrayList<String> IMAGES;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Static, so every instance shares it, the preview pagers included; the indicator listener
     * writes the selected page here.
     */
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    private static ViewPager mPager;
    /**
     * Overwritten by each instantiateItem, so it refers to the page created last, not to the page
     * on screen.
     */
    PhotoView imageView;
    ScaleGestureDetector scaleGestureDetector;
    float mScaleFactor = 1.0f;

    public SlidingImage_Adapter(Context context, ArrayList<String> IMAGES) {
        this.context = context;
        this.IMAGES = IMAGES;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        // Each call inflates a new page, adds it to the container at index 0 and returns the
        // layout itself as the key object for the pager.
        View imageLayout = inflater.inflate(R.layout.slidingimages_layout, view, false);
        imageView = imageLayout.findViewById(R.id.image);
        Picasso.get().load(IMAGES.get(position)).placeholder(R.drawable.progressbarcutsom).into(imageView);
        imageView.setOnClickListener(view1 -> {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.preview_image);
            Button btnClose = dialog.findViewById(R.id.btnIvClose);
            ViewPager previewPager = dialog.findViewById(R.id.pager);
            previewPager.setAdapter(new SlidingImage_Adapter(context, IMAGES));
            // The preview opens at the tapped image.
            previewPager.setCurrentItem(position);
            CirclePageIndicator indicator = dialog.findViewById(R.id.indicator);
            indicator.setViewPager(previewPager);
            final float density = context.getResources().getDisplayMetrics().density;
//Set circle indicator radius
            indicator.setRadius(5 * density);
            // Set from the image count each time a preview opens.
            NUM_PAGES = IMAGES.size();

// Pager listener over indicator
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentPage = position;

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            //it will close dialog on button click
            btnClose.setOnClickListener(view2 -> dialog.dismiss());

            //show the dialog
            dialog.show();
        });
        view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, which instantiateItem returns, so the view and its
        // key must be the same object.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Returns null and restores nothing, so the pager keeps no adapter state when it is recreated.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

}
