/*
 * Displays a web page inside the app under a top bar, with an optional share button. onCreate
 * reads the title and url extras, turns on JavaScript and loads the page. The share getters read
 * their values straight from the launching intent, so the inherited share() gets whatever the
 * caller passed, or null for a missing extra.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cn.cyravan.R;

/**
 * Shows a page inside the app. Extras: title, url, and for sharing supportShare (default true),
 * shareUrl, shareTitle, shareContent, shareImg.
 */
public class WebViewActivity extends TopActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		setMyTitle(getIntent().getStringExtra("title"));
		// supportShare defaults to true, so the share icon shows unless the caller passes
		// supportShare=false.
		if (supportShare()) {
			setRightIcon(R.drawable.deal_share_btn);
		}
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient makes followed links load inside this WebView instead of being
		// handed to an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public boolean supportShare() {
		return getIntent().getBooleanExtra("supportShare", true);
	}

	@Override
	public void onRightClick(View view) {
		share();
	}

	@Override
	public String getShareTitle() {
		return getIntent().getStringExtra("shareTitle");
	}

	@Override
	public String getShareContent() {
		return getIntent().getStringExtra("shareContent");
	}

	@Override
	public String getShareImgUrl() {
		return getIntent().getStringExtra("shareImg");
	}

	@Override
	public String getShareUrl() {
		return getIntent().getStringExtra("shareUrl");
	}
}
