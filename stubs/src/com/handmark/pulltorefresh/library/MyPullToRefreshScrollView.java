// Stand-in for the app's PullToRefresh fork class MyPullToRefreshScrollView: wraps a real ScrollView;
// the layout's child goes into it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class MyPullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public MyPullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context, attrs);
    }
}
