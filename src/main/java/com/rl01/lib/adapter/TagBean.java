package com.rl01.lib.adapter;

/** The row a clickable view belongs to, kept on the view by IAdapter.setAdapterItemClick. */
public class TagBean {

	public int position;

	public TagBean(int position) {
		this.position = position;
	}
}
