/*
 * Pages through banner images, one page per URL in the list. Each page is an inflated ImageView
 * that Glide fills when its bitmap arrives. When the bitmap for page 0 arrives, the pager view is
 * resized to the screen width at that bitmap's aspect ratio. Each new page is passed to the
 * TouchEvent callback with its index, so the caller can attach its own handling.
 */
package com.cyravan.chetuanapp.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ScreenUtils;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cyravan.chetuanapp.util.GlideUtils;
import com.cn.cyravan.R;

import java.util.List;

public class LoopPagerAdapter extends PagerAdapter {

    private TouchEvent mTouchEvent;
    private List<String> mBannerUrls;
    private Activity mActivity;
    private View mAutoScrollViewPager;

    public LoopPagerAdapter(TouchEvent touchEvent, List<String> bannerUrls, Activity activity, View autoScrollViewPager) {
        mTouchEvent = touchEvent;
        mBannerUrls = bannerUrls;
        mActivity = activity;
        mAutoScrollViewPager = autoScrollViewPager;
    }

    public interface TouchEvent {
        void touch(View v, int position);
    }

    @Override
    public int getCount() {
        return mBannerUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so the key is compared
        // with the view directly.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final ImageView imvAd = (ImageView) mActivity.getLayoutInflater().inflate(R.layout.item_home_banner, null);
        String url = mBannerUrls.get(position);
        SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bmp, @Nullable Transition<? super Bitmap> transition) {
                imvAd.setImageBitmap(bmp);
                // Only the image at index 0 sets the pager's size.
                if (position % mBannerUrls.size() == 0) {
                    int picW = ScreenUtils.getScreenWidth();
                    // Multiplying before dividing keeps integer precision: a 750x300 bitmap on a
                    // 1080 px screen gives 300 * 1080 / 750 = 432 px.
                    int picH = bmp.getHeight() * picW / bmp.getWidth();
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(picW, picH);
                    mAutoScrollViewPager.setLayoutParams(layoutParams);
                }
            }
        };
        GlideUtils.loadImageTarget(target, url, R.drawable.default_image);
        container.addView(imvAd);
        // The callback runs each time a page is created, including when a destroyed page is
        // rebuilt.
        mTouchEvent.touch(imvAd, position % mBannerUrls.size());
        return imvAd;
    }
}
