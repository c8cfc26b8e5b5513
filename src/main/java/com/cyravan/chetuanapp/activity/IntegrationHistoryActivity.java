/*
 * Shows the user's point history, fetched once in onCreate with the stored phone number. The
 * success callback parses the dataList array into Integration models, replaces the contents of the
 * list the adapter holds, and notifies the adapter. Each row shows a remark, a date and a signed
 * amount. The title bar's right text opens the points rule screen.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.Integration;
import com.cyravan.chetuanapp.util.ModelUtil;
import com.cn.cyravan.R;
import com.google.gson.JsonArray;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.logger;

import java.util.ArrayList;
import java.util.List;

public class IntegrationHistoryActivity extends TopActivity
{
	
	/**
	 * Tag for the only request this screen sends. The callbacks don't branch on it.
	 */
	public static final int HTTP_REFRESH = 0;
	
	private ListView integraLv;
	
	private List<Integration> integraDatas;
	private IntegrationAdapter integraAdapter;
	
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
				// Read before anything is cleared. If dataList is missing or not an array, the
				// exception is logged and the rows already shown stay unchanged.
				JsonArray dataList = bean.getResponseGson()
						.get("dataList").getAsJsonArray();
				// Clearing first means each response replaces the list rather than appending to
				// it, so a repeated response doesn't duplicate rows.
				integraDatas.clear();
				Integration temp;
				int size = dataList.size();
				for (int i = 0; i < size; i++)
				{
					temp = ModelUtil.jsonToModel(dataList.get(i),
							Integration.class);
					// Entries that convert to null are skipped, so the list can end up shorter
					// than the array.
					if (temp != null)
						integraDatas.add(temp);
				}
				// The adapter wraps this same list instance, so a notify is enough to redraw it.
				integraAdapter.notifyDataSetChanged();
			} catch (Exception e)
			{
				logger.xiyuan(e);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integration_history);
		
		setMyTitle(R.string.integration_history);
		setRightText(R.string.integration_rule);
		setRightTextVisibility(View.VISIBLE);
		
		integraDatas = new ArrayList<Integration>();
		integraAdapter = new IntegrationAdapter(this, integraDatas);
		integraLv = (ListView) findViewById(R.id.integration_list);
		View view = View.inflate(this, R.layout.integration_period, null);
		// On platform versions before Android 4.4, addHeaderView must come before setAdapter, so
		// the header is added first.
		integraLv.addHeaderView(view);
		integraLv.setAdapter(integraAdapter);
		
		// Runs once per onCreate. The payload is the phone number as JSON-like text,
		// Base64-encoded.
		loadData(
				HttpUrlStore.get("myJifenDetailList"),
				Base64.encodeUTF8("{'phone': '"
						+ MyPrefer.getInstance().getPhone() + "'}"),
				HTTP_REFRESH);
	}
	
	@Override
	public void onRightTextClick(View view)
	{
		startActivity(new Intent(this, IntegrationRuleActivity.class));
	}
	
	private void loadData(String url, String data, int type)
	{
		MyHttpBean bean = new MyHttpBean();
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		bean.setBaseUrl(url + "?data=" + data);
		new HttpTask(bean, myHttp, this);
	}
	
	class IntegrationAdapter extends ArrayAdapter<Integration>
	{
		
		public IntegrationAdapter(Context context, List<Integration> objects)
		{
			super(context, 0, objects);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder viewHolder;
			// Standard holder pattern: findViewById runs only when a row is first inflated, and
			// recycled rows reuse the cached views through the tag.
			if (convertView == null)
			{
				viewHolder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.integration_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.name);
				viewHolder.date = (TextView) convertView.findViewById(R.id.date);
				viewHolder.integration = (TextView) convertView
						.findViewById(R.id.integration);
				convertView.setTag(viewHolder);
			} else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			// A failure while binding is only logged, and a recycled row then keeps the text from
			// its previous item.
			try
			{
				Integration item = getItem(position);
				viewHolder.name
						.setText(item.remark == null ? "天天抽奖积分奖励"
								: item.remark);
				viewHolder.date.setText(item.adddate);
				// Zero and positive amounts get a plus sign and the selected state, so 5 shows
				// "+5" and 0 shows "+0". Negative values already carry their minus sign, so -3
				// shows "-3" and is not selected.
				if (item.jifen >= 0)
				{
					viewHolder.integration.setText("+" + item.jifen);
					viewHolder.integration.setSelected(true);
				} else
				{
					viewHolder.integration.setText(item.jifen + "");
					viewHolder.integration.setSelected(false);
				}
			} catch (Exception e)
			{
				logger.xiyuan(e);
			}
			
			return convertView;
		}
		
		class ViewHolder
		{
			public TextView name;
			public TextView date;
			public TextView integration;
		}
	}
}
