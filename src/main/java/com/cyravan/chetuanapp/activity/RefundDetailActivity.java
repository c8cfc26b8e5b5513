/*
 * Shows the refund state of the order passed in the launching intent and lets the user withdraw
 * that refund. onCreate reads the order and starts the detail request. The shared MyHttp callback
 * parses the response in doHttpInBackground into a RefundDetail and stores it in the bean's other
 * data. On success it copies that object into the detail field and fills the views. The button
 * opens dialog 1, whose confirm action sends the withdraw request through the same callback; when
 * that succeeds, the screen returns RESULT_OK and closes.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.model.RefundDetail;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;

import org.json.JSONObject;

/**
 * 类： RefundDetailActivity<br>
 * 说明：退款详情
 */
public class RefundDetailActivity extends TopActivity implements View.OnClickListener {
	/**
	 * Tags passed to setUniqueType so the single shared callback can tell the detail load apart
	 * from the withdraw request.
	 */
	private static final int HTTP_DETAIL = 1;
	private static final int HTTP_SUBMIT = 2;
	private Order order = null;
	private RefundDetail detail = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.refund_detail_main);
		setMyTitle(R.string.title_refund_detail);
		// The order must be present under "extra_first", because getDetail and cancel both read
		// order.orderId.
		order = (Order) getIntent().getSerializableExtra("extra_first");
		getDetail();
	}
	
	private void getDetail(){
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", order.orderId);
		bean.initData();
		bean.setUniqueType(HTTP_DETAIL);
		bean.setBaseUrl(HttpUrlStore.get("getRefundDetailInfo"));
		new HttpTask(bean, task, this, true, false);
	}
	
	private void initView(){
		ImageView arrowIcon = (ImageView)findViewById(R.id.arrow_icon);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		TextView refundStatusDetail = (TextView)findViewById(R.id.refundStatusDetail);
		TextView refundId = (TextView)findViewById(R.id.refundId);
		TextView orderId = (TextView)findViewById(R.id.orderId);
		TextView time = (TextView)findViewById(R.id.time);
		TextView status = (TextView)findViewById(R.id.status);
		TextView price = (TextView)findViewById(R.id.price);
		TextView yy = (TextView)findViewById(R.id.yy);
		TextView comment = (TextView)findViewById(R.id.comment);
		Button refundBt = (Button)findViewById(R.id.button);
		// Only states 3 and 4 change the icon, title and status text; any other state keeps the
		// layout defaults but still fills the fields below. In state 4 the button is hidden, so a
		// finished refund cannot be withdrawn from here.
		if(detail.orderState == 3){
			arrowIcon.setBackgroundResource(R.drawable.refund_detial_wait_icon);
			tvTitle.setText(R.string.refund_detail_wait);
			refundStatusDetail.setText(R.string.refund_detail_wait_detail);
			status.setText(R.string.refund_detail_status_wait);
		}else if(detail.orderState == 4){
			arrowIcon.setBackgroundResource(R.drawable.deal_sucess_arrow);
			tvTitle.setText(R.string.refund_detail_success);
			refundStatusDetail.setVisibility(View.GONE);
			status.setText(R.string.refund_detail_status_success);
			refundBt.setVisibility(View.GONE);
		}
		refundId.setText(detail.refundId);
		orderId.setText(detail.orderId);
		time.setText(detail.date);
		// The server's amount string is shown with the currency suffix resource appended, e.g.
		// "12.50" followed by that suffix.
		price.setText(detail.refundMoney + getString(R.string.price_yuan_yy));
		yy.setText(detail.refundReason);
		comment.setText(detail.desc);
		// The listener is attached only once data has arrived, so tapping the button before the
		// detail loads does nothing.
		findViewById(R.id.button).setOnClickListener(this);
	}
	
	private MyHttp task = new MyHttp(){
		public boolean doHttpInBackground(HttpBean bean,Object cxt){
			boolean flag = super.doHttpInBackground(bean, cxt);
			if(flag){
				// Only the detail response is parsed; for the withdraw request, success alone is
				// enough.
				if(bean.getUniqueType() == HTTP_DETAIL){
					JSONObject jsonObj = bean.getResponseJson().optJSONObject("dataList");
					RefundDetail tempDetail = new RefundDetail();
					tempDetail.refundId = JsonUtils.getString(jsonObj, "refundId");
					tempDetail.orderId = JsonUtils.getString(jsonObj, "orderId");
					tempDetail.orderState = JsonUtils.getInt(jsonObj, "orderState");
					tempDetail.refundMoney = JsonUtils.getString(jsonObj, "refundMoney");
					tempDetail.date = JsonUtils.getString(jsonObj, "date");
					tempDetail.refundReason = JsonUtils.getString(jsonObj, "refundReason");
					tempDetail.desc = JsonUtils.getString(jsonObj, "desc");
					// The parsed object reaches onHttpExecuteSuccess through the bean's other-data
					// map instead of being written to the activity field here.
					bean.getOtherData().put("detail", tempDetail);
				}
			}
			return flag;
		}
		
		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			if(bean.getUniqueType() == HTTP_DETAIL){
				detail = (RefundDetail)bean.getOtherData().get("detail");
				// If nothing was stored under "detail", the views keep their layout defaults.
				if(detail != null)
					initView();
			}else if(bean.getUniqueType() == HTTP_SUBMIT){
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}
		
	};

	protected Dialog onCreateDialog(int id,Bundle bundle){
		Dialog dialog = null;
		// Id 1 is the withdraw confirmation raised from onClick; other ids are passed to the
		// superclass.
		if(id == 1){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.refund_detail_dialog_message);
			// The positive slot carries the cancel label and the negative slot carries the confirm
			// label, so only the negative button sends the request.
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			builder.setNegativeButton(R.string.comfirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					cancel();
				}
			});
			dialog = builder.create();
		}else
		dialog = super.onCreateDialog(id, bundle);
		return dialog;
	}
	
	/**
	 * Withdraws the refund for the same order; success lands in the HTTP_SUBMIT branch, which
	 * finishes with RESULT_OK.
	 */
	private void cancel(){
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("orderId", order.orderId);
		bean.initData();
		bean.setUniqueType(HTTP_SUBMIT);
		bean.setBaseUrl(HttpUrlStore.get("abolishRefundById"));
		new HttpTask(bean, task, this, true, false);
	}
	
	@Override
	public void onClick(View v) {
		if(R.id.button == v.getId()){
			showRlDialog(1, null);
		}
	}
}
