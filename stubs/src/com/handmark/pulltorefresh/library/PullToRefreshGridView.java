// Stand-in for handmark PullToRefresh's PullToRefreshGridView: wraps a real GridView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        // A plain GridView, unlike the library's own internal GridView subclass with its view id.
        return new GridView(context, attrs);
    }
}
