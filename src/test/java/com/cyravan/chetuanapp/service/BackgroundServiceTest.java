package com.cyravan.chetuanapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.util.Constants;
import com.rl01.lib.http.HttpUrlStore;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** BackgroundService: last known location → Geocoder city → findCityIdByName → MyPrefer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundServiceTest.CityGeocoder.class)
public class BackgroundServiceTest {

	/** Geocoder whose answer the test sets (the service makes its own instance). */
	@Implements(android.location.Geocoder.class)
	public static class CityGeocoder {
		static List<Address> answer = Collections.emptyList();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return answer;
		}
	}

	private HttpServer server;
	private volatile String askedCity;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		MyPrefer.getInstance().clean();
		CityGeocoder.answer = Collections.emptyList();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/appApi/findCityIdByName", ex -> {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			String form = URLDecoder.decode(bos.toString("UTF-8").replaceFirst("^data=", ""), "UTF-8");
			String json = new String(Base64.decode(form, Base64.DEFAULT), "UTF-8");
			try {
				askedCity = new JSONObject(json).getString("cityName");
			} catch (Exception e) {
				askedCity = "?";
			}
			byte[] out = "{\"code\":\"0000\",\"msg\":\"成功\",\"dataList\":{\"cityId\":\"2\",\"cityName\":\"上海\"}}"
					.getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		});
		server.start();
		HttpUrlStore.store("findCityIdByName",
				"http://127.0.0.1:" + server.getAddress().getPort() + "/appApi/findCityIdByName");
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private void startAndWaitWhileLocating() throws InterruptedException {
		Intent intent = new Intent(app, BackgroundService.class).setAction(Constants.ACTION_START_LOCATION);
		Robolectric.buildService(BackgroundService.class, intent).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 10000;
		do {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		} while (MyPrefer.getInstance().getCurrentLocationStatus() == 2 && System.currentTimeMillis() < end);
	}

	private boolean broadcastSent(String action) {
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void locatedCityIsResolvedAndStored() throws Exception {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(31.23);
		loc.setLongitude(121.47);
		loc.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
		Address address = new Address(Locale.CHINA);
		address.setLocality("上海市");
		CityGeocoder.answer = Collections.singletonList(address);

		startAndWaitWhileLocating();

		assertEquals("上海市", askedCity);
		assertEquals(4, MyPrefer.getInstance().getCurrentLocationStatus());
		assertEquals("上海", MyPrefer.getInstance().getLocation().cityName);
		assertEquals("2", MyPrefer.getInstance().getLocation().cityId);
		assertTrue(broadcastSent(Constants.ACTION_LOCATION_CHANGE));
	}

	@Test
	public void noLocationMeansFailed() throws Exception {
		startAndWaitWhileLocating();

		assertEquals(3, MyPrefer.getInstance().getCurrentLocationStatus());
		assertTrue(broadcastSent(Constants.ACTION_LOCATION_FAILED));
		assertEquals("9", MyPrefer.getInstance().getLocation().cityId);
	}
}
