/*
 * Shows the user's refund orders in a pull-to-refresh list, loaded from the server one page at a
 * time. A pull down, including the automatic one at start, posts the stored phone to the refund
 * endpoint. A pull up follows the nextPageURL from the last response. The shared task parses each
 * response into Order objects on the background thread. Its success callback then replaces or
 * extends the list, and the adapter switches between the real rows and an empty-state view.
 * Tapping a row opens its detail, the apply-refund screen or a confirm dialog, depending on the
 * tap target and order state. Confirming that dialog sends a cancel request, and its success
 * reloads the list from the first page.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.adapter.EmptyAdapter;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.receiver.PublicReceiver;
import com.cn.cyravan.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.adapter.TagBean;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyRefundListActivity extends TopActivity {

    private PullToRefreshListView listView = null;
    /**
     * Backing data for MyAdapter; click positions index straight into it, so it must stay in step
     * with what the list view shows.
     */
    private List<Order> list = new ArrayList<Order>();
    private MyAdapter adapter = null;
    /**
     * These values tag each request bean, so the one shared task can tell refresh, load-more and
     * cancel responses apart.
     */
    private static final int HTTP_REFRESH = 1;
    private static final int HTTP_LOADMORE = 2;
    private static final int HTTP_SUBMIT = 3;
    /**
     * Set from nextPageURL by every refresh or load-more response; an empty value means no further
     * page to load.
     */
    private String nextUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_list_main);
        setMyTitle(R.string.title_refund_list);
        listView = (PullToRefreshListView) findViewById(R.id.listView);
        adapter = new MyAdapter(this, clicker, list);
        listView.setAdapter(adapter);
        curAdapter = adapter;
        listView.setOnRefreshListener(refreshListener);
        // BOTH enables pull-down for refresh and pull-up for the next page; setRefreshing then
        // shows the header and starts the first load through the refresh listener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setRefreshing();
        // Half a second after creation, asks PublicReceiver to finish the order-list and
        // apply-refund screens; the names are comma-separated with a comma at each end.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setAction(PublicReceiver.class.getName());
                intent.putExtra("MSG_TYPE", "ACTIVITY_FINISH");
                intent.putExtra("ACTIVITY", "," + MyOrderListActivity.class.getSimpleName() + "," + ApplyRefundActivity.class.getSimpleName() + ",");
                sendBroadcast(intent);
            }
        }, 500);
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            refresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadmore();
        }
    };

    /**
     * Always asks for the first page; the HTTP_REFRESH tag makes the success callback clear the
     * list before adding, so the result replaces the old rows.
     */
    private void refresh() {
        MyHttpBean bean = new MyHttpBean();
        bean.putValue("phone", MyPrefer.getInstance().getPhone());
        bean.initData();
        bean.setBaseUrl(HttpUrlStore.get("getMyRefund"));
        bean.setUniqueType(HTTP_REFRESH);
        new HttpTask(bean, task, this);
    }

    private void loadmore() {
        // When no next page is known there is nothing to request, so only the pull-up animation is
        // ended; otherwise nextUrl is fetched as given, with no extra parameters.
        if (StringUtils.isNull(nextUrl)) {
            listView.onRefreshComplete();
        } else {
            MyHttpBean bean = new MyHttpBean();
            bean.setBaseUrl(nextUrl);
            bean.setUniqueType(HTTP_LOADMORE);
            new HttpTask(bean, task, this);
        }
    }

    private IAdapterClick clicker = new IAdapterClick() {

        @Override
        public void onAdapterViewLongClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
        }

        @Override
        public void onAdapterViewClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
            // The position comes from the TagBean set in getView. The order is kept in
            // currentOrder because the confirm dialog calls cancel() later, after this callback
            // has returned.
            Order item = list.get(position);
            currentOrder = item;
            // A tap on the car area opens the detail with request code 100 so onActivityResult can
            // reload. Otherwise it was the row button: state 1 opens apply-refund, state 3 shows
            // dialog 1, and button taps in any other state do nothing.
            if (R.id.carLayout == view.getId()) {
                Intent intent = new Intent(MyRefundListActivity.this, RefundDetailActivity.class);
                intent.putExtra("extra_first", item);
                startActivityForResult(intent, 100);
            } else {
                if (item.orderState == 1) {
                    Intent intent = new Intent(MyRefundListActivity.this, ApplyRefundActivity.class);
                    intent.putExtra("extra_first", item);
                    startActivity(intent);
                } else if (item.orderState == 3) {
                    showRlDialog(1, null);
                }
            }
        }

    };

    @SuppressWarnings("unchecked")
    private MyHttp task = new MyHttp() {

        @Override
        public boolean doHttpInBackground(HttpBean bean, Object cxt) {
            // The request itself runs in super; parsing happens only on success and not for cancel
            // responses. The orders travel to the UI thread under the "list" key of otherData.
            // Example: a dataList of 2 items and an empty nextPageURL give a 2-item list, and the
            // next pull-up ends at once. A missing dataList gives an empty list, so a refresh then
            // empties the screen.
            boolean flag = super.doHttpInBackground(bean, cxt);
            if (flag && HTTP_SUBMIT != bean.getUniqueType()) {
                JSONObject jsonObj = bean.getResponseJson();
                nextUrl = jsonObj.optString("nextPageURL");
                JSONArray array = jsonObj.optJSONArray("dataList");
                List<Order> tempList = new ArrayList<Order>();
                if (array != null) {
                    JSONObject json;
                    for (int i = 0; i < array.length(); i++) {
                        json = array.optJSONObject(i);
                        Order order = new Order();
                        order.orderId = JsonUtils.getString(json, "orderId");
                        order.orderTime = JsonUtils.getString(json, "orderTime");
                        order.orderState = JsonUtils.getInt(json, "orderState");
                        order.photo = JsonUtils.getString(json, "photo");
                        order.carName = JsonUtils.getString(json, "carName");
                        order.csPrice = JsonUtils.getString(json, "csPrice");
                        order.earnestMoney = JsonUtils.getString(json, "earnestMoney");
                        tempList.add(order);
                    }
                }
                bean.getOtherData().put("list", tempList);
            }
            return flag;
        }

        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            // A successful cancel changes the server's data, so the list reloads from the start
            // rather than editing the row in place.
            if (HTTP_SUBMIT == bean.getUniqueType()) {
                MyRefundListActivity.this.listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
                MyRefundListActivity.this.listView.setRefreshing();
            } else {
                List<Order> tempList = (List<Order>) bean.getOtherData().get("list");
                // Refresh replaces the rows, while load-more appends the next page after the
                // existing ones.
                if (bean.getUniqueType() == HTTP_REFRESH) {
                    list.clear();
                }
                if (tempList != null) {
                    list.addAll(tempList);
                }
                adapter.notifyDataSetChanged();
                listView.onRefreshComplete();
            }
        }

        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            super.onHttpExecuteFailed(bean, cxt);
            // A cancel request started no refresh animation, so only list loads need it ended on
            // failure.
            if (HTTP_SUBMIT != bean.getUniqueType()) {
                listView.onRefreshComplete();
            }
        }

    };

    /**
     * Tracks which adapter the list view currently shows, so notifyDataSetChanged calls setAdapter
     * only when the choice actually changes.
     */
    private IAdapter curAdapter;
    private EmptyAdapter emptyAdapter;

    class MyAdapter extends IAdapter<List<Order>> {

        public MyAdapter(Context cxt, IAdapterClick clicker, List<Order> datas) {
            super(cxt, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            // Rows are recycled through contentView, so every view in the row is set again on each
            // call.
            Order order = datas.get(position);
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.my_order_item, null);
            }
            TextView payId = (TextView) contentView.findViewById(R.id.payId);
            TextView time = (TextView) contentView.findViewById(R.id.time);
            TextView status = (TextView) contentView.findViewById(R.id.status);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
            TextView carName = (TextView) contentView.findViewById(R.id.carName);
            TextView yufuPrice = (TextView) contentView.findViewById(R.id.yufuPrice);
            Button button = (Button) contentView.findViewById(R.id.button);
            TextView temaiPrice = (TextView) contentView.findViewById(R.id.temaiPrice);

            payId.setText(order.orderId);
            time.setText(order.orderTime);
            IImage.displayImage(order.photo, imageView);
            carName.setText(order.carName);
            // The earnest money gets a currency suffix appended, while the special price is placed
            // into a format string.
            yufuPrice.setText(order.earnestMoney + getString(R.string.price_yuan_yy));
            temaiPrice.setText(String.format(getString(R.string.deal_detail_price), order.csPrice));
            String statusStr = "";
            String[] statusArr = getResources().getStringArray(R.array.order_status);
            // Hidden first so a recycled row never keeps the button from a previous order. States
            // map to status texts as 0→[0], 1→[1], 3→[2], 4→[3] and 5→[4]. State 2 or any other
            // value leaves the status blank.
            button.setVisibility(View.GONE);
            if (order.orderState == 0) {
                statusStr = statusArr[0];
                button.setText(getString(R.string.my_order_pay));
                button.setVisibility(View.VISIBLE);
            } else if (order.orderState == 1) {
                statusStr = statusArr[1];
                button.setText(getString(R.string.my_order_pay_success));
                button.setVisibility(View.VISIBLE);
            } else if (order.orderState == 3) {
                statusStr = statusArr[2];
                // 申请退款
                button.setText(getString(R.string.my_order_apply_tuikuan));
                button.setVisibility(View.VISIBLE);
            } else if (order.orderState == 4) {
                statusStr = statusArr[3];
            } else if (order.orderState == 5) {
                statusStr = statusArr[4];
            }
            status.setText(statusStr);
            // Both the button and the car area report this position to clicker, and
            // onAdapterViewClick tells them apart by view id.
            TagBean bean = new TagBean(position);
            setAdapterItemClick(button, bean);
            setAdapterItemClick(contentView.findViewById(R.id.carLayout), bean);
            return contentView;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            if (getCount() == 0) {
                if (emptyAdapter == null) {
                    emptyAdapter = new EmptyAdapter(MyRefundListActivity.this, "暂无退款记录");
                }
                if (curAdapter != emptyAdapter) {
                    curAdapter = emptyAdapter;
                    listView.setAdapter(emptyAdapter);
                }
            } else {
                if (curAdapter != adapter) {
                    curAdapter = adapter;
                    listView.setAdapter(adapter);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an RESULT_OK return from the detail screen (request 100) triggers a reload from the
        // first page.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            listView.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listView.setRefreshing();
        }
    }

    // 退款对话框
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        Dialog dialog;
        // In dialog 1 the positive button is labelled cancel and only dismisses. The negative
        // button is labelled confirm; it dismisses and then sends the cancel request for
        // currentOrder. Other ids go to the default handling.
        if (id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.refund_detail_dialog_message);
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    cancel();
                }
            });
            dialog = builder.create();
        } else {
            dialog = super.onCreateDialog(id, args);
        }
        return dialog;
    }

    private Order currentOrder = null;

    /**
     * Sends currentOrder's id to the cancel endpoint, or no id at all if no order has been tapped.
     * The HTTP_SUBMIT tag makes the task skip list parsing and reload the list on success.
     */
    private void cancel() {
        MyHttpBean bean = new MyHttpBean();
        if (currentOrder != null) { //存在对象
            bean.putValue("orderId", currentOrder.orderId);
        }
        bean.initData();
        bean.setUniqueType(HTTP_SUBMIT);
        bean.setBaseUrl(HttpUrlStore.get("abolishRefundById")); //调用接口,处理数据
        new HttpTask(bean, task, this, true, false);
    }
}
