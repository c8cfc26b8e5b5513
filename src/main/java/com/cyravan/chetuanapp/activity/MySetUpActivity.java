/*
 * Shows a profile summary (avatar, name, points) and opens the related screen for each tappable
 * entry. The views are first filled from the user cached in MyPrefer. When a phone is stored, user
 * info is then requested with that phone in a Base64-encoded JSON query parameter. The success
 * callback saves the parsed user to MyPrefer and redraws from it. Because both onCreate and
 * onResume send the request, a first launch sends it twice.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.User;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.widget.RadiusImageView;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;

public class MySetUpActivity extends TopActivity implements View.OnClickListener {

	private User curUser;
	private RadiusImageView headImg;
	private TextView name, jifen;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setup_main);
		setMyTitle(R.string.tab_3);
		// The left title button is hidden on this screen.
		setLeftButtonVisible(View.INVISIBLE);
		headImg = (RadiusImageView) findViewById(R.id.head_img);
		name = (TextView) findViewById(R.id.username);
		// 积分
		jifen = (TextView) findViewById(R.id.integration);

		findViewById(R.id.user_info).setOnClickListener(this);
		findViewById(R.id.integration).setOnClickListener(this);
		findViewById(R.id.setup).setOnClickListener(this);
		findViewById(R.id.giftSL).setOnClickListener(this);
		findViewById(R.id.giftChax).setOnClickListener(this);
		findViewById(R.id.myOrder).setOnClickListener(this);
		findViewById(R.id.myTuikuan).setOnClickListener(this);
		findViewById(R.id.myCoupon).setOnClickListener(this);
		findViewById(R.id.lottery_draw).setOnClickListener(this);
		findViewById(R.id.integration_shop).setOnClickListener(this);
		// 获取折价券
		findViewById(R.id.discount_pay).setOnClickListener(this);
		resetUserInfo();
		String phone = MyPrefer.getInstance().getPhone();
		if(StringUtils.notNull(phone)) {
			// The phone is placed into single-quoted JSON text, which is Base64-encoded and passed
			// as the data parameter; type 0 is the request's unique type.
			loadData(HttpUrlStore.get("getUserInfo"), Base64.encodeUTF8("{'phone': '"+ MyPrefer.getInstance().getPhone() + "'}") , 0);
		}
		// The dialPhoto image is loaded into a new ImageView that is never added to the layout, so
		// nothing on this screen shows it.
		new ImgUtil().load(HttpUrlStore.get("dialPhoto"),new ImageView(this));
	}

	public void onResume() {
		String phone = MyPrefer.getInstance().getPhone();
		if(StringUtils.notNull(phone)) {
			loadData(HttpUrlStore.get("getUserInfo"), Base64.encodeUTF8("{'phone': '"+ MyPrefer.getInstance().getPhone() + "'}") , 0);
		}
		super.onResume();
	}

	/**
	 * Redraws from whatever user MyPrefer holds. It does nothing if no user is cached or the views
	 * are not yet bound. An empty photo falls back to the default head drawable.
	 */
	private void resetUserInfo() {
		curUser = MyPrefer.getInstance().getUser();
		if (curUser != null && name != null) {
			if (StringUtils.isNull(curUser.photo)) {
				headImg.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_headimg_default));
				headImg.invalidate();
			} else {
				new ImgUtil().load(curUser.photo, headImg); //设置头像
			}
			name.setText(curUser.name); //设置用户姓名
			jifen.setText("积分: " + curUser.jifen); //更改积分
		}
	}

	@Override
	public void onClick(View v) {
		// Each entry opens its own screen. Only the coupon screen uses a request code (200), which
		// onActivityResult checks.
		switch (v.getId()) {
		case R.id.discount_pay: {
			// 折价券
			Intent intent = new Intent(this, DiscountPayActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.giftChax:
			{
				Intent intent = new Intent(this, ApplyGiftQueryActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.giftSL: // 申请领取礼品
		{
			Intent intent = new Intent(this, ApplyGiftActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.integration:
		   {
			Intent intent = new Intent(this, IntegrationHistoryActivity.class);
			startActivity(intent);
		   }
			break;
		case R.id.integration_shop:
			startActivity(new Intent(this, IntegrationShopActivity.class));
			break;
		case R.id.lottery_draw:
			startActivity(new Intent(this, LotteryDrawActivity.class));
			break;
		case R.id.myCoupon:
			{
				Intent intent = new Intent(this, CouponActivity.class);
				startActivityForResult(intent, 200);
			}
			break;
		case R.id.myOrder:
			{
				Intent intent = new Intent(this, MyOrderListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.myTuikuan:
			{
				Intent intent = new Intent(this, MyRefundListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.setup:
			{
				Intent intent = new Intent(this, SetupActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.user_info:
			{
				Intent intent = new Intent(this, UserInfoActivity.class);
				startActivity(intent);
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results without data are ignored. When the coupon screen reports USE_COUPON, the hosting
		// MainTabActivity switches to tab "0"; the cast requires this activity to run inside it.
		if (data != null && requestCode == 200) {
			if (data.getBooleanExtra("USE_COUPON", false)) {//从CouponActivity返回之后,切换到首页
				((MainTabActivity) getParent()).setCurrentId("0");
			}
		}
	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			return super.doHttpInBackground(bean, cxt);
		}

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			// The Gson response is mapped to a User and saved, then resetUserInfo reads it back
			// from MyPrefer to refresh the views.
			MyPrefer.getInstance().saveUser(ModelUtil.jsonToModel(bean.getResponseGson(),User.class));//更新本地用户信息
			resetUserInfo();
		}

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		}

	};
    
	/**
	 * The data string is appended to the URL without escaping. Gson parsing is switched on so the
	 * success callback can read getResponseGson.
	 */
	private void loadData(String url, String data, int type) {
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(url + "?data="+data);
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		Log.e("xiyuan", bean.getBaseUrl());
		new HttpTask(bean, task, this);
	}

}
