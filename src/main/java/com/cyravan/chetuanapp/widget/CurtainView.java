/*
 * A transparent RelativeLayout whose content the user drags sideways like a curtain; on release it
 * either animates fully out or snaps back. A Scroller with a quintic ease-out drives every
 * animation through computeScroll, and isMove stays true until the Scroller finishes, so touches
 * are ignored mid-animation. Once closed, touch no longer works and only open() or toggle() bring
 * the content back. onInterceptTouchEvent takes a gesture from child views once its scroll is at
 * least as horizontal as vertical.
 */
package com.cyravan.chetuanapp.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.rl01.lib.utils.logger;

@SuppressLint("ClickableViewAccessibility") 
public class CurtainView extends RelativeLayout{
	static private String TAG = CurtainView.class.getSimpleName();
	private ImageView img_curtain_ad,img_curtain_rope;
	private Context mContext;
	
	private float downX  = 0,moveX =0 ,scrollX = 0;
	private int upX = 0,curtainHeigh = 0;
	private Scroller mScroller;
	private boolean isOpen = true,isMove = false;
	/**
	 * Duration in milliseconds used by every animation started in this class.
	 */
	private int upDuration = 1000,downDuration = 500;

	private static final Interpolator sInterpolator = new Interpolator() {
		// Ease-out curve: at t=0.5, t-1=-0.5, (-0.5)^5=-0.03125, so the result is 0.96875 and most
		// of the distance is covered early.
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};
	
	
	//滑动手势监听类
	private GestureDetector mGestureDetector;
	
	private GestureDetector.SimpleOnGestureListener listener = new GestureDetector.SimpleOnGestureListener(){

		// Returning true here makes the detector's onTouchEvent report true, which lets
		// onInterceptTouchEvent claim the gesture for this view.
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			boolean flag = false;
			if(Math.abs(distanceX) >= Math.abs(distanceY)){
				logger.e("==================onScroll===================");
				flag = true;
			}
			return flag;
		}
		
	};

	public CurtainView(Context context) {
		super(context);
		init(context);
	}

	public CurtainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public CurtainView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init(context);
	}
	
	/** 关闭时的事件 */
	public interface OnCloseListener {
		public void onClosed();
	}
	
	private OnCloseListener closeListener = null;
	
	public void setOnCloseListener(OnCloseListener closeListener) {
		this.closeListener = closeListener;
	}
	
	private void init(Context context){
		mContext = context;
		mScroller = new Scroller(context, sInterpolator);
		this.setBackgroundColor(Color.TRANSPARENT);
		mGestureDetector = new GestureDetector(context, listener);
	}
	
	/**开始移动动画*/
	public void startMoveAnim(int startX,  int dx, int duration) {
		// Set before the Scroller starts so onTouchEvent ignores input until computeScroll sees
		// the animation end.
		isMove = true;
		mScroller.startScroll(startX, 0, dx, 0, duration);
		invalidate();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	@Override
	public void computeScroll() {
		// postInvalidate asks for another frame, which calls computeScroll again; this loop keeps
		// the animation running until the Scroller ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
			isMove = true;
		}else {
			isMove = false;
		}
		super.computeScroll();
	}
	
	//触摸时拦截，是否是有效滑动
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// A gesture taken from a child starts its deltas from the last event seen here.
		lastX = ev.getRawX();
		return mGestureDetector.onTouchEvent(ev);
	}
	
	//上一次触摸的横坐标
	float lastX = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		boolean handled = false;
		int action = event.getAction();
		
		Log.e("", "fdsa:"+isMove);
		//动画进行中或已关闭时不处理触摸
		if(!isMove && isOpen){
			handled = true;
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			switch (action) {
			case MotionEvent.ACTION_MOVE:
				
				moveX = event.getRawX();
				scrollX = moveX - lastX;
				lastX = moveX;
				Log.e("", "getScrollX():"+getScrollX()+"  scrollX:"+scrollX);
				if(isOpen){
					// getScrollX() - scrollX is the scroll position after scrollBy(-scrollX). It
					// is clamped at 0, so the scroll only goes negative and the content shifts
					// right. Example: scroll 0 and finger +10 gives -10.
					if(getScrollX() - scrollX >= 0){//向右滑动时
						scrollTo(0,0);
					}else {
						scrollBy(-(int)scrollX,0);
					}
				}
				break;
				
			case MotionEvent.ACTION_DOWN:
				lastX = event.getRawX();
				break;
				
			case MotionEvent.ACTION_UP:
				// Example with width 900 and scroll -350: 350 >= 300, so it animates by
				// -900-(-350) = -550 to -900. At -200 it animates by +200 back to 0.
				if(Math.abs(getScrollX()) >= getWidth()/3){//向左移动时
					startMoveAnim(getScrollX(), -getWidth() - getScrollX(), upDuration);
					// The listener runs as the animation starts and before isOpen is cleared, so
					// isOpen() still returns true inside onClosed.
					if(closeListener != null){
						closeListener.onClosed();
					}
					isOpen = false;
					break;
				}else{
					startMoveAnim(getScrollX(), -getScrollX(),upDuration);
					isOpen = true;
				}
				break;
				
			}
		}
		
		return handled;
	}
	
	/**打开/关闭*/
	public void toggle(){
		if (isOpen) {
			close();
		} else {
			open();
		}
	}
	
	/** 打开 */
	public void open(){
		// Always starts from -getWidth(), whatever the current scroll. Before layout the width is
		// 0, so nothing moves.
		startMoveAnim(-getWidth(), getWidth(), upDuration);
		isOpen = true;
	}
	
	/**关闭*/
	public void close(){
		// Always starts from 0 and animates to -getWidth(). Unlike the touch path, isOpen is
		// cleared before the listener runs.
		startMoveAnim(0, -getWidth(), upDuration);
		isOpen = false;
		if(closeListener != null){
			closeListener.onClosed();
		}
	}
	
	public boolean isOpen(){
		return isOpen;
	}
	
	protected VelocityTracker mVelocityTracker;
}
