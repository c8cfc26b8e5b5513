/*
 * Builds the tab host against the backend, takes the TeMaiListActivity behind tab 0 and waits for
 * its pull-to-refresh list to settle. It then checks the hot-car strip and the two-per-row grid,
 * and opens a detail from each. Next it edits the backend's data in place and checks that both a
 * pull down and the REFRESH_TEMAILIST broadcast reload what is shown. The tall screen qualifier
 * lets every list row be laid out at once, so all their texts can be read.
 */
package com.cyravan.chetuanapp.deals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.TeMaiListActivity;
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

/** The home tab (getIndexInfo over https): hot cars, the two-per-row grid, refreshes, opening a car. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h3000dp")
public class HomeTabTest {

	@After
	public void tearDown() {
		Backend.stop();
	}

	@Test
	public void homeTabShowsHotCarsAndTheGridRefreshesAndOpensACar() throws Exception {
		Backend b = Deals.start();
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The list starts loading by itself; loaded waits until its refresh header and footer are
		// both hidden.
		TeMaiListActivity home = (TeMaiListActivity) Host.tab(tabs, 0);
		PullToRefreshListView list = (PullToRefreshListView) home.findViewById(R.id.listView);
		Deals.loaded(list);

		LinearLayout hot = (LinearLayout) home.findViewById(R.id.llHotCarLayout);
		// The strip has one child per hot series: unmarking 706 at the end drops the count to
		// five.
		assertEquals(6, hot.getChildCount());
		// 7 series: header, 4 rows (the last one alone), footer
		assertEquals(6, list.getRefreshableView().getCount());
		String texts = Host.texts(home);
		// Grid rows hold two cars, each showing its name and then its price, so S60L and XC60 read
		// as one row.
		assertTrue(texts, texts.contains("沃尔沃S60L\n指导价：25.98-30.98万\n沃尔沃XC60\n指导价：37.39-37.39万\n"));
		// V90 stands alone in the last row, so the footer's end text follows it directly.
		assertTrue(texts, texts.contains("沃尔沃V90\n指导价：39.99-39.99万\n已经到底了"));

		// Child 2 of the strip is the series with id 703.
		hot.getChildAt(2).performClick();
		assertEquals("703", ((Deal) Deals.started(DealDetailActivity.class).getSerializableExtra("extra_first")).carId);
		// tap climbs from the V90 name up to the first parent with a click listener, which is the
		// grid cell.
		Deals.tap(home, "沃尔沃V90");
		assertEquals("707", ((Deal) Deals.started(DealDetailActivity.class).getSerializableExtra("extra_first")).carId);

		// Changing the series in the live backend lets the pull down prove that the name is
		// fetched again.
		b.find("series", "id", "707").addProperty("name", "沃尔沃V90 Cross Country");
		Deals.pull(list, true);
		Deals.loaded(list);
		assertTrue(Host.texts(home).contains("沃尔沃V90 Cross Country\n"));

		b.find("series", "id", "706").addProperty("hot", false);
		// waitFor polls until the broadcast's reload shows only five hot cars.
		home.sendBroadcast(new Intent("android.intent.action.REFRESH_TEMAILIST").putExtra("couponId", 12));
		Host.waitFor(() -> hot.getChildCount() == 5);
	}
}
