/*
 * Crops an image file, given by the filePath intent extra, to a head portrait and uploads it. When
 * the cover view first reports a non-empty circle rect, loadAndDealImg sizes the image view and
 * warning to that circle. Then, on a worker thread, it scales and center-crops the image and
 * writes it as a JPEG to the cache photo path. isHeadImgLoaded is set on the main thread only
 * after that write succeeds, and the right-text button uploads the cached file through loadData
 * only once the flag is set. A reply code of "0000" stores a new photo version and finishes with
 * RESULT_OK.
 */
package com.cyravan.chetuanapp.activity;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyravan.chetuanapp.alipay.Base64;
import com.cyravan.chetuanapp.cache.MyPrefer;
import com.cyravan.chetuanapp.http.MyHttpBean;
import com.cyravan.chetuanapp.http.MyHttpUtil;
import com.cyravan.chetuanapp.util.BitmapUtil;
import com.cyravan.chetuanapp.widget.CoverView;
import com.cn.cyravan.R;
import com.rl01.lib.http.HttpBean;
import com.rl01.lib.http.HttpUrlStore;
import com.rl01.lib.utils.DirUtils;
import com.rl01.lib.utils.StringUtils;
import com.rl01.lib.utils.logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class UserHeadLocalActivity extends TopActivity {

	/**
	 * 头像默认宽度
	 */
	private static final int DEFAULT_IMG_WIDTH = 250;

	/**
	 * The same cache file name is written by loadAndDealImg and sent by loadData.
	 */
	private static final String TEMP_HEAD_NAME = "userPhoto.jpg";

	private Handler handler = new Handler();
	private String filePath;

	private CoverView cover;

	private ImageView headImg;
	private TextView imgWarning;

	/**
	 * Set only after the cropped JPEG has been written and shown; until then it blocks uploads,
	 * and after that it stops any further load.
	 */
	private boolean isHeadImgLoaded;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_head_local);
		setMyTitle("");
		setRightText(R.string.right_bt_finish);
		setRightTextVisibility(View.VISIBLE);
		// May be absent; in that case loadAndDealImg returns without doing anything.
		filePath = getIntent().getStringExtra("filePath");

		headImg = (ImageView) findViewById(R.id.head_img);
		imgWarning = (TextView) findViewById(R.id.img_warning);

		cover = (CoverView) findViewById(R.id.cover);
		// Loading waits for the cover's layout because the circle rect sets the image view's size;
		// null or zero-sized rects are skipped.
		cover.setOnLayoutListener(new CoverView.OnLayoutListener() {

			@Override
			public void onLayout() {
				// 加载并裁剪图片
				RectF rectF = cover.getCircleRect();
				if (rectF != null && rectF.width() != 0 && rectF.height() != 0) {
					loadAndDealImg(rectF);
				}
			}
		});
	}

	@Override
	public void onRightTextClick(View view) {
		// Uploads the file at the cache path once this screen has saved it there; the phone number
		// is sent Base64-encoded in the data parameter.
		if (!isHeadImgLoaded) {
			return;
		}
		loadData(HttpUrlStore.get("saveUserPhoto"), Base64
				.encodeUTF8("{'phone': '" + MyPrefer.getInstance().getPhone()
						+ "'}"), 0);
	}

	/**
	 * Makes headImg a square as wide as the circle, placed at the circle's top-left, and puts the
	 * warning 30 px under the circle's bottom, then handles the file off the main thread.
	 */
	private void loadAndDealImg(RectF rectF) {
		// 若没有传递显示图像，则认为不需要处理
		if (StringUtils.isNull(filePath) || rectF == null || isHeadImgLoaded) {
			return;
		}
		// 重置控件大小
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) rectF.width(),
				(int) rectF.width());
		lp.setMargins((int) rectF.left, (int) rectF.top, 0, 0);
		headImg.setLayoutParams(lp);

		FrameLayout.LayoutParams lpWarning = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		lpWarning.setMargins(0, (int) rectF.bottom + 30, 0, 0);
		imgWarning.setLayoutParams(lpWarning);
		imgWarning.setVisibility(View.VISIBLE);

		// 加载、裁剪、保存并显示
		showLoading();
		new Thread() {
			public void run() {
				try {
					// zoomBitmap scales the file with 250 as both bounds, and cutCenter is then
					// given DEFAULT_IMG_WIDTH / 2 = 125; the result is written as a quality-100
					// JPEG.
					Bitmap bitmap = BitmapUtil.cutCenter(
							BitmapUtil.zoomBitmap(filePath,
									DEFAULT_IMG_WIDTH, DEFAULT_IMG_WIDTH),
							DEFAULT_IMG_WIDTH / 2);
					
					String path = DirUtils.getInstance()
							.getCachePhotoPath()
							+ TEMP_HEAD_NAME;
					// A failed save goes on to the failure below, so no image is shown as ready.
					BufferedOutputStream bos = null;
					try {
						FileOutputStream outStream = new FileOutputStream(path);
						bos = new BufferedOutputStream(
								outStream);
						bitmap.compress(
								Bitmap.CompressFormat.JPEG,
								100,
								bos);
						bos.flush();
						bos.close();
					} catch (FileNotFoundException e) {
						logger.xiyuan(e);
						throw e;
					} catch (IOException e) {
						logger.xiyuan(e);
						throw e;
					} finally {
						if (bos != null) {
							bos.close();
						}
					}
					// Reached only when the file write finished, so setting the flag marks the
					// cached file as ready to upload.
					handler.post(new Runnable() {

						@Override
						public void run() {
							dismissLoading();
							isHeadImgLoaded = true;
							headImg.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// Toast 只能在主线程显示
					handler.post(new Runnable() {

						@Override
						public void run() {
							dismissLoading();
							Toast.makeText(UserHeadLocalActivity.this, "图片打开失败",
									Toast.LENGTH_SHORT).show();
						}
					});
					// Decoding, cropping and write errors all end here; the flag stays false, so
					// upload stays blocked.
					logger.xiyuan(e);
				}
			}
		}.start();
	}

	/**
	 * 上传头像
	 */
	private void loadData(String url, String data, int type) {
		// Builds the same request as UserHeadCameraActivity: the Base64 phone JSON goes in the
		// data query parameter and the cache JPEG under the key userPhoto, sent from a new thread
		// with the reply handled on the main thread.
		showLoading();
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(url + "?data=" + data);
		bean.setPost(true);
		bean.setFileAndFileKey("userPhoto", new File(DirUtils.getInstance()
				.getCachePhotoPath() + TEMP_HEAD_NAME));
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		new Thread() {
			public void run() {
				new MyHttpUtil() {
					protected void onResponce(HttpBean aBean) {
						super.onResponce(aBean);
						handler.post(new Runnable() {
							@Override
							public void run() {
								dismissLoading();
								logger.xiyuan(bean.getResponseGson().toString());
								if (bean.getResponseGson().isJsonObject()) {
									String code = null;
									if (bean.getResponseGson().has("code")) {
										code = bean.getResponseGson()
												.get("code").getAsString();
									}
									// Only "0000" succeeds; a missing code or a reply that is not
									// an object gives the failure toast and keeps the screen open.
									if ("0000".equals(code)) {

										Toast.makeText(
												UserHeadLocalActivity.this,
												"头像上传成功", Toast.LENGTH_SHORT)
												.show();
										// The current time in milliseconds becomes the new photo
										// version.
										long curVersion = new Date().getTime();
										MyPrefer.getInstance()
												.saveUserPhotoVersion(
														curVersion);
										setResult(RESULT_OK);
										finish();
									} else {
										Toast.makeText(
												UserHeadLocalActivity.this,
												"网络不给力，头像上传失败",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(UserHeadLocalActivity.this,
											"网络不给力，头像上传失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
					};
				}.excuteOutput(bean);
			};
		}.start();
	}
}
