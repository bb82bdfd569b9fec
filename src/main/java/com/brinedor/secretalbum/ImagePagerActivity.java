/*
 * Shows the file paths from the IMAGES extra as swipeable full-screen pages, starting at
 * IMAGE_POSITION. Each page is a fresh ImageView that SecretImageLoader fills asynchronously
 * through its callback, and destroyItem removes it from the pager again. A missing IMAGES extra
 * gives an empty pager.
 */
package com.brinedor.secretalbum;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calmedex.activity.FullscreenActivity;
import com.calmedex.activity.R;

import unnamed.SecretImageLoader;

/**
 * Full-screen pager over the secret album's encrypted files, each decrypted for display.
 */
public class ImagePagerActivity extends FullscreenActivity {
    public static final String IMAGES = "com.brinedor.helpr.wallpaper.IMAGES";
    public static final String IMAGE_POSITION = "com.brinedor.helpr.wallpaper.IMAGE_POSITION";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        final String[] paths = getIntent().getStringArrayExtra(IMAGES);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths == null ? 0 : paths.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are the ImageViews themselves, so the key returned by instantiateItem is
                // the view.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(container.getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The loader is given the view and hands it back in onLoaded, so the callback sets
                // the bitmap on the view it receives rather than on a captured one.
                SecretImageLoader.getInstance().loadImage(paths[position], false, imageView, new SecretImageLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String path, View view) {
                        ((ImageView) view).setImageBitmap(bitmap);
                    }
                });
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Falls back to the first page when IMAGE_POSITION is absent.
        pager.setCurrentItem(getIntent().getIntExtra(IMAGE_POSITION, 0));
    }
}
