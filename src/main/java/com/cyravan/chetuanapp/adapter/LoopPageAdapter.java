/*
 * Pager adapter for a looping banner. The constructor binds the adapter to the given MyViewPager,
 * and subclasses build one page view per data item. restartAutoLoop schedules a runnable that
 * moves forward one page every 3 seconds, wrapping from the last page to the first. The runnable
 * reposts itself, so it keeps running until stopAutoLoop removes it.
 */
package com.cyravan.chetuanapp.adapter;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.cyravan.chetuanapp.widget.MyViewPager;

import java.util.List;

/**
 * 轮播页适配器：构造时设为 pager 的适配器；autoChange 为 true 时 restartAutoLoop 后自动循环翻页
 */
public abstract class LoopPageAdapter<T> extends PagerAdapter {

	private static final long LOOP_INTERVAL = 3000;

	protected Context context;

	/**
	 * autoChange is read only when restartAutoLoop runs. Setting it to false later does not cancel
	 * a loop that is already scheduled.
	 */
	public boolean autoChange = true;

	private MyViewPager pager;
	private List<T> datas;
	private Handler handler = new Handler();

	private Runnable loopRunnable = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			// With zero or one page there is nothing to flip, but the runnable still reposts
			// itself. Example: with count 3 and current page 2, (2+1)%3 = 0, so the pager goes
			// back to the first page.
			if (count > 1) {
				pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
			}
			handler.postDelayed(this, LOOP_INTERVAL);
		}
	};

	public LoopPageAdapter(MyViewPager pager, List<T> datas) {
		this.pager = pager;
		this.datas = datas;
		this.context = pager.getContext();
		pager.setAdapter(this);
	}

	protected abstract View getView(T data);

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = getView(datas.get(position));
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// 数据变化后重建所有页面
		return POSITION_NONE;
	}

	public void restartAutoLoop() {
		// Removing any pending callback first stops a second loop from stacking on the first one,
		// which would double the flip rate.
		stopAutoLoop();
		if (autoChange) {
			handler.postDelayed(loopRunnable, LOOP_INTERVAL);
		}
	}

	public void stopAutoLoop() {
		handler.removeCallbacks(loopRunnable);
	}
}
