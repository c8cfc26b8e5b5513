/*
 * Lets the user request a refund for an Order passed in the "extra_first" extra. onCreate shows
 * the order's details, loads the refund reasons, and registers a receiver that closes the screen
 * on request. Loading the reasons preselects the first one. Tapping the reason row opens a bottom
 * dialog to choose another. The submit button sends the order id, reason id and trimmed note,
 * shows any returned message and opens MyRefundListActivity. If the extra is missing, the layout
 * is shown but no listeners, request or receiver are set up.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Order;
import com.cyravan.chetuanapp.model.RefundReason;
import com.cyravan.chetuanapp.receiver.PublicReceiver;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyRefundActivity extends TopActivity implements View.OnClickListener {

    private Order order = null;
    
    private static final int HTTP_GETDATA = 1;
    private static final int HTTP_SUBMIT = 2;
    
    private List<RefundReason> list = new ArrayList<RefundReason>();
    /**
     * Stays null until a non-empty reason list arrives or the user picks one; submit is refused
     * while it is null.
     */
    private RefundReason currentReason = null;
    
    private EditText editText;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_refund_main);
        setMyTitle(R.string.title_refund_detail);
        
        order = (Order) getIntent().getSerializableExtra("extra_first");
        
        if(order != null) {
            findViewById(R.id.button).setOnClickListener(this);
            
            initView();
            
            getData();
            
            publicReceiver = new PublicReceiver();
            publicReceiver.setReceiveListener(new PublicReceiver.OnReceiveListener() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String msgType = intent.getStringExtra("MSG_TYPE");
                    String activities = intent.getStringExtra("ACTIVITY");
                    
                    // Example: MSG_TYPE "ACTIVITY_FINISH" with ACTIVITY
                    // "MainActivity,ApplyRefundActivity" finishes this screen, because the match
                    // is a substring test on the simple class name.
                    if("ACTIVITY_FINISH".equals(msgType)
                            && activities != null 
                            && activities.contains(ApplyRefundActivity.class.getSimpleName())) {
                        finish();
                    }
                }
                
            });
            
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            // The action is the receiver's class name, so only broadcasts sent with that action
            // string reach this listener.
            intentFilter.addAction(PublicReceiver.class.getName());
            registerReceiver(publicReceiver, intentFilter);
        }
    }
    
    private PublicReceiver publicReceiver;
    @Override
    protected void onDestroy() {
        
        // The receiver exists only when an order was supplied; the check avoids unregistering one
        // that was never registered, which Android rejects with an exception.
        if(publicReceiver != null) {
            unregisterReceiver(publicReceiver);
        }
        
        super.onDestroy();
    }
    
    private void getData() {
        MyHttpBean bean = new MyHttpBean();
        bean.setBaseUrl(HttpUrlStore.get("getRefundReason"));
        bean.setUniqueType(HTTP_GETDATA);
        new HttpTask(bean, task, this, true, false);
    }
    
    private MyHttp task = new MyHttp() {
        @Override
        public boolean doHttpInBackground(HttpBean bean, Object cxt) {
            boolean flag = super.doHttpInBackground(bean, cxt);
            
            if(flag) {
                switch (bean.getUniqueType()) {
                    case HTTP_GETDATA:
                        // A missing dataList leaves tempList empty, so the success branch clears
                        // the reasons and preselects nothing.
                        JSONArray array = bean.getResponseJson().optJSONArray("dataList");
                        List<RefundReason> tempList = new ArrayList<RefundReason>();
                        
                        if(array != null) {
                            for(int i=0; i<array.length(); i++) {
                                JSONObject json = array.optJSONObject(i);
                                RefundReason reason = new RefundReason();
                                
                                reason.id = JsonUtils.getString(json, "id");
                                reason.desc = JsonUtils.getString(json, "desc");
                                
                                tempList.add(reason);
                            }
                        }
                        // Handoff to onHttpExecuteSuccess under the key "list"; HTTP_SUBMIT
                        // results are read from the same map under "msg".
                        bean.getOtherData().put("list", tempList);
                        break;
                    default:
                        break;
                }
                
                
            }
            return flag;
        }
        
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            switch (bean.getUniqueType()) {
                case HTTP_GETDATA:
                    List<RefundReason> tempList = (List<RefundReason>) bean.getOtherData().get("list");
                    list.clear();
                    if(tempList != null) {
                        list.addAll(tempList);
                    }
                    
                    // Preselecting the first reason lets the user submit without opening the
                    // picker; with no reasons, currentReason stays as it was.
                    if(!list.isEmpty()) {
                        currentReason = list.get(0);
                        updateReason();
                    }
                    break;
                case HTTP_SUBMIT:
                    String msg = (String) bean.getOtherData().get("msg");
                    if(!StringUtils.isNull(msg)) {
                        UIUtils.showToast(msg);
                    }
                    
                    // The refund screen is not finished here, so it stays below the refund list.
                    Intent intent = new Intent(ApplyRefundActivity.this, MyRefundListActivity.class);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
        
    };
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle b) {
        Dialog dialog;
        // Id 1 is the reason picker opened from onClick; Android builds a managed dialog once per
        // id and reuses it, so its items come from list as it was at the first showDialog call.
        if(id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            
            String[] array = new String[list.size()];
            for(int i=0; i<list.size(); i++) {
                array[i] = list.get(i).desc;
            }
            
            builder.setItems(array, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into array, which was filled in list order, so it selects
                    // the matching RefundReason.
                    currentReason = list.get(which);
                    updateReason();
                }
            });
            
            // The positive button carries the cancel label and only dismisses, leaving the current
            // reason unchanged.
            builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            
            dialog = builder.create();
            Window w = dialog.getWindow();
            WindowManager.LayoutParams lp = w.getAttributes();
            // Anchors the dialog to the bottom of the screen and applies the custom window
            // animation.
            lp.gravity = Gravity.BOTTOM;
            w.setWindowAnimations(R.style.dialogWindowAnim);
            w.setAttributes(lp);
        } else {
            dialog = super.onCreateDialog(id, b);
        }
        return dialog;
    }

    private void initView() {
        TextView orderId = (TextView) findViewById(R.id.orderId);
        TextView createTime = (TextView) findViewById(R.id.createTime);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        TextView carName = (TextView) findViewById(R.id.carName);
        TextView yufuPrice = (TextView) findViewById(R.id.yufuPrice);
        TextView temaiPrice = (TextView) findViewById(R.id.temaiPrice);
        TextView status = (TextView) findViewById(R.id.status);
        
        editText = (EditText) findViewById(R.id.beizhu);
        
        findViewById(R.id.yyLayout).setOnClickListener(this);
        
        orderId.setText(order.orderId);
        createTime.setText(order.orderTime);
        IImage.displayImage(order.photo, imageView);
        carName.setText(order.carName);
        // Earnest money is shown with a unit string appended, while csPrice is inserted into a
        // format string.
        yufuPrice.setText(order.earnestMoney + getString(R.string.price_yuan_yy));
        temaiPrice.setText(String.format(getString(R.string.deal_detail_price), order.csPrice));
        
        // Order state 2 has no label; states 3..5 map to array slots 2..4
        String statusStr = "";
        String[] statusArr = getResources().getStringArray(R.array.order_status);
        // Any other state, including 2, leaves the label empty.
        if (order.orderState == 0) {
            statusStr = statusArr[0];
        } else if (order.orderState == 1) {
            statusStr = statusArr[1];
        } else if (order.orderState == 3) {
            statusStr = statusArr[2];
        } else if (order.orderState == 4) {
            statusStr = statusArr[3];
        } else if (order.orderState == 5) {
            statusStr = statusArr[4];
        }
        status.setText(statusStr);
        
    }

    @Override
    public void onClick(View v) {
        // Submitting needs a chosen reason; otherwise only a prompt toast is shown.
        if(R.id.button == v.getId()) {
            if(currentReason == null) {
                UIUtils.showToast(R.string.my_apply_refund_select);
            }else {
                refund();
            }
        }else if(R.id.yyLayout == v.getId()) {
            showDialog(1, null);
        }
    }

    private void refund() {
        MyHttpBean bean = new MyHttpBean();

        bean.putValue("orderId", order.orderId);
        bean.putValue("reasonId", currentReason.id);
        // The note is trimmed and sent even when empty, as an empty string.
        bean.putValue("msg", editText.getText().toString().trim());
        
        // All three values are put before initData is called.
        bean.initData();
        
        bean.setBaseUrl(HttpUrlStore.get("requestMyRefund"));
        bean.setUniqueType(HTTP_SUBMIT);
        new HttpTask(bean, task, this, true);
    }
    
    private void updateReason() {
        if(currentReason != null) {
            // The row's label is refreshed both when the list preselects a reason and when the
            // user picks one in the dialog.
            TextView textView = (TextView) findViewById(R.id.yuanyin);
            textView.setText(currentReason.desc);
        }
    }
    
}
