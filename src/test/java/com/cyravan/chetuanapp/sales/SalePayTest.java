/*
 * Drives the checkstand for one unpaid order against the local Backend loaded from sale.json,
 * using the shared Sales helpers to start it, log in and read views. Each test starts the backend
 * and logs in, then checkstand() builds the activity and waits until the coupon status text is
 * filled in. Each payment test makes one attempt that must fail, checked by failed(), then
 * switches the pay SDK to paid and expects the success screen and the changed order and coupon
 * records in the backend. The coupon-choice test deletes coupons in the backend between fresh
 * checkstands.
 */
package com.cyravan.chetuanapp.sales;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.cyravan.R;
import com.cn.cyravan.wxapi.WXPayEntryActivity;
import com.cyravan.chetuanapp.activity.CouponActivity;
import com.cyravan.chetuanapp.activity.MyOrderDetailActivity;
import com.cyravan.chetuanapp.activity.TeMaiPayActivity;
import com.cyravan.chetuanapp.activity.TeMaiPaySuccessActivity;
import com.cyravan.chetuanapp.model.Order;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Host;

/** Paying the deposit of an unpaid order (Alipay, WeChat) and the coupon choice. */
@RunWith(RobolectricTestRunner.class)
public class SalePayTest {

	/**
	 * Order the checkstand is opened for and the key of every order lookup here; it starts unpaid
	 * (orderState 0) in sale.json, as failed() asserts.
	 */
	private static final String ORDER = "TM201901010007";

	@After
	public void tearDown() {
		Backend.stop();
	}

	/** The checkstand as MyOrderListActivity opens it for an unpaid order, once its coupons are in. */
	private static TeMaiPayActivity checkstand() {
		Intent intent = new Intent().putExtra("extra_first", ORDER);
		TeMaiPayActivity a = Robolectric.buildActivity(TeMaiPayActivity.class, intent).setup().get();
		// The coupon status is only filled once the coupons come back from the backend, so setup
		// alone is not enough; an empty text means they have not arrived yet.
		Host.waitFor(() -> Sales.text(a, R.id.coupon_status).length() > 0);
		return a;
	}

	private static void failed(TeMaiPayActivity a) {
		// A failed attempt is recognised by the pay_failed toast, and the order must stay unpaid.
		Host.waitFor(() -> a.getString(R.string.pay_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, Sales.order(ORDER).get("orderState").getAsInt());
		// Reset so the next failure check cannot match this attempt's toast.
		ShadowToast.reset();
	}

	/**
	 * Joins the named order fields with spaces for one compact assertion; a missing field adds an
	 * empty string, e.g. orderState 1, payType 2 and couponType 0 give "1 2 0".
	 */
	private static String state(String... fields) {
		JsonObject o = Sales.order(ORDER);
		StringBuilder sb = new StringBuilder();
		for (String f : fields) {
			sb.append(Backend.str(o, f)).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void alipayPaysWithACouponChosenInTheCouponList() throws Exception {
		Backend b = Sales.start();
		Sales.login();
		TeMaiPayActivity a = checkstand();
		assertEquals(ORDER, Sales.text(a, R.id.payId));
		assertEquals("1500元", Sales.text(a, R.id.payPrice));
		assertEquals("帕萨特 2019款 330TSI 精英版 银行按揭 宁波 王五 13912345678 行车记录仪",
				String.join(" ", Sales.text(a, R.id.carType), Sales.text(a, R.id.payType), Sales.text(a, R.id.carLocation),
						Sales.text(a, R.id.userName), Sales.text(a, R.id.address_name), Sales.text(a, R.id.gift)));
		assertEquals("500元现金券", Sales.text(a, R.id.coupon_status));

		// Opening the coupon list starts CouponActivity, which Sales.next builds from the started
		// intent.
		a.findViewById(R.id.cur_coupon).performClick();
		CouponActivity coupons = Sales.next(a, CouponActivity.class);
		ListView list = ((PullToRefreshListView) coupons.findViewById(R.id.coupon_list)).getRefreshableView();
		// Five coupons are listed for this order; the row at index 4 is the film coupon chosen
		// below.
		Host.waitFor(() -> list.getAdapter().getCount() == 5);
		View row = list.getAdapter().getView(4, null, list);
		assertEquals("贴膜", ((TextView) row.findViewById(R.id.coupon_type)).getText().toString());
		row.findViewById(R.id.coupon_item).performClick();
		// The list's result code and intent are handed back to the checkstand by hand, which then
		// shows the chosen coupon.
		shadowOf(a).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		assertEquals("900元贴膜", Sales.text(a, R.id.coupon_status));

		a.findViewById(R.id.button).performClick();
		// No paid result has been set yet, so this attempt must fail and leave the order at state
		// 0.
		failed(a);

		// Makes the next Alipay attempt report paid; the second click depends on it.
		PayTask.setNextResultPaid(true);
		a.findViewById(R.id.button).performClick();
		Intent done = Sales.waitStarted(a);
		// The coupon record is polled until status 2 instead of read at once, as its update may
		// land after the success screen is started.
		Host.waitFor(() -> b.find("coupons", "id", "805").get("status").getAsInt() == 2);
		// Paid order (1), payType 1 as used for Alipay, and the film coupon: couponType 2, content
		// 900元, id 805.
		assertEquals("1 1 2 900元 805", state("orderState", "payType", "couponType", "couponContent", "couponId"));
		// After a second of idle time no further screen may be started: one paid attempt opens
		// only the success screen.
		Host.pass(1000);
		assertNull(shadowOf(a).getNextStartedActivity());

		TeMaiPaySuccessActivity s = Robolectric.buildActivity(TeMaiPaySuccessActivity.class, done).setup().get();
		// The success screen shows the full 1500元, not reduced by the 900元 coupon, with the Alipay
		// label.
		assertEquals(ORDER + " 1500元 支付宝支付", String.join(" ", Sales.text(s, R.id.payId), Sales.text(s, R.id.price),
				Sales.text(s, R.id.payType)));
		s.findViewById(R.id.button).performClick();
		// Its button opens the order detail, which gets the Order as a serializable extra under
		// extra_first.
		Intent detail = shadowOf(s).getNextStartedActivity();
		assertEquals(MyOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(ORDER, ((Order) detail.getSerializableExtra("extra_first")).orderId);
	}

	@Test
	public void wechatPaysWithoutTheUntickedCoupon() throws Exception {
		Backend b = Sales.start();
		Sales.login();
		// Registers a package under WeChat's package name with the shadow package manager, so
		// WeChat looks installed on the test device.
		PackageInfo wx = new PackageInfo();
		wx.packageName = "com.tencent.mm";
		wx.applicationInfo = new ApplicationInfo();
		wx.applicationInfo.packageName = wx.packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
		TeMaiPayActivity a = checkstand();
		a.findViewById(R.id.weixinPay).performClick();
		// Unticking use_coupon hides the coupon row, so the payment below goes out without a
		// coupon.
		a.findViewById(R.id.use_coupon).performClick();
		assertFalse(Sales.shown(a, R.id.cur_coupon));

		a.findViewById(R.id.button).performClick();
		// The WeChat answer comes through WXPayEntryActivity, so answer() creates it before the
		// failure toast is awaited.
		answer(a);
		failed(a);

		WXAPIFactory.setNextPayPaid(true);
		a.findViewById(R.id.button).performClick();
		answer(a);
		Intent done = Sales.waitStarted(a);
		assertEquals(TeMaiPaySuccessActivity.class.getName(), done.getComponent().getClassName());
		// Paid (1) by WeChat (payType 2) with couponType 0, while coupon 803, the one offered by
		// default, keeps status 1.
		assertEquals("1 2 0", state("orderState", "payType", "couponType"));
		assertEquals(1, b.find("coupons", "id", "803").get("status").getAsInt());
		TeMaiPaySuccessActivity s = Robolectric.buildActivity(TeMaiPaySuccessActivity.class, done).setup().get();
		assertEquals("微信支付", Sales.text(s, R.id.payType));
	}

	/** WeChat answers by starting the app's WXPayEntryActivity, which the platform then creates. */
	private static void answer(TeMaiPayActivity a) {
		Intent wx = Sales.waitStarted(a);
		assertEquals(WXPayEntryActivity.class.getName(), wx.getComponent().getClassName());
		// Created from the started intent as the platform would after WeChat answers.
		Robolectric.buildActivity(WXPayEntryActivity.class, wx).setup();
	}

	@Test
	public void bestCouponIsTheBiggestCashOneElseTheBiggestGiftTheLaterEndingOnTies() throws Exception {
		Backend b = Sales.start();
		Sales.login();
		// 803 (500, ends last of the two 500s) beats the bigger gift coupons; 806 (other sale), 807 (used),
		// 808 (expired) and 809 (another phone) are not offered.
		assertEquals("500元现金券", Sales.text(checkstand(), R.id.coupon_status));
		// Deleting the cash coupons 801 to 803 leaves only gift coupons; each checkstand() call
		// builds a new activity, which asks the backend again.
		for (String id : new String[]{"801", "802", "803"}) {
			b.find("coupons", "id", id).addProperty("isdelete", 1);
		}
		// With no cash coupon left, the 900元 film coupon is offered.
		assertEquals("900元贴膜", Sales.text(checkstand(), R.id.coupon_status));
		for (String id : new String[]{"804", "805"}) {
			b.find("coupons", "id", id).addProperty("isdelete", 1);
		}
		// With 804 and 805 deleted as well, nothing is left: the no-coupon text shows and the
		// coupon row is hidden.
		TeMaiPayActivity none = checkstand();
		assertEquals("您暂无可使用的优惠券", Sales.text(none, R.id.coupon_status));
		assertFalse(Sales.shown(none, R.id.cur_coupon));
	}
}
