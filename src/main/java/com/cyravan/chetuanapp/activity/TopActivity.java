/*
 * Base screen that other activities extend, giving them a shared title bar, optional listening for
 * city changes, Umeng analytics session hooks and an optional social-share panel. A subclass turns
 * sharing on by overriding supportShare to return true and supplies the text, title, image URL and
 * target URL by overriding the four getShare methods. share() then rebuilds the content for each
 * platform from those getters and opens the panel. City updates arrive as a broadcast only after
 * registerLocation has been called, and onDestroy unregisters only in that case. Most title-bar
 * methods use the view returned by a fixed id without a null check, so the layout must contain
 * those ids.
 */
package com.cyravan.chetuanapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.util.Constants;
import com.cn.cyravan.R;
import com.rl01.lib.ui.BaseActivity;
import com.rl01.lib.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.SmsHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.umeng.socialize.yixin.controller.UMYXHandler;
import com.umeng.socialize.yixin.media.YiXinShareContent;

public class TopActivity extends BaseActivity
{

	/**
	 * Cached lazily by setMyTitle and stays null until a lookup of R.id.title succeeds.
	 */
	private TextView tvTitle;
	/**
	 * Set only by registerLocation; onDestroy checks it because unregistering a receiver that was
	 * never registered throws IllegalArgumentException.
	 */
	private boolean locationFlag = false;
	/**
	 * Registered through the activity's registerReceiver, so onReceive runs on the main thread and
	 * may touch views directly.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (Constants.ACTION_LOCATION_CHANGE.equals(action))
			{
				// The new city is read from the MyPrefer cache, not from the intent extras, so the
				// cache must be updated before this action is broadcast. Unlike updateLocation,
				// this path has no null check on the view.
				TextView tv = (TextView) findViewById(R.id.locationText);
				tv.setText(MyPrefer.getInstance().getLocation().cityName);
				// NewsListActivity.instance is a static field; the null check skips the callback
				// when that field is not set.
				if(NewsListActivity.instance!=null){
					NewsListActivity.instance.onLocationChanged();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// supportShare() is called during onCreate. A subclass override must not rely on fields
		// the subclass sets after calling super.onCreate. While it returns false, mController
		// stays null, so share() and initShareContent() must not be called.
		if (supportShare())
		{
			initShare();
		}
	}

	/**
	 * Once called, the receiver stays registered until onDestroy.
	 */
	public void registerLocation()
	{
		locationFlag = true;
		IntentFilter filter = new IntentFilter(Constants.ACTION_LOCATION_CHANGE);
		registerReceiver(receiver, filter);
	}

	private void initShare()
	{

		// Must run before configPlatforms, which dereferences mController.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		configPlatforms();

	}

	/**
	 * Non-null only when supportShare returned true during onCreate.
	 */
	private UMSocialService mController = null;

	/**
	 * Registers SSO handlers for Sina and Tencent Weibo, then adds handlers for QQ, QZone, WeChat,
	 * WeChat Moments, SMS, Yixin and the Yixin circle to the SDK.
	 */
	private void configPlatforms()
	{
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
		addQQQZonePlatform();
		addWXPlatform();
		addSMS();
		addYXPlatform();
	}

	/**
	 * Two handlers share one app id; the second is switched to the circle target by
	 * setToCircle(true), and only the first has its loading dialog disabled.
	 */
	private void addYXPlatform()
	{
		String appId = "YOUR_YIXIN_APP_ID";
		UMYXHandler yixinHandler = new UMYXHandler(this, appId);
		yixinHandler.enableLoadingDialog(false);
		yixinHandler.addToSocialSDK();
		// 添加易信朋友圈
		UMYXHandler yxCircleHandler = new UMYXHandler(this, appId);
		yxCircleHandler.setToCircle(true);
		yxCircleHandler.addToSocialSDK();
	}

	private void addSMS()
	{
		SmsHandler smsHandler = new SmsHandler();
		smsHandler.addToSocialSDK();

	}

	/**
	 * QQ and QZone are registered with the same app id and key.
	 */
	private void addQQQZonePlatform()
	{
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.addToSocialSDK();

		// 添加QZone平台
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();

	}

	private void addWXPlatform()
	{
		// 微信 appid appsecret
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(this, appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();
	}

	/**
	 * Sets the default content, then builds one content object per platform and passes each to
	 * setShareMedia. Every value is read fresh from the getters, so subclass state that changes
	 * between calls shows up on the next share(). A single UMImage is shared by all platforms.
	 * Sina gets no target URL, and Moments uses the content string as its title.
	 */
	public void initShareContent()
	{
		mController.setShareContent(getShareContent());
		// 设置分享图片, 参数2为图片的url地址
		UMImage urlImage = new UMImage(this, getShareImgUrl());

		// 设置QQ空间分享内容
		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(getShareContent());
		qzone.setTargetUrl(getShareUrl());
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		// 设置QQ分享内容
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(getShareTitle());
		qqShareContent.setShareContent(getShareContent());
		qqShareContent.setTargetUrl(getShareUrl());
		qqShareContent.setShareImage(urlImage);
		mController.setShareMedia(qqShareContent);

		// 设置微信好友分享内容
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareContent(getShareContent());
		weixinContent.setTargetUrl(getShareUrl());
		weixinContent.setShareImage(urlImage);
		mController.setShareMedia(weixinContent);

		// 设置微信朋友圈分享内容
		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setShareContent(getShareContent());
		circleMedia.setTitle(getShareContent());
		circleMedia.setTargetUrl(getShareUrl());
		circleMedia.setShareImage(urlImage);
		mController.setShareMedia(circleMedia);

		// 设置腾讯微博分享内容
		TencentWbShareContent tencent = new TencentWbShareContent();
		tencent.setShareContent(getShareContent());
		tencent.setTargetUrl(getShareUrl());
		tencent.setShareImage(urlImage);
		mController.setShareMedia(tencent);

		// 新浪微博
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setShareContent(getShareContent());
		sinaContent.setShareImage(urlImage);
		mController.setShareMedia(sinaContent);
		
		// 易信
		YiXinShareContent yixinContent = new YiXinShareContent(getShareContent());
		yixinContent.setTargetUrl(getShareUrl());
		yixinContent.setShareImage(urlImage);
		mController.setShareMedia(yixinContent);
	}

	/**
	 * Defaults return empty strings; subclasses that enable sharing override these four getters.
	 */
	public String getShareTitle()
	{
		return "";
	}

	public String getShareContent()
	{
		return "";
	}

	public String getShareImgUrl()
	{
		return "";
	}

	public String getShareUrl()
	{
		return "";
	}

	/**
	 * Requires supportShare to have returned true during onCreate. Content is rebuilt before the
	 * panel opens so that current getter values are used. setPlatforms limits the panel to these
	 * eight platforms.
	 */
	public void share()
	{

		initShareContent();
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
				SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT, SHARE_MEDIA.YIXIN, SHARE_MEDIA.SMS);
		mController.openShare(this, false);
	}

	public boolean supportShare()
	{
		return false;
	}

	@Override
	protected void onDestroy()
	{
		// super.onDestroy runs first, and the receiver is unregistered only if registerLocation
		// ran earlier.
		super.onDestroy();
		if (locationFlag)
		{
			unregisterReceiver(receiver);
		}
	}

	/**
	 * If the layout has no R.id.title, the lookup is repeated on every call and the call does
	 * nothing.
	 */
	public void setMyTitle(String title)
	{
		if (tvTitle == null)
		{
			tvTitle = (TextView) findViewById(R.id.title);
		}
		if (tvTitle != null)
		{
			tvTitle.setText(title);
		}
	}

	/**
	 * Takes a string resource id rather than text.
	 */
	public void setMyTitle(int title)
	{
		if (tvTitle == null)
		{
			tvTitle = (TextView) findViewById(R.id.title);
		}
		if (tvTitle != null)
		{
			tvTitle.setText(title);
		}
	}

	public void setLeftIcon(int iconRes)
	{
		ImageView imageView = (ImageView) findViewById(R.id.back);
		imageView.setBackgroundResource(iconRes);
	}

	/**
	 * Also makes the button visible, so a separate setRightButtonVisible call is not needed.
	 */
	public void setRightIcon(int iconRes)
	{
		ImageView imageView = (ImageView) findViewById(R.id.rButton);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageResource(iconRes);
	}

	/**
	 * The location view and the back button share the left slot and are shown one at a time; the
	 * label is refreshed from the cache at once.
	 */
	public void setLocationVisible()
	{
		findViewById(R.id.location).setVisibility(View.VISIBLE);
		findViewById(R.id.back).setVisibility(View.GONE);
		updateLocation();
	}

	public void setLeftButtonVisible()
	{
		findViewById(R.id.back).setVisibility(View.VISIBLE);
		findViewById(R.id.location).setVisibility(View.GONE);
	}
	
	/**
	 * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE; the location view is hidden in
	 * every case.
	 */
	public void setLeftButtonVisible(int visibility)
	{
		findViewById(R.id.back).setVisibility(visibility);
		findViewById(R.id.location).setVisibility(View.GONE);
	}
	
	
	public void setRightButtonVisible()
	{
		findViewById(R.id.rButton).setVisibility(View.VISIBLE);
	}
	
	public void setRightText(String content){
		((TextView)findViewById(R.id.tvRightBtn)).setText(content);
	}
	
	public void setRightText(int resid){
		((TextView)findViewById(R.id.tvRightBtn)).setText(resid);
	}

	public void setRightTextVisibility(int visibility){
		findViewById(R.id.tvRightBtn).setVisibility(visibility);
	}

	/**
	 * Does nothing by default; subclasses override it. The public void method taking a View
	 * matches the signature that android:onClick requires.
	 */
	public void onRightTextClick(View view)
	{
	}

	public void onBack(View view)
	{
		finish();
	}

	/**
	 * The right button opens the search list by default; subclasses can override this.
	 */
	public void onRightClick(View view)
	{
		Intent intent = new Intent(this, SearchListActivity.class);
		startActivity(intent);
	}

	public void onLocationClick(View view)
	{
		Intent intent = new Intent(this, SelectCityListActivity.class);
		startActivity(intent);
	}

	/**
	 * Null-safe, so it can be called on layouts that lack the location label.
	 */
	public void updateLocation()
	{

		TextView tv = (TextView) findViewById(R.id.locationText);
		if (tv != null)
		{
			tv.setText(MyPrefer.getInstance().getLocation().cityName);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause below so that Umeng can track sessions for each
		// screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
		// Hides the soft keyboard whenever the screen leaves the foreground.
		UIUtils.dismissInput(this);
	}
	
	
}
