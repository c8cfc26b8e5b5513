package com.cyravan.chetuanapp.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Packs getItemsPerRow() data items into each list row, built as a horizontal LinearLayout. Subclasses
 * bind one item at a time by its data index.
 */
public abstract class MultiRowAdapter extends BaseAdapter {
    protected Context mContext;

    public MultiRowAdapter(Context context) {
        this.mContext = context;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Rows are the item count divided by items per row, rounded up. For example, 5 items at 2
        // per row gives 3 rows. getItemsPerRow() must be above zero.
        return getDataCount() / getItemsPerRow() + ((getDataCount() % getItemsPerRow() > 0) ? 1 : 0);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    //每行可以显示多少个
    abstract int getItemsPerRow();

    //子View的宽高比
    abstract float getWidthHeightRatio();

    //列间距
    abstract int getSpacingWidth();

    //行间距
    abstract int getSpacingHeight();

    //数据总数
    abstract int getDataCount();

    abstract View getSingleView(int position, View convertView, ViewGroup parent);

    /**
     * Uses the list's current width, so the list must already be laid out for cells to get a real
     * size.
     */
    private void resizeViewForItem(ViewGroup listView, View view) {
        final int listWidth = listView.getWidth();
        // Leaves getItemsPerRow()+1 gaps: one before each item and one after the last. For example, 720
        // px wide, 2 per row, 6 px spacing: (720-18)/2 = 351.
        final int width = (listWidth - (getItemsPerRow() + 1) * getSpacingWidth()) / getItemsPerRow();
        final int height = (int) (width / getWidthHeightRatio());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, height);
        // Only left and top margins are set. The last gap on the right is the width left unused.
        param.setMargins(getSpacingWidth(), getSpacingHeight(), 0, 0);
        view.setLayoutParams(param);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View lineView;
        if (convertView == null) {
            lineView = new LinearLayout(mContext);
            ((LinearLayout) lineView).setOrientation(LinearLayout.HORIZONTAL);
            // Kept as the row's tag so a recycled row can rebind the same item views.
            View[] itemViews = new View[getItemsPerRow()];
            for (int colIndex = 0; colIndex < getItemsPerRow(); colIndex++) {
                // The last row may be short. Its empty slots stay null until the row is reused.
                if (getItemsPerRow() * position + colIndex < getDataCount()) {
                    itemViews[colIndex] = getSingleView(getItemsPerRow() * position + colIndex, itemViews[colIndex], parent);
                    resizeViewForItem(parent, itemViews[colIndex]);
                    ((LinearLayout) lineView).addView(itemViews[colIndex]);
                }
            }
            // 将itemViews绑定到返回的View上
            lineView.setTag(itemViews);
        } else {
            lineView = convertView;
            View[] itemViews = (View[]) lineView.getTag();
            for (int colIndex = 0; colIndex < getItemsPerRow(); colIndex++) {
                if (getItemsPerRow() * position + colIndex < getDataCount()) {
                    boolean added = itemViews[colIndex] != null;
                    itemViews[colIndex] = getSingleView(getItemsPerRow() * position
                            + colIndex,
                            itemViews[colIndex], parent);
                    // A slot left empty by a short last row gets its new cell added here
                    if (!added) {
                        resizeViewForItem(parent, itemViews[colIndex]);
                        ((LinearLayout) lineView).addView(itemViews[colIndex]);
                    }
                    itemViews[colIndex].setVisibility(View.VISIBLE);
                } else if (itemViews[colIndex] != null) {
                    // Hidden rather than removed, so the slot can be shown again when the row is
                    // reused for a full row.
                    itemViews[colIndex].setVisibility(View.GONE);
                }
            }
        }
        return lineView;
    }
}
