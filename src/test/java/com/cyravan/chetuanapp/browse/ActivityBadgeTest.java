/*
 * Drives the main tabs through two stored city changes and checks that the activity badge follows
 * the backend data for each city. The test polls with Host.waitFor because the badge changes after
 * the location is stored, not at once. A tap on the badge must start WebViewActivity with that
 * city's activity page. A drag must start nothing.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.WebViewActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Host;

/** After a location change the tabs show the city's activity badge; a tap (not a drag) opens its page. */
public class ActivityBadgeTest extends BrowseTest {

	@Test
	public void aCityWithAnActivityShowsTheBadgeAndATapOpensItsPage() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		View badge = tabs.findViewById(R.id.activity_center);
		assertEquals(View.GONE, badge.getVisibility());

		MyPrefer.getInstance().storeLocation("成都", "510");
		Host.waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// Lays the window out at 480x800 so the badge has a size before the touches reach it.
		texts(tabs);
		touch(badge, 0, 0);
		Intent page = started(tabs, WebViewActivity.class);
		assertEquals(backend.pageUrl("activity", "510"), page.getStringExtra("url"));
		assertEquals("活动", page.getStringExtra("title"));

		// A move of (-60, -150) from the down point is a drag, so no screen may start.
		touch(badge, -60, -150);
		assertNull(shadowOf(tabs).getNextStartedActivity());

		MyPrefer.getInstance().storeLocation("杭州", "330");
		// After a switch to a city without an activity, the badge must hide again.
		Host.waitFor(() -> badge.getVisibility() == View.GONE);
	}

	/** A finger down on the view, moved by (dx, dy) (none: a tap), and up. */
	private static void touch(View v, int dx, int dy) {
		// Down, move and up share one down time t, so the view sees one gesture; event times step
		// 50 ms apart.
		long t = System.currentTimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		if (dx != 0 || dy != 0) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 20 + dx, 20 + dy, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 20 + dx, 20 + dy, 0));
	}
}
