/*
 * Shows car pictures full screen in a ViewPager, starting from a picture list, next page URL,
 * total count and start index passed in the intent. Reaching the last loaded picture fetches the
 * next page from nextUrl. doHttpInBackground parses the response into CarPic objects and updates
 * nextUrl and total, and onHttpExecuteSuccess appends the pictures to the pager. Once a picture
 * has loaded, a long press opens a bottom dialog whose item saves that picture as a PNG on a
 * worker thread, and the results come back through handler.
 */
package com.cyravan.chetuanapp.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyravan.chetuanapp.http.MyHttp;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.model.CarPic;
import com.cn.cyravan.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpTask;
import com.rl01.lib.image.IImage;
import com.rl01.lib.utils.DirUtils;
import com.rl01.lib.utils.JsonUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.UIUtils;
import com.rl01.lib.utils.logger;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class DealCarDetailPicActivity extends TopActivity {

	/**
	 * Request kinds stored as the bean's unique type: refresh replaces the list and load-more
	 * appends to it. loadmore, the only place here that sends a request, uses HTTP_LOADMORE.
	 */
	private static final int HTTP_REFRESH = 1;
	private static final int HTTP_LOADMORE = 2;
	/**
	 * viewpager对象
	 */
	private ViewPager viewPager = null;
	/**
	 * viewpager adapter对象
	 */
	private MyAdapter adapter = null;
	/**
	 * 图片列表存储
	 */
	private List<CarPic> list = new ArrayList<CarPic>();
	/**
	 * 图片总数量
	 */
	private int total = 0;
	/**
	 * 当前图片计数
	 */
	private TextView textView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deal_car_pic_detail_main);
		// The extras are read by position: the picture list, the next page URL, the total count (0
		// if absent) and the starting index (0 if absent). The list extra replaces the empty list
		// set on the field.
		list = (List<CarPic>) getIntent().getSerializableExtra("extra_first");
		nextUrl = getIntent().getStringExtra("extra_second");
		total = getIntent().getIntExtra("extra_three", 0);
		int index = getIntent().getIntExtra("extra_fouth", 0);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		adapter = new MyAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(index);
		textView = (TextView) findViewById(R.id.count);
		// The page listener is registered after setCurrentItem, so the starting index is not
		// reported, and the counter is set from it here.
		textView.setText(String.format(
				getString(R.string.deal_car_pic_detail_count), index + 1, total));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Reaching the last loaded picture while total says more exist requests the next
				// page. For example, with size 10 and total 25, page 9 loads more; the counter is
				// updated in both cases.
				textView.setText(String.format(
						getString(R.string.deal_car_pic_detail_count),
						position + 1, total));
				if (position == (list.size() - 1) && position < (total - 1)) {
					loadmore();
				}
			}
		});
	}

	/**
	 * 加载更多图片
	 */
	private void loadmore() {
		// With no next page URL nothing is requested, and the pager keeps its current size.
		if (!StringUtils.isNull(nextUrl)) {
			MyHttpBean bean = new MyHttpBean();
			bean.setBaseUrl(nextUrl);
			bean.setUniqueType(HTTP_LOADMORE);
			new HttpTask(bean, task, this);
		}
	}

	class MyAdapter extends PagerAdapter {

		/**
		 * Caches one inflated page per position so instantiateItem can reuse it; entries stay in
		 * the map after destroyItem.
		 */
		public Map<Integer, View> map = null;

		public MyAdapter() {
			map = new HashMap<Integer, View>();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages are taken out of the container only when there are more than three pictures.
			// With three or fewer, every page stays attached, so instantiateItem finds a parent
			// and skips addView.
			if (list.size() > 3) {
				View view = map.get(position);
				if (view != null) {
					container.removeView(view);
				}
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Because views are looked up by position, a page rebuilt for the same position gets
			// its earlier view back; the image is still loaded again each time.
			View view = map.get(position);
			final CarPic pic = list.get(position);
			if (view == null) {
				view = LayoutInflater.from(DealCarDetailPicActivity.this)
						.inflate(R.layout.deal_car_pic_detail_item, null);
				map.put(position, view);
			}
			if (view.getParent() == null) {
				container.addView(view);
			}
			final PhotoView imageView = (PhotoView) view
					.findViewById(R.id.imageView);
			final ProgressBar loading = (ProgressBar) view
					.findViewById(R.id.loading);
			// The progress bar shows while the large picture loads and hides on success, failure
			// or cancel; the long press that offers saving is attached only after a successful
			// load.
			IImage.displayImage(pic.maxPic, imageView,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							loading.setVisibility(View.GONE);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							loading.setVisibility(View.GONE);
							imageView
									.setOnLongClickListener(new OnLongClickListener() {

										@Override
										public boolean onLongClick(View v) {
											showRlDialog(1, null);
											return true;
										}
									});
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							loading.setVisibility(View.GONE);
						}
					});
			return view;

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key object, so an identity check
			// matches the two.
			return view == object;
		}

	}

	private MyHttp task = new MyHttp() {
		@Override
		public boolean doHttpInBackground(HttpBean bean, Object cxt) {
			// Runs before onHttpExecuteSuccess and parses only when the base request succeeded.
			// nextUrl and total take the response's values, and the new pictures pass on through
			// getOtherData under list.
			boolean flag = super.doHttpInBackground(bean, cxt);
			if (flag) {
				JSONObject jsonObj = bean.getResponseJson();
				nextUrl = JsonUtils.getString(jsonObj, "nextPageURL");
				total = JsonUtils.getInt(jsonObj, "count");
				// A missing dataList leaves the list empty; the success step then adds nothing but
				// still notifies the adapter.
				JSONArray array = jsonObj.optJSONArray("dataList");
				List<CarPic> tempList = new ArrayList<CarPic>();
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.optJSONObject(i);
						CarPic pic = new CarPic();
						pic.maxPic = JsonUtils.getString(json, "maxImgPath");
						pic.minPic = JsonUtils.getString(json, "minImgPath");
						tempList.add(pic);
					}
				}
				bean.getOtherData().put("list", tempList);
			}
			return flag;
		}

		@Override
		public void onHttpExecuteSuccess(HttpBean bean, Object cxt) {
			super.onHttpExecuteSuccess(bean, cxt);
			List<CarPic> tempList = (List<CarPic>) bean.getOtherData().get(
					"list");
			if (bean.getUniqueType() == HTTP_REFRESH) {
				list.clear();
			}
			if (tempList != null) {
				list.addAll(tempList);
			}
			adapter.notifyDataSetChanged();
		};

		public void onHttpExecuteFailed(HttpBean bean, Object cxt) {
			super.onHttpExecuteFailed(bean, cxt);
		};
	};

	private String nextUrl;

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		// Id 1 is the save menu: a bottom-anchored, full-width dialog with a transparent
		// background. Choosing any item of R.array.save calls saveFile; the positive button only
		// dismisses it.
		if (id == 1) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setItems(R.array.save, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					saveFile();
				}
			});
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();

			dialog.getWindow().setBackgroundDrawable(
					new ColorDrawable(android.graphics.Color.TRANSPARENT));
			Window window = dialog.getWindow();
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dialogWindowAnim);
			LayoutParams lp = window.getAttributes();
			lp.width = LayoutParams.MATCH_PARENT;
			window.setAttributes(lp);
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	/**
	 * 保存文件
	 */
	public void saveFile() {
		// Message 2 shows the loading view before the work starts on another thread. Message 1
		// carries the saved path back to this handler, and message 3 reports a failed save.
		handler.sendEmptyMessage(2);
		new Thread() {
			@Override
			public void run() {
				try {
					// Saves the large image of the page showing when the worker runs. The name
					// joins the display directory, the URL's hash and the current time in
					// milliseconds, so saving the same picture twice gives two files.
					String url = list.get(viewPager.getCurrentItem()).maxPic;
					String filePath = DirUtils.getInstance().getDisplayPath()
							+ url.hashCode() + System.currentTimeMillis()
							+ ".png";
					// loadImageSync blocks this worker thread. Any exception here or below,
					// including the rethrown FileNotFoundException, ends in the outer catch and
					// sends message 3.
					Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url);
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(filePath);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						throw e;
					}
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100,
							fileOutputStream);
					try {
						fileOutputStream.flush();
						fileOutputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// The path travels in msg.obj so the toast can show where the file was
					// written.
					handler.sendMessage(handler.obtainMessage(1, filePath));
				} catch (Exception e) {
					logger.e(e);
					handler.sendEmptyMessage(3);
				}
			}
		}.start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				String path = (String) msg.obj;
				UIUtils.showToast(String.format(
						getString(R.string.save_photo),
						StringUtils.nullToString(path)));
				dismissLoading();
			} else if (msg.what == 2) {
				showLoading(false);
			} else if (msg.what == 3) {
				UIUtils.showToast("图片保存失败");
				dismissLoading();
			}
		};
	};
}
