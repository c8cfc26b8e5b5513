/*
 * Shows the confirmation for a paid order from the TeMaiDetail passed as "extra_first", including
 * its order id, amount and a pay-method label. A payType of 2 selects the WeChat label, and any
 * other value falls back to the Alipay label. The button opens MyOrderDetailActivity with an Order
 * carrying only the order id. That listener is attached only when detail is present, so onClick
 * can use detail.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.model.TeMaiDetail;
import com.cn.cyravan.R;

public class TeMaiPaySuccessActivity extends TopActivity implements
		View.OnClickListener {

	private TeMaiDetail detail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temai_pay_success_main);
		setMyTitle(R.string.title_temai_pay);

		detail = (TeMaiDetail) getIntent().getSerializableExtra("extra_first");
		if (detail != null) {
			TextView payId = (TextView) findViewById(R.id.payId);
			TextView price = (TextView) findViewById(R.id.price);
			TextView payType = (TextView) findViewById(R.id.payType);

			payId.setText(detail.orderId);
			price.setText(detail.earnestMoney + "元");
			String type = getString(R.string.temai_pay_success_pay_type_alipay);
			if (detail.payType == 1) {
				type = getString(R.string.temai_pay_success_pay_type_alipay);
			} else if (detail.payType == 2) {
				type = getString(R.string.temai_pay_success_pay_type_weixin);
			}
			payType.setText(type);

			findViewById(R.id.button).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only orderId is filled in, so MyOrderDetailActivity has to load the rest of the order
		// itself.
		Order order = new Order();
		order.orderId = detail.orderId;
		Intent intent = new Intent(this, MyOrderDetailActivity.class);
		intent.putExtra("extra_first", order);
		startActivity(intent);
	}
}
