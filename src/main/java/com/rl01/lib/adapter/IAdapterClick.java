package com.rl01.lib.adapter;

import android.view.View;

/**
 * Receives clicks on views bound through IAdapter.setAdapterItemClick: the row position from the
 * view's TagBean, the clicked view's id, and -1 for the adapter view id.
 */
public interface IAdapterClick {

	void onAdapterViewClick(View v, int position, int clickResourceId, int adapterViewResourceId);

	void onAdapterViewLongClick(View v, int position, int clickResourceId, int adapterViewResourceId);
}
