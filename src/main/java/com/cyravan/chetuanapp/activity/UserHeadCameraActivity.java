/*
 * Lets the user take a head portrait with the device camera, crop it to the circle drawn by the
 * cover view, and upload it. The surface holder callbacks, onResume and onPause open and release
 * one Camera instance, held in camera with its id in curCameraType. A tap on take captures through
 * pictureCallback, which rotates the frame and passes it to saveAndShowPhoto. That method writes,
 * crops and rewrites the JPEG at the cache photo path on a worker thread, then switches the
 * buttons to continue and save through handler. Save uploads that same file with loadData; a reply
 * code of "0000" records a new photo version and finishes with RESULT_OK.
 */
package com.cyravan.chetuanapp.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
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
import com.rl01.lib.utils.logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Date;

/**
 * Handles clicks on the switch, take, continue and save buttons and on the cover, where a tap
 * starts a manual autofocus pass.
 */
public class UserHeadCameraActivity extends TopActivity implements View.OnClickListener {

	/**
	 * 头像默认宽度
	 */
	private static final int DEFAULT_IMG_WIDTH = 250;

	/**
	 * File name under the DirUtils cache photo path; saveAndShowPhoto writes it and loadData
	 * uploads it, so both must use the same name.
	 */
	private static final String TEMP_HEAD_NAME = "userPhoto.jpg";

	/**
	 * Created during construction on the main thread, so runnables posted from worker threads and
	 * the delayed camera opening run on the UI thread.
	 */
	private Handler handler = new Handler();

	private CoverView cover;

	private ImageView cameraTake, cameraContinue, cameraSave;

	private ImageView headImg;
	private TextView imgWarning;

	/**
	 * Set by resetView so the overlay sizing runs only on the first usable layout.
	 */
	private boolean isHeadImgLayouted;

	/**
	 * The one open camera; it is set to null after every release so openCamera and the surface
	 * callbacks can tell whether one is held.
	 */
	private Camera camera;
	private SurfaceView surfaceView;
	private SurfaceHolder surfaceHolder;
	private Camera.Parameters parameters;

	/**
	 * 当前相机状态，0——后置摄像头，1——前置摄像头，-1——没有启动相机
	 */
	private int curCameraType = -1;

	/**
	 * Cleared by focusCallback; a cover tap starts autofocus only while it is false.
	 */
	private boolean isFocusing = false;

	/**
	 * 保存已经拍过的图片
	 */
	private Bitmap curTakedPhoto;

	/**
	 * 拍照完成后的回调，旋转图片后保存并显示
	 */
	Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		// Decodes the JPEG bytes; the back camera (type 0) is rotated by 90, any other by the ZX
		// rotation with -90. Null data or bytes that decodeByteArray cannot decode leave
		// curTakedPhoto untouched, and nothing is shown.
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Bitmap b = null;
				if (data != null) {
					// 解码
					b = BitmapFactory.decodeByteArray(data, 0, data.length);
					// 关闭预览
					camera.stopPreview();
				}
				if (b != null) {
					if (curCameraType == 0) {
						// 因为图片会放生旋转，因此我们要对图片进行一下旋转
						curTakedPhoto = BitmapUtil.getRotateZBitmap(b, 90);
					} else {
						curTakedPhoto = BitmapUtil.getRotateZXBitmap(b, -90);
					}
					// saveAndShowPhoto starts its own thread and returns at once, so this callback
					// does not wait for the file work.
					saveAndShowPhoto();
				}
			} catch (Exception e) {
				logger.xiyuan(e);
			}

		}

	};
	/**
	 * 点击对焦完成后的回调
	 */
	private Camera.AutoFocusCallback focusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Resets the flag whether focusing succeeded or not, then cancels the focus run.
			isFocusing = false;
			camera.cancelAutoFocus();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_head_camera);
		setMyTitle("");

		headImg = (ImageView) findViewById(R.id.head_img);
		imgWarning = (TextView) findViewById(R.id.img_warning);

		cover = (CoverView) findViewById(R.id.cover);
		// The circle rect is known only after the cover lays out; a null or zero-sized rect is
		// skipped and the sizing waits for a later layout.
		cover.setOnLayoutListener(new CoverView.OnLayoutListener() {

			@Override
			public void onLayout() {
				// 重置控件大小
				RectF rectF = cover.getCircleRect();
				if (rectF != null && rectF.width() != 0 && rectF.height() != 0) {
					resetView(rectF);
				}
			}
		});
		cover.setOnClickListener(this);

		surfaceView = (SurfaceView) findViewById(R.id.camera);

		cameraTake = (ImageView) findViewById(R.id.camera_take);
		cameraTake.setOnClickListener(this);

		cameraContinue = (ImageView) findViewById(R.id.camera_continue);
		cameraContinue.setOnClickListener(this);

		cameraSave = (ImageView) findViewById(R.id.camera_save);
		cameraSave.setOnClickListener(this);

		findViewById(R.id.camera_change).setOnClickListener(this);

		surfaceHolder = surfaceView.getHolder();
		// SURFACE_TYPE_PUSH_BUFFERS is the holder type older Android versions need for a camera
		// preview; later versions set it on their own.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.setKeepScreenOn(true);
		surfaceView.setFocusable(true);
		surfaceView.setBackgroundColor(40);
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// Releases the camera when the surface goes away, because the preview has nothing
				// left to draw on; the null check covers a camera already released in onPause.
				if (camera != null) {
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Opens camera id 0 whatever curCameraType held before, and only when none is
				// held, for example before the delayed opening from onResume has run.
				if (camera == null) {
					openCamera(0);
				}
			}

			@Override
			public void surfaceChanged(
					android.view.SurfaceHolder holder,
					int format, int width,
					int height) {
				// After a size change, waits for one autofocus pass; only a successful pass
				// reapplies the parameters and restarts the preview through initCamera.
				if (camera != null) {
					camera.autoFocus(new Camera.AutoFocusCallback() {

						@Override
						public void onAutoFocus(boolean success, Camera focusedCamera) {
							if (success) {
								initCamera();
								focusedCamera.cancelAutoFocus();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Switches to camera id type, or reopens it when none is held; the same type with a camera
	 * open does nothing. The old camera is stopped and released before Camera.open, since a camera
	 * already held cannot be opened again. An IOException from setPreviewDisplay is printed, and
	 * the preview is then not started.
	 */
	private void openCamera(int type) {
		if (curCameraType != type || camera == null) {
			curCameraType = type;
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
			camera = Camera.open(type);
			try {

				camera.setPreviewDisplay(surfaceHolder);
				initCamera();
				camera.startPreview();
				camera.cancelAutoFocus();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (camera == null) {
			// Opens after one second; curCameraType keeps the last chosen camera, and
			// openCameraLater maps -1 (never opened) to 0.
			handler.postDelayed(openCameraLater, 1000);
		}
	}

	/**
	 * Kept in a field so onPause can remove this same instance from the handler.
	 */
	private Runnable openCameraLater = new Runnable() {

		@Override
		public void run() {
			openCamera(curCameraType == -1 ? 0 : curCameraType);
		}
	};

	@Override
	public void onPause() {
		// Releases the camera on pause, and drops an opening still pending from onResume; onResume
		// reopens it with the last type.
		handler.removeCallbacks(openCameraLater);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.camera_change:
			curTakedPhoto = null;
			headImg.setVisibility(View.GONE);
			cameraTake.setVisibility(View.VISIBLE);
			cameraContinue.setVisibility(View.GONE);
			cameraSave.setVisibility(View.GONE);
			// (1 - type) % 2 flips the id: 0 gives 1, 1 gives 0, and -1 gives 2 % 2 = 0. The held
			// photo and its view are cleared first, so take works on the new camera.
			openCamera((1 - curCameraType) % 2);

			break;
		case R.id.camera_take:
			// Ignored while a shot is held, so a new picture cannot replace one that is waiting
			// for continue or save.
			if (camera != null && curTakedPhoto == null) {
				camera.cancelAutoFocus();
				// The camera calls the shutter, raw and JPEG callbacks in that order; only
				// pictureCallback does any work.
				camera.takePicture(shutterCallback, rawCallback, pictureCallback);
			}
			break;
		case R.id.camera_continue:
			curTakedPhoto = null;
			cameraTake.setVisibility(View.VISIBLE);
			cameraContinue.setVisibility(View.GONE);
			cameraSave.setVisibility(View.GONE);
			headImg.setVisibility(View.GONE);
			// Restarts the preview, which capture stopped; with no camera held, for example after
			// onPause, it reopens the last type.
			if (camera != null) {
				camera.startPreview();
				camera.cancelAutoFocus();
			} else {
				openCamera(curCameraType);
			}

			break;
		case R.id.camera_save:
			// Only a shot taken on this screen is uploaded; loadData sends the file saved at the
			// cache path, not the bitmap, which is dropped here.
			if (curTakedPhoto != null) {
				curTakedPhoto = null;
				loadData(HttpUrlStore.get("saveUserPhoto"), Base64
						.encodeUTF8("{'phone': '"
								+ MyPrefer.getInstance().getPhone() + "'}"), 0);
			}
			break;
		case R.id.cover:
			if (!isFocusing && camera != null) {
				camera.autoFocus(focusCallback);
			}
			break;
		}

	}

	/**
	 * Makes headImg a square as wide as the circle, placed at the circle's top-left, and puts the
	 * warning 30 px below the circle's bottom. For example, a rect from (90, 200) to (990, 1100)
	 * gives a 900×900 image at margins 90 and 200, with the warning at top margin 1130.
	 */
	private void resetView(final RectF rectF) {
		// 重置控件大小
		if (rectF != null && !isHeadImgLayouted) {
			isHeadImgLayouted = true;
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) rectF.width(),
					(int) rectF.width());
			lp.setMargins((int) rectF.left, (int) rectF.top, 0, 0);
			headImg.setLayoutParams(lp);

			FrameLayout.LayoutParams lpWarning = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			lpWarning.setMargins(0, (int) rectF.bottom + 30, 0, 0);
			imgWarning.setLayoutParams(lpWarning);
			imgWarning.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 保存图片到本地，并且显示
	 */
	private void saveAndShowPhoto() {
		// 保存，然后加载显示
		showLoading();
		if (curTakedPhoto != null) {

			// File and bitmap work run on a new thread; UI changes go back to the main thread
			// through handler.
			new Thread() {
				@Override
				public void run() {
					// 保存
					String path = DirUtils.getInstance().getCachePhotoPath()
							+ TEMP_HEAD_NAME;
					BufferedOutputStream bos = null;
					try {
						FileOutputStream outStream = new FileOutputStream(path);
						bos = new BufferedOutputStream(
								outStream);
						curTakedPhoto.compress(
								Bitmap.CompressFormat.JPEG,
								100,
								bos);
						bos.flush();
						bos.close();

						int oldWidth = curTakedPhoto.getWidth();

						// 裁剪
						RectF cutRectf = cover.getCircleRect();
						// The circle rect is in cover-view pixels and is scaled by photo size over
						// cover size on each axis. For example, a 1080×1920 cover over a 2160×3840
						// photo gives scaleW = scaleH = 2, so a circle left of 90 becomes 180.
						float scaleW = oldWidth / (float) cover.getWidth();
						float scaleH = curTakedPhoto.getHeight()
								/ (float) cover.getHeight();
						cutRectf = new RectF(cutRectf.left * scaleW,
								cutRectf.top * scaleH, cutRectf.right * scaleW,
								cutRectf.bottom * scaleH);

						// 缩放
						curTakedPhoto = BitmapUtil.zoomBitmap(path,
								DEFAULT_IMG_WIDTH, DEFAULT_IMG_WIDTH);

						// zoomBitmap reloads the written file with 250 as both bounds; the rect is
						// then scaled on both axes by the new width over the old one. For example,
						// 250 / 2160 ≈ 0.116 turns 180 into about 20.8.
						float scale = curTakedPhoto.getWidth() / (float) oldWidth;
						cutRectf = new RectF(cutRectf.left * scale,
								cutRectf.top * scale, cutRectf.right * scale,
								cutRectf.bottom * scale);

						curTakedPhoto = BitmapUtil
								.cutRect(curTakedPhoto, cutRectf);

						// Overwrites the full-size JPEG with the crop, so the file loadData
						// uploads is the cropped one.
						outStream = new FileOutputStream(path);

						bos = new BufferedOutputStream(outStream);
						curTakedPhoto.compress(
								Bitmap.CompressFormat.JPEG,
								100,
								bos);
						bos.flush();
						bos.close();
						// Enters the review state: the crop is shown, and take stays hidden until
						// continue or save is pressed.
						handler.post(new Runnable() {

							@Override
							public void run() {
								dismissLoading();
								headImg.setImageBitmap(curTakedPhoto);
								headImg.setVisibility(View.VISIBLE);
								cameraTake.setVisibility(View.GONE);
								cameraContinue.setVisibility(View.VISIBLE);
								cameraSave.setVisibility(View.VISIBLE);
							}
						});
					} catch (FileNotFoundException e) {
						logger.xiyuan(e);
						// Both failure kinds post saveFailed, which returns the screen to taking.
						handler.post(saveFailed);
					} catch (IOException e) {
						logger.xiyuan(e);
						handler.post(saveFailed);
					} finally {
						try {
							// Closes the last stream opened, in case an exception left it open; an
							// IOException here is only logged.
							if (bos != null) {
								bos.close();
							}
						} catch (IOException e) {
							logger.xiyuan(e);
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 保存失败：关闭加载框并提示，回到拍照状态
	 */
	private Runnable saveFailed = new Runnable() {

		@Override
		public void run() {
			dismissLoading();
			Toast.makeText(UserHeadCameraActivity.this, "图片打开失败",
					Toast.LENGTH_SHORT).show();
			// Reuses the continue branch of onClick, since cameraContinue carries the
			// camera_continue id, to drop the shot and restart or reopen the preview.
			onClick(cameraContinue);
		}
	};

	/**
	 * 上传头像
	 */
	private void loadData(String url, String data, int type) {
		showLoading();
		// Posts to url with the Base64 data as the data query parameter and the cache JPEG
		// attached under the key userPhoto.
		MyHttpBean bean = new MyHttpBean();
		bean.setBaseUrl(url + "?data=" + data);
		bean.setPost(true);
		bean.setFileAndFileKey("userPhoto", new File(DirUtils.getInstance()
				.getCachePhotoPath() + TEMP_HEAD_NAME));
		bean.setUniqueType(type);
		bean.setIsGsonUsed(true);
		// excuteOutput runs on a new thread; onResponce posts the reply handling back to the main
		// thread, where toasts and finish can run.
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
									// Only the code "0000" counts as success; a missing code stays
									// null and fails, and so does a reply that is not a JSON
									// object.
									if ("0000".equals(code)) {

										Toast.makeText(
												UserHeadCameraActivity.this,
												"头像上传成功", Toast.LENGTH_SHORT)
												.show();
										// The current time in milliseconds is stored as the photo
										// version, so each upload gives a new value.
										long curVersion = new Date().getTime();
										MyPrefer.getInstance()
												.saveUserPhotoVersion(
														curVersion);
										setResult(RESULT_OK);
										finish();
									} else {
										Toast.makeText(
												UserHeadCameraActivity.this,
												"网络不给力，头像上传失败",
												Toast.LENGTH_SHORT).show();
									}

								} else {
									Toast.makeText(UserHeadCameraActivity.this,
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

	// 快门按下的时候onShutter()被回调，这里不做任何处理
	private Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		public void onShutter() {
		}
	};

	// 拍摄的未压缩原数据的回调
	private Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
		}
	};

	// 初始化相机参数并开始预览
	private void initCamera()
	{
		// Sets JPEG output, flash off, continuous-picture focus and the 90-degree orientation in
		// one setParameters call. If any step throws, the error is logged, and the preview is
		// still started with whatever parameters the camera already had.
		try {
			parameters = camera.getParameters();
			parameters.setPictureFormat(PixelFormat.JPEG);
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);// 设置闪光灯
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);// 设置对焦方式
			setDisplay(parameters, camera);
			camera.setParameters(parameters);
		} catch (Exception e) {
			logger.xiyuan(e);
		}

		camera.startPreview();
		camera.cancelAutoFocus();
	}

	private void setDisplay(Camera.Parameters parameters, Camera camera) {
		// Build.VERSION.SDK is the API level as a string, parsed here; from FROYO on, the preview
		// is turned 90 degrees through setDisplayOrientation, and before that only the picture
		// rotation parameter is set to 90.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			setDisplayOrientation(camera, 90);
		} else {
			parameters.setRotation(90);
		}
	}

	private void setDisplayOrientation(Camera camera, int angle) {
		try {
			// Looked up by reflection so the class still runs where the method is absent; any
			// failure, the lookup included, is logged under the Came_e tag, and the orientation is
			// left as it was.
			Method orientationMethod = camera.getClass().getMethod(
					"setDisplayOrientation", new Class[] { int.class });
			if (orientationMethod != null)
				orientationMethod.invoke(camera, new Object[] { angle });
		} catch (Exception e1) {

			Log.e("Came_e", "图像出错");
		}
	}
}
