/*
 * Shows the user's saved delivery addresses in a list and opens an editor to add or change one.
 * The list is requested on create, and again whenever a child activity returns RESULT_OK. The
 * myHttp callback refills addressDatas, a list the adapter shares, and then refreshes the view.
 * Row and edit-icon clicks read the row position from a tag and copy that AddressItem into
 * AddressAddParas for the editor. The list footer opens an empty editor.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.activityParas.AddressAddParas;
import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.AddressItem;
import com.cyravan.chetuanapp.util.ActivityUtil;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cn.cyravan.R;
import com.google.gson.JsonArray;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class AddressActivity extends TopActivity implements View.OnClickListener
{

    /**
     * This value is used both as the request code for the editor activity and as the unique type
     * of the list request.
     */
    private final static int HTTP_ADDRESS = 0;

    /**
     * This is the same list instance the adapter was built on. It must be changed in place, not
     * replaced, or notifyDataSetChanged will not show the changes.
     */
    private List<AddressItem> addressDatas;
    private AddressAdapter addressAdapter;

    private ListView addressLv;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.address);
        setMyTitle(R.string.address);

        addressDatas = new ArrayList<>();
        addressAdapter = new AddressAdapter(this, addressDatas);
        addressLv = (ListView) findViewById(R.id.address_list);
        View footer = View.inflate(this,R.layout.address_item_add,null);
        footer.setOnClickListener(this);
        addressLv.addFooterView(footer);
        addressLv.setAdapter(addressAdapter);

        // The query is a single-quoted JSON object such as {'phone': '<stored phone>'}. It is
        // Base64-encoded, and loadData appends it as the data parameter.
        loadData(HttpUrlStore.get("myDeliveryList"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), HTTP_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is not checked, so any successful result from a child started here triggers
        // a full reload.
        if (resultCode == RESULT_OK)
        {
            loadData(HttpUrlStore.get("myDeliveryList"), Base64.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone() + "'}"), HTTP_ADDRESS);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.address_edit:
            case R.id.address_item:
            {
                // getView writes this tag on both the row and its edit icon, so both ids resolve
                // to the same list position.
                int position = (int) v.getTag(R.id.tag_index);
                AddressItem item = addressDatas.get(position);
                AddressAddParas paras = new AddressAddParas();
                ModelUtil.translate(item, paras);
                ActivityUtil.startNewActivityForResult(this, AddressAddActivity.class, HTTP_ADDRESS, paras);
                break;
            }

            case R.id.address_item_add:
                // The editor is started with a plain Intent that carries no AddressAddParas,
                // unlike the edit path above.
                startActivityForResult(new Intent(this, AddressAddActivity.class), HTTP_ADDRESS);
                break;

            default:
                break;
        }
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

            try
            {
                // If the response has no dataList array, this line throws before clear runs. The
                // previously shown addresses then stay in place and the error is only logged.
                JsonArray dataList = bean.getResponseGson().get("dataList").getAsJsonArray();
                addressDatas.clear();
                int size = dataList.size();
                for (int i = 0; i < size; i++)
                {
                    AddressItem temp = ModelUtil.jsonToModel(dataList.get(i), AddressItem.class);
                    // Null results from jsonToModel are dropped, so the list can end up shorter
                    // than dataList.
                    if (temp != null)
                    {
                        addressDatas.add(temp);
                    }
                }
                addressAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                logger.xiyuan(e);
            }
        }
    };

    private void loadData(String url, String data, int type)
    {

        MyHttpBean bean = new MyHttpBean();
        bean.setUniqueType(type);
        bean.setIsGsonUsed(true);
        // The already encoded payload is appended as ?data=. The HttpTask is created with myHttp
        // as its callback and is not kept.
        bean.setBaseUrl(url + "?data=" + data);

        new HttpTask(bean, myHttp, this);
    }

    class AddressAdapter extends ArrayAdapter<AddressItem>
    {

        public AddressAdapter(Context context, List<AddressItem> objects)
        {
            // Resource id 0 is passed because getView inflates address_item itself and never uses
            // ArrayAdapter's default row layout.
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder viewHolder;
            // A new row gets its holder and click listeners once. Recycled rows reuse them through
            // the view tag.
            if (convertView == null)
            {
                viewHolder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.address_item, null);
                viewHolder.addressItem = (LinearLayout) convertView;
                viewHolder.addressItem.setOnClickListener(AddressActivity.this);
                viewHolder.name = (TextView) convertView.findViewById(R.id.name);
                viewHolder.phone = (TextView) convertView.findViewById(R.id.phone);
                viewHolder.addressName = (TextView) convertView.findViewById(R.id.address_name);
                viewHolder.addressEdit = (ImageView) convertView.findViewById(R.id.address_edit);
                viewHolder.addressEdit.setOnClickListener(AddressActivity.this);
                convertView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            try
            {
                AddressItem item = getItem(position);
                // Tags are rewritten on every bind because recycled rows move between positions,
                // and a stale index would open the wrong address.
                viewHolder.addressItem.setTag(R.id.tag_index, position);
                viewHolder.name.setText(item.delivery_name);
                viewHolder.phone.setText(item.delivery_phone);
                viewHolder.addressName.setText(item.delivery_address);
                viewHolder.addressEdit.setTag(R.id.tag_index,position);
            }
            catch (Exception e)
            {
                // A failed bind is only logged, and the row is returned showing whatever text it
                // last had.
                logger.xiyuan(e);
            }
            return convertView;
        }

        class ViewHolder
        {

            public LinearLayout addressItem;

            public TextView name;
            public TextView phone;
            public TextView addressName;

            public ImageView addressEdit;
        }
    }

}
