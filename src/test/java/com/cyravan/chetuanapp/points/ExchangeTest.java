/*
 * Drives the points mall's exchange flows end to end against the backend's points test data,
 * asserting both the screens and the backend records they change. Each test reaches a product
 * through the "My" tab and the mall, using the helpers inherited from PointsTestBase. It then
 * checks balances, stock, orders and points entries by reading the backend's sections directly.
 * The user starts each test with 90 points, so every balance below is 90 minus the price paid. The
 * history test covers paging: a first page of five, one more on the second page, and a refresh
 * from the top that starts over.
 */
package com.cyravan.chetuanapp.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.ExchangeHistoryActivity;
import com.cyravan.chetuanapp.activity.ExchangeRealActivity;
import com.cyravan.chetuanapp.activity.ExchangeSuccessActivity;
import com.cyravan.chetuanapp.activity.GoodsDetailActivity;
import com.cyravan.chetuanapp.activity.IntegrationShopActivity;
import com.cyravan.chetuanapp.model.ExchangeHistory;
import com.cyravan.chetuanapp.util.MyStringUtil;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

/** Exchanging a virtual or a real product, the exchange history; rules: points not enough, no stock, paging. */
public class ExchangeTest extends PointsTestBase {

	/** The mall's product card at index, opened. */
	private GoodsDetailActivity product(int index) {
		// The mall's first page holds four product cards, so index must be 0 to 3; waiting for all
		// four keeps a click from landing before the list has loaded.
		IntegrationShopActivity shop = open(mine(), R.id.integration_shop, IntegrationShopActivity.class);
		ViewGroup goods = (ViewGroup) shop.findViewById(R.id.goods_list);
		Host.waitFor(() -> goods.getChildCount() == 4);
		goods.getChildAt(index).performClick();
		return next(GoodsDetailActivity.class);
	}

	@Test
	public void virtualProductGivesCodeAndResends() {
		GoodsDetailActivity detail = product(0);
		String texts = Host.texts(detail);
		assertTrue(texts, texts.contains("测试电影票\n40积分") && texts.contains("立即兑换") && texts.contains("电影票简介"));

		// Product 0 is virtual, so the exchange button goes straight to the success screen with no
		// address step.
		ExchangeSuccessActivity success = open(detail, R.id.exchange, ExchangeSuccessActivity.class);
		JsonObject order = last("jifenOrders");
		String code = order.get("jifen_coupon").getAsString();
		// Worked number: 90 points less the product's 40 leaves 50.
		assertEquals(50, points());
		assertEquals(2, backend.find("jifenProducts", "id", "11").get("product_count").getAsInt());
		// The points detail section records the spend as a negative entry of the same 40.
		assertEquals(-40, last("jifenDetails").get("jifen").getAsInt());
		texts = Host.texts(success);
		// The coupon code appears only in the spaced form MyStringUtil.insertSpace gives it,
		// followed by the validity date.
		assertTrue(texts, texts.contains(MyStringUtil.insertSpace(code)) && texts.contains("2030年08月08日"));

		success.findViewById(R.id.resend).performClick();
		Host.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The order object is the backend's own record, so the resend shows up as its sent flag
		// turning to 1.
		assertEquals(1, order.get("sent").getAsInt());
	}

	@Test
	public void realProductGoesToAnAddressAndIntoTheHistory() {
		// Product 1 is a real good, so exchanging opens the address screen instead of finishing at
		// once.
		ExchangeRealActivity real = open(product(1), R.id.exchange, ExchangeRealActivity.class);
		ListView addresses = (ListView) real.findViewById(R.id.address_list);
		// Only this user's single address is listed; the other user's address in the data must not
		// appear.
		Host.waitFor(() -> addresses.getAdapter().getCount() == 1);
		String texts = Host.texts(real);
		assertTrue(texts, texts.contains("测试雨刷\n60积分") && texts.contains("孙收货") && !texts.contains("别人收货"));

		ExchangeSuccessActivity success = open(real, R.id.exchange, ExchangeSuccessActivity.class);
		assertTrue(Host.texts(success).contains("实物礼品将在3个工作日内发货"));
		JsonObject order = last("jifenOrders");
		// The order stores the chosen address's id and recipient name.
		assertEquals("7", order.get("tb_jifen_delivery_id").getAsString());
		assertEquals("孙收货", order.get("delivery_name").getAsString());
		// Worked number: 90 less the 60 the product costs gives 30.
		assertEquals(30, points());
		assertEquals(1, backend.find("jifenProducts", "id", "12").get("product_count").getAsInt());

		ExchangeHistoryActivity history = open(success, R.id.exchange_history, ExchangeHistoryActivity.class);
		ListView list = ((PullToRefreshListView) history.findViewById(R.id.exchanges)).getRefreshableView();
		// Tapping a history row opens a dialog with the order's status instead of a new screen.
		row(list, 0).performClick();
		assertTrue(Host.texts(history).startsWith("兑换记录") && Host.texts(history).contains("测试雨刷\n60积分"));
		Dialog status = ShadowDialog.getLatestDialog();
		assertEquals("当前状态:", ((TextView) status.findViewById(R.id.label)).getText().toString());
		assertEquals("正在审核", ((TextView) status.findViewById(R.id.status)).getText().toString());
	}

	@Test
	public void notEnoughPointsOrNoStockShowsTheBackendsMessage() {
		// Product 2 costs more than the user holds, and the toast repeats the backend's message
		// with the 210 points still missing.
		ExchangeRealActivity real = open(product(2), R.id.exchange, ExchangeRealActivity.class);
		ListView addresses = (ListView) real.findViewById(R.id.address_list);
		Host.waitFor(() -> addresses.getAdapter().getCount() == 1);
		real.findViewById(R.id.exchange).performClick();
		Host.waitFor(() -> "积分不足，还差210积分".equals(ShadowToast.getTextOfLatestToast()));

		GoodsDetailActivity noStock = product(3);
		// Product 3 has no stock, so the failure comes from the detail screen's own exchange
		// button.
		noStock.findViewById(R.id.exchange).performClick();
		Host.waitFor(() -> "商品已兑完".equals(ShadowToast.getTextOfLatestToast()));

		// Neither failure may start a screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(90, points());
		assertEquals(1, backend.find("jifenProducts", "id", "13").get("product_count").getAsInt());
		// The order section keeps the size of its test data, so neither failed attempt wrote an
		// order.
		assertEquals(7, backend.section("jifenOrders").size());
	}

	@Test
	public void historyPagesToTheEnd() {
		IntegrationShopActivity shop = open(mine(), R.id.integration_shop, IntegrationShopActivity.class);
		ExchangeHistoryActivity history = open(shop, R.id.exchange_recode, ExchangeHistoryActivity.class);
		PullToRefreshListView exchanges = (PullToRefreshListView) history.findViewById(R.id.exchanges);
		ListView list = exchanges.getRefreshableView();
		// The first history page brings five rows, and the oldest order is not yet among them.
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
		assertFalse(Host.texts(history).contains("旧单一"));
		pullUp(exchanges);
		Host.waitFor(() -> list.getAdapter().getCount() == 6);
		// the last page was reached: a further pull asks for nothing and adds nothing
		pullUp(exchanges);
		// Gives any request a pull might have sent time to return before the count is checked
		// again.
		Host.pass(500);
		assertEquals(6, list.getAdapter().getCount());
		assertFalse(exchanges.isFooterShown());
		// a pull from the top starts again at the first page, and paging goes on from there
		exchanges.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		exchanges.setRefreshing();
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
		pullUp(exchanges);
		Host.waitFor(() -> list.getAdapter().getCount() == 6);
		// After the refresh the sixth row is again the oldest order, so paging restarted from page
		// one.
		assertEquals("旧单一", ((ExchangeHistory) list.getAdapter().getItem(5)).product_name);
	}
}
