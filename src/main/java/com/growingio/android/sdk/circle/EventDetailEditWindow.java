/*
 * Shows a popup in which the user names and describes an element or a page and saves it as a tag
 * on the server. The constructor inflates the layout, then either lists several hit views as
 * screenshots or opens the editor directly; for an element on a path with no page tag yet, it also
 * stacks a page-definition window over itself. The editor takes a Tag from TagStore, shows a
 * screenshot of the view and starts RealtimeDataTask to chart data for it. Saving copies the form
 * into the tag, attaches cropped and full screenshots and runs SaveEventTask, whose result
 * saveComplete stores or reports.
 */
package com.growingio.android.sdk.circle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.growingio.android.sdk.R;
import com.growingio.android.sdk.charting.animation.Easing;
import com.growingio.android.sdk.charting.charts.LineChart;
import com.growingio.android.sdk.charting.components.Legend;
import com.growingio.android.sdk.charting.components.XAxis;
import com.growingio.android.sdk.charting.data.Entry;
import com.growingio.android.sdk.charting.data.LineData;
import com.growingio.android.sdk.charting.data.LineDataSet;
import com.growingio.android.sdk.java_websocket.util.Base64;
import com.growingio.android.sdk.utils.LogUtil;
import com.growingio.android.sdk.utils.ViewHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailEditWindow extends PopupWindow {
    public static final String TAG = "GrowingIO.EventDetailEditWindow";
    private Context mContext;

    private TextView mTvCancel;
    private TextView mTvSave;

    private TextView mTvTitle;
    private EditText mEtName;
    private EditText mEtContent;
    private EditText mEtComment;
    private ListView mLvScreenshots;
    private ScrollView mSvEditPanel;

    /**
     * View being edited; its global visible rectangle gives the crop sent on save, and for a page
     * it is the activity's decor view.
     */
    private View mCurrentView;

    private RelativeLayout mRlFormLoading;
    private ImageView mIvScreenshot;

    private CheckBox mCbContent;

    /**
     * Built from mHitXPathAndViews the first time the list is shown and kept so the adapter is set
     * only once; dismiss clears it.
     */
    List<View> mHitViews;
    /**
     * Candidate xpath and view pairs; null when showDefinePageWindowIfNeed creates the window for
     * a page.
     */
    List<Pair<String, View>> mHitXPathAndViews;
    private Spinner mSpPageMode;
    private LineChart mChart;
    /**
     * Formats chart x values, read as millisecond timestamps, as day/month labels.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("dd/MM", Locale.CHINESE);
    private ProgressBar mPbChartLoading;
    /**
     * Bitmap of the edited view, the source of the compressed target image on save, and recycled
     * in dismiss.
     */
    private Bitmap mScreenshot;
    /**
     * Tag being edited, taken from TagStore in showEditor; onSaveEvent writes the form into it
     * before sending.
     */
    private Tag mTag;
    private String mEventType;
    private String mPath;
    private LinearLayout mLlElemFilter;

    TagStore getTagStore() {
        return TagStore.getInstance();
    }

    /**
     * initUIComponent must run before showListOrEditor, which reads the views it looks up. The
     * context must be an Activity wherever a page editor or page prompt is shown, since those
     * paths cast it.
     */
    public EventDetailEditWindow(Context context, List<Pair<String, View>> hitXPathAndViews, String path, String eventType) {
        super(context);
        mContext = context;

        mHitXPathAndViews = hitXPathAndViews;
        mPath = path;
        mEventType = eventType;

        LayoutInflater inflater = LayoutInflater.from(context);
        View popupView = inflater.inflate(R.layout.growing_dialog_event_detail, null);

        initUIComponent(popupView);

        showListOrEditor();

        setContentView(popupView);
        initPopupWindow();
    }

    /**
     * Focus lets the edit fields take the keyboard, and together with a background drawable,
     * outside touches let the user close the popup by tapping outside it.
     */
    public void initPopupWindow() {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置PopupWindow可获得焦点
        setFocusable(true);

        //设置半透明背景
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);

        setTouchable(true);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.GrowingPopupWindowAnim);
    }

    private void initUIComponent(View popupView) {
        mLvScreenshots = (ListView) popupView.findViewById(R.id.lv_screenshots);
        mSvEditPanel = (ScrollView) popupView.findViewById(R.id.sv_edit_panel);
        mRlFormLoading = (RelativeLayout) popupView.findViewById(R.id.rl_loading);
        mTvTitle = (TextView) popupView.findViewById(R.id.tv_title);

        mIvScreenshot = (ImageView) popupView.findViewById(R.id.screenshot);
        mChart = (LineChart) popupView.findViewById(R.id.line_chart);
        mPbChartLoading = (ProgressBar) popupView.findViewById(R.id.pb_loading);

        mEtName = (EditText) popupView.findViewById(R.id.et_name);
        mEtContent = (EditText) popupView.findViewById(R.id.et_content);
        mEtComment = (EditText) popupView.findViewById(R.id.et_comment);

        // Row positions match list indices because mHitViews is built from mHitXPathAndViews in
        // the same order.
        mLvScreenshots.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Pair<String, View> hitXPathAndView = mHitXPathAndViews.get(position);
                String xpath = hitXPathAndView.first;
                View hitView = hitXPathAndView.second;
                showEditor(xpath, hitView, ViewHelper.viewContent(hitView));
            }
        });

        mCbContent = (CheckBox) popupView.findViewById(R.id.cb_content);
        mTvCancel = (TextView) popupView.findViewById(R.id.tv_cancel);
        mTvSave = (TextView) popupView.findViewById(R.id.tv_save);
        mTvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveEvent();
            }
        });

        mLlElemFilter = (LinearLayout) popupView.findViewById(R.id.ll_elem_filter);
    }

    void setTitle(String title) {
        mTvTitle.setText(title);
    }

    /**
     * Element events with more than one hit go to the list, and with exactly one go straight to
     * the editor; get(0) assumes the list is not empty. Any other event type edits the whole page,
     * using the activity's decor view and its title as content, hides the element filter and
     * toasts a prompt to define the current page first.
     */
    private void showListOrEditor() {
        // It only posts a runnable to a view of this window, so the page window is created later,
        // not during this constructor.
        showDefinePageWindowIfNeed();
        if ("elem".equals(mEventType)) {
            if (mHitXPathAndViews.size() > 1) {
                showList();
            } else {
                Pair<String, View> hitView = mHitXPathAndViews.get(0);
                showEditor(hitView.first, hitView.second, ViewHelper.viewContent(hitView.second));
            }
        } else {
            mLlElemFilter.setVisibility(View.INVISIBLE);
            Toast.makeText(mContext, "请先定义当前页面", Toast.LENGTH_SHORT).show();
            Activity host = ((Activity) mContext);
            String title = "";
            if (host.getTitle() != null) {
                title = host.getTitle().toString();
            }
            showEditor(null, host.getWindow().getDecorView(), title);
        }
    }

    /**
     * When an element is being defined on a path with no page tag, opens a page editor for the
     * same path over this window. If that page window closes and TagStore still has no page tag
     * for the path, this window is dismissed too.
     */
    private void showDefinePageWindowIfNeed() {
        Tag tag = getTagStore().getPageTag(mPath);
        if (tag == null && "elem".equals(mEventType)) {
            mTvSave.post(new Runnable() {
                @Override
                public void run() {
                    final EventDetailEditWindow window = new EventDetailEditWindow(mContext, null, mPath, "page");
                    window.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    window.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // the element editor is useless without a defined page
                            if (getTagStore().getPageTag(mPath) == null) {
                                EventDetailEditWindow.this.dismiss();
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Switches the popup to the edit form for one view. A back-to-list button is offered only when
     * several hits exist. The tag is looked up for the event type, path, xpath (null for pages)
     * and content, and the content checkbox starts checked only when that tag already has content.
     * It then captures the view's bitmap, fills the fields and starts a chart load, so each call
     * replaces mScreenshot and starts a new task.
     */
    void showEditor(String xpath, View view, String content) {
        // change popupwindow to fullscreen
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        mLvScreenshots.setVisibility(View.GONE);
        mSvEditPanel.setVisibility(View.VISIBLE);

        mTvSave.setVisibility(View.VISIBLE);

        if (mHitXPathAndViews != null && mHitXPathAndViews.size() > 1) {
            setNegativeBtnAsBack();
        } else {
            setNegativeAsCancel();
        }

        if ("elem".equals(mEventType)) {
            setTitle("定义元素");
        } else {
            setTitle("定义页面");
        }

        mCurrentView = view;

        mTag = TagStore.getInstance().getTagWithoutScreenshot(mEventType,
                mPath, xpath, 0, content);

        if (TextUtils.isEmpty(mTag.attrs.content)) {
            mCbContent.setChecked(false);
        } else {
            mCbContent.setChecked(true);
        }

        mScreenshot = ScreenshotHelper.getBitmap(view);
        mIvScreenshot.setImageBitmap(mScreenshot);

        mEtName.setText(mTag.name);
        mEtComment.setText(mTag.comment);
        mEtContent.setText(content);

        // The task holds this window only weakly, so a window that is collected before the result
        // arrives just drops it.
        RealtimeDataTask realtimeDataTask = new RealtimeDataTask(this);
        showChartLoading();

        realtimeDataTask.execute(mTag);
    }

    /**
     * Shows the screenshot list and hides the form and save button; the negative button becomes
     * cancel because the list is the top level.
     */
    void showList() {
        mLvScreenshots.setVisibility(View.VISIBLE);
        mSvEditPanel.setVisibility(View.GONE);

        mTvSave.setVisibility(View.GONE);
        setNegativeAsCancel();
        setTitle("定义元素");

        // Later calls, from the list button, reuse the adapter built here.
        if (mHitViews == null) {
            mHitViews = new LinkedList<>();
            for (Pair<String, View> hitXPathAndView : mHitXPathAndViews) {
                mHitViews.add(hitXPathAndView.second);
            }

            ScreenshotAdapter adapter = new ScreenshotAdapter(LayoutInflater.from(mContext), mHitViews);
            mLvScreenshots.setAdapter(adapter);
        }
    }

    /**
     * Styles one series as a filled cubic line without circles and also sets chart-wide
     * description, no-data text and borders. The color must be a string Color.parseColor accepts,
     * or it throws IllegalArgumentException.
     */
    private LineDataSet styleSeries(LineDataSet lineDataSet, String color) {
        lineDataSet.setLineWidth(2f);
        mChart.setDescription("");
        mChart.setNoDataText("暂无数据");
        mChart.setDrawBorders(false);

        lineDataSet.setDrawCubic(true);
        lineDataSet.setCubicIntensity(0.2f);
        lineDataSet.setDrawFilled(true);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setLineWidth(2f);
        lineDataSet.setColor(Color.parseColor(color));

        lineDataSet.setDrawHorizontalHighlightIndicator(false);

        return lineDataSet;
    }

    /**
     * Builds line data from the server array, where each element has a label, a color and a data
     * array of points with x and y. A null array is charted as empty. Each entry's x index is its
     * position j, so series line up by position under the first series' dates: two series of seven
     * points give seven labels and seven entries each.
     */
    private void showChart(JSONArray pointsWithLabel) {
        hideChartLoading();

        if (null == pointsWithLabel) {
            pointsWithLabel = new JSONArray();
        }

        ArrayList<String> xVals = new ArrayList<>();
        List<LineDataSet> dataSets = new ArrayList<>();

        // x labels are taken from the first series only
        boolean isInit = true;
        // A JSONException stops parsing at the bad element; series already completed are still
        // charted, and the one in progress is dropped.
        try {
            for (int i = 0; i < pointsWithLabel.length(); i++) {
                JSONObject dataWithLabel = pointsWithLabel.getJSONObject(i);
                JSONArray data = dataWithLabel.getJSONArray("data");
                List<Entry> series = new ArrayList<>();

                String label = dataWithLabel.getString("label");
                String color = dataWithLabel.getString("color");
                for (int j = 0; j < data.length(); j++) {
                    JSONObject dot = data.getJSONObject(j);

                    if (isInit) {
                        String date = mDateFormat.format(new Date(dot.getLong("x")));
                        xVals.add(date);
                    }

                    // getInt truncates a fractional y, so 3.9 is plotted as 3.
                    Entry entry = new Entry(dot.getInt("y"), j);
                    series.add(entry);
                }

                LineDataSet set = styleSeries(new LineDataSet(series, label), color);

                dataSets.add(set);

                isInit = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LineData data = new LineData(xVals, dataSets);
        data.setDrawValues(true);

        mChart.getAxisRight().setEnabled(false);

        mChart.setDescription("");
        mChart.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        Legend l = mChart.getLegend();
        l.setForm(Legend.LegendForm.CIRCLE);

        mChart.setData(data);
        mChart.invalidate();

        mChart.animateY(500, Easing.EasingOption.EaseOutBack);
    }

    private void showChartLoading() {
        mPbChartLoading.setVisibility(View.VISIBLE);
        mChart.setVisibility(View.INVISIBLE);
    }

    private void hideChartLoading() {
        mPbChartLoading.setVisibility(View.INVISIBLE);
        mChart.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading overlay and copies the form into mTag. The view's global visible rect is
     * scaled by ScreenshotHelper's factor and truncated: a 201×100 rect at 0.5 gives w=100 and
     * h=50, and the view bitmap is compressed to that size. Both images become base64 data URLs.
     * An IOException hides the overlay, and nothing is sent.
     */
    private void onSaveEvent() {
        mRlFormLoading.setVisibility(View.VISIBLE);
        hideSoftInput();

        mTag.setName(mEtName.getText().toString());
        // When the box is unchecked, setContent is not called and the tag keeps whatever content
        // it already had.
        if (mTag.eventType.equals("elem") && mCbContent.isChecked()) {
            mTag.setContent(mEtContent.getText().toString());
        }
        mTag.setComment(mEtComment.getText().toString());

        try {
            double scaledFactor = ScreenshotHelper.getScaledFactor();
            Screenshot screenshot = new Screenshot();

            Rect targetRect = new Rect();
            mCurrentView.getGlobalVisibleRect(targetRect);

            screenshot.x = String.valueOf((int)(targetRect.left * scaledFactor));
            screenshot.y = String.valueOf((int)(targetRect.top * scaledFactor));
            screenshot.w = String.valueOf((int)(targetRect.width() * scaledFactor));
            screenshot.h = String.valueOf((int)(targetRect.height() * scaledFactor));

            byte[] targetData = ScreenshotHelper.compress(mScreenshot, Integer.parseInt(screenshot.w),
                    Integer.parseInt(screenshot.h));
            screenshot.target = "data:image/jpeg;base64," + Base64.encodeBytes(targetData, Base64.NO_OPTIONS);

            byte[] viewportData = ScreenshotHelper.captureActivity((Activity) mContext);
            screenshot.viewport = "data:image/jpeg;base64," +
                    Base64.encodeBytes(viewportData, Base64.NO_OPTIONS);

            mTag.setScreenshot(screenshot);

            SaveEventTask task = new SaveEventTask(this);
            task.execute(mTag);
        } catch (IOException e) {
            LogUtil.d(TAG, "save event error: ", e);
            mRlFormLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Acts on 200, 422 and 500 only. On 200 the response body becomes a Tag, is added to TagStore
     * and the window closes; a malformed body leaves it open. On 422 the server's error message is
     * shown and the form stays for another try. On 500 a toast is shown and the window closes. Any
     * other status just hides the overlay.
     */
    private void saveComplete(Pair<Integer, byte[]> ret) {
        mRlFormLoading.setVisibility(View.GONE);

        if (ret.first == HttpURLConnection.HTTP_OK) {
            try {
                JSONObject response = new JSONObject(new String(ret.second));
                Tag dbTag = new Tag(response);
                getTagStore().addTag(dbTag);

                // A window cancelled while saving has no context left to toast with.
                if (mContext != null) {
                    Toast.makeText(mContext, "保存成功", Toast.LENGTH_SHORT).show();
                }
                dismiss();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (ret.first == 422) { // UnProcessableEntity
            try {
                JSONObject msg = new JSONObject(new String(ret.second));
                String error = msg.getString("error");
                if (mContext != null) {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }
                mRlFormLoading.setVisibility(View.GONE);
            } catch (JSONException e) {
                LogUtil.d(TAG, "get error msg error", e);
            }
        }

        if (ret.first == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            if (mContext != null) {
                Toast.makeText(mContext, "Opps 服务器发生了点错误，请稍后再试", Toast.LENGTH_SHORT).show();
            }
            dismiss();
        }
    }

    /**
     * Frees the hit-view list and the bitmap and drops the context, so callbacks that arrive later
     * must check mContext for null, as saveComplete does.
     */
    @Override
    public void dismiss() {
        super.dismiss();

        if (mHitViews != null) {
            mHitViews.clear();
            mHitViews = null;
        }

        if (mScreenshot != null) {
            mScreenshot.recycle();
            mScreenshot = null;
        }

        mContext = null;
    }

    /**
     * Uses the overlay's window token, which belongs to this popup's window.
     */
    private void hideSoftInput() {
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(mRlFormLoading.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Makes the negative button close the popup.
     */
    private void setNegativeAsCancel() {
        mTvCancel.setText("取消");
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Makes the negative button return to the screenshot list; used when the editor was reached
     * from several hits.
     */
    private void setNegativeBtnAsBack() {
        mTvCancel.setText("列表");
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showList();
            }
        });
    }

    /**
     * Sends the tag through TagAPI.save off the main thread and passes the status and body to
     * saveComplete on the main thread; the weak reference keeps a pending request from holding the
     * window.
     */
    static class SaveEventTask extends AsyncTask<Tag, Void, Pair<Integer, byte[]>> {
        private WeakReference<EventDetailEditWindow> mWindowWeakReference;

        public SaveEventTask(EventDetailEditWindow window) {
            mWindowWeakReference = new WeakReference<>(window);
        }

        @Override
        protected Pair<Integer, byte[]> doInBackground(Tag... params) {
            TagAPI api = new TagAPI();
            Tag tag = params[0];
            return api.save(tag);
        }

        @Override
        protected void onPostExecute(Pair<Integer, byte[]> ret) {
            super.onPostExecute(ret);

            // Nothing is delivered if the task was cancelled or the window was collected.
            if(!isCancelled()) {
                EventDetailEditWindow window = mWindowWeakReference.get();
                if (window != null) {
                    window.saveComplete(ret);
                }
            }
        }
    }

    /**
     * Fetches chart data for the tag through TagAPI.realtime in the background and hands it to
     * showChart, which treats a null result as an empty chart.
     */
    static class RealtimeDataTask extends AsyncTask<Tag, Void, JSONArray> {
        private WeakReference<EventDetailEditWindow> mWindowWeakReference;

        public RealtimeDataTask(EventDetailEditWindow window) {
            mWindowWeakReference = new WeakReference<>(window);
        }

        @Override
        protected JSONArray doInBackground(Tag... params) {
            Tag tag = params[0];
            TagAPI api = new TagAPI();
            return api.realtime(tag);
        }

        @Override
        protected void onPostExecute(JSONArray array) {
            super.onPostExecute(array);

            if (!isCancelled()) {
                EventDetailEditWindow window = mWindowWeakReference.get();
                if (window != null) {
                    window.showChart(array);
                }
            }
        }
    }
}
