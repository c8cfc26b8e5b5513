/*
 * Fills in plate and cost on the discount pay screen, checks the discount and the amount to pay,
 * then pays with Alipay twice (unpaid, then paid) and with WeChat. Each attempt leaves a
 * discountPays record, and the test asserts ids 8, 9, 10 and 11 in turn. In the WeChat leg the
 * backend is stopped while the paid order is saved, then restarted from a snapshot, and the save
 * is retried from the error dialog. stubShown and shows poll the latest dialog's warning text.
 */
package com.cyravan.chetuanapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.cn.cyravan.R;
import com.cn.cyravan.wxapi.WXPayEntryActivity;
import com.cyravan.chetuanapp.activity.DiscountPayActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import backend.Backend;
import backend.Host;

/** The 4S discount bill, paid by Alipay or WeChat through the billing stand-ins. */
public class DiscountPayTest extends OrdersTestBase {

	/**
	 * With a cost of 1001 the screen shows a discount of 500 and 501 to pay (1001 - 500); the pay
	 * button is disabled until the fields are filled.
	 */
	@Test
	public void payTheDiscountedBillAndGetTheCheckStub() throws Exception {
		DiscountPayActivity screen = open(my.findViewById(R.id.discount_pay), DiscountPayActivity.class);
		TextView pay = (TextView) screen.findViewById(R.id.pay);
		assertFalse(pay.isEnabled());
		((EditText) screen.findViewById(R.id.plate_number)).setText("川B6K321");
		((EditText) screen.findViewById(R.id.service_cost)).setText("1001");
		assertEquals("- ¥500", text(screen, R.id.discount_value));
		assertEquals("¥501", text(screen, R.id.real_pay));
		assertTrue(pay.isEnabled());

		// Alipay, which answers unpaid unless the test says otherwise
		pay.performClick();
		// PayTask answers unpaid by default, so record 8 keeps paystatus 0 but already holds the
		// full bill.
		Host.waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject unpaid = record("discountPays", "id", "8");
		assertEquals(PHONE, unpaid.get("phone").getAsString());
		assertEquals("川B6K321", unpaid.get("plate_number").getAsString());
		assertEquals(1001, unpaid.get("service_cost").getAsInt());
		assertEquals(500, unpaid.get("discount").getAsInt());
		assertEquals(501, unpaid.get("pay_value").getAsInt());
		assertEquals(0, unpaid.get("paystatus").getAsInt());

		// The flag makes only the next Alipay answer paid; record 9 then gets paystatus 1 and a
		// check stub shown in a dialog.
		PayTask.setNextResultPaid(true);
		pay.performClick();
		Host.waitFor(() -> stubShown("9"));
		assertEquals(1, record("discountPays", "id", "9").get("paystatus").getAsInt());
		// The stub dialog is dismissed so that the later waits on shows() look at the dialog the
		// WeChat leg opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();

		// WeChat, for a plate typed with a stray apostrophe: first without the WeChat app, then with it and a
		// paid answer
		((EditText) screen.findViewById(R.id.plate_number)).setText("川B6K'321");
		screen.findViewById(R.id.wxpay).performClick();
		assertTrue(screen.findViewById(R.id.wxpay).findViewById(R.id.selector).isSelected());
		pay.performClick();
		// With no package named com.tencent.mm installed, paying stops at this toast.
		Host.waitFor(() -> "您还没有安装微信客户端！".equals(ShadowToast.getTextOfLatestToast()));
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.applicationInfo = new ApplicationInfo();
		wechat.applicationInfo.packageName = wechat.packageName;
		// Registering the package with Robolectric's package manager lets the installed check pass
		// on the next tap.
		shadowOf(app.getPackageManager()).installPackage(wechat);
		WXAPIFactory.setNextPayPaid(true);
		Intent answer = tap(pay);
		assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
		// the network is gone when the paid order is saved; the user retries once it is back
		File state = File.createTempFile("orders", ".json");
		// The data is saved to a file before stopping, so the restart keeps records 8 to 10 and
		// the next id stays 11.
		Files.write(state.toPath(), Backend.get().data.toString().getBytes(StandardCharsets.UTF_8));
		Backend.stop();
		// Building WXPayEntryActivity with the answer delivers the paid result while the backend
		// is down, so saving the order fails with a dialog.
		Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
		Host.waitFor(() -> shows("订单保存失败"));
		Backend.start(state.getPath());
		// The dialog's submit retries the save against the restarted backend.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Host.waitFor(() -> stubShown("11"));
		JsonObject paid = record("discountPays", "id", "11");
		// The apostrophe typed into the plate must reach the record unchanged.
		assertEquals("川B6K'321", paid.get("plate_number").getAsString());
		assertEquals(1, paid.get("pay_type").getAsInt());
		assertEquals(1, paid.get("paystatus").getAsInt());
		assertEquals(0, record("discountPays", "id", "10").get("paystatus").getAsInt());
	}

	/** The dialog shows the check stub the backend made for this payment. */
	private static boolean stubShown(String id) {
		String stub = record("discountPays", "id", id) == null ? null
				: record("discountPays", "id", id).get("ssss_check_id").getAsString();
		return stub != null && shows("请将以下存根交给4s店:\n\n" + stub);
	}

	/** The shown dialog's message. */
	private static boolean shows(String message) {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() && d.findViewById(R.id.warning) != null
				&& ((TextView) d.findViewById(R.id.warning)).getText().toString().equals(message);
	}
}
