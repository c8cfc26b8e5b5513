/*
 * Clears MyPrefer, then stores a located city, a chosen city, and an empty chosen city, reading
 * getLocation after each step to see which source wins. It ends by counting the location-change
 * broadcasts these stores sent.
 */
package com.cyravan.chetuanapp.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.model.City;
import com.cyravan.chetuanapp.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** MyPrefer.getLocation: chosen city, else the located city (status 4), else the default. */
@RunWith(RobolectricTestRunner.class)
public class MyPreferTest {

	@Test
	public void locationFallsBackFromChosenToLocatedToDefault() {
		Application app = RuntimeEnvironment.getApplication();
		MyPrefer prefer = MyPrefer.getInstance();
		prefer.clean();

		City city = prefer.getLocation();
		assertEquals(app.getString(R.string.defalut_location), city.cityName);
		// The default city has id 9 and takes its name from the defalut_location resource.
		assertEquals("9", city.cityId);

		prefer.storeLocationCity("上海", "2");
		// Storing a located city sets the status to 4 by itself.
		assertEquals(4, prefer.getCurrentLocationStatus());
		city = prefer.getLocation();
		assertEquals("上海", city.cityName);
		assertEquals("2", city.cityId);

		// A chosen city outranks the located one.
		prefer.storeLocation("北京", "1");
		city = prefer.getLocation();
		assertEquals("北京", city.cityName);
		assertEquals("1", city.cityId);

		// without a chosen city, a located city only counts while the status is 4
		prefer.storeLocation("", "");
		prefer.saveCurrentLocationStatus(3);
		city = prefer.getLocation();
		assertEquals(app.getString(R.string.defalut_location), city.cityName);
		assertEquals("9", city.cityId);
		// The located city is still kept; only getLocation passes over it.
		assertEquals("上海", prefer.getLocationCity().cityName);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		int changes = 0;
		for (Intent i : sent) {
			if (Constants.ACTION_LOCATION_CHANGE.equals(i.getAction())) {
				changes++;
			}
		}
		// The check wants at least three change broadcasts, one per city stored above; it does not
		// fix an exact count.
		assertTrue(changes >= 3);
	}
}
