/*
 * Dark overlay that fills the view except for a circular hole near the top. On each layout the
 * circle is recomputed from the view size and the fill path is rebuilt as two halves. Each half
 * runs from a top corner to the circle, around one side of it and down to the bottom, and onDraw
 * just fills that path. A layout listener is notified afterwards, so callers can read
 * getCircleRect once it holds real bounds.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 遮罩view, 遮住四周，中间预留出一个圆形区域
 */
public class CoverView extends View {
	/**
	 * view 宽高
	 */
	private int width, height;
	/**
	 * 油漆
	 */
	private Paint paint;
	/**
	 * 画出路径
	 */
	private Path path;
	/**
	 * 圆rect 
	 */
	private RectF circleRect;

	public RectF getCircleRect() {
		return circleRect;
	}

	public CoverView(Context context) {
		super(context);
		init();
	}

	public CoverView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CoverView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// Alpha is taken from the view's alpha at construction time: getAlpha() of 0.5 gives black
		// at alpha 127.
		paint.setColor(Color.argb((int) (255 * getAlpha()), 0, 0, 0));
		path = new Path();
	}

	private OnLayoutListener onLayoutListener;

	public void setOnLayoutListener(OnLayoutListener lis) {
		onLayoutListener = lis;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		width = getWidth();
		height = getHeight();
		float circleLeft, circleTop, circleRight, circleBottom;
		// 圆左边和width 右边距
		circleLeft = width * 0.05f;
		circleRight = width * 0.95f;
		circleTop = height * 0.1F;
		circleBottom = height * 0.1f + width * 0.9f;
		circleRect = new RectF(circleLeft, circleTop, circleRight, circleBottom);
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(width / 2, 0);
		// The arc starts at 270°, the top of the circle, and sweeps -180° counter-clockwise
		// through the left side to the circle's bottom, closing the left half of the hole.
		path.arcTo(circleRect, 270, -180);
		path.lineTo(width / 2, height);
		path.lineTo(0, height);
		path.lineTo(0, 0);
		path.moveTo(width, 0);
		path.lineTo(width / 2, 0);
		// The right half mirrors the left, sweeping 180° clockwise from the top through the right
		// side.
		path.arcTo(circleRect, -90, 180);
		path.lineTo(width / 2, height);
		path.lineTo(width, height);
		path.lineTo(width, 0);
		super.onLayout(changed, left, top, right, bottom);
		if (onLayoutListener != null) {
			onLayoutListener.onLayout();
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		/**
		 * 保存当前的Matrix和图层信息 当执行restore函数时，将恢复之前保存的状态信息。
		 */
		canvas.save();
		canvas.drawPath(path, paint);
		// 恢复当前的Matrix和图层信息
		canvas.restore();
	}

	/**
	 * 点击区域是否在中央的圆中
	 */
	private boolean isPointInCircle(float x, float y) {
		// Points outside the bounding rect are rejected cheaply first. The rest are kept when
		// their squared distance to the centre is at most r², with r taken as half the rect width.
		if (null == circleRect || circleRect.width() == 0
				|| circleRect.height() == 0 || x < circleRect.left
				|| x > circleRect.right || y < circleRect.top
				|| y > circleRect.bottom)
			return false;
		float circleOriginX = circleRect.centerX();
		float circleOriginY = circleRect.centerY();
		float diffX = circleOriginX - x;
		float diffY = circleOriginY - y;
		float r = circleRect.width() / 2.0f;

		return (diffX * diffX + diffY * diffY) <= r * r;
	}

	public interface OnLayoutListener {
		public void onLayout();
	}
}
