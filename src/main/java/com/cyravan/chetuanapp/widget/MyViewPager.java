/*
 * A ViewPager subclass that adds nothing: both constructors pass their arguments straight to
 * ViewPager's.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
