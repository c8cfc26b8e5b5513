package com.cyravan.chetuanapp.sales;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.google.gson.JsonObject;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.PreferUtils;

import org.robolectric.Robolectric;

import backend.Backend;
import backend.Host;

/** What the special-sale tests share: the backend on sale.json, the endpoint map, a logged-in user. */
final class Sales {

	static final String PHONE = "13912345678";

	private Sales() {
	}

	/** Starts the backend and stores the endpoint map as StartActivity does from getLoadPage. */
	static Backend start() throws Exception {
		Backend b = Backend.start("src/test/resources/backend/sale.json");
		for (String name : new String[]{"getTemaihuiInner", "getSeriesTemaihuiInfo", "getTemaihuiBuyCar",
				"getCarSeriesInfoByTypeId", "getUserLoginCode", "saveTemaihuiInfo", "saveSeriesTemaihuiInfo",
				"myCheckstand", "queryByPhoneTbTemaihuiId", "updateCoupon", "paySuccess"}) {
			HttpUrlStore.store(name, b.url(name));
		}
		return b;
	}

	/** 王五 logged in, as after a login. */
	static void login() {
		Backend.get().sessions().addProperty("tok-sale", PHONE);
		PreferUtils.getInstance().storeToken("tok-sale");
		MyPrefer.getInstance().savePhone(PHONE);
		MyPrefer.getInstance().saveName("王五");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The shown texts under a view, one a line. */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** The next activity the given one started, checked and built as the platform would. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("expected " + type.getSimpleName() + ", started: " + intent);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the activity to start the next one (from a worker thread or a reply). */
	static Intent waitStarted(Activity from) {
		Intent[] got = new Intent[1];
		Host.waitFor(() -> (got[0] = shadowOf(from).getNextStartedActivity()) != null);
		return got[0];
	}

	static JsonObject order(String orderId) {
		return Backend.get().find("orders", "orderId", orderId);
	}
}
