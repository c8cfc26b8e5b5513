/*
 * Exercises the order list reached from the My tab: five orders on the first page, seven after
 * pulling up. Rows are checked field by field, and their buttons must lead to the pay screen, the
 * refund form or the detail screen. Every orderState must map to the same label in the list and
 * the detail. Refunds are cancelled from the list, the refund list and a refund detail, and each
 * cancel is checked against backend state.
 */
package com.cyravan.chetuanapp.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cn.cyravan.R;
import com.cyravan.chetuanapp.activity.ApplyRefundActivity;
import com.cyravan.chetuanapp.activity.MyOrderDetailActivity;
import com.cyravan.chetuanapp.activity.MyOrderListActivity;
import com.cyravan.chetuanapp.activity.MyRefundListActivity;
import com.cyravan.chetuanapp.activity.RefundDetailActivity;
import com.cyravan.chetuanapp.activity.TeMaiPayActivity;
import com.cyravan.chetuanapp.model.Order;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Host;

/** My orders and their detail; the state labels; cancelling a refund. */
public class MyOrdersTest extends OrdersTestBase {

	/**
	 * Indexed by the numeric orderState read from the backend, for example state "3" expects
	 * "退款申请受理中"; state 2 expects an empty label.
	 */
	private static final String[] LABELS = {"待付款", "支付成功", "", "退款申请受理中", "退款成功，尾款不再支付",
			"退款成功，继续申请支付尾款", "退款处理失败，继续申请支付尾款"};

	/**
	 * The unpaid row 0 leads to payment and the paid row 1 to a refund. The detail of row 1 shows
	 * amounts formatted differently from the list, such as "¥ 99,800" against "21.58万".
	 */
	@Test
	public void ordersPageAndLeadToPayRefundAndDetail() {
		MyOrderListActivity orders = open(my.findViewById(R.id.myOrder), MyOrderListActivity.class);
		ListView list = list(orders, R.id.listView, 5);
		View unpaid = row(list, 0);
		assertEquals("TM201907070017", text(unpaid, R.id.payId));
		assertEquals("2019-07-07 14:10", text(unpaid, R.id.time));
		assertEquals("福特蒙迪欧 2019款 EcoBoost 245", text(unpaid, R.id.carName));
		assertEquals("900元", text(unpaid, R.id.yufuPrice));
		assertEquals("21.58万", text(unpaid, R.id.temaiPrice));
		assertEquals("去支付", text(unpaid, R.id.button));
		assertEquals("TM201903030013", text(row(list, 4), R.id.payId));

		pullUp(orders.findViewById(R.id.listView));
		list(orders, R.id.listView, 7);
		assertEquals("TM201901010011", text(row(list, 6), R.id.payId));

		// The pay intent carries the order id as a String, while the refund intent below carries a
		// whole Order under the same key "extra_first".
		Intent pay = tap(row(list, 0).findViewById(R.id.button));
		assertEquals(TeMaiPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("TM201907070017", pay.getStringExtra("extra_first"));
		View paid = row(list, 1);
		assertEquals("申请退款", text(paid, R.id.button));
		Intent refund = tap(paid.findViewById(R.id.button));
		assertEquals(ApplyRefundActivity.class.getName(), refund.getComponent().getClassName());
		assertEquals("TM201906060016", ((Order) refund.getSerializableExtra("extra_first")).orderId);

		MyOrderDetailActivity detail = open(paid.findViewById(R.id.carLayout), MyOrderDetailActivity.class);
		// The detail loads asynchronously, so an empty order id means it has not arrived yet.
		Host.waitFor(() -> !text(detail, R.id.orderId).isEmpty());
		assertEquals("TM201906060016", text(detail, R.id.orderId));
		assertEquals("支付成功", text(detail, R.id.orderStatus));
		assertEquals("马自达阿特兹 2019款 2.5L", text(detail, R.id.carName));
		assertEquals("¥ 99,800", text(detail, R.id.temaiPrice));
		assertEquals("¥ 3,000", text(detail, R.id.yufuPrice));
		assertEquals("¥ 300", text(detail, R.id.coupon));
		// The remainder is the price less the deposit and the coupon: 99,800 - 3,000 - 300 =
		// 96,500.
		assertEquals("¥ 96,500", text(detail, R.id.remainPrice));
		assertEquals("贷款", text(detail, R.id.payType));
		assertEquals("成都", text(detail, R.id.carLocation));
		assertEquals("王五", text(detail, R.id.name));
		assertEquals(PHONE, text(detail, R.id.address_name));
		assertEquals("行车记录仪", text(detail, R.id.gift));
		LinearLayout progress = (LinearLayout) detail.findViewById(R.id.layout);
		assertEquals(2, progress.getChildCount());
		// Progress entries are listed newest first: the payment at 13:05 comes before the
		// submission at 13:00.
		assertEquals("微信支付定金成功：2019-06-06 13:05", text(progress.getChildAt(0), R.id.payTime));
		assertEquals("订单已提交，待支付定金：2019-06-06 13:00", text(progress.getChildAt(1), R.id.payTime));
	}

	/**
	 * Each of the seven rows opens its own detail screen, and the label is compared in both
	 * places.
	 */
	@Test
	public void everyStateHasTheSameLabelInTheListAndTheDetail() {
		MyOrderListActivity orders = open(my.findViewById(R.id.myOrder), MyOrderListActivity.class);
		list(orders, R.id.listView, 5);
		pullUp(orders.findViewById(R.id.listView));
		ListView list = list(orders, R.id.listView, 7);
		for (int i = 0; i < 7; i++) {
			View row = row(list, i);
			// parseInt followed by the array index means an orderState outside 0 to 6 fails here
			// with an exception.
			String label = LABELS[Integer.parseInt(state(text(row, R.id.payId)))];
			assertEquals(label, text(row, R.id.status));
			MyOrderDetailActivity detail = open(row.findViewById(R.id.carLayout), MyOrderDetailActivity.class);
			Host.waitFor(() -> !text(detail, R.id.orderId).isEmpty());
			assertEquals(label, text(detail, R.id.orderStatus));
		}
	}

	/**
	 * Two orders are pending a refund (state 3), and cancelling one must leave the other in state
	 * 3; an order in state 6 is refused by the backend and its detail screen stays open.
	 */
	@Test
	public void aRefundIsCancelledOnlyForTheChosenPendingOrder() {
		MyOrderListActivity orders = open(my.findViewById(R.id.myOrder), MyOrderListActivity.class);
		list(orders, R.id.listView, 5);
		pullUp(orders.findViewById(R.id.listView));
		ListView list = list(orders, R.id.listView, 7);
		View pending = row(list, 3);
		assertEquals("TM201904040014", text(pending, R.id.payId));
		assertEquals("取消退款", text(pending, R.id.button));
		confirmCancel(pending);
		// The wait is on backend state because the cancel request completes asynchronously.
		Host.waitFor(() -> "1".equals(state("TM201904040014")));
		assertEquals("3", state("TM201905050015"));
		assertEquals("cancelled", record("refunds", "refundId", "RT9004").get("status").getAsString());
		// The row is rebuilt through row() on each poll, so the wait sees the refreshed adapter
		// data.
		Host.waitFor(() -> "支付成功".equals(text(row(list, 3), R.id.status)));

		MyRefundListActivity refunds = open(my.findViewById(R.id.myTuikuan), MyRefundListActivity.class);
		ListView refundList = list(refunds, R.id.listView, 5);
		assertEquals("TM201905050015", text(row(refundList, 0), R.id.payId));
		confirmCancel(row(refundList, 0));
		Host.waitFor(() -> "1".equals(state("TM201905050015")));
		Host.waitFor(() -> "申请退款".equals(text(row(refundList, 0), R.id.button)));

		// A refund that was already handled cannot be cancelled: the backend says so.
		assertEquals("TM201903030013", text(row(refundList, 2), R.id.payId));
		RefundDetailActivity done = open(row(refundList, 2).findViewById(R.id.carLayout), RefundDetailActivity.class);
		Host.waitFor(() -> !text(done, R.id.refundId).isEmpty());
		done.findViewById(R.id.button).performClick();
		// In these dialogs the confirming action is the negative button, as in confirmCancel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.waitFor(() -> "该订单没有受理中的退款申请".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("6", state("TM201903030013"));
		// A refused cancel leaves the detail screen open.
		assertFalse(done.isFinishing());
	}

	/** Taps the row's cancel button and confirms in the dialog. */
	private static void confirmCancel(View row) {
		row.findViewById(R.id.button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
	}
}
