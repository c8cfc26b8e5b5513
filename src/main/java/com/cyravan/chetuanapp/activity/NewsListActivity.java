/*
 * Shows a paged list of news for the city saved in MyPrefer, in a pull-to-refresh list that can be
 * pulled from either end. A pull from the top, or a location change, requests the first page keyed
 * by the city id. A pull from the bottom follows the nextPageURL that the previous response
 * returned. One shared task parses each response in the background into a pending list, then on
 * success replaces or extends newsDatas and notifies the adapter. Tapping a row opens
 * WebViewActivity with that item's url and share fields.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.util.ImgUtil;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsListActivity extends TopActivity implements OnClickListener {

    private NewsAdapter newsAdapter;
    /**
     * Backing list shared with newsAdapter by reference; it is changed only in
     * onHttpExecuteSuccess, and the adapter is notified right after.
     */
    private List<JSONObject> newsDatas;
    private PullToRefreshListView newsLv;
    private boolean refreshable = true;// 解决刷新太快的bug，在加载后变为false，结束后变为true
    /**
     * Next-page URL from the last successful response; when StringUtils.isNull reports it empty,
     * loadmore ends the pull without a request.
     */
    private String nextPageUrl;

    /**
     * Set at the end of onCreate and cleared in onDestroy, so it is non-null only while this
     * screen exists.
     */
    public static NewsListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_list);
        setMyTitle(R.string.tab_2);
        updateLocation();
        setLocationVisible();
        registerLocation();
        newsDatas = new ArrayList<JSONObject>();

        newsLv = (PullToRefreshListView) findViewById(R.id.news_list);
        newsAdapter = new NewsAdapter(this, null, newsDatas);
        newsLv.setAdapter(newsAdapter);

        newsLv.setOnRefreshListener(refreshListener);
        // BOTH allows pulls from the top (reload) and from the bottom (load more); setRefreshing
        // starts the first load through refreshListener.
        newsLv.setMode(Mode.BOTH);
        newsLv.setRefreshing();
        instance = this;
    }

    /**
     * Forces a pull from the start so onRefresh sees no footer and calls refresh, reloading the
     * first page for the new city.
     */
    public void onLocationChanged() {
        newsLv.setCurrentMode(Mode.PULL_FROM_START);
        newsLv.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    private OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull that arrives while a request is pending is ended at once without a request;
            // otherwise the pulled end decides the request, with a shown footer meaning load more.
            if (refreshable) {
                refreshable = false;
                if (newsLv.isFooterShown()) {
                    loadmore();
                } else {
                    refresh();
                }
            } else {
                newsLv.onRefreshComplete();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // getView stores each row's JSON item under R.id.tag_obj, so the clicked view yields the
        // url and share fields passed to the detail screen.
        Intent detailIntent = new Intent(this, WebViewActivity.class);
        detailIntent.putExtra("title", this.getString(R.string.title_news_detail));
        JSONObject newsItem = (JSONObject) v.getTag(R.id.tag_obj);
        detailIntent.putExtra("url", JsonUtils.getString(newsItem, "url"));
        detailIntent.putExtra("shareUrl", JsonUtils.getString(newsItem, "shareUrl"));
        detailIntent.putExtra("shareTitle", JsonUtils.getString(newsItem, "title"));
        detailIntent.putExtra("shareContent", JsonUtils.getString(newsItem, "content"));
        detailIntent.putExtra("shareImg", JsonUtils.getString(newsItem, "photo"));
        startActivity(detailIntent);
    }

    /**
     * Request kinds stored as the bean's unique type, which tells onHttpExecuteSuccess whether to
     * replace the list or append to it.
     */
    private static final int HTTP_REFRESH = 0;
    private static final int HTTP_LOADMORE = 1;

    private void refresh() {
        MyHttpBean bean = new MyHttpBean();
        // The city id of the saved location is sent as catalogId, so the list follows the chosen
        // city.
        bean.putValue("catalogId", MyPrefer.getInstance().getLocation().cityId);
        bean.initData();
        bean.setBaseUrl(HttpUrlStore.get("getNewsList"));
        bean.setUniqueType(HTTP_REFRESH);
        new HttpTask(bean, task, this);
    }

    private void loadmore() {
        // With no next page, the pull is ended and the flag restored here, because no request will
        // run to do it.
        if (StringUtils.isNull(nextPageUrl)) {
            refreshable = true;
            newsLv.onRefreshComplete();
        } else {
            MyHttpBean bean = new MyHttpBean();
            // The next-page URL is used as it stands, with no extra parameters.
            bean.setBaseUrl(nextPageUrl);
            bean.setUniqueType(HTTP_LOADMORE);
            new HttpTask(bean, task, this);
        }
    }

    /**
     * One task object serves both request kinds; pageDatas carries parsed items from the
     * background step to the success callback and is emptied after each hand-over.
     */
    private MyHttp task = new MyHttp() {
        private List<JSONObject> pageDatas = new ArrayList<JSONObject>();

        public boolean doHttpInBackground(HttpBean bean, Object cxt) {
            boolean flag = super.doHttpInBackground(bean, cxt);
            if (flag) {
                JSONObject json = bean.getResponseJson();
                // Overwritten on every successful response, a reload included, so paging restarts
                // from what the first page reports.
                nextPageUrl = JsonUtils.getString(json, "nextPageURL");
                JSONArray dataList = JsonUtils.getJSONArray(json, "dataList");
                if (dataList != null) {
                    for (int i = 0; i < dataList.length(); i++) {
                        // Collected here and handed to the adapter's list on the main thread in
                        // onHttpExecuteSuccess, where the adapter is notified.
                        pageDatas.add(JsonUtils.getJSONObject(dataList, i));
                    }
                }
            }
            return flag;
        }

        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            // Example: after two pages of 10, a reload clears all 20 items and adds its own page,
            // while a load more appends its 10 to make 30.
            if (bean.getUniqueType() == HTTP_REFRESH) {
                newsDatas.clear();
            }
            newsDatas.addAll(pageDatas);
            pageDatas.clear();
            newsAdapter.notifyDataSetChanged();
            newsLv.onRefreshComplete();
            refreshable = true;
        }

        // A failure leaves the list as it is; it only ends the pull and lets the next one run.
        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            super.onHttpExecuteFailed(bean, cxt);
            refreshable = true;
            newsLv.onRefreshComplete();
        }
    };

    /**
     * Binds each JSON item to a news_item row; a recycled row keeps its ViewHolder in the plain
     * tag and its item under R.id.tag_obj.
     */
    class NewsAdapter extends IAdapter<List<JSONObject>> {

        public NewsAdapter(Context cxt, IAdapterClick clicker, List<JSONObject> datas) {
            super(cxt, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            JSONObject item = datas.get(position);
            ViewHolder viewHolder;
            if (contentView == null) {
                viewHolder = new ViewHolder();
                contentView = inflater.inflate(R.layout.news_item, null);
                viewHolder.newsImg = (ImageView) contentView.findViewById(R.id.news_img);
                viewHolder.newsTitle = (TextView) contentView.findViewById(R.id.news_title);
                viewHolder.newsType = (TextView) contentView.findViewById(R.id.news_type);
                viewHolder.newsDate = (TextView) contentView.findViewById(R.id.news_date);

                // The activity context serves as the click listener, so a tap on any row reaches
                // onClick above.
                contentView.setOnClickListener((OnClickListener) context);
                contentView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) contentView.getTag();
            }
            // Image and texts are set on every bind, since a recycled row still shows the previous
            // item until overwritten.
            new ImgUtil().load(JsonUtils.getString(item, "photo"), viewHolder.newsImg);
            viewHolder.newsTitle.setText(JsonUtils.getString(item, "title"));
            viewHolder.newsType.setText(JsonUtils.getString(item, "type"));
            viewHolder.newsDate.setText(JsonUtils.getString(item, "date"));

            // Refreshed on every bind so a recycled row opens the item it now shows, not the one
            // it first held.
            contentView.setTag(R.id.tag_obj, item);
            return contentView;
        }

        class ViewHolder {
            public ImageView newsImg;
            public TextView newsTitle;
            public TextView newsType;
            public TextView newsDate;
        }

    }

}
