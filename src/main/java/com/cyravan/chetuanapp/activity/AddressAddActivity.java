/*
 * Form for a delivery address, either blank or prefilled from AddressAddParas when editing.
 * Tapping the right-side finish text validates name, phone and address. It then sends a
 * Base64-encoded, single-quoted JSON payload to the insertDelivery URL, adding the id when
 * editing. Success returns RESULT_OK to the caller, which makes AddressActivity reload its list.
 * Failure shows a toast and leaves the form open.
 */
package com.cyravan.chetuanapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.cyravan.chetuanapp.activityParas.AddressAddParas;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.StringUtils;

public class AddressAddActivity extends TopActivity
{
    private EditText name;
    private EditText phone;
    private EditText addressName;

    private AddressAddParas addressAddParas;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address_add);
        setMyTitle(R.string.address);
        setRightText(R.string.right_bt_finish);
        setRightTextVisibility(View.VISIBLE);

        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        addressName = (EditText) findViewById(R.id.address_name);

        addressAddParas = (AddressAddParas)ActivityUtil.getParas(getIntent(),AddressAddParas.class);

        // When this is null, the fields stay empty and no id is sent on save.
        if(addressAddParas != null){
            name.setText(addressAddParas.delivery_name);
            phone.setText(addressAddParas.delivery_phone);
            addressName.setText(addressAddParas.delivery_address);
        }

    }

    /**
     * Set when a save starts and cleared in both callbacks. While it is true, further taps on
     * finish are ignored.
     */
    private boolean isLoading = false;

    @Override
    public void onRightTextClick(View view)
    {
        if (!isLoading)
        {
            String nameStr = name.getText().toString();
            String phoneStr = phone.getText().toString();
            String addressNameStr = addressName.getText().toString();
            // Checks stop at the first failure and show one toast for it. Nothing is sent until
            // all three checks pass.
            if (StringUtils.isNull(nameStr))
            {
                Toast.makeText(this, "请填写收货人姓名", Toast.LENGTH_SHORT).show();
            }
            else if (!StringUtils.isPhone(phoneStr))
            {
                Toast.makeText(this, "联系电话格式有误", Toast.LENGTH_SHORT).show();
            }
            else if (StringUtils.isNull(addressNameStr))
            {
                Toast.makeText(this, "请填写联系地址", Toast.LENGTH_SHORT).show();
            }
            else
            {
                isLoading = true;
                showLoading();
                String editOld = "";
                if(addressAddParas != null){
                    // The id is inserted without quotes, for example , 'id': 42, and is present
                    // only when editing.
                    editOld = ", 'id': " + addressAddParas.id;
                }

                // Name and address are escaped. The phone goes in as typed, after passing
                // StringUtils.isPhone.
                loadData(HttpUrlStore.get("insertDelivery"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "', 'delivery_address': '" +
                        escapeJsonValue(addressNameStr) + "'," +
                        "'delivery_name': '" + escapeJsonValue(nameStr) + "'," +
                        "'delivery_phone': '" + phoneStr + "'" + editOld + "}"), 0);
            }
        }
    }

    // 转义用户输入，防止其破坏单引号包裹的 JSON 字段
    private static String escapeJsonValue(String value)
    {
        // Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
        // are not doubled again. For example, a\b'c becomes a\\b\'c.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    MyHttp myHttp = new MyHttp()
    {
        @Override
        public boolean doHttpInBackground(HttpBean bean, Object cxt)
        {
            return super.doHttpInBackground(bean, cxt);
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt)
        {
            super.onHttpExecuteSuccess(bean, cxt);
            // The loading flag is cleared before finishing. RESULT_OK is what makes
            // AddressActivity.onActivityResult reload the list.
            isLoading = false;
            dismissLoading();
            setResult(RESULT_OK);
            finish();
        }

        @Override
        public void onHttpExecuteFailed(HttpBean bean, Object cxt)
        {
            // Only the flag and the loading dialog are reset, so the user can correct the form and
            // tap finish again.
            isLoading = false;
            dismissLoading();
            Toast.makeText(AddressAddActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
        }
    };

    private void loadData(String url, String data, int type)
    {
        MyHttpBean bean = new MyHttpBean();
        bean.setUniqueType(type);
        bean.setIsGsonUsed(true);
        bean.setBaseUrl(url + "?data=" + data);

        new HttpTask(bean, myHttp, this);
    }
}
