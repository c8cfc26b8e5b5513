/*
 * Static screen that sizes an image to a fixed 678:410 ratio across the screen width less 10dp on
 * each side; its one button closes the screen.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cn.cyravan.R;
import com.rl01.lib.utils.UIUtils;

public class DealProgressActivity extends TopActivity implements View.OnClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_progress_main);
		setMyTitle(R.string.title_deal_progress);
		findViewById(R.id.button).setOnClickListener(this);
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		// Example: 1080px wide with 10dp as 30px leaves 1020, so the height is 410*1020/678 = 616
		// after integer division.
		lp.height = 410*(getWindowManager().getDefaultDisplay().getWidth() - UIUtils.dip2px(this, 10) * 2) / 678 ;
		imageView.setLayoutParams(lp);
	}

	@Override
	public void onClick(View v) {
		if (R.id.button == v.getId()) {
			finish();
		}
	}
}
