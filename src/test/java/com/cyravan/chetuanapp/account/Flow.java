package com.cyravan.chetuanapp.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonObject;
import com.rl01.lib.utils.PreferUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.URL;

import backend.Backend;
import backend.Host;

/** The account tests' steps: the app's start, a seeded login, the next screen, typing and images. */
final class Flow {

	static final String DATA = "src/test/resources/backend/account.json";

	private Flow() {
	}

	/** Backend up, then the app's start (endpoint map from StartActivity) up to the tabs on the home tab. */
	static ActivityController<MainTabActivity> start() throws Exception {
		Backend.start(DATA);
		// Robolectric keeps the preferences of earlier tests in the same JVM.
		MyPrefer.getInstance().clean();
		PreferUtils.getInstance().storeToken(null);
		Robolectric.buildActivity(StartActivity.class).setup();
		Host.waitFor(() -> {
			Host.pass(100);
			return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
		});
		Intent main = next(MainTabActivity.class);
		ActivityController<MainTabActivity> tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup();
		// The platform's TabHost shows the first tab as it is added; Robolectric's only records it.
		((TabHost) tabs.get().findViewById(android.R.id.tabhost)).setCurrentTab(0);
		return tabs;
	}

	/** Logged in as another area's tests do: a session on the backend, its token, phone and name in the app. */
	static void loginAs(String phone) {
		Backend.get().sessions().addProperty("tok-" + phone, phone);
		PreferUtils.getInstance().storeToken("tok-" + phone);
		MyPrefer.getInstance().savePhone(phone);
		MyPrefer.getInstance().saveName(Backend.str(user(phone), "name"));
	}

	/** Logged in as phone: the "My" tab, once its header shows the user's name. */
	static Activity myTab(ActivityController<MainTabActivity> tabs, String phone) {
		loginAs(phone);
		Activity my = Host.tab(tabs.get(), 3);
		String name = Backend.str(user(phone), "name");
		Host.waitFor(() -> Host.texts(my).contains(name));
		return my;
	}

	static JsonObject user(String phone) {
		return Backend.get().find("users", "phone", phone);
	}

	/** The code the backend "sent" by SMS to the phone (null when none). */
	static String smsCode(String phone) {
		JsonObject codes = Backend.get().object("smsCodes");
		return codes.has(phone) ? codes.get(phone).getAsString() : null;
	}

	/** The next started activity's intent, which must be for cls. */
	static Intent next(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The next activity started for a result: must be cls with that request code. */
	static Intent nextForResult(Activity from, Class<? extends Activity> cls, int requestCode) {
		ShadowActivity.IntentForResult r = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The colour in the middle of what the image view shows (0 for no picture). */
	static int shown(ImageView view) {
		Drawable d = view.getDrawable();
		if (!(d instanceof BitmapDrawable)) {
			return 0;
		}
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** Colours alike but for JPEG's small changes. */
	static boolean near(int a, int b) {
		for (int shift = 0; shift < 24; shift += 8) {
			if (Math.abs(((a >> shift) & 0xff) - ((b >> shift) & 0xff)) > 8) {
				return false;
			}
		}
		return true;
	}

	/** The colour in the middle of the picture the backend serves at url. */
	static int served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			Bitmap b = BitmapFactory.decodeStream(in);
			return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		}
	}
}
