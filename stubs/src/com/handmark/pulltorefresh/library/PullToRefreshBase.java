// Stand-in for handmark PullToRefresh's PullToRefreshBase (with this app's fork members isHeaderShown,
// isFooterShown, setCurrentMode): a FrameLayout around the real scrolling view. setRefreshing(), or a
// pull past the top/bottom edge that is let go, calls the refresh listener; no header art is drawn.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    /**
     * Only three modes exist in this stub; the library's Mode also has DISABLED and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    /**
     * The layout's ptrMode attribute is never read in this stub, unlike the library, so the mode
     * stays PULL_FROM_START until setMode is called.
     */
    private Mode mMode = Mode.PULL_FROM_START;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private boolean mRefreshing;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private Mode mPullMode;
    private float mDownY;

    private final Runnable mCallRefreshListener = new Runnable() {
        @Override
        public void run() {
            if (mOnRefreshListener != null) {
                mOnRefreshListener.onRefresh(PullToRefreshBase.this);
            } else if (mOnRefreshListener2 != null) {
                if (mCurrentMode == Mode.PULL_FROM_START) {
                    mOnRefreshListener2.onPullDownToRefresh(PullToRefreshBase.this);
                } else if (mCurrentMode == Mode.PULL_FROM_END) {
                    mOnRefreshListener2.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The wrapped view takes the layout's attributes (divider, numColumns, ...) but not its id.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(View.NO_ID);
        mRefreshableView.setVisibility(View.VISIBLE);
        super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children declared inside the element in a layout go into the wrapped view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode mode) {
        mMode = mode;
        mCurrentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    /** The side of the last (or running) refresh; kept after onRefreshComplete. */
    public Mode getCurrentMode() {
        return mCurrentMode;
    }

    public void setCurrentMode(Mode mode) {
        mCurrentMode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * The flag is ignored in this stub; in the library, with scrolling not enabled, move events
     * are consumed while a refresh runs.
     */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    /** Starts a refresh on the current side; the listener runs from the main loop (doScroll) or now. */
    public final void setRefreshing(boolean doScroll) {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (doScroll) {
            post(mCallRefreshListener);
        } else {
            mCallRefreshListener.run();
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        removeCallbacks(mCallRefreshListener);
    }

    public boolean isHeaderShown() {
        return mRefreshing && mCurrentMode == Mode.PULL_FROM_START;
    }

    public boolean isFooterShown() {
        return mRefreshing && mCurrentMode == Mode.PULL_FROM_END;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mPullMode = null;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mPullMode == null) {
            mPullMode = pullModeFor(ev.getY() - mDownY);
        }
        return mPullMode != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullMode == null) {
                    mPullMode = pullModeFor(ev.getY() - mDownY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Let go far enough past the edge: refresh from that side.
                float needed = 60 * getResources().getDisplayMetrics().density;
                // A fixed 60dp of finger travel decides the refresh in this stub, while the
                // library compares the pull, divided by its friction, with the size of the header
                // it draws.
                if (mPullMode != null && Math.abs(ev.getY() - mDownY) >= needed && !mRefreshing) {
                    mCurrentMode = mPullMode;
                    setRefreshing(true);
                }
                mPullMode = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                mPullMode = null;
                break;
        }
        return true;
    }

    private Mode pullModeFor(float dy) {
        int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        if (mRefreshing) {
            return null;
        }
        if (dy > slop && mMode != Mode.PULL_FROM_END && !mRefreshableView.canScrollVertically(-1)) {
            return Mode.PULL_FROM_START;
        }
        if (dy < -slop && mMode != Mode.PULL_FROM_START && !mRefreshableView.canScrollVertically(1)) {
            return Mode.PULL_FROM_END;
        }
        return null;
    }
}
