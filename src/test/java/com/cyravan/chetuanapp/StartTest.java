/*
 * Robolectric tests of the app's start screen and tab screen against a local backend fed from
 * start.json. They check that StartActivity stores the endpoint map, shows its splash and only
 * later starts the location service and MainTabActivity. They check that a failed start shows a
 * toast and a retry dialog. They check that the last tab asks for login, and that back must be
 * pressed twice to exit.
 */
package com.cyravan.chetuanapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.LoginActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.cyravan.chetuanapp.service.BackgroundService;
import com.cyravan.chetuanapp.util.Constants;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.PreferUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

/** The launcher's start, with the backend down and then up, and the tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private static final String DATA = "src/test/resources/backend/start.json";

	@After
	public void tearDown() {
		// Stops the backend after every test, so the next test starts without it.
		Backend.stop();
	}

	@Test
	public void startLoadsTheEndpointMapThenOpensTheTabs() throws Exception {
		Backend.start(DATA);
		Application app = RuntimeEnvironment.getApplication();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		assertEquals("版本号：1.0", ((TextView) start.findViewById(R.id.textView)).getText().toString());

		// getUserInfo being stored marks that the endpoint map has been saved.
		Host.waitFor(() -> HttpUrlStore.get("getUserInfo") != null);
		assertEquals("http://app1.autogroup.example/appApi/getNewsList", HttpUrlStore.get("getNewsList"));
		ImageView splash = (ImageView) start.findViewById(R.id.imageView);
		Host.waitFor(() -> splash.getDrawable() != null);
		// Even with the splash drawn, no activity has started yet.
		assertNull(shadowOf(app).getNextStartedActivity());

		// Only after Host.pass(1500) are the service and MainTabActivity expected, along with the
		// start screen finishing.
		Host.pass(1500);
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		assertEquals(Constants.ACTION_START_LOCATION, service.getAction());
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void startWithTheBackendDownOffersARetry() throws Exception {
		// There is no Backend.start here, so the first request fails.
		Application app = RuntimeEnvironment.getApplication();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// The network error toast comes along with the retry dialog.
		assertEquals(app.getString(R.string.network_error_message), ShadowToast.getTextOfLatestToast());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.start_error), shadowOf(retry).getMessage().toString());

		// Started before the click, so the retried request succeeds.
		Backend.start(DATA);
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImageView splash = (ImageView) start.findViewById(R.id.imageView);
		Host.waitFor(() -> splash.getDrawable() != null);
		Host.pass(1500);
		assertEquals(MainTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void tabsSwitchAndTheMyTabAsksForLogin() throws Exception {
		Backend.start(DATA);
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		Activity news = Host.tab(tabs, 2);
		assertEquals(4, host.getTabWidget().getTabCount());
		// The tab host opens on the tab tagged "2".
		assertEquals("2", host.getCurrentTabTag());
		assertEquals("资讯", ((TextView) news.findViewById(R.id.title)).getText().toString());

		host.setCurrentTab(3);
		// Without a token the switch to tab 3 is refused, and LoginActivity is started for a
		// result with request code 100.
		assertEquals("2", host.getCurrentTabTag());
		ShadowActivity.IntentForResult login = shadowOf(tabs).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(100, login.requestCode);
		// Stored before the result arrives, so the tab screen sees a logged-in user and switches
		// to tag "3".
		PreferUtils.getInstance().storeToken("token-of-the-login");
		shadowOf(tabs).receiveResult(login.intent, Activity.RESULT_OK, null);
		assertEquals("3", host.getCurrentTabTag());
	}

	@Test
	public void backTwiceExitsButOnePressDoesNot() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// One held press, with its down event repeated twice, shows the exit toast but does not
		// finish the activity.
		press(tabs, 2);
		assertFalse(tabs.isFinishing());
		assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
		// A second, plain press finishes the activity.
		press(tabs, 0);
		assertTrue(tabs.isFinishing());
	}

	/** A press of the back key; a held one repeats its down event. */
	private static void press(Activity activity, int repeats) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 1; i <= repeats; i++) {
			// Repeat counts 1 up to repeats follow the first down event, the way a held key
			// produces them.
			activity.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, i));
		}
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
