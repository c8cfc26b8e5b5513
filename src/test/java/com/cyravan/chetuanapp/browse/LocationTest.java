/*
 * Covers locating end to end. StartApp.locate sets what the shadowed geocoder reports, the start
 * screen or the city list starts BackgroundService, and runStartedService runs it by hand.
 * MyPrefer's stored city and status then drive the title bars. Status 4 follows a city that was
 * located and known to the backend; status 3 is what the failed attempts leave.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.NewsListActivity;
import com.cyravan.chetuanapp.activity.SelectCityListActivity;
import com.cyravan.chetuanapp.activity.StartActivity;
import com.cyravan.chetuanapp.cache.MyPrefer;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Host;
import backend.StartApp;

/** The start locates the device's city; the title bars and the news follow. Then the failures. */
public class LocationTest extends BrowseTest {

	@Test
	public void theStartLocatesTheCityAndTheTitleBarsAndNewsFollow() {
		StartApp.locate("成都市", 30.66, 104.07);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		// Host.pass(100) runs in each poll, letting time go by until the start screen finishes
		// itself.
		Host.waitFor(() -> {
			Host.pass(100);
			return start.isFinishing();
		});
		MainTabActivity tabs = next(start, MainTabActivity.class);
		Activity cars = Host.tab(tabs, 1);
		NewsListActivity news = (NewsListActivity) Host.tab(tabs, 2);
		// Until the service runs, the tabs show the default city.
		assertEquals("北京", city(cars));

		runStartedService();
		Host.waitFor(() -> "成都".equals(city(news)));
		assertEquals("成都", city(cars));
		assertEquals(4, MyPrefer.getInstance().getCurrentLocationStatus());
		assertEquals("510", MyPrefer.getInstance().getLocation().cityId);
		Host.waitFor(() -> texts(news).contains("成都车展十月开幕"));
	}

	@Test
	public void withoutAFixOrForACityTheBackendLacksTheLocationFails() {
		SelectCityListActivity list = Robolectric.buildActivity(SelectCityListActivity.class).setup().get();
		String failed = "定位失败，点击重新定位";
		// No fix has been set with StartApp.locate in this test, so the GPS row shows the failure
		// prompt.
		assertTrue(texts(list).startsWith("选择城市\nGPS定位城市\n" + failed));

		tap(list, failed);
		runStartedService();
		Host.waitFor(() -> MyPrefer.getInstance().getCurrentLocationStatus() == 3);
		assertTrue(texts(list).contains(failed));

		// This place gives a fix, but the status still ends at 3, as for no fix at all.
		StartApp.locate("拉萨市", 29.65, 91.13);
		tap(list, failed);
		runStartedService();
		Host.waitFor(() -> MyPrefer.getInstance().getCurrentLocationStatus() == 3);

		StartApp.locate("成都市", 30.66, 104.07);
		tap(list, failed);
		runStartedService();
		// Chengdu succeeds, its name replaces the prompt, and tapping it picks it and closes the
		// list.
		Host.waitFor(() -> texts(list).contains("GPS定位城市\n成都\n"));
		tap(list, "成都");
		assertTrue(list.isFinishing());
		assertEquals("成都", MyPrefer.getInstance().getLocation().cityName);
	}
}
