/*
 * Builds the home frame as four tabs tagged "0" to "3", each hosting its own activity. Tab "3"
 * needs a stored login token: without one, the selection is bounced back to the previous tab and
 * the login screen opens. onActivityResult and onResume keep the current tab in line with the
 * login state. A location-change broadcast triggers a request for the city's activity, whose photo
 * and link drive a draggable floating image that opens a web page. Back presses go through
 * DoubleBackPressUtil to decide between exiting and showing a warning toast.
 */
package com.cyravan.chetuanapp.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.ActivityInfo;
import com.cyravan.chetuanapp.receiver.PublicReceiver;
import com.cyravan.chetuanapp.util.BuglyUtils;
import com.cyravan.chetuanapp.util.Constants;
import com.cyravan.chetuanapp.util.DoubleBackPressUtil;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cyravan.chetuanapp.widget.DragableImageView;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.PreferUtils;
import com.rl01.lib.utils.StringUtils;
import com.umeng.update.UmengUpdateAgent;

/**
 * 首页框架
 * 
 */
public class MainTabActivity extends TabActivity {

    public static final int REQUEST_USE_COUPON = 200;

    private TabHost tabHost;
    private DoubleBackPressUtil doubleBackPressUtil;
    /**
     * Tag of the last tab the user may stay on, which is the tab to fall back to when tab "3" is
     * refused.
     */
    private String currentId;

    private DragableImageView activityCenter;
    /**
     * Last activity info received; it stays as it was when a request fails.
     */
    private ActivityInfo activityInfo;
    private PublicReceiver publicReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        doubleBackPressUtil = new DoubleBackPressUtil();

        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        View homeTabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView homeTabLabel = (TextView) homeTabView.findViewById(R.id.tab_label);
        homeTabLabel.setText("首页");
        ImageView homeTabImg = (ImageView) homeTabView.findViewById(R.id.tab_img);
        homeTabImg.setImageResource(R.drawable.sell_item_icon_bg);

        View carTabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView carTabLabel = (TextView) carTabView.findViewById(R.id.tab_label);
        carTabLabel.setText(getString(R.string.tab_1));
        ImageView carTabImg = (ImageView) carTabView.findViewById(R.id.tab_img);
        carTabImg.setImageResource(R.drawable.select_car_item_icon_bg);

        View newsTabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView newsTabLabel = (TextView) newsTabView.findViewById(R.id.tab_label);
        newsTabLabel.setText(getString(R.string.tab_2));
        ImageView newsTabImg = (ImageView) newsTabView.findViewById(R.id.tab_img);
        newsTabImg.setImageResource(R.drawable.news_item_icon_bg);

        View myTabView = LayoutInflater.from(this).inflate(R.layout.tab_item, null);
        TextView myTabLabel = (TextView) myTabView.findViewById(R.id.tab_label);
        myTabLabel.setText(getString(R.string.tab_3));
        ImageView myTabImg = (ImageView) myTabView.findViewById(R.id.tab_img);
        myTabImg.setImageResource(R.drawable.my_item_icon_bg);

        // Switching back to currentId from inside this listener fires it again with that tag,
        // which just stores the same tag.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (StringUtils.isNull(PreferUtils.getInstance().getToken())) { // 是否登录状态
                    // 如果是我的

                    if ("3".equals(tabId)) {
                        // Request code 100 is matched in onActivityResult.
                        tabHost.setCurrentTabByTag(currentId);
                        Intent intent = new Intent(MainTabActivity.this, LoginActivity.class);
                        startActivityForResult(intent, 100);
                    } else {
                        currentId = tabId;
                    }
                } else {
                    // 已登录，直接切换
                    currentId = tabId;
                }
            }
        });

        // The tags given here are the ones the login checks compare against, so tab "3" is the one
        // behind login.
        Intent homeIntent = new Intent(this, TeMaiListActivity.class);
        setIndicator(homeTabView, "0", homeIntent);

        Intent carIntent = new Intent(this, SelectCarListActivity.class);
        setIndicator(carTabView, "1", carIntent);

        Intent newsIntent = new Intent(this, NewsListActivity.class);
        setIndicator(newsTabView, "2", newsIntent);
        Intent myIntent = new Intent(this, MySetUpActivity.class);
        setIndicator(myTabView, "3", myIntent);

        // Asks for a full rather than a delta update, on any network type.
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);

        activityCenter = (DragableImageView) findViewById(R.id.activity_center);
        // Does nothing until an activity with a non-empty url has been received.
        activityCenter.setOnClickListener(new DragableImageView.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activityInfo != null && StringUtils.notNull(activityInfo.url)) {
                    Intent intent = new Intent(MainTabActivity.this, WebViewActivity.class);
                    intent.putExtra("supportShare", false);
                    intent.putExtra("title", "活动");
                    intent.putExtra("url", activityInfo.url);
                    startActivity(intent);
                }
            }
        });

        // In this class, activity info is loaded only from this receiver, so the floating image
        // keeps its layout state until a location change is broadcast.
        publicReceiver = new PublicReceiver();
        publicReceiver.setReceiveListener(new PublicReceiver.OnReceiveListener() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadActivityInfo();
            }
        });
        registerReceiver(publicReceiver,
                new IntentFilter(Constants.ACTION_LOCATION_CHANGE));

		// 检查更新
		BuglyUtils.checkUpdate();
	}

    /**
     * Pairs with registerReceiver in onCreate; the receiver has to be unregistered before the
     * activity goes away.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(publicReceiver);
        super.onDestroy();
    }

    private void loadActivityInfo() {
        String chooseCityId = MyPrefer.getInstance().getLocation().cityId;

        // With no chosen city, no request is sent and the previous activity info stays.
        if (StringUtils.notNull(chooseCityId)) {
            loadData(HttpUrlStore.get("getActivitieInfo"), Base64.encodeUTF8("{'cityId': '"
                    + chooseCityId + "'}"), 0);
        }
    }

    /**
     * On return to this screen, moves from tab "3" to tab "0" if the token is now empty.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String tag = tabHost.getCurrentTabTag();
        if ("3".equals(tag)) {
            if (StringUtils.isNull(PreferUtils.getInstance().getToken())) {
                currentId = "0";
                tabHost.setCurrentTabByTag(currentId);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On a successful login, tab "3" is selected; otherwise the tab chosen before the refused
        // switch is shown again.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                currentId = "3";
            }
            tabHost.setCurrentTabByTag(currentId);
        }
    }

    /**
     * Lets the hosted activities switch tabs; the tab change listener still applies the login
     * check.
     */
    public void setCurrentId(String currentId) {
        this.currentId = currentId;
        tabHost.setCurrentTabByTag(currentId);
    }

    private void setIndicator(View indicator, String tag, Intent content) {
        // Each indicator is inflated with no parent, so every call here adds its tab; a view
        // already attached elsewhere would be skipped.
        if (indicator.getParent() == null) {
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag)
                    .setIndicator(indicator).setContent(content);
            tabHost.addTab(tabSpec);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events are always consumed here and not passed to super.dispatchKeyEvent; other
        // keys go through normal dispatch.
        boolean consumed = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // The down and up of each press are counted as one press; the repeated downs of a held
            // key are taken but not counted.
            int doWhat = event.getRepeatCount() == 0 ? doubleBackPressUtil.onBackPress() : 0;
            // A result of -1 from the helper closes the screen, 1 asks the user to press again,
            // and the 0 given for a repeated down does nothing.
            if (-1 == doWhat) {
                finish();
            } else if (1 == doWhat) {
                Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show();
            }
        } else {
            consumed = super.dispatchKeyEvent(event);
        }
        return consumed;
    }

    /**
     * The Base64 data goes into the query string and the type tag is kept in the bean.
     */
    private void loadData(String url, String data, int type) {
        MyHttpBean bean = new MyHttpBean();
        bean.setBaseUrl(url + "?data=" + data);
        bean.setUniqueType(type);
        bean.setIsGsonUsed(true);
        new HttpTask(bean, task, this);
    }

    private MyHttp task = new MyHttp() {
        @Override
        public boolean doHttpInBackground(HttpBean httpBean, Object cxt) {
            return super.doHttpInBackground(httpBean, cxt);
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            // Every successful response is read as activity info, since type 0 is the only request
            // this class sends.
            super.onHttpExecuteSuccess(bean, cxt);
            /** 获取活动信息 */
            activityInfo = ModelUtil.jsonToModel(bean.getResponseGson(), ActivityInfo.class);
            // The image is shown only when both a photo and a link are present, and only after the
            // photo has loaded; otherwise it is hidden.
            if (StringUtils.notNull(activityInfo.photo)
                    && StringUtils.notNull(activityInfo.url)) {
                new ImgUtil() {
                    @Override
                    protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        view.setVisibility(View.VISIBLE);
                    };
                }.loadWithoutDefault(activityInfo.photo, activityCenter);
            } else {
                activityCenter.setVisibility(View.GONE);
            }
        }

        // A failed request leaves the floating image and activityInfo as they were.
        @Override
        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            super.onHttpExecuteFailed(bean, cxt);
        }
    };
}
