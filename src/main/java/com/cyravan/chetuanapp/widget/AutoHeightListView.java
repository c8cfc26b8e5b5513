/*
 * Vertical LinearLayout that shows every adapter item at once, so its height follows the sum of
 * its children instead of scrolling. setAdapter stores the adapter, registers this view as its
 * owner and builds the rows. Each refresh then clears all children and re-adds every item view,
 * with a thin coloured bar between neighbours.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.cn.cyravan.R;

/**
 * 定制listview view 高度适应子view 本质是一个linearlayout，子view之间加divider
 */
public class AutoHeightListView extends LinearLayout {
	private AutoHeightAdapter adapter;
	private int dividerColor;// 线颜色
	private int dividerHeight;// 线高

	public AutoHeightListView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(attrs);
	}

	public AutoHeightListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);

	}

	public AutoHeightListView(Context context) {
		super(context);
		init(null);

	}

	private void init(AttributeSet attrs) {
		// 设置方向
		setOrientation(VERTICAL);
		if(attrs!=null){
		// Attribute indexes 0 and 1 of the styleable are read as divider colour and divider
		// height. Without a value, the colour falls back to line_color and the height to 1 px.
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.OtherAttrs);
		// 颜色
		dividerColor = a.getColor(0,
				getResources().getColor(R.color.line_color));
		// 高度 dimension 转换为px
		dividerHeight = (int) a.getDimension(1, 1);
		a.recycle();
		}else{
			dividerColor=getResources().getColor(R.color.line_color);
			dividerHeight=1;
		}
		
	}

	public void refresh() {
		// 先全部销毁
		this.removeAllViews();
		// 总数
		int cnt = adapter.getCount();
		// For cnt items, cnt-1 bars are added: 3 items give item, bar, item, bar, item. An empty
		// adapter leaves the layout empty.
		for (int i = 0; i < cnt; i++) {
			View view = adapter.getView(i);
			addView(view);
			// 如不是最后一个
			if (i != cnt - 1) {
				LinearLayout ll = new LinearLayout(this.getContext());
				ll.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, dividerHeight));
				ll.setBackgroundColor(dividerColor);
				addView(ll);
			}

		}
		invalidate();

	}

	public AutoHeightAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(AutoHeightAdapter adapter) {
		// The owner link is set before refresh, so later notifyDataSetChanged calls on the adapter
		// reach this view.
		this.adapter = adapter;
		adapter.setOwner(this);
		refresh();
	}
}
