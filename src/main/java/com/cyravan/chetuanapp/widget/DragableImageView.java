/*
 * ImageView the user can drag inside its parent, clamped to margins below a title bar and above a
 * bottom strip. It reports a tap through its own OnClickListener when the finger lifts without
 * having dragged. onLayout recomputes the bounds from the parent size and reapplies the last
 * dragged position. onTouchEvent moves the frame by raw-screen deltas and records that position in
 * curLeft and curTop.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.cn.cyravan.R;
import com.rl01.lib.utils.UIUtils;

public class DragableImageView extends ImageView {
	public static interface OnClickListener {
		public void onClick(View view);
	}

	private static final String LOG_TAG = "xiyuan";

	private static final int INVALID_POINTER = -1;

	// The active pointer id.
	private int mActivePointerId = INVALID_POINTER;

	private int pWidth, pHeight;
	private int mLastMotionX, mLastMotionY;
	private int mTouchSlop;

	private int leftEdge;
	private int rightEdge;
	private int topEdge;
	private int bottomEdge;

	private int margin = 0;

	private boolean isDraged;
	private OnClickListener mOnClickListener;

	public void setOnClickListener(OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
	}

	public DragableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DragableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public DragableImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// A third of the system slop lets a drag start after a shorter move. The edge margin is 10
		// dp.
		mTouchSlop = configuration.getScaledTouchSlop() / 3;
		margin = UIUtils.dip2px(getContext(), 10);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		View parent = (View) getParent();
		pWidth = parent.getWidth();
		pHeight = parent.getHeight();
		// Allowed area: margin on the left and right, title bar height plus margin at the top, and
		// 55 dp plus margin up from the parent's bottom.
		leftEdge = margin;
		rightEdge = pWidth - margin;
		topEdge = (int) getResources().getDimension(R.dimen.title_bar_height)
				+ margin;
		bottomEdge = pHeight
				- UIUtils.dip2px(getContext(), 55)
				- margin;

		// 重新布局时保持拖动后的位置
		if (curTop != 0 && curLeft != 0) {
			// Layout would otherwise put the view back at its layout position. Both coordinates
			// stay 0 until the first drag, which is how this check tells that a dragged position
			// exists.
			setFrame(curLeft, curTop, curLeft + getWidth(), curTop + getHeight());
		}
	}

	private void onSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat
				.getPointerId(ev, pointerIndex);

		// When the tracked finger lifts, the other of the first two pointers becomes active. Its
		// screen position is rebuilt by adding pointer 0's raw-minus-local offset to the new
		// pointer's local coordinates.
		if (pointerId == mActivePointerId) {
			// The active pointer is going up; pick another pointer
			// as the new active one.
			final int newPointer = pointerIndex == 0 ? 1 : 0;
			mActivePointerId = MotionEventCompat.getPointerId(ev, newPointer);
			// The deltas follow pointer index 0, which passes to the remaining finger.
			mLastMotionX = (int) (ev.getX(newPointer) + ev.getRawX() - ev.getX());
			mLastMotionY = (int) (ev.getY(newPointer) + ev.getRawY() - ev.getY());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		final int action = ev.getAction();
		// 区分单点触控与多点触控的动作
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: {
			isDraged = false;
			mLastMotionX = (int) ev.getRawX();
			mLastMotionY = (int) ev.getRawY();

			mActivePointerId = ev.getPointerId(0);
			break;
		}
		case MotionEvent.ACTION_MOVE:

			final int pointerIndex = ev.findPointerIndex(mActivePointerId);
			// A move whose active pointer id is no longer in the event is logged and ignored, and
			// the last touch point is left unchanged.
			if (pointerIndex == -1) {
				Log.e(LOG_TAG, "Invalid pointerId=" + mActivePointerId
						+ " in onTouchEvent");
				break;
			}

			int curCursorX = (int) ev.getRawX();
			int curCursorY = (int) ev.getRawY();
			// Delta is last minus current, so it is subtracted from the position. Moving from raw
			// x 300 to 320 gives deltaX -20 and desLeft = getX() + 20.
			int deltaX = mLastMotionX - curCursorX;
			int deltaY = mLastMotionY - curCursorY;
			// Once a drag has begun, isDraged keeps every later move active even when it is below
			// the slop.
			if (isDraged || Math.abs(deltaX) >= mTouchSlop
					|| Math.abs(deltaY) >= mTouchSlop) {// 防止手机敏感度过高
				isDraged = true;
				int desLeft = (int) (getX() - deltaX);
				int desTop = (int) (getY() - deltaY);
				// With leftEdge 30, rightEdge 1050 and width 200, a desLeft of 900 becomes 850, so
				// the right side stays at 1050.
				if (desLeft < leftEdge) {
					desLeft = leftEdge;
				} else if (desLeft + getWidth() > rightEdge) {
					desLeft = rightEdge - getWidth();
				}
				if (desTop < topEdge) {
					desTop = topEdge;
				} else if (desTop + getHeight() > bottomEdge) {
					desTop = bottomEdge - getHeight();
				}
				setFrame(desLeft, desTop, desLeft + getWidth(), desTop
						+ getHeight());
				curLeft = desLeft;
				curTop = desTop;
			}

			// The last point updates on every move, also below the slop, so the slop is compared
			// between consecutive events rather than against the down point.
			mLastMotionX = curCursorX;
			mLastMotionY = curCursorY;
			break;

		case MotionEvent.ACTION_UP:
			// A tap fires only if no single move crossed the slop between down and up.
			if (!isDraged && mOnClickListener != null) {
				mOnClickListener.onClick(this);
			}
			isDraged = false;
			mActivePointerId = INVALID_POINTER;
			break;

		case MotionEvent.ACTION_CANCEL:
			isDraged = false;
			mActivePointerId = INVALID_POINTER;
			break;

		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		}
		// Always returning true consumes the event, so the following MOVE and UP events keep
		// coming to this view.
		return true;
	}

	private int curLeft;
	private int curTop;
}
