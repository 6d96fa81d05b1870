/*
 * Shows a list of image URLs as swipeable full-screen pages. The PagerAdapter creates one
 * ImageView per page the ViewPager asks for and removes it when the pager drops the page. The
 * photos list comes from an intent extra, and the starting page comes from a numeric string extra.
 */
package com.hh85.zhenghun.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.hh85.zhenghun.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Full-size photo pager: extra "photos" (URL list) opened at extra "index" (a string). A tap
 * closes it.
 */
public class BrowsPhotoActivity extends AppCompatActivity {
    private ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_brows_photo);
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing extra becomes an empty list, so getCount returns 0 instead of throwing.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        ViewPager viewPager = (ViewPager) findViewById(R.id.photo_pager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so checking
                // identity is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(BrowsPhotoActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                // The image loads asynchronously through the loader set up in App. The view is
                // added to the container right away and fills in when the bitmap arrives.
                ImageLoader.getInstance().displayImage(photos.get(position), imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        String index = getIntent().getStringExtra("index");
        // Integer.parseInt throws NumberFormatException for a non-numeric string. ViewPager clamps
        // an out-of-range number to the last page. For example, "2" opens the third photo.
        viewPager.setCurrentItem(index == null ? 0 : Integer.parseInt(index));
    }
}
