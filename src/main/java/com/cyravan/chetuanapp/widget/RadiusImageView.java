/*
 * Draws the ImageView's normal content clipped to a circle centred in the view, with a diameter
 * equal to the shorter side.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形显示的 ImageView（头像）
 */
public class RadiusImageView extends ImageView {

	private final Path clipPath = new Path();

	public RadiusImageView(Context context) {
		super(context);
	}

	public RadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		clipPath.reset();
		// E.g. a 200×100 view gives centre (100, 50) and radius 50, so the left and right ends are
		// cut off.
		clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
		// Restoring to the saved count removes the clip before the canvas is used any further.
		canvas.restoreToCount(save);
	}
}
