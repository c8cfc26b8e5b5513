package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.PreferUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import backend.Backend;
import backend.Host;

/** What the group-buy tests share: the backend on deals.json in the city 杭州, screens, taps and pulls. */
final class Deals {

	static final String PHONE = "13700000007";

	private Deals() {
	}

	/** Starts the backend, stores the endpoint map as StartActivity does and picks 杭州. */
	static Backend start() throws Exception {
		Backend b = Backend.start("src/test/resources/backend/deals.json");
		for (String name : new String[]{"getGroupBuyInfo", "apply", "getActivity", "getSerialPagingImages",
				"getHotCar", "getHomePageInfo"}) {
			HttpUrlStore.store(name, b.url(name));
		}
		MyPrefer.getInstance().storeLocation("杭州", "57");
		return b;
	}

	/** 钱八 logged in, as after a login. */
	static void login() {
		Backend.get().sessions().addProperty("tok-deal", PHONE);
		PreferUtils.getInstance().storeToken("tok-deal");
		MyPrefer.getInstance().savePhone(PHONE);
		MyPrefer.getInstance().saveName("钱八");
	}

	/** Opens a screen with extra_first, as its callers do. */
	static <T extends Activity> T open(Class<T> type, Serializable first) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("extra_first", first);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next started activity, checked to be of that type. */
	static Intent started(Class<? extends Activity> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the next started activity as the platform would. */
	static <T extends Activity> T next(Class<T> type) {
		return Robolectric.buildActivity(type, started(type)).setup().get();
	}

	/** Waits until the view's pull-to-refresh is done, then lets a frame lay the screen out. */
	static void loaded(PullToRefreshBase<?> view) {
		Host.waitFor(() -> !view.isHeaderShown() && !view.isFooterShown());
		Host.pass(50);
	}

	/** The shown TextView with exactly this text (null when none). */
	static TextView find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the shown text: the nearest view around it that takes clicks. */
	static void tap(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** A finger pull on the view, down (from the top) or up (at the end), let go past the edge. */
	static void pull(View view, boolean down) {
		long t = SystemClock.uptimeMillis();
		float from = 400;
		float to = down ? from + 300 : from - 300;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (from + to) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, to, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, to, 0));
	}
}
