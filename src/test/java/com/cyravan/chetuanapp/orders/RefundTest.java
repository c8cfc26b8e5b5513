/*
 * Applies for a refund on the paid order TM201906060016 and follows it to its cancellation. The
 * form arrives pre-filled from the order; the reason is then changed in a dialog and a padded
 * remark is typed. Submitting opens the refund list and writes a refund record, moving the order
 * to state 3. The refund is followed into its detail and cancelled there, and the result fed back
 * to the refund list must refresh that row.
 */
package com.cyravan.chetuanapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.ApplyRefundActivity;
import com.cyravan.chetuanapp.activity.MyOrderListActivity;
import com.cyravan.chetuanapp.activity.MyRefundListActivity;
import com.cyravan.chetuanapp.activity.RefundDetailActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

/** Apply for a refund with a reason, follow it in the refund list and its detail, cancel it. */
public class RefundTest extends OrdersTestBase {

	@Test
	public void applyFollowAndCancelARefund() {
		MyOrderListActivity orders = open(my.findViewById(R.id.myOrder), MyOrderListActivity.class);
		ListView list = list(orders, R.id.listView, 5);
		ApplyRefundActivity apply = open(row(list, 1).findViewById(R.id.button), ApplyRefundActivity.class);
		assertEquals("TM201906060016", text(apply, R.id.orderId));
		assertEquals("2019-06-06 13:00", text(apply, R.id.createTime));
		assertEquals("3000元", text(apply, R.id.yufuPrice));
		assertEquals("支付成功", text(apply, R.id.status));
		// The default reason arrives from the backend asynchronously, so the test waits for it
		// before changing it.
		Host.waitFor(() -> "车型选错了".equals(text(apply, R.id.yuanyin)));
		apply.findViewById(R.id.yyLayout).performClick();
		// Item 1 of the reason dialog is "价格不合适", which the backend stores as reasonId "r8".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("价格不合适", text(apply, R.id.yuanyin));
		((EditText) apply.findViewById(R.id.beizhu)).setText(" 等下一次特卖 ");

		MyRefundListActivity refunds = open(apply.findViewById(R.id.button), MyRefundListActivity.class);
		assertEquals("退款申请已提交", ShadowToast.getTextOfLatestToast());
		assertEquals("3", state("TM201906060016"));
		JsonObject refund = record("refunds", "orderId", "TM201906060016");
		assertEquals("r8", refund.get("reasonId").getAsString());
		// The remark is typed with surrounding spaces and stored trimmed.
		assertEquals("等下一次特卖", refund.get("desc").getAsString());
		assertEquals("3000", refund.get("refundMoney").getAsString());
		// The apply screen and the order list behind it are only checked as finishing after
		// Host.pass(500), not right after the submit.
		Host.pass(500);
		assertTrue(apply.isFinishing());
		assertTrue(orders.isFinishing());

		ListView refundList = list(refunds, R.id.listView, 5);
		assertEquals("TM201906060016", text(row(refundList, 0), R.id.payId));
		assertEquals("退款申请受理中", text(row(refundList, 0), R.id.status));
		assertEquals("TM201902020012", text(row(refundList, 4), R.id.payId));

		Intent open = tap(row(refundList, 0).findViewById(R.id.carLayout));
		RefundDetailActivity detail = Robolectric.buildActivity(RefundDetailActivity.class, open).setup().get();
		Host.waitFor(() -> !text(detail, R.id.refundId).isEmpty());
		// The refund id shown must be the one the backend gave the record created by this
		// application.
		assertEquals(refund.get("refundId").getAsString(), text(detail, R.id.refundId));
		assertEquals("TM201906060016", text(detail, R.id.orderId));
		assertEquals("退款申请受理中", text(detail, R.id.tvTitle));
		assertEquals("受理中", text(detail, R.id.status));
		assertEquals("3000元", text(detail, R.id.price));
		assertEquals("价格不合适", text(detail, R.id.yy));
		assertEquals("等下一次特卖", text(detail, R.id.comment));
		detail.findViewById(R.id.button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(detail::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals("1", state("TM201906060016"));
		// This reads the JsonObject fetched before the cancel, so it depends on the backend
		// updating that record in place.
		assertEquals("cancelled", refund.get("status").getAsString());

		// The RESULT_OK handed back to the refund list makes it reload, and row 0 then shows the
		// paid state with the apply button.
		shadowOf(refunds).receiveResult(open, Activity.RESULT_OK, null);
		Host.waitFor(() -> "支付成功".equals(text(row(refundList, 0), R.id.status)));
		assertEquals("申请退款", text(row(refundList, 0), R.id.button));
	}
}
