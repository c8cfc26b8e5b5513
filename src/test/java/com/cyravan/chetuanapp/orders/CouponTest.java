/*
 * Drives the coupon screens against the backend data the base class loads, always reaching them
 * from the My tab or the deposit pay screen. The tests check the first page of ten coupons and the
 * page that pulling up adds. They activate codes and read each outcome back from toasts and from
 * backend records. Using a coupon broadcasts its id and finishes with a result that the My screen
 * turns into a tab switch. In selector mode the picked coupon comes back in the result intent,
 * which the pay screen shows.
 */
package com.cyravan.chetuanapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.CouponActivity;
import com.cyravan.chetuanapp.activity.MyOrderListActivity;
import com.cyravan.chetuanapp.activity.TeMaiPayActivity;
import com.cyravan.chetuanapp.model.Coupon;
import com.google.gson.JsonElement;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.Backend;
import backend.Host;

/** My coupons, activating one by its code, using one, picking one for the deposit payment. */
public class CouponTest extends OrdersTestBase {

	/**
	 * Activation reloads the list from its first page, so the count drops from 11 back to 10 and
	 * the activated coupon sits second; using it then hands coupon id 702 to the order flow.
	 */
	@Test
	public void listActivateAndUseACoupon() {
		// The CouponActivity is built from the exact intent the My screen started, so
		// receiveResult below can match that request.
		Intent start = tap(my.findViewById(R.id.myCoupon));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, start).setup().get();
		ListView list = list(coupons, R.id.coupon_list, 10);
		assertEquals("150", text(row(list, 0), R.id.coupon_value));
		assertEquals("现金券", text(row(list, 0), R.id.coupon_type));
		assertEquals("有效期：2019.01.01-2099.06.30", text(row(list, 0), R.id.coupon_period));
		// The second page holds one coupon, so pulling up takes the count from 10 to 11; the same
		// ListView reference then serves row 10.
		pullUp(coupons.findViewById(R.id.coupon_list));
		list(coupons, R.id.coupon_list, 11);
		assertEquals("66", text(row(list, 10), R.id.coupon_value));
		assertEquals("洗车券", text(row(list, 10), R.id.coupon_type));

		EditText code = (EditText) coupons.findViewById(R.id.activation_code);
		code.setText("NEW-888");
		coupons.findViewById(R.id.activate).performClick();
		// Activation is an asynchronous request, so the test waits for the success toast before
		// checking that the code field was cleared.
		Host.waitFor(() -> "激活成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", code.getText().toString());
		// A successful activation writes status 1 and the logged-in phone onto record 702.
		assertEquals(1, record("coupons", "id", "702").get("status").getAsInt());
		assertEquals(PHONE, record("coupons", "id", "702").get("phone").getAsString());
		// Both conditions are polled together because the reload replaces the adapter contents
		// some time after the toast.
		Host.waitFor(() -> list.getCount() == 10 && "888".equals(text(row(list, 1), R.id.coupon_value)));

		row(list, 1).findViewById(R.id.coupon_use).performClick();
		// Only the last broadcast is checked, because earlier screens may have sent broadcasts of
		// their own.
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent refresh = sent.get(sent.size() - 1);
		assertEquals("android.intent.action.REFRESH_TEMAILIST", refresh.getAction());
		assertEquals(702, refresh.getIntExtra("couponId", 0));
		assertTrue(coupons.isFinishing());
		assertEquals(200, shadowOf(coupons).getResultCode());
		// The result code 200 is fed back to the My screen, which must switch the main TabHost to
		// tab "0".
		shadowOf(my).receiveResult(start, 200, shadowOf(coupons).getResultIntent());
		assertEquals("0", ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	/**
	 * Coupon 712 is the only coupon on page two, so marking it used makes pulling up return an
	 * empty page: the ten rows stay and the no_coupon hint stays hidden, while an empty refresh
	 * from the start clears the list and shows the hint.
	 */
	@Test
	public void anEmptyPageKeepsTheCouponsAndAnEmptyRefreshClearsThem() {
		CouponActivity coupons = open(my.findViewById(R.id.myCoupon), CouponActivity.class);
		ListView list = list(coupons, R.id.coupon_list, 10);
		PullToRefreshListView pull = (PullToRefreshListView) coupons.findViewById(R.id.coupon_list);
		// the only coupon of the next page is used elsewhere meanwhile
		record("coupons", "id", "712").addProperty("status", 2);
		pullUp(pull);
		// The count does not change on an empty page, so the hidden footer is the sign that the
		// load-more request has ended.
		Host.waitFor(() -> !pull.isFooterShown());
		assertEquals(10, list.getCount());
		assertEquals(View.GONE, coupons.findViewById(R.id.no_coupon).getVisibility());

		// This edits the live backend data, so the next request already sees every coupon with
		// status 2.
		for (JsonElement c : Backend.get().section("coupons")) {
			c.getAsJsonObject().addProperty("status", 2);
		}
		// The mode is set before setRefreshing so that this is a header refresh, which replaces
		// the rows instead of appending a page.
		pull.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull.setRefreshing();
		Host.waitFor(() -> coupons.findViewById(R.id.no_coupon).getVisibility() == View.VISIBLE);
		assertEquals(0, list.getCount());
	}

	@Test
	public void activationShowsWhyACodeIsRefused() {
		CouponActivity coupons = open(my.findViewById(R.id.myCoupon), CouponActivity.class);
		list(coupons, R.id.coupon_list, 10);
		EditText code = (EditText) coupons.findViewById(R.id.activation_code);
		coupons.findViewById(R.id.activate).performClick();
		// The empty-code toast is read without waiting, so the check runs before any request is
		// sent.
		assertEquals("请输入优惠券激活码", ShadowToast.getTextOfLatestToast());
		String[][] refused = {{"NOPE-1", "激活码不存在"}, {"USED-999", "该优惠券已使用"},
				{"OTHER-555", "该优惠券已被激活"}, {"OLD-444", "该优惠券已过期"}};
		for (String[] c : refused) {
			// Capturing the count first makes the wait end only on this click's toast, not on an
			// earlier one with the same text.
			int shown = ShadowToast.shownToastCount();
			code.setText(c[0]);
			coupons.findViewById(R.id.activate).performClick();
			Host.waitFor(() -> ShadowToast.shownToastCount() > shown);
			assertEquals(c[1], ShadowToast.getTextOfLatestToast());
			// A refused code stays in the field, unlike a successful one, which is cleared.
			assertEquals(c[0], code.getText().toString());
		}
		// None of the refusals may change these coupon records.
		assertEquals(2, record("coupons", "id", "713").get("status").getAsInt());
		assertEquals("13700000000", record("coupons", "id", "714").get("phone").getAsString());
		assertEquals(0, record("coupons", "id", "715").get("status").getAsInt());
	}

	@Test
	public void thePayScreenGetsTheCouponPickedInTheList() {
		MyOrderListActivity orders = open(my.findViewById(R.id.myOrder), MyOrderListActivity.class);
		// Row 0 of the order list is an unpaid order, and its button opens the deposit pay screen.
		TeMaiPayActivity pay = open(row(list(orders, R.id.listView, 5), 0).findViewById(R.id.button), TeMaiPayActivity.class);
		// The pay screen fetches a default coupon asynchronously, so the test waits until its
		// label starts with "150元".
		Host.waitFor(() -> text(pay, R.id.coupon_status).startsWith("150元"));
		Intent pick = tap(pay.findViewById(R.id.cur_coupon));
		assertTrue(pick.getBooleanExtra("showSelector", false));
		CouponActivity coupons = Robolectric.buildActivity(CouponActivity.class, pick).setup().get();
		ListView list = list(coupons, R.id.coupon_list, 10);
		// In selector mode, tapping a row finishes the screen with that coupon serialized under
		// "coupon"; row 2 is coupon 704.
		row(list, 2).findViewById(R.id.coupon_item).performClick();
		assertTrue(coupons.isFinishing());
		Intent result = shadowOf(coupons).getResultIntent();
		assertEquals(704, ((Coupon) result.getSerializableExtra("coupon")).id);
		// The result is delivered as RESULT_CANCELED, yet the label must still change, so the pay
		// screen reads the coupon extra whatever the result code.
		shadowOf(pay).receiveResult(pick, Activity.RESULT_CANCELED, result);
		assertEquals("104元现金券", text(pay, R.id.coupon_status));
	}
}
