/*
 * Loads the cars tab's brand index grouped under letters, then opens a brand's series in the
 * curtain view. A sideways drag on the curtain must move it by the dragged distance only. The
 * series rows, the history entry and the hot-car entry each start their screen.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.HotCarListActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.MyHistoryListActivity;
import com.cyravan.chetuanapp.model.Deal;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import backend.Host;

/** The car tab lists the brands; a brand opens its series in the curtain, a series its deal. */
public class SelectCarTest extends BrowseTest {

	@Test
	public void aBrandOpensItsSeriesAndASeriesItsDeal() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity cars = Host.tab(tabs, 1);
		Host.waitFor(() -> texts(cars).contains("浏览记录\n热门车型\nM\n马自达\nX\n雪佛兰\n现代\n"));

		tap(cars, "马自达");
		View curtain = cars.findViewById(R.id.curtainView);
		Host.waitFor(() -> curtain.getVisibility() == View.VISIBLE);
		assertTrue(texts(cars).contains("一汽马自达\n阿特兹\n17.98万元\n长安马自达\nCX-5\n16.98万元\n昂克赛拉\n0万元\n"));
		// A sideways drag that starts on the series list moves the curtain by the drag alone.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// Moving the clock two seconds and calling computeScroll twice settles any scroll still
		// running, so the drag starts from a resting curtain.
		curtain.computeScroll();
		curtain.computeScroll();
		long t = SystemClock.uptimeMillis();
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// The first move, 60 px, only begins the drag.
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 260, 102, 0));
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 280, 102, 0));
		// The second move, 260 to 280, moves the curtain, so scrollX is -20, negative as the
		// content goes right.
		assertEquals(-20, curtain.getScrollX());
		curtain.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 280, 102, 0));
		// After the up the series rows still take taps; CX-5 opens its deal with carId s92.
		tap(cars, "CX-5");
		assertEquals("s92", ((Deal) started(cars, DealDetailActivity.class).getSerializableExtra("extra_first")).carId);

		tap(cars, "浏览记录");
		started(cars, MyHistoryListActivity.class);
		tap(cars, "热门车型");
		started(cars, HotCarListActivity.class);
	}
}
