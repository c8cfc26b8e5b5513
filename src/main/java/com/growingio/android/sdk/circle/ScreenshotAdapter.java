/*
 * Fills a list widget with one row per page view. Each row shows the view's name from ViewHelper
 * and a scaled bitmap from ScreenshotHelper. The constructor keeps the caller's list itself, so
 * rows show whatever that list holds when they are drawn. getView builds rows on demand and reuses
 * recycled rows through a holder stored in the row's tag.
 */
package com.growingio.android.sdk.circle;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.growingio.android.sdk.R;
import com.growingio.android.sdk.utils.ViewHelper;

import java.util.ArrayList;
import java.util.List;

class ScreenshotAdapter extends BaseAdapter {
    List<View> mScreenshots = new ArrayList<>();
    LayoutInflater mLayoutInflater;

    ScreenshotAdapter(LayoutInflater layoutInflater, List<View> views) {
        mLayoutInflater = layoutInflater;
        // Replaces the empty initial list with a reference to the caller's list, not a copy.
        this.mScreenshots = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mScreenshots.size();
    }

    @Override
    public Object getItem(int position) {
        return mScreenshots.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ScreenshotHolder holder;

        // A row with no holder tag is inflated afresh. Otherwise the cached child views are
        // reused, which avoids repeated findViewById lookups.
        if (convertView == null || convertView.getTag() == null) {
            holder = new ScreenshotHolder();
            convertView = mLayoutInflater.inflate(R.layout.growing_item_screenshot, null);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.mIvScreenshot = (ImageView) convertView.findViewById(R.id.iv_screenshot);

            convertView.setTag(holder);
        } else {
            holder = (ScreenshotHolder) convertView.getTag();
        }

        View page = mScreenshots.get(position);
        String pageName = ViewHelper.viewName(page);
        holder.mTvName.setText(pageName);

        // The bitmap is requested again each time a row is bound, even when the row is recycled.
        Bitmap screenshot = ScreenshotHelper.getScaledBitmap(page);
        holder.mIvScreenshot.setImageBitmap(screenshot);

        return convertView;
    }

    /**
     * Caches the name and image views of one row.
     */
    class ScreenshotHolder {
        TextView mTvName;
        ImageView mIvScreenshot;
    }
}
