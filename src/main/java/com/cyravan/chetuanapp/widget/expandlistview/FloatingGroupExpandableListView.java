/*
 * An ExpandableListView whose one addition is a setAdapter overload that accepts a
 * WrapperExpandableListAdapter and hands it to the inherited setAdapter.
 */
package com.cyravan.chetuanapp.widget.expandlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class FloatingGroupExpandableListView extends ExpandableListView {

	public FloatingGroupExpandableListView(Context context) {
		super(context);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FloatingGroupExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * An overload, not an override: other adapters still reach ExpandableListView.setAdapter
	 * directly.
	 */
	public void setAdapter(WrapperExpandableListAdapter adapter) {
		super.setAdapter(adapter);
	}
}
