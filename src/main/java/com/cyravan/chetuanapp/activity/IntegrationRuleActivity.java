/*
 * Shows a fixed FAQ about points as an accordion list: four question-and-answer pairs built in
 * onCreate, with at most one answer expanded. Clicks reach clicker with the row position. It
 * updates the selected flags on the shared list and asks the adapter to redraw. getView then shows
 * or hides each answer and swaps its arrow according to that row's flag.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.model.QuestionInfo;
import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.adapter.TagBean;

import java.util.ArrayList;
import java.util.List;

public class IntegrationRuleActivity extends TopActivity {

	private ListView listView = null;

	/**
	 * Replaced with a new list in onCreate. clicker reads this field at click time, so it sees the
	 * same list the adapter was given.
	 */
	private List<QuestionInfo> list = new ArrayList<QuestionInfo>();

	private MyAdapter adapter = null;

	private IAdapterClick clicker = new IAdapterClick() {

		// Long clicks are ignored.
		@Override
		public void onAdapterViewLongClick(View view, int position,
				int clickResourceId, int adapterViewResourceId) {
		}

		@Override
		public void onAdapterViewClick(View view, int position, int clickResourceId,
				int adapterViewResourceId) {
			// collapse all other entries, toggle the clicked one
			for (int i = 0; i < list.size(); i++) {
				if (i != position) {
					QuestionInfo bean = list
							.get(i);
					bean.selected = false;
				}
			}
			QuestionInfo bean = list
					.get(position);
			// The net effect is a toggle: a row that was expanded collapses, and one that was
			// collapsed expands.
			if (bean.selected) {
				bean.selected = false;
			}else {
				bean.selected = !bean.selected;
			}
			// Redraws every row so that both the collapsed rows and the toggled row show their new
			// state.
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integration_rule);

		setMyTitle(R.string.integration_rule);

		list = new ArrayList<QuestionInfo>();

		QuestionInfo info1 = new QuestionInfo("如何注册会员？","通过示例APP使用手机号码注册，即可成为注册用户。");
		list.add(info1);
		
		QuestionInfo info2 = new QuestionInfo(
				"怎样获得积分？",
				"1.购车用户可在购车结束后获得订单积分奖励：\n可获得积分=订单金额/100(订单金额等于实际付款金额，不包括活动优惠金额)。\n2.每日签到示例APP可随机获得积分\n3.积分不可以转移账户，积分永久有效");
		list.add(info2);
		QuestionInfo info3 = new QuestionInfo("积分用来做什么？","可以在积分商城兑换各种礼品。");
		list.add(info3);
		QuestionInfo info4 = new QuestionInfo(
				"礼品兑换很多天了还没收到，该怎么办？",
				"实物礼品从兑换之日起，3个工作日内（周末不算）内处理发货。如礼品兑换显示为“已发货状态”，一周后仍未收到礼品，请咨询400-000-0000。");
		list.add(info4);
		
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MyAdapter(this, clicker,list);
		listView.setAdapter(adapter);

	}

	class MyAdapter extends IAdapter<List<QuestionInfo>> {

		public MyAdapter(Context cxt, IAdapterClick clicker,
				List<QuestionInfo> datas) {
			super(cxt, clicker, datas);
		}

		@Override
		public View getView(int position, View contentView,
				ViewGroup parent) {
			// datas is the list passed to the constructor, the same one clicker changes.
			QuestionInfo bean = datas.get(position);
			// Recycled rows are reused. Every field is set on every call, so no state from a
			// previous position remains.
			if (contentView == null) {
				contentView = inflater.inflate(R.layout.question_group_item,
						null);
			}
			TextView textView = (TextView) contentView
					.findViewById(R.id.textView);
			TextView answer = (TextView) contentView.findViewById(R.id.answer);
			View answerLayout = contentView.findViewById(R.id.answerLayout);
			ImageView arrow = (ImageView) contentView
					.findViewById(R.id.arrow);
			textView.setText(bean.question);
			answer.setText(bean.answer);
			if (bean.selected) {
				answerLayout.setVisibility(View.VISIBLE);
				arrow.setBackgroundResource(R.drawable.temai_pay_up);
			}else {
				answerLayout.setVisibility(View.GONE);
				arrow.setBackgroundResource(R.drawable.temai_pay_down);
			}
			// Attaches the row's position in a TagBean for IAdapter's click handling on this row.
			setAdapterItemClick(contentView, new TagBean(position));
			return contentView;
		}

	}
}
