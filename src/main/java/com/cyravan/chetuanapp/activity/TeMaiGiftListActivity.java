/*
 * Runs the same pick-and-return flow as the city chooser, but for plain gift strings. A
 * List<String> arrives under "extra_first", each string is shown as one row, and the tapped string
 * is sent back under that key with RESULT_OK before the activity finishes. The screen reuses the
 * city list and city row layouts, so only the title differs visually.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;

import java.util.ArrayList;
import java.util.List;

public class TeMaiGiftListActivity extends TopActivity {

	private ListView listView = null;
	private List<String> list = new ArrayList<String>();
	private MyAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.temai_city_main);
		setMyTitle(R.string.title_temai_gift);
		// The caller must supply a serializable List<String> here; the adapter and the click
		// handler both read this same list.
		list = (List<String>) getIntent().getSerializableExtra(
				"extra_first");
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter(this, null, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String gift = list.get(position);
				Intent intent = new Intent();
				intent.putExtra("extra_first", gift);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	class MyAdapter extends IAdapter<List<String>> {

		public MyAdapter(Context cxt, IAdapterClick clicker, List<String> datas) {
			super(cxt, clicker, datas);
		}

		public View getView(int position, View contentView, ViewGroup parent) {
			String gift = datas.get(position);
			// Inflates a row only when no recycled view is passed in; a reused row just gets its
			// text replaced.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.temai_city_item, null);
			}
			TextView textView = (TextView) contentView
					.findViewById(R.id.textView);
			textView.setText(gift);
			return contentView;
		}

	}
}
