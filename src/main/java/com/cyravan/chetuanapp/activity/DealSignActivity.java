/*
 * Sign-up form for one deal. It takes a DealDetail from "extra_first" and fills a header with its
 * picture, the saved city, the name and the count. Submit stays enabled only while both the name
 * and phone fields pass validation, and saved values are prefilled when a token is stored.
 * Submitting posts to "apply", and the response's "dataList" array is parsed into Deal objects.
 * Those objects and the detail are passed to DealSuccessActivity, and this form finishes.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 团购报名页.
 */
public class DealSignActivity extends  TopActivity implements View.OnClickListener {

	private EditText etName;
	private EditText etPhone;
	/**
	 * Read from the intent and dereferenced at once in onCreate, so the caller must put a
	 * DealDetail under "extra_first".
	 */
	private DealDetail detail = null;
	private Button button = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_sign_main);
		etName = (EditText) findViewById(R.id.name);
		etPhone = (EditText) findViewById(R.id.phone);
		button = (Button) findViewById(R.id.button);
		detail = (DealDetail) getIntent().getSerializableExtra("extra_first");
		setMyTitle(detail.serialName);
		button.setOnClickListener(this);
		// Starts disabled; only the two watchers below turn it on.
		button.setEnabled(false);
		etName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both watchers check both fields, so editing either one re-evaluates the pair;
				// trimming means leading or trailing spaces do not count toward validity.
				if (StringUtils.isPeopleName(etName.getText().toString().trim()) && StringUtils.isPhone(etPhone.getText().toString().trim())) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
		});

		etPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isPeopleName(etName.getText().toString().trim()) && StringUtils.isPhone(etPhone.getText().toString().trim())) {
					button.setEnabled(true);
				} else {
					button.setEnabled(false);
				}
			}
		});

		// The watchers are registered before this prefill, so setText fires them and valid saved
		// values enable the button immediately.
		if (!StringUtils.isNull(PreferUtils.getInstance().getToken())) {
			etName.setText(MyPrefer.getInstance().getName());
			etPhone.setText(MyPrefer.getInstance().getPhone());
		}
		initView();
	}

	private void initView() {
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		TextView textView = (TextView) findViewById(R.id.carTitle);
		TextView num = (TextView) findViewById(R.id.num);
		TextView textName = (TextView) findViewById(R.id.carName);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Height is two-thirds of the screen width, e.g. 1080 gives 720.
		lp.height = getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
		imageView.setLayoutParams(lp);
		IImage.displayImage(detail.serialPic, imageView);
		// Exceptions from these lookups, such as a missing location or count, are only logged, so
		// the screen still opens with partial text.
		try {
			textView.setText(MyPrefer.getInstance().getLocation().cityName);
			textName.setText(detail.serialName + getString(R.string.deal_sign_title_s));
			num.setText(detail.num);
		} catch (Exception e) {
			logger.e(e);
		}
	}

	private void sendData() {
		MyHttpBean bean = new MyHttpBean();
		bean.putValue("name", etName.getText().toString().trim());
		bean.putValue("phone", etPhone.getText().toString().trim());
		// The server identifies the deal by serialId from the detail passed in.
		bean.putValue("serialId", detail.serialId);
		bean.putValue("area", MyPrefer.getInstance().getLocation().cityName);
		bean.initData();
		bean.setBaseUrl(HttpUrlStore.get("apply"));
		new HttpTask(bean, task, this, true);
	}

	@Override
	public void onClick(View v) {
		if (R.id.button == v.getId()) {
			sendData();
		}
	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				// A missing "dataList" leaves tempList empty, so any successful response stores a
				// list, never null.
				JSONArray array = bean.getResponseJson().optJSONArray("dataList");
				List<Deal> tempList = new ArrayList<Deal>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						Deal deal = new Deal();
						deal.carId = JsonUtils.getString(json, "serialId");
						deal.photo = JsonUtils.getString(json, "serialPic");
						deal.carName = JsonUtils.getString(json, "serialName");
						deal.num = JsonUtils.getString(json, "num");
						deal.price = JsonUtils.getString(json, "serialPrice");
						tempList.add(deal);
					}
				}
				// Stored in other-data because the success callback reads it there.
				bean.getOtherData().put("list", tempList);
			}
			return flag;
		}

		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			Intent intent = new Intent(DealSignActivity.this, DealSuccessActivity.class);
			// The ArrayList is Serializable, so the cast holds; the next screen reads it back
			// under "extra_first".
			intent.putExtra("extra_first", (Serializable) bean.getOtherData().get("list"));
			intent.putExtra("extra_second", detail);
			startActivity(intent);
			// Finishing removes the filled form, so going back from the success screen skips it.
			finish();
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};

}
