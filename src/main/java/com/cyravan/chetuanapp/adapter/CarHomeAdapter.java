/*
 * Shows car entries in a two-column grid, with MultiRowAdapter asking this class for each cell by
 * its data index. Each cell shows the car's photo, name and min-max guide price. Tapping a cell
 * opens DealDetailActivity with a Deal that carries only that car's id.
 */
package com.cyravan.chetuanapp.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.IndexInfo;
import com.cyravan.chetuanapp.util.GlideUtils;
import com.cn.cyravan.R;

import java.util.List;

public class CarHomeAdapter extends MultiRowAdapter {

    private Activity mActivity;
    private List<IndexInfo.Data3Bean> mData3BeanList;

    public CarHomeAdapter(Activity activity, List<IndexInfo.Data3Bean> mData3BeanList) {
        super(activity);
        this.mActivity = activity;
        this.mData3BeanList = mData3BeanList;
    }

    @Override
    float getWidthHeightRatio() {
        // MultiRowAdapter sets cell height to width divided by this ratio, so a cell 351 px wide
        // is (int)(351 / 0.754) = 465 px tall.
        return 0.754f;
    }

    @Override
    View getSingleView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows keep their item views attached, so reuse them
        View v = convertView != null ? convertView
                : mActivity.getLayoutInflater().inflate(R.layout.item_buy_car, parent, false);
        final ImageView ivCarImage = (ImageView) v.findViewById(R.id.ivCarImage);
        TextView carName = (TextView) v.findViewById(R.id.tvCarName);
        TextView tvGuidePrice = (TextView) v.findViewById(R.id.tvGuidePrice);
        // The price range joins min and max with a dash, so a min of 10 and a max of 15 shows as
        // 10-15万 after the label.
        tvGuidePrice.setText("指导价：" + mData3BeanList.get(position).getMinPrice() + "-" + mData3BeanList.get(position).getMaxPrice() + "万");
        GlideUtils.loadImage(mActivity, ivCarImage, mData3BeanList.get(position).getPhoto());
        carName.setText(mData3BeanList.get(position).getCatalogName());
        // A new listener is set on every bind and replaces the old one, so a recycled cell opens
        // the car at its current position.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Deal deal = new Deal();
                deal.carId = mData3BeanList.get(position).getCarid();
                Intent i = new Intent(mActivity, DealDetailActivity.class);
                // DealDetailActivity must read the Deal under the "extra_first" key.
                i.putExtra("extra_first", deal);
                mActivity.startActivity(i);
            }
        });
        return v;
    }

    @Override
    int getSpacingWidth() {
        // MultiRowAdapter puts this gap before each cell and above each row.
        return ConvertUtils.dp2px(3);
    }

    @Override
    int getSpacingHeight() {
        return ConvertUtils.dp2px(3);
    }

    @Override
    int getItemsPerRow() {
        return 2;
    }

    @Override
    int getDataCount() {
        // MultiRowAdapter works out the row count from this number, so 5 cars make 3 rows.
        return mData3BeanList.size();
    }
}
