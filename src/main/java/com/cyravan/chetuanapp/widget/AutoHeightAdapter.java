/*
 * Supplies item data and a view per position to an AutoHeightListView. The list registers itself
 * through setOwner when it is given the adapter, so notifyDataSetChanged only works after
 * setAdapter has run. Subclasses build each row in getView.
 */
package com.cyravan.chetuanapp.widget;

import android.content.Context;
import android.view.View;

import java.util.List;

/**
 * adapter,配合AutoHeightListView使用，可以动态适应高度 不同于系统adapter，通过resourceID对应布局
 * 需要继承并实现getView
 */
public abstract class AutoHeightAdapter<T> {
	protected int resourceId;// 每个adapter 都有resourceID
	private List<T> datas;
	private Context context;// 上层context
	private AutoHeightListView owner;

	public AutoHeightAdapter(Context context, int resourceId, List<T> datas) {
		this.datas = datas;
		this.context = context;
		this.resourceId = resourceId;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * 获得指定位置的数据，越界时返回null
	 */
	public T getItem(int index) {
		// A null list, or an index at or past size(), gives null instead of throwing.
		if (datas != null && index < datas.size()) {
			return datas.get(index);
		}
		return null;
	}

	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	public void setOwner(AutoHeightListView owner) {
		this.owner = owner;
	}

	/**
	 * 通知owner销毁并重新生成全部view
	 */
	public void notifyDataSetChanged() {
		owner.refresh();

	}

	public abstract View getView(int index);
}
