/*
 * Shows the common questions from the getQuestionInfo request as a list where each question can
 * expand to show its answer. The request is made once in onCreate. Its background step turns the
 * response's dataList into QuestionInfo objects and passes them through the bean's other data. The
 * success callback then replaces the shared list and notifies the adapter. A tap closes every
 * other row and toggles the tapped one, and getView shows or hides each answer from the item's
 * selected flag.
 */
package com.cyravan.chetuanapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.QuestionInfo;
import com.cn.cyravan.R;
import com.rl01.lib.adapter.IAdapter;
import com.rl01.lib.adapter.IAdapterClick;
import com.rl01.lib.adapter.TagBean;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题
 */
public class QuestionListActivity extends TopActivity {

    private ListView listView = null;
    /**
     * Shared with the adapter by reference and refilled in place in onHttpExecuteSuccess, so the
     * adapter always sees the current items.
     */
    private List<QuestionInfo> list = new ArrayList<QuestionInfo>();
    private MyAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.question_list_main);
        setMyTitle(R.string.title_question);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new MyAdapter(this, clicker, list);
        listView.setAdapter(adapter);
        getData();
    }

    /**
     * 获取常见问题
     */
    private void getData() {
        MyHttpBean bean = new MyHttpBean();
        bean.setBaseUrl(HttpUrlStore.get("getQuestionInfo"));
        new HttpTask(bean, task, this, true);
    }

    private IAdapterClick clicker = new IAdapterClick() {

        @Override
        public void onAdapterViewLongClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
        }

        @Override
        public void onAdapterViewClick(View view, int position, int clickResourceId, int adapterViewResourceId) {
            // Example with three rows and row 1 open: tapping row 2 closes row 1 and opens row 2,
            // and tapping row 2 again closes it, leaving none open.
            for (int i = 0; i < list.size(); i++) {
                if (i != position) {
                    QuestionInfo info = list.get(i);
                    info.selected = false;
                }
            }
            QuestionInfo info = list.get(position);
            info.selected = !info.selected;
            adapter.notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    private MyHttp task = new MyHttp() {
        public boolean doHttpInBackground(HttpBean bean, Object cxt) {
            boolean flag = super.doHttpInBackground(bean, cxt);
            if (flag == true) {
                // optJSONArray gives null when dataList is absent, so an empty list is stored and
                // the screen ends up with no questions.
                JSONArray array = bean.getResponseJson().optJSONArray("dataList");
                List<QuestionInfo> tempList = new ArrayList<QuestionInfo>();
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = array.optJSONObject(i);
                        QuestionInfo info = new QuestionInfo();
                        info.id = JsonUtils.getString(json, "id");
                        info.question = JsonUtils.getString(json, "question");
                        info.answer = JsonUtils.getString(json, "answer");
                        tempList.add(info);
                    }
                }
                // The parsed list is parked in the bean's other data under "list"; the background
                // step never touches the activity's list.
                bean.getOtherData().put("list", tempList);
            }
            return flag;
        }

        @Override
        public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
            super.onHttpExecuteSuccess(bean, cxt);
            List<QuestionInfo> tempList = (List<QuestionInfo>) bean.getOtherData().get("list");
            // Cleared before adding, so each load replaces the questions rather than appending to
            // them.
            list.clear();
            if (tempList != null) {
                list.addAll(tempList);
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
            // A failed request leaves the shown list unchanged.
            super.onHttpExecuteFailed(bean, cxt);
        }

    };

    /**
     * Rows are not cached in a holder; each bind looks up the four views again.
     */
    class MyAdapter extends IAdapter<List<QuestionInfo>> {

        public MyAdapter(Context cxt, IAdapterClick clicker, List<QuestionInfo> datas) {
            super(cxt, clicker, datas);
        }

        @Override
        public View getView(int position, View contentView, ViewGroup parent) {
            QuestionInfo info = datas.get(position);
            if (contentView == null) {
                contentView = inflater.inflate(R.layout.question_group_item, null);
            }
            TextView question = (TextView) contentView.findViewById(R.id.textView);
            TextView answer = (TextView) contentView.findViewById(R.id.answer);
            View answerLayout = contentView.findViewById(R.id.answerLayout);
            ImageView imageView = (ImageView) contentView.findViewById(R.id.arrow);

            question.setText(info.question);
            answer.setText(info.answer);
            // The selected flag alone decides whether the answer is visible and which arrow
            // drawable appears, so toggling it and notifying opens or closes a row.
            if (info.selected) {
                answerLayout.setVisibility(View.VISIBLE);
                imageView.setBackgroundResource(R.drawable.temai_pay_up);
            } else {
                answerLayout.setVisibility(View.GONE);
                imageView.setBackgroundResource(R.drawable.temai_pay_down);
            }

            // Registers the row for IAdapter's click handling with a TagBean holding its position;
            // the clicker above uses the position as an index into list.
            setAdapterItemClick(contentView, new TagBean(position));
            return contentView;
        }
    }
}
