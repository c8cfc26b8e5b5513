/*
 * Searches deals by keyword and keeps a local list of past keywords. A keyword comes from the
 * keyboard's search action or from tapping a saved history row. Either path calls search, which
 * sends the keyword and the stored city id to the endpoint read from HttpUrlStore. The response is
 * parsed off the main thread into up to two sections, handed to the main thread through the bean's
 * other data, and copied into the shared list that SearchResultAdapter reads through the wrapper
 * adapter. historyList backs HistoryAdapter and mirrors the HistoryResolver rows, so inserts and
 * deletes touch both and then notify the adapter; the history list and the result list take turns
 * being visible.
 */
package com.cyravan.chetuanapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.db.HistoryResolver;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Deal;
import com.cyravan.chetuanapp.model.History;
import com.cyravan.chetuanapp.model.Section;
import com.cyravan.chetuanapp.widget.expandlistview.FloatingGroupExpandableListView;
import com.cyravan.chetuanapp.widget.expandlistview.WrapperExpandableListAdapter;
import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.adapter.TagBean;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索页面 Class
 */
public class SearchListActivity extends Activity implements View.OnClickListener {
    /**
     * Wraps SearchResultAdapter for the floating-group list view. Data changes are announced
     * through this wrapper, because the list view holds the wrapper and not the inner adapter.
     */
    private WrapperExpandableListAdapter wrapperAdapter;
    /**
     * Backs HistoryAdapter by reference, so it is changed in place and never reassigned. Keywords
     * added on this screen are inserted at index 0.
     */
    private List<History> historyList = new ArrayList<History>();
    private HistoryResolver resolver = null;
    private ListView hListView = null;
    private HistoryAdapter hAdapter = null;
    /**
     * Read directly by SearchResultAdapter, with one section per non-empty array in the response.
     * It is changed only in onHttpExecuteSuccess, on the main thread.
     */
    private List<Section<Deal>> list = new ArrayList<Section<Deal>>();// 搜索到的结果
    private View footerView = null;
    private EditText editText = null;
    private FloatingGroupExpandableListView listView = null;

    // 点击事件
    private IAdapterClick clicker = new IAdapterClick() {
        @Override
        public void onAdapterViewLongClick(View v, int position, int clickResourceId, int adapterViewResourceId) {

        }

        @Override
        public void onAdapterViewClick(View v, int position, int clickResourceId, int adapterViewResourceId) {
            History history = historyList.get(position);
            // Delete removes the database row and the historyList entry at the same position,
            // keeping the two aligned. A tap elsewhere on the row refills the box and searches
            // again, without adding a new history entry.
            if (R.id.delete == v.getId()) {
                // 点击是删除历史中的一条记录
                resolver.deleteById(history.id);
                historyList.remove(position);
                hAdapter.notifyDataSetChanged();
            } else {
                // 点击的是检索
                editText.setText(history.keyword);
                search(history.keyword);
            }
        }

    };

    /**
     * Only what 1, posted by getHistoryData, is handled.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // 读数据库的内容
                List<History> tempList = resolver.queryAll();

                historyList.clear();
                if (null != tempList) {
                    historyList.addAll(tempList);
                }

                hListView.setVisibility(View.VISIBLE);
                hAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * One request callback serves every search: the background half parses, and the main-thread
     * half updates the views.
     */
    private MyHttp task = new MyHttp() {
        @Override
        public boolean doHttpInBackground(HttpBean httpBean, Object httpContext) {
            boolean isSuccess = super.doHttpInBackground(httpBean, httpContext);
            if (isSuccess) {
                // 解析
                JSONObject jsonObj = httpBean.getResponseJson();
                // Both sections are read from the dataList object. An array that is absent or
                // empty adds no section and leaves isEmpty unchanged.
                jsonObj = jsonObj.optJSONObject("dataList");

                List<Section<Deal>> tempList = new ArrayList<Section<Deal>>();

                // Stays true only when both arrays are missing or empty. For example, three
                // teMaiList entries and an empty tuanGouList give one section of three deals and
                // isEmpty false.
                boolean isEmpty = true;
                Section<Deal> section;
                Deal deal;
                JSONObject json;
                // 特卖
                JSONArray array = jsonObj.optJSONArray("teMaiList");
                if (null != array && array.length() > 0) {
                    isEmpty = false;
                    // 说明有数据
                    section = new Section<Deal>();
                    section.sectionName = getString(R.string.search_temai_name);
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        deal = new Deal();
                        // Type 2 marks entries from teMaiList; getChildView uses it, together with
                        // flag, to choose the detail screen.
                        deal.type = 2;// 特卖
                        deal.carName = JsonUtils.getString(json, "carName");
                        deal.carId = JsonUtils.getString(json, "id");
                        deal.photo = JsonUtils.getString(json, "photo");
                        deal.num = JsonUtils.getString(json, "num");
                        deal.price = JsonUtils.getString(json, "csPrice");
                        deal.flag = JsonUtils.getInt(json, "flag");
                        deal.temaihuiId = JsonUtils.getString(json, "temaihuiId");
                        section.addSon(deal);
                    }
                    // 只有在有数据的时候才加进去
                    tempList.add(section);
                }
                // 车型
                array = jsonObj.optJSONArray("tuanGouList");
                if (null != array && array.length() > 0) {
                    isEmpty = false;// 表示有数据
                    // 说明有数据
                    section = new Section<Deal>();
                    section.sectionName = getString(R.string.search_deal_name);
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        deal = new Deal();
                        deal.type = 1;// 团购
                        // Group-buy entries use serial-prefixed field names, mapped onto the same
                        // Deal fields so one child layout binds both kinds. flag and temaihuiId
                        // are left unset for these.
                        deal.carName = JsonUtils.getString(json, "serialName");
                        deal.carId = JsonUtils.getString(json, "serialId");
                        deal.photo = JsonUtils.getString(json, "serialPic");
                        deal.num = JsonUtils.getString(json, "num");
                        deal.price = JsonUtils.getString(json, "serialPrice");
                        section.addSon(deal);
                    }
                    // 只有有数据的时候才加进去
                    tempList.add(section);
                }
                // 需要在主线程中进行操作
                httpBean.getOtherData().put("list", tempList);
                httpBean.getOtherData().put("isEmpty", isEmpty);
            }
            return isSuccess;
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean httpBean, Object httpContext) {
            super.onHttpExecuteSuccess(httpBean, httpContext);
            // Cleared before either branch, so an empty response also wipes the previous results.
            list.clear();
            // 在mainThread
            List<Section<Deal>> tempList = (List<Section<Deal>>) httpBean.getOtherData().get("list");
            boolean isEmpty = (Boolean) httpBean.getOtherData().get("isEmpty");
            if (!isEmpty) {
                if (null != tempList) {
                    list.addAll(tempList);
                }
                wrapperAdapter.notifyDataSetChanged();
                // Every group is expanded after the notify so both sections show their deals
                // without a tap. The count comes from the wrapper, so it matches what the view
                // sees.
                for (int i = 0; i < wrapperAdapter.getGroupCount(); i++) {
                    listView.expandGroup(i);
                }
                listView.setVisibility(View.VISIBLE);
                hListView.setVisibility(View.GONE);
            } else {
                // 没找到数据
                wrapperAdapter.notifyDataSetChanged();
                // The adapter is still notified so the cleared list takes effect, then the results
                // are hidden and the history is shown for another try.
                listView.setVisibility(View.GONE);
                // 没找到就显示历史
                hListView.setVisibility(View.VISIBLE);
                UIUtils.showToast("未搜索到相关内容");
            }

        }

        @Override
        public void onHttpExecuteFailed(HttpBean httpBean, Object httpContext) {
            super.onHttpExecuteFailed(httpBean, httpContext);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_main);

        resolver = new HistoryResolver(this);
        hListView = (ListView) findViewById(R.id.historyListView);
        // The footer row is the clear-history control: its clicks reach onClick, whose non-search
        // branch wipes the database and the list. It is added before setAdapter, which older
        // ListView implementations require.
        footerView = LayoutInflater.from(this).inflate(R.layout.search_list_footer, null);
        footerView.setOnClickListener(this);
        hListView.addFooterView(footerView);
        hAdapter = new HistoryAdapter(this, clicker, historyList);
        hListView.setAdapter(hAdapter);

        // The result list starts hidden and appears only after a search returns at least one
        // section.
        listView = (FloatingGroupExpandableListView) findViewById(R.id.listView);
        SearchResultAdapter listAdapter = new SearchResultAdapter();
        wrapperAdapter = new WrapperExpandableListAdapter(listAdapter);
        listView.setAdapter(wrapperAdapter);
        listView.setGroupIndicator(null);
        listView.setVisibility(View.GONE);// 一开始是不显示的

        // The button wired here reaches onClick, which hides the keyboard and closes this screen;
        // searching itself starts from the keyboard's search action.
        findViewById(R.id.searchBtn).setOnClickListener(this);
        // 搜索文本
        editText = (EditText) findViewById(R.id.etSearch);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for the keyboard's search action, so other editor actions keep
                // their default handling. A blank or whitespace-only keyword is consumed but
                // triggers nothing.
                boolean flag = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    flag = true;
                    // 搜索事件
                    String keyword = editText.getText().toString().trim();
                    if (!StringUtils.isNull(keyword)) {
                        // The keyword is recorded before the request is sent, so it stays in
                        // history even if the search fails or finds nothing.
                        addNewHistory(keyword);// 添加一条新的记录
                        hListView.setVisibility(View.GONE);// 隐藏了
                        UIUtils.dismissInput(SearchListActivity.this);// 隐藏输入法
                        search(keyword);
                    }
                }
                return flag;
            }
        });
        // History loads asynchronously after view setup, so hAdapter and hListView already exist
        // when the handler message arrives.
        UIUtils.showInput(editText);
        getHistoryData();
    }

    /**
     * Skips keywords already in the database by exact, case-sensitive match, so "bmw" is stored
     * once but "BMW" becomes a separate entry. A new keyword is saved to the database first, then
     * shown at the top of the list.
     */
    private void addNewHistory(String keyword) {
        List<History> historys = resolver.queryAll();
        int len = historys.size();
        for (int i = 0; i < len; i++) {
            if (historys.get(i).keyword.equals(keyword)) {
                return;// 说明有相同的关键字
            }
        }

        // 没有相同的关键字
        History h =new History(keyword);
        resolver.save(h);// 先添加到数据库
        historyList.add(0, h);
        hAdapter.notifyDataSetChanged();
    }

    /**
     * Runs the first query on a new thread and posts message 1, after which the handler refreshes
     * historyList and shows the history list.
     */
    private void getHistoryData() {
        new Thread() {
            @Override
            public void run() {
                List<History> tempList = resolver.queryAll();
                handler.sendMessage(handler.obtainMessage(1, tempList));
            }
        }.start();
    }

    @Override
    public void onClick(View v) {
        if (R.id.searchBtn == v.getId()) {
            // 搜索按钮
            UIUtils.dismissInput(this);// 隐藏输入法
            finish();
        } else {
            // 清空历史记录
            resolver.deleteAll();
            historyList.clear();
            hAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sends the keyword as catalogName and the city id of MyPrefer's saved location. The URL is
     * looked up under "search" in HttpUrlStore, which StartActivity fills at launch.
     */
    private void search(String keyword) {
        MyHttpBean bean = new MyHttpBean();
        bean.putValue("catalogName", keyword);
        bean.putValue("cityId", MyPrefer.getInstance().getLocation().cityId);
        bean.initData();
        bean.setBaseUrl(HttpUrlStore.get("search"));
        new HttpTask(bean, task, this, true);
    }

    class HistoryAdapter extends IAdapter<List<History>> {
        public HistoryAdapter(Context mContext, IAdapterClick clicker, List<History> datas) {
            super(mContext, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            History h = datas.get(position);
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.history_list_item, null);
            }
            TextView textView = (TextView) contentView.findViewById(R.id.textView);
            textView.setText(h.keyword);

            // A fresh tag per bind keeps the position current when a recycled row shows a
            // different item. The row and its delete button share the tag, and clicker tells them
            // apart by view id.
            TagBean tag = new TagBean(position);
            // 事件
            setAdapterItemClick(contentView, tag);
            setAdapterItemClick(contentView.findViewById(R.id.delete), tag);
            return contentView;
        }

    }

    /**
     * Exposes list as groups (sections) and each section's sons as children. It holds no copy, so
     * it reflects list after each notifyDataSetChanged.
     */
    class SearchResultAdapter extends BaseExpandableListAdapter {
        private LayoutInflater inflater = LayoutInflater.from(SearchListActivity.this);

        public SearchResultAdapter() {
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            // An out-of-range position is caught and logged, giving null instead of throwing.
            Object deal = null;
            try {
                deal = list.get(groupPosition).sons.get(childPosition);
            } catch (Exception e) {
                logger.e(e);
            }
            return deal;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Child ids are unique only within a group, which matches hasStableIds returning
            // false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View contentView, ViewGroup parent) {
            final Deal deal = (Deal) getChild(groupPosition, childPosition);
            if (null == contentView) {
                contentView = inflater.inflate(R.layout.search_child_item, null);
            }

            TextView textView = (TextView) contentView.findViewById(R.id.carName);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
            TextView tvPrice = (TextView) contentView.findViewById(R.id.price);

            // Every "&nbsp" in the name becomes a space, and the price string is followed by the
            // currency-suffix resource.
            textView.setText(deal.carName.replaceAll("&nbsp", " "));
            IImage.displayImage(deal.photo, imageView);
            tvPrice.setText(deal.price + getString(R.string.price_yuan));

            // The listener is set on each bind because a recycled row may show a different deal;
            // it captures this bind's final deal.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 2 (from teMaiList) opens NewTeMaiDetailActivity when flag is 1 and
                    // TeMaiDetailActivity otherwise. Type 1 (from tuanGouList) opens
                    // DealDetailActivity, and any other type does nothing. The Deal is passed as
                    // "extra_first", so Deal is Serializable or Parcelable.
                    if (deal.type == 2) {
                        // 是特卖产品
                        Intent intent = new Intent();
                        if (deal.flag == 1) {
                            // 新的车型
                            intent.setClass(SearchListActivity.this, NewTeMaiDetailActivity.class);
                        } else {
                            // 以前的车型
                            intent.setClass(SearchListActivity.this, TeMaiDetailActivity.class);
                        }
                        intent.putExtra("extra_first", deal);
                        startActivity(intent);
                    } else if (deal.type == 1) {
                        // 是团购产品
                        Intent intent = new Intent(SearchListActivity.this, DealDetailActivity.class);
                        intent.putExtra("extra_first", deal);
                        startActivity(intent);
                    }
                }
            });

            return contentView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Reports zero children for a null list or a section with no sons.
            if (null == list) {
                return 0;
            }
            if (null == list.get(groupPosition).sons) {
                return 0;
            }
            logger.e("======>size:" + list.get(groupPosition).sons.size());
            return list.get(groupPosition).sons.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return list.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return null == list ? 0 : list.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

            Section<Deal> section = list.get(groupPosition);
            if (null == view) {
                view = inflater.inflate(R.layout.search_group_item, null);

            }

            TextView textView = (TextView) view.findViewById(R.id.textView);
            textView.setText(section.sectionName);

            return view;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Children are not selectable, so taps reach only the row listener set in
            // getChildView.
            return false;
        }
    }

}
