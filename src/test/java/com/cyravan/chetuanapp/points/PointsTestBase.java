package com.cyravan.chetuanapp.points;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cyravan.chetuanapp.activity.MySetUpActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;
import backend.Host;

/** What the points tests share: the backend on the points test data, the endpoint map from the start screen, a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public abstract class PointsTestBase {

	static final String PHONE = "13911112222";

	protected Backend backend;

	@Before
	public void startApp() throws Exception {
		backend = Backend.start("src/test/resources/backend/points.json");
		Robolectric.buildActivity(StartActivity.class).setup();
		// StartActivity stores the endpoint map a key at a time, then marks it stored
		Host.waitFor(() -> RuntimeEnvironment.getApplication().getSharedPreferences("rl01_http_url", Context.MODE_PRIVATE)
				.getBoolean("rl01_url_init_state", false));
		backend.sessions().addProperty("tokF", PHONE);
		PreferUtils.getInstance().storeToken("tokF");
		MyPrefer.getInstance().savePhone(PHONE);
	}

	@After
	public void stopBackend() {
		Backend.stop();
	}

	/** The "My" tab of the logged-in user. */
	protected MySetUpActivity mine() {
		return Robolectric.buildActivity(MySetUpActivity.class).setup().get();
	}

	/** Clicks the view and returns the screen that the click started. */
	protected <T extends Activity> T open(Activity from, int id, Class<T> cls) {
		from.findViewById(id).performClick();
		return next(cls);
	}

	/** The next started screen of that class (others, such as the start screen's tabs, are passed over). */
	protected <T extends Activity> T next(Class<T> cls) {
		Intent[] found = new Intent[1];
		Host.waitFor(() -> {
			Intent i;
			while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** A pull past the end of the list, let go. */
	protected static void pullUp(PullToRefreshBase<?> view) {
		view.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
		view.setRefreshing();
	}

	/** The list's row at index, once the list has laid it out. */
	protected static View row(ListView list, int index) {
		Host.waitFor(() -> {
			Host.pass(20);
			return list.getChildCount() > index;
		});
		return list.getChildAt(index);
	}

	/** The newest item of a backend section. */
	protected JsonObject last(String section) {
		JsonArray all = backend.section(section);
		return all.get(all.size() - 1).getAsJsonObject();
	}

	protected JsonObject user() {
		return backend.find("users", "phone", PHONE);
	}

	protected int points() {
		return user().get("jifen").getAsInt();
	}
}
