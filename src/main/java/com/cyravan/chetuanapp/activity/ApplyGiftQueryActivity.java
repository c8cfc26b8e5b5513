/*
 * Shows a pull-to-refresh list of gift application records for the phone number held in MyPrefer.
 * Pulling down calls refresh(), which requests the first page. Pulling up calls loadmore(), which
 * follows nextUrl from the latest response. The background step of task parses each response into
 * a list and passes it through the bean's other-data map to the success callback. That callback
 * clears the list on a refresh or appends to it on a load-more, then calls notifyDataSetChanged,
 * which swaps to a placeholder adapter while the list is empty.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.adapter.EmptyAdapter;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.GiftInfo;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyGiftQueryActivity extends TopActivity {
    
    private PullToRefreshListView listView = null;
    /**
     * Backing data shared with adapter; only onHttpExecuteSuccess changes it.
     */
    private List<GiftInfo> list = new ArrayList<GiftInfo>();
    
    private MyAdapter adapter = null;
    
    private static final int HTTP_REFRESH = 1;
    private static final int HTTP_LOADMORE = 2;
    
    /**
     * Records which adapter the list view currently shows, so setAdapter is called only when the
     * empty/non-empty state actually flips.
     */
    private IAdapter curAdapter;
    private EmptyAdapter emptyAdapter;
    
    /**
     * Holds the next-page address from the latest successful response; while it is null or empty,
     * a pull-up only ends the refreshing state.
     */
    private String nextUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_gift_query_main);
        setMyTitle(R.string.title_apply_gift_query);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        
        adapter = new MyAdapter(this, null, list);
        listView.setAdapter(adapter);
        curAdapter = adapter;
        
        // BOTH enables pull-down (refresh) and pull-up (load more) on the same list.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(refreshListener);
        
        // Puts the list into the refreshing state on open; onCreate makes no direct call to
        // refresh().
        listView.setRefreshing(true);
    }
    
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadmore();
        };
        
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();
        };
        
    };
    
    private void refresh() {
        MyHttpBean bean = new MyHttpBean();
        bean.putValue("cellPhone", MyPrefer.getInstance().getPhone());
        // Parameters are added before initData is called; loadmore adds no parameters and uses
        // nextUrl as given.
        bean.initData();
        bean.setBaseUrl(HttpUrlStore.get("getGiftInfo"));
        // The unique type lets onHttpExecuteSuccess tell a refresh, which clears the list, from a
        // load-more, which appends.
        bean.setUniqueType(HTTP_REFRESH);
        new HttpTask(bean, task, this);
    }
    
    private void loadmore() {
        if(StringUtils.isNull(nextUrl)) {
            // Ends the pull-up indicator even though nothing is requested, so the footer does not
            // stay in the refreshing state.
            listView.onRefreshComplete();
        }else {
            MyHttpBean bean = new MyHttpBean();
            bean.setBaseUrl(nextUrl);
            bean.setUniqueType(HTTP_LOADMORE);
            new HttpTask(bean, task, this);
        }
    }
    
    class MyAdapter extends IAdapter<List<GiftInfo>> {

        public MyAdapter(Context cxt, IAdapterClick clicker, List<GiftInfo> datas) {
            super(cxt, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            GiftInfo info = datas.get(position);
            // Reuses a recycled row when one is passed in and only inflates when there is none;
            // the child views are still looked up on every call.
            if(contentView == null) {
                contentView = inflater.inflate(R.layout.apply_gift_query_item, null);
            }
            
            TextView tvId = (TextView) contentView.findViewById(R.id.tvId);
            TextView tvTime = (TextView) contentView.findViewById(R.id.tvTime);
            TextView tvStatus = (TextView) contentView.findViewById(R.id.tvStatus);
            TextView tvName = (TextView) contentView.findViewById(R.id.tvName);
            TextView tvCarId = (TextView) contentView.findViewById(R.id.tvCarId);
            TextView tvAddress = (TextView) contentView.findViewById(R.id.tvAddress);
            
            tvId.setText(info.giftNumber);
            tvTime.setText(info.giftDate);
            tvStatus.setText(info.giftState);
            tvName.setText(info.driverName);
            tvCarId.setText(info.driverNo);
            tvAddress.setText(info.address);
            
            return contentView;
        }
        
        // Swaps the list to a placeholder adapter while there is nothing to show
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            
            // Example: a refresh whose dataList is empty clears the list, so getCount() is 0 and
            // the placeholder is shown; the next refresh that returns rows sets this adapter back
            // on the list view.
            if(getCount() == 0) {
                if(emptyAdapter == null) {
                    // Built once on first use and kept, so repeated empty results reuse the same
                    // placeholder.
                    emptyAdapter = new EmptyAdapter(ApplyGiftQueryActivity.this, "暂无礼品");
                }
                
                if(curAdapter != emptyAdapter) {
                    curAdapter = emptyAdapter;
                    listView.setAdapter(emptyAdapter);
                }
            }else {
                if(curAdapter != adapter) {
                    curAdapter = adapter;
                    listView.setAdapter(adapter);
                }
            }
        }
        
    }
    
    private MyHttp task = new MyHttp() {
        @Override
        public boolean doHttpInBackground(HttpBean bean, Object cxt) {
            boolean flag = super.doHttpInBackground(bean, cxt);
            
            if(flag) {
                
                try {
                    JSONObject jsonObj = bean.getResponseJson();
                    
                    // Overwritten on every successful response, so a refresh also resets paging to
                    // whatever the first page reports.
                    nextUrl = JsonUtils.getString(jsonObj, "nextPageURL");
                    // A missing dataList gives null and an empty tempList, which is still stored,
                    // so a refresh with no rows empties the list.
                    JSONArray array = jsonObj.optJSONArray("dataList");
                    List<GiftInfo> tempList = new ArrayList<GiftInfo>();
                    
                    if(array != null) {
                        for(int i=0; i<array.length(); i++) {
                            JSONObject json = array.optJSONObject(i);
                            GiftInfo info = new GiftInfo();
                            
                            info.giftNumber = JsonUtils.getString(json, "giftNumber");
                            info.giftDate = JsonUtils.getString(json, "giftDate");
                            info.giftState = JsonUtils.getString(json, "giftState");
                            info.driverName = JsonUtils.getString(json, "driverName");
                            info.driverNo = JsonUtils.getString(json, "driverNo");
                            info.address = JsonUtils.getString(json, "address");
                            
                            tempList.add(info);
                        }
                    }
                    
                    // Handoff from the background parse to onHttpExecuteSuccess, keyed "list".
                    bean.getOtherData().put("list", tempList);
                    
                }catch (Exception e) {
                    // The error is only logged and flag is still returned; if parsing fails before
                    // the put, the success callback reads null and adds nothing.
                    logger.e(e);
                }
                
            }
            
            return flag;
        }
        
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            
            List<GiftInfo> tempList = (List<GiftInfo>) bean.getOtherData().get("list");
            
            switch (bean.getUniqueType()) {
                case HTTP_REFRESH:
                    list.clear();
                    break;
                case HTTP_LOADMORE:

                    break;
                default:
                    break;
            }
            
            if(tempList != null) {
                list.addAll(tempList);
            }
            
            // Called on adapter rather than curAdapter so that the empty-check override runs even
            // while the placeholder is showing.
            adapter.notifyDataSetChanged();
            listView.onRefreshComplete();
        }
        
        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            super.onHttpExecuteFailed(bean, cxt);
            // On failure only the indicator is reset; list and nextUrl keep their previous values.
            listView.onRefreshComplete();
        }
        
    };
    

}
