/*
 * Lays children out left to right and starts a new row when the next child, margins included,
 * would pass the available width. onMeasure and onLayout apply the same row-breaking rule to the
 * visible children, so the rows in layout match what was measured. GONE children take no space.
 * The LayoutParams overrides ensure every child carries MarginLayoutParams, which both passes cast
 * to.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 流式布局：子 View 从左到右排列，放不下时换行；子 View 使用 MarginLayoutParams
 */
public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so all children go on one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: widthSize - getPaddingLeft() - getPaddingRight();

		int lineWidth = 0;
		int lineHeight = 0;
		int usedWidth = 0;
		int totalHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// measureChildWithMargins subtracts this layout's padding and the child's margins from
			// the parent spec before measuring the child.
			measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childW = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childH = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// A row breaks only when it already holds a child, so a child wider than maxWidth gets
			// a row of its own instead of leaving an empty row. Example: with maxWidth 300 and
			// widths 120, 120 and 100, 240+100 > 300, so the third child starts row two.
			if (lineWidth > 0 && lineWidth + childW > maxWidth) {
				usedWidth = Math.max(usedWidth, lineWidth);
				totalHeight += lineHeight;
				lineWidth = 0;
				lineHeight = 0;
			}
			lineWidth += childW;
			lineHeight = Math.max(lineHeight, childH);
		}
		// The last row is never closed inside the loop, so its width and height are added here.
		usedWidth = Math.max(usedWidth, lineWidth);
		totalHeight += lineHeight;

		// EXACTLY keeps the given width. Any other mode uses the widest row plus padding, which
		// the AT_MOST check below then caps at the given size.
		int width = widthMode == MeasureSpec.EXACTLY ? widthSize
				: usedWidth + getPaddingLeft() + getPaddingRight();
		// resolveSize applies the height spec: an exact height wins, and AT_MOST caps the content
		// height.
		int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		if (widthMode == MeasureSpec.AT_MOST) {
			width = Math.min(width, widthSize);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are relative to this view, so the right limit is the view's width minus its
		// right padding.
		int maxRight = r - l - getPaddingRight();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			int childW = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
			int childH = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
			// The x > paddingLeft test mirrors lineWidth > 0 in onMeasure, which keeps the row
			// breaks the same in both passes.
			if (x > getPaddingLeft() && x + childW > maxRight) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			// The child is placed inside its margin box, and x then advances by the full width
			// including margins.
			int left = x + lp.leftMargin;
			int top = y + lp.topMargin;
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			x += childW;
			lineHeight = Math.max(lineHeight, childH);
		}
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(LayoutParams p) {
		// Rejecting other params makes the framework convert them through
		// generateLayoutParams(LayoutParams) when a child is added, so the MarginLayoutParams
		// casts in measure and layout hold.
		return p instanceof MarginLayoutParams;
	}
}
