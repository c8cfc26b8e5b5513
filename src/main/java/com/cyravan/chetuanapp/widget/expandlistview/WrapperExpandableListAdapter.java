/*
 * Forwards every adapter query to the wrapped BaseExpandableListAdapter, so the wrapper shows the
 * same groups, children, ids, views and view types. Change notices flow in one direction. The
 * wrapper's notifyDataSetChanged tells the wrapped adapter. An observer registered on the wrapped
 * adapter in the constructor passes its change and invalidation events on to the wrapper's own
 * observers, such as the list the wrapper is set on.
 */
package com.cyravan.chetuanapp.widget.expandlistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * 包装 FloatingGroupExpandableListView 使用的适配器，所有调用转给被包装的适配器
 */
public class WrapperExpandableListAdapter extends BaseExpandableListAdapter {

	private final BaseExpandableListAdapter wrapped;

	public WrapperExpandableListAdapter(BaseExpandableListAdapter adapter) {
		this.wrapped = adapter;
		// 被包装的适配器刷新时，包装者同样刷新
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// This calls super, not this, because the overridden notifyDataSetChanged would
				// send the call back to the wrapped adapter, which would notify this observer
				// again without end.
				WrapperExpandableListAdapter.super.notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				WrapperExpandableListAdapter.super.notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		// Reaches the wrapper's observers only through the observer registered in the constructor.
		// notifyDataSetInvalidated is not overridden, so it notifies the wrapper's observers
		// directly.
		wrapped.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return wrapped.getGroupCount();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return wrapped.getChildrenCount(groupPosition);
	}

	@Override
	public Object getGroup(int groupPosition) {
		return wrapped.getGroup(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return wrapped.getChild(groupPosition, childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return wrapped.getGroupId(groupPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return wrapped.getChildId(groupPosition, childPosition);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		return wrapped.getGroupView(groupPosition, isExpanded, convertView, parent);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return wrapped.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return wrapped.isChildSelectable(groupPosition, childPosition);
	}

	@Override
	public int getGroupTypeCount() {
		return wrapped.getGroupTypeCount();
	}

	@Override
	public int getGroupType(int groupPosition) {
		return wrapped.getGroupType(groupPosition);
	}

	@Override
	public int getChildTypeCount() {
		return wrapped.getChildTypeCount();
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return wrapped.getChildType(groupPosition, childPosition);
	}
}
