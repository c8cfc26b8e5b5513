/*
 * Home list screen: a pull-to-refresh list topped by an auto-scrolling banner and a row of hot
 * cars. onCreate builds the list, adds the header and footer, and puts the list into the
 * refreshing state, which fires refreshListener, then refresh, then getData. A successful response
 * replaces the banner, hot-car and model lists in place, then rebuilds the banner adapter and
 * hot-car views and notifies CarHomeAdapter, which holds mData3BeanList itself. A broadcast
 * receiver for REFRESH_TEMAILIST reloads the data when the intent carries a couponId. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.blankj.utilcode.util.ConvertUtils;
import com.cyravan.chetuanapp.CheApplication;
import com.cyravan.chetuanapp.adapter.CarHomeAdapter;
import com.cyravan.chetuanapp.adapter.LoopPagerAdapter;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.IndexInfo;
import com.cyravan.chetuanapp.network.NetworkManager;
import com.cyravan.chetuanapp.receiver.PublicReceiver;
import com.cyravan.chetuanapp.util.GlideUtils;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapterClick;
import com.tmall.ultraviewpager.UltraViewPager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 车团排次列表
 * 
 */
public class TeMaiListActivity extends TopActivity implements PublicReceiver.OnReceiveListener {

    private PullToRefreshListView listView = null;
    private CarHomeAdapter adapter = null;
    private List<Deal> list = new ArrayList<Deal>();

    private String nextUrl;
    private Integer couponId;
    private final static int HTTP_REFRESH = 1;
    private final static int HTTP_LOADMORE = 2;
    private boolean flag = true;

    //首页轮播图
    UltraViewPager mUltraViewPager;
    //首页轮播图的数据
    private List<IndexInfo.Data1Bean> mData1BeanList = new ArrayList<>();
    //首页轮播图的图片
    private List<String> mImageList = new ArrayList<>();
    //首页热门车型
    LinearLayout mLlHotCarLayout;
    //首页热门数据
    private List<IndexInfo.Data2Bean> mData2BeanList = new ArrayList<>();
    //首页车型列表数据
    private List<IndexInfo.Data3Bean> mData3BeanList = new ArrayList<>();
    //轮播图适配器
    private LoopPagerAdapter mLoopPagerAdapter;
    //接受更新数据刷新
    private PublicReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.temai_main);
        setMyTitle(R.string.tab_0);

        updateLocation();
        setLocationVisible();
        setRightButtonVisible();

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // The adapter keeps this list object, so getData must refill it with clear and addAll
        // rather than assign a new list.
        adapter = new CarHomeAdapter(this, mData3BeanList);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(refreshListener);
        initHeader();
        addFooter();
        registerLocation();
        // Only pull-down refresh is enabled; there is no pull-up gesture for paging.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Starts the first load without a user gesture by entering the refreshing state, which
        // calls refreshListener.
        listView.setRefreshing();

        //接收刷新列表的广播
        refreshReceiver = new PublicReceiver();
        refreshReceiver.setReceiveListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.REFRESH_TEMAILIST");
        // A high priority puts this receiver early when the broadcast is delivered in order.
        intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        couponId = null;
        // The int extra defaults to -1 when absent. An intent without "couponId" causes no reload,
        // while one carrying 5 reloads and then clears the field.
        if (intent != null && (couponId = intent.getIntExtra("couponId", -1)) != -1) {
            refresh();
            couponId = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate so the destroyed activity stays unregistered.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * 添加头部
     */

    private void initHeader() {
        // 增加头部
        View view = getLayoutInflater().inflate(R.layout.header_te_mai, listView, false);
        mUltraViewPager = view.findViewById(R.id.ultraViewPager);
        mLlHotCarLayout = view.findViewById(R.id.llHotCarLayout);
        // The banner pages advance every 5000 ms.
        mUltraViewPager.setAutoScroll(5000);
        mUltraViewPager.setRatio(2.2058823f);
        listView.getRefreshableView().addHeaderView(view);
    }

    /**
     * 添加底部
     */

    private void addFooter() {
        // 增加底部
        View view = getLayoutInflater().inflate(R.layout.item_footer, listView, false);
        listView.getRefreshableView().addFooterView(view);
    }

    private void refresh() {
        getData();
    }

    private void loadmore() {
    }

    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();
        }
    };

    private IAdapterClick clicker = new IAdapterClick() {

        @Override
        public void onAdapterViewLongClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
        }

        @Override
        public void onAdapterViewClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
            //友盟统计点击车团排次
            MobclickAgent.onEvent(CheApplication.getInstance(), "um_event_000000");
            Deal deal = list.get(position);
            Intent intent = new Intent();
            // A deal with flag 1 opens NewTeMaiDetailActivity and any other value opens
            // TeMaiDetailActivity, each receiving the deal as "extra_first".
            if (deal.flag == 1) {
                intent.setClass(TeMaiListActivity.this, NewTeMaiDetailActivity.class);
            } else {
                intent.setClass(TeMaiListActivity.this, TeMaiDetailActivity.class);
            }
            intent.putExtra("extra_first", deal);
            startActivity(intent);
        }
    };

    private void getData() {
        String url = "https://app1.dealer.example/appApi/getIndexInfo";
        NetworkManager.call(url, IndexInfo.class, new NetworkManager.CallBack<IndexInfo>() {
            @Override
            public void success(IndexInfo data, String code, String msg) {
                // The refresh spinner is stopped first on both success and failure, so the list
                // never stays stuck in refreshing.
                listView.onRefreshComplete();
                // All three lists are cleared before refilling, so repeated refreshes replace the
                // data instead of appending to it.
                mData1BeanList.clear();
                mData2BeanList.clear();
                mData3BeanList.clear();
                mData1BeanList.addAll(data.getData1());
                mData2BeanList.addAll(data.getData2());
                mData3BeanList.addAll(data.getData3());
                updateBanner();
                addHotCar();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void fail(Throwable throwable) {
                listView.onRefreshComplete();
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 更新轮播图
     */
    private void updateBanner() {
        //构造图片路径
        mImageList.clear();
        for (int i = 0; i < mData1BeanList.size(); i++) {
            mImageList.add(mData1BeanList.get(i).getPhoto());
        }
        // A fresh banner adapter is built over the rebuilt image list on each refresh; banner taps
        // do nothing.
        mLoopPagerAdapter = new LoopPagerAdapter(new LoopPagerAdapter.TouchEvent() {
            @Override
            public void touch(View view, int position) {

            }
        }, mImageList, this, mUltraViewPager);
        mUltraViewPager.setAdapter(mLoopPagerAdapter);
    }

    //添加热门车
    private void addHotCar() {
        // The hot-car row is rebuilt from scratch each time, so old cards do not accumulate.
        mLlHotCarLayout.removeAllViews();
        for (int i = 0; i < mData2BeanList.size(); i++) {
            View view = getLayoutInflater().inflate(R.layout.item_hot_car, mLlHotCarLayout, false);
            ImageView imageView = view.findViewById(R.id.ivCarImage);
            GlideUtils.loadImage(this, imageView, mData2BeanList.get(i).getPhoto());
            // The anonymous listener can only capture an effectively final copy of the loop index.
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only carId is filled in; that is what DealDetailActivity receives for the
                    // chosen hot car.
                    Deal deal = new Deal();
                    deal.carId = mData2BeanList.get(finalI).getCarid();
                    Intent intent = new Intent(TeMaiListActivity.this, DealDetailActivity.class);
                    intent.putExtra("extra_first", deal);
                    startActivity(intent);
                }
            });
            // Inflating with the LinearLayout as parent gives the view LinearLayout.LayoutParams,
            // which is why this cast holds.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            // Each card is fixed at 160 dp, converted to pixels; at a density of 3 this is 480 px.
            layoutParams.height = ConvertUtils.dp2px(160);
            mLlHotCarLayout.addView(view, layoutParams);
        }
    }
}
