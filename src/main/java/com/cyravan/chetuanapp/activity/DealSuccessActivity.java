/*
 * Confirmation screen after signing up. It reads a list of deals and the signed-up DealDetail from
 * the intent, titles the screen with the detail's name, and fills up to four fixed slots with
 * those deals. Tapping a filled slot opens DealDetailActivity for the deal stored as that slot's
 * tag. The right title icon starts sharing.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.DealDetail;
import com.cn.cyravan.R;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

/** 
 * 报名成功.
 */

public class DealSuccessActivity extends TopActivity {

	private List<Deal> list = new ArrayList<Deal>();
	private DealDetail detail = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_success_main);
		// The unchecked cast may yield null if the extra is absent; initView treats null like an
		// empty list.
		list = (List<Deal>) getIntent().getSerializableExtra("extra_first");
		detail = (DealDetail) getIntent().getSerializableExtra("extra_second");
		setMyTitle(detail.serialName);
		initView();
		setRightIcon(R.drawable.deal_share_btn);
	}

	private void initView() {
		// The layout has four fixed slots, so deals past index 3 are not shown. With two deals,
		// slots 0 and 1 are filled and slots 2 and 3 turn INVISIBLE, which keeps their space.
		for (int i = 0; i < 4; i++) {
			// Ids are looked up by name, so the layout must define layout0 to layout3 and, inside
			// each, imageViewN, dealNameN and numN.
			LinearLayout layout = (LinearLayout) findViewById(BaseApplication.getChildId("layout" + i));
			if (list == null || i > list.size() - 1) {
				layout.setVisibility(View.INVISIBLE);
			} else {
				initSonView(layout, i, list.get(i));
			}
		}

	}

	private void initSonView(LinearLayout layout, int index, Deal deal) {
		ImageView imageView = (ImageView) layout.findViewById(BaseApplication.getChildId("imageView" + index));
		TextView carName = (TextView) layout.findViewById(BaseApplication.getChildId("dealName" + index));
		TextView num = (TextView) layout.findViewById(BaseApplication.getChildId("num" + index));
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Two tiles per row: on a 1080px screen with 30dp as 90px, each is (1080-90)/2 = 495 wide
		// and 330 high.
		int width = (getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(this, 30)) / 2;
		lp.width = width;
		lp.height = width * 2 / 3;
		imageView.setLayoutParams(lp);
		IImage.displayImage(deal.photo, imageView);
		carName.setText(deal.carName);
		// The resource string is filled with the count and then parsed as HTML, so markup in the
		// resource styles the text.
		num.setText(Html.fromHtml(String.format(getString(R.string.home_tiem_deal_num), deal.num)));
		// The tag carries the deal to the shared click listener below.
		layout.setTag(deal);
		layout.setOnClickListener(clicker);
	}

	private View.OnClickListener clicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// Untagged slots, which are never filled, do nothing when clicked.
			if (obj != null) {
				Deal deal = (Deal)obj;
				Intent intent = new Intent(DealSuccessActivity.this, DealDetailActivity.class);
				intent.putExtra("extra_first", deal);
				startActivity(intent);
			}
		}
	};
	@Override
	public void onRightClick(View view) {
		share();
	}

	@Override
	public boolean supportShare() {
		return true;
	}
	
	@Override
	public String getShareContent() {
		return super.getShareContent();
	}
	
	@Override
	public String getShareImgUrl() {
		return super.getShareImgUrl();
	}

}
