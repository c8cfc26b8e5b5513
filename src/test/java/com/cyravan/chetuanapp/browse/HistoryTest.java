/*
 * Opens the browse-history list, from the cars tab or directly, and checks its paging. A pull up
 * appends the next page. A pull down reloads from the first page. The list belongs to the
 * BrowseTest device id until a stored token maps to a user in the backend's sessions. From then on
 * the same list shows that user's views.
 */
package com.cyravan.chetuanapp.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.DealDetailActivity;
import com.cyravan.chetuanapp.activity.MainTabActivity;
import com.cyravan.chetuanapp.activity.MyHistoryListActivity;
import com.cyravan.chetuanapp.model.Deal;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.utils.PreferUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import backend.Host;

/** The recently viewed series of this device, or of the logged-in user, in pages; a row opens the deal. */
public class HistoryTest extends BrowseTest {

	/**
	 * Five rows, each a series name followed by its price, as texts prints them; the checks use
	 * endsWith so the header above may vary.
	 */
	private static final String PAGE1 = "昂克赛拉\n0万元\n科鲁兹\n10.99万元\nCX-5\n16.98万元\n名图\n14.98万元\n途胜\n15.99万元\n";

	@Test
	public void theRecentSeriesPageOnAndOpenTheirDeals() {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		Activity cars = Host.tab(tabs, 1);
		tap(cars, "浏览记录");
		MyHistoryListActivity history = next(cars, MyHistoryListActivity.class);
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.listView);
		Host.waitFor(() -> texts(history).endsWith(PAGE1));

		pull(list, true);
		// Page two holds one row, so the list ends with PAGE1 plus that row.
		Host.waitFor(() -> texts(history).endsWith(PAGE1 + "迈锐宝\n17.99万元\n"));
		tap(history, "CX-5");
		Deal deal = (Deal) started(history, DealDetailActivity.class).getSerializableExtra("extra_first");
		assertEquals("s92", deal.carId);
		assertEquals("s92", deal.temaihuiId);

		// Registering the token as a session for a phone number, then storing it, makes the next
		// request run as that user; the pull down then shows only their single view.
		backend.sessions().addProperty("tok-browse", "13700001111");
		PreferUtils.getInstance().storeToken("tok-browse");
		pull(list, false);
		Host.waitFor(() -> texts(history).endsWith("浏览记录\n昂克赛拉\n0万元\n"));
	}

	@Test
	public void afterTheLastPageAPullDownStillRefreshes() {
		MyHistoryListActivity history = Robolectric.buildActivity(MyHistoryListActivity.class).setup().get();
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.listView);
		Host.waitFor(() -> texts(history).endsWith(PAGE1));
		pull(list, true);
		Host.waitFor(() -> texts(history).endsWith("迈锐宝\n17.99万元\n"));
		pull(list, true);
		// A pull up past the last page loads nothing; the wait ends once the footer hides, and the
		// rest checks that a pull down still refreshes.
		Host.waitFor(() -> !list.isFooterShown());

		JsonObject view = new JsonObject();
		view.addProperty("who", DEVICE);
		view.addProperty("seriesId", "s91");
		view.addProperty("time", System.currentTimeMillis());
		backend.section("views").add(view);
		pull(list, false);
		// The new view of s91 is newest and heads the refreshed first page. That page still holds
		// five rows, so the last row of PAGE1 moves off it.
		Host.waitFor(() -> texts(history).endsWith("浏览记录\n阿特兹\n17.98万元\n" + PAGE1.replace("途胜\n15.99万元\n", "")));
	}
}
