/*
 * Opens HotCarListActivity against the backend and pages through it. The first load shows one
 * page, a pull up loads the next through nextPageURL, and a further pull up past the last page
 * adds nothing. After the backend unmarks a series, a pull down reloads from the first page
 * without it. Tapping a name opens the detail with that series' id.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.HotCarListActivity;
import com.cyravan.chetuanapp.model.Deal;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backend.Backend;
import backend.Host;

/** The hot cars (getHotCar), paged through nextPageURL; pulls still work after the last page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HotCarsTest {

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void hotCarsPageToTheEndThenStillRefreshAndOpenACar() throws Exception {
		Backend b = Deals.start();
		HotCarListActivity a = Robolectric.buildActivity(HotCarListActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.listView);
		Deals.loaded(list);
		// The list counts five entries after the first page; the second page brings the count to
		// six.
		assertEquals(5, list.getRefreshableView().getCount());
		assertTrue(Host.texts(a).contains("沃尔沃S60L\n25.98万元\n沃尔沃XC60\n37.39万元\n"));
		Deals.pull(list, false);
		Deals.loaded(list);
		assertTrue(Host.texts(a).endsWith("沃尔沃XC40\n26.49万元\n"));

		// past the last page: nothing more, and the next pull still reaches the backend
		Deals.pull(list, false);
		Deals.loaded(list);
		// The extra pull up past the end leaves the count at six, so nothing is added twice.
		assertEquals(6, list.getRefreshableView().getCount());
		// Unmarking 702 makes the refreshed list differ from the shown one, which proves the pull
		// down reaches the backend and does not reuse old rows.
		b.find("series", "id", "702").addProperty("hot", false);
		Deals.pull(list, true);
		Deals.loaded(list);
		// Back to five entries: the list was rebuilt from page one without XC60.
		assertEquals(5, list.getRefreshableView().getCount());
		assertTrue(Host.texts(a).endsWith("沃尔沃S60L\n25.98万元\n沃尔沃XC90\n78.89万元\n沃尔沃S90\n40.69万元\n沃尔沃V40\n21.49万元\n"
				+ "沃尔沃XC40\n26.49万元\n"));

		// tap climbs from the name to the clickable row; the detail then receives id 705.
		Deals.tap(a, "沃尔沃V40");
		assertEquals("705", ((Deal) Deals.started(DealDetailActivity.class).getSerializableExtra("extra_first")).carId);
	}
}
