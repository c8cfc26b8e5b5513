package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.service.BackgroundService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Host;
import backend.StartApp;

/** What the browse tests share: the backend on browse.json, the endpoint map as StartActivity stores it, this device's id. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StartApp.HostGeocoder.class)
public abstract class BrowseTest {

	static final String DEVICE = "browse-dev-22";

	protected Backend backend;
	protected Application app;

	@Before
	public void startBackend() throws Exception {
		app = RuntimeEnvironment.getApplication();
		MyPrefer.getInstance().clean();
		PreferUtils.getInstance().storeToken("");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE);
		backend = Backend.start("src/test/resources/backend/browse.json");
		for (String name : new String[]{"findCityIdByName", "getActivitieInfo", "getNewsList", "getMainBrand",
				"getSeriesTree", "search", "getProvinceMap", "getCityMap", "getRecentBrowse"}) {
			HttpUrlStore.store(name, backend.url(name));
		}
	}

	@After
	public void stopBackend() {
		Backend.stop();
	}

	/** The intent the activity started last, checked to open that screen. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Opens the screen that the activity started, as the platform would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		return Robolectric.buildActivity(type, started(from, type)).setup().get();
	}

	/** Runs the location service that was started last (by the start screen or the city list). */
	void runStartedService() {
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
	}

	/** The screen's visible texts (laid out as on a 480x800 screen), one a line. */
	static String texts(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return Host.texts(a);
	}

	static String city(Activity a) {
		return ((TextView) a.findViewById(R.id.locationText)).getText().toString();
	}

	/** Taps the shown row or button that shows this text. */
	static void tap(Activity a, String text) {
		texts(a);
		View v = find(a.getWindow().getDecorView(), text);
		while (v != null && !v.hasOnClickListeners()) {
			v = v.getParent() instanceof View ? (View) v.getParent() : null;
		}
		if (v == null) {
			throw new AssertionError("nothing to tap shows " + text);
		}
		v.performClick();
	}

	static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A pull past the start (down) or the end (up) of the list, let go. */
	static void pull(PullToRefreshBase<?> view, boolean up) {
		view.setCurrentMode(up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
		view.setRefreshing();
	}
}
