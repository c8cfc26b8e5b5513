/*
 * Base list adapter over a List that connects row views to an IAdapterClick callback. Subclasses
 * call setAdapterItemClick while building a row view. That stores a TagBean with the row position
 * on the view and makes the adapter its click and long-click listener. onClick and onLongClick
 * then read the TagBean back and report the position and the view's id.
 */
package com.rl01.lib.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;

import com.cn.cyravan.R;

import java.util.List;

public abstract class IAdapter<T extends List> extends BaseAdapter implements View.OnClickListener,
		View.OnLongClickListener {

	protected Context context;
	protected LayoutInflater inflater;
	protected T datas;
	private IAdapterClick clicker;

	/** clicker and datas may be null. */
	public IAdapter(Context context, IAdapterClick clicker, T datas) {
		this.context = context;
		this.clicker = clicker;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so they shift when rows are inserted or removed.
		return position;
	}

	/**
	 * The tag is kept under its own key, so the view's plain tag (a ViewHolder or a model) stays
	 * free for the caller.
	 */
	protected void setAdapterItemClick(View v, TagBean tag) {
		v.setTag(R.id.tag_tag_bean, tag);
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		TagBean tag = (TagBean) v.getTag(R.id.tag_tag_bean);
		if (clicker != null && tag != null) {
			clicker.onAdapterViewClick(v, tag.position, v.getId(), -1);
		}
	}

	@Override
	public boolean onLongClick(View v) {
		TagBean tag = (TagBean) v.getTag(R.id.tag_tag_bean);
		if (clicker != null && tag != null) {
			clicker.onAdapterViewLongClick(v, tag.position, v.getId(), -1);
			// Consuming the long press stops a normal click from following it.
			return true;
		}
		return false;
	}
}
