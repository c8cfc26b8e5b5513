package com.cyravan.chetuanapp.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.cyravan.chetuanapp.adapter.EmptyAdapter;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Host;

/** The README's start with the orders data, then the logged-in user's "My" tab. */
@RunWith(RobolectricTestRunner.class)
public abstract class OrdersTestBase {

	static final String PHONE = "13911112222";

	protected Application app;
	protected MainTabActivity tabs;
	protected Activity my;

	@Before
	public void startAndLogIn() throws Exception {
		Backend.start("src/test/resources/backend/orders.json");
		app = RuntimeEnvironment.getApplication();
		Robolectric.buildActivity(StartActivity.class).setup();
		// StartActivity stores the endpoint map a key at a time, then marks it stored
		Host.waitFor(() -> app.getSharedPreferences("rl01_http_url", Context.MODE_PRIVATE)
				.getBoolean("rl01_url_init_state", false));
		Backend.get().sessions().addProperty("tok1", PHONE);
		PreferUtils.getInstance().storeToken("tok1");
		MyPrefer.getInstance().savePhone(PHONE);
		tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		my = Host.tab(tabs, 3);
	}

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** Taps the view and returns the intent of the screen it started. */
	protected Intent tap(View view) {
		while (shadowOf(app).getNextStartedActivity() != null) {
			// drop screens started before (the launcher's own)
		}
		view.performClick();
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	/** Taps the view and shows the screen it started, which must be of the given type. */
	protected <T extends Activity> T open(View view, Class<T> type) {
		Intent intent = tap(view);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The list inside a pull-to-refresh view, once it shows rows from the backend. */
	protected static ListView list(Activity activity, int id, int rows) {
		ListView list = ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows
				&& !(list.getAdapter() instanceof EmptyAdapter));
		return list;
	}

	/** Row i as the list draws it. */
	protected static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The user scrolls the list to its end, drags it further up and lets go. */
	protected static void pullUp(View view) {
		ListView list = ((PullToRefreshListView) view).getRefreshableView();
		list.setSelection(list.getCount() - 1);
		Host.waitFor(() -> !list.canScrollVertically(1));
		long t = SystemClock.uptimeMillis();
		for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 80},
				{MotionEvent.ACTION_MOVE, -200}, {MotionEvent.ACTION_UP, -200}}) {
			MotionEvent e = MotionEvent.obtain(t, t, step[0], 100, step[1], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	protected static JsonObject record(String section, String field, String value) {
		return Backend.get().find(section, field, value);
	}

	protected static String state(String orderId) {
		return Backend.str(record("orders", "orderId", orderId), "orderState");
	}
}
