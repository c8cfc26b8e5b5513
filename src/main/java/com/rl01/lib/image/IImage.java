/*
 * Wraps a shared image-loader singleton for loading, caching and showing pictures in views, and
 * separately rewrites large local photos to a smaller, upright copy. init must run once before any
 * display or cache call, because every other wrapper goes straight to ImageLoader.getInstance().
 * All displayImage overloads end in the four-argument one, picking either the shared default
 * options or per-call options built by getOptions. adjustOritation reads bounds with calculateSize
 * and rotation with getImageDegree, then hands the transformed bitmap to bitmapToFile, which
 * writes it into the same cache directory that the loader's disk cache uses.
 */
package com.rl01.lib.image;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.L;
import com.rl01.lib.BaseApplication;
import com.rl01.lib.utils.DirUtils;
import com.rl01.lib.utils.logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class IImage {
	public static final String EXTRA_IMAGE_URL = "image_url";

	/**
	 * Default options built once at class load: the placeholder drawable is shown both while
	 * loading and for an empty uri, and results are cached in memory and on disk.
	 */
	private static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(BaseApplication.getChildDrawableId("defualt_image")).showImageForEmptyUri(
					BaseApplication.getChildDrawableId("defualt_image")).cacheInMemory(true).cacheOnDisk(true).build();

	public static void init(Application context) {
		L.writeLogs(false);

		// LIFO order loads the most recently requested image first; only one decoded size per uri
		// is kept in memory; disk files are named by MD5 of the uri, with no size limit on the
		// cache folder.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).diskCache(
						new UnlimitedDiscCache(new File(DirUtils.getInstance().getCachePhotoPath()))).build();
		ImageLoader.getInstance().init(config);
	}

	public static DisplayImageOptions getOptions(int defaultPic, int emptyPic, ImageScaleType type) {
		// Per-call options turn memory caching off but keep disk caching, so repeated loads are
		// served from disk and decoded again.
		return new DisplayImageOptions.Builder().showImageOnLoading(defaultPic)
				.showImageForEmptyUri(emptyPic).cacheInMemory(false).cacheOnDisk(true).imageScaleType(type).build();
	}

	public static void displayImage(String uri, ImageView imageView) {
		displayImage(uri, imageView, options, null);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options) {
		displayImage(uri, imageView, options, null);
	}

	public static void displayImage(String uri, ImageView imageView, ImageLoadingListener listener) {
		displayImage(uri, imageView, options, listener);
	}

	public static void displayImage(String uri, ImageView imageView, DisplayImageOptions options,
			ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	public static void displayImage(String uri, ImageView imageView, int defaultRes) {
		// Each call builds fresh options with the one resource as both placeholder and empty-uri
		// image, scaled EXACTLY to the view.
		DisplayImageOptions options = getOptions(defaultRes, defaultRes, ImageScaleType.EXACTLY);
		displayImage(uri, imageView, options);
	}

	public static void displayImage(String uri, ImageView imageView, int defaultRes, ImageLoadingListener listener) {
		DisplayImageOptions options = getOptions(defaultRes, defaultRes, ImageScaleType.EXACTLY);
		displayImage(uri, imageView, options, listener);
	}

	public static void clearMemoryCache() {
		ImageLoader.getInstance().clearMemoryCache();
	}

	public static void clearDiscCache() {
		ImageLoader.getInstance().clearDiskCache();
	}

	public static void cancelDisplayTask(ImageView imageView) {
		ImageLoader.getInstance().cancelDisplayTask(imageView);
	}

	public static void pause() {
		ImageLoader.getInstance().pause();
	}

	public static void resume() {
		ImageLoader.getInstance().resume();
	}

	public static void stop() {
		ImageLoader.getInstance().stop();
	}

	/**
	 * 根据需要图片的规格和图片旋转的规格，重新生成新的图片
	 */
	public static String adjustOritation(String old_path, int quality) {

		// Only a ".png" suffix, in any case, picks PNG output; every other extension is written as
		// JPEG.
		String lowerPath = old_path.toLowerCase(Locale.getDefault());

		boolean isJpg = true;
		String endWith = ".jpg";
		if (lowerPath.endsWith(".png")) {
			isJpg = false;
			endWith = ".png";
		}

		try {

			File file = new File(old_path);

			// Files of 300 KB or less return the original path untouched, with no EXIF rotation
			// applied.
			if (file.length() > 300 * 1024) {
				logger.e("------chang--image----");
				BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
				decodeOptions.inJustDecodeBounds = true;
				decodeOptions.inTempStorage = new byte[16 * 1024];
				// Bounds-only decode fills outWidth/outHeight without allocating pixels.
				BitmapFactory.decodeFile(old_path, decodeOptions);

				boolean needChange = false;
				Matrix m = new Matrix();
				float resize = calculateSize(decodeOptions);
				logger.e("---resize----" + resize);
				if (resize != 1.0f) {
					needChange = true;
					// Decoded at the largest power-of-two reduction that keeps the target size; the
					// matrix scales the rest.
					decodeOptions.inSampleSize = 1;
					// Example: 4000x3000 gives resize 1280/3000≈0.427; 0.427*2≤1 so sample is 2,
					// 0.427*4>1 stops, and the matrix scales by 0.853, turning the 2000x1500
					// decode into about 1707x1280.
					while (resize * decodeOptions.inSampleSize * 2 <= 1.0f) {
						decodeOptions.inSampleSize *= 2;
					}
					m.postScale(resize * decodeOptions.inSampleSize, resize * decodeOptions.inSampleSize);
				}
				int degree = getImageDegree(old_path);
				logger.e("---digree----" + degree);
				if (degree != 0) {
					needChange = true;
					// Rotation is added after scaling, so limits from calculateSize apply to the
					// unrotated sides.
					m.postRotate(degree);
				}
				if (needChange) {
					// The second pass decodes the pixels with the same options (and sample size). The
					// matrix then scales and rotates in a single createBitmap call.
					decodeOptions.inJustDecodeBounds = false;
					// If decoding fails bm is null, the next line throws, and the catch returns
					// the original path.
					Bitmap bm = BitmapFactory.decodeFile(old_path, decodeOptions);
					logger.e("--size-1--" + bm.getByteCount());
					String new_path = DirUtils.getInstance().getCachePhotoPath() + System.currentTimeMillis() + endWith;
					logger.e("-1--w--h--" + bm.getWidth() + "--" + bm.getHeight());
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
					logger.e("-2--w--h--" + bm.getWidth() + "--" + bm.getHeight());
					bitmapToFile(bm, new_path, isJpg, quality);
					old_path = new_path;
				}
			} else {
				logger.e("------old--image----");
			}
		} catch (Exception e) {
			logger.e(e);
		}
		// Either the new cache file or, when nothing changed or anything threw before
		// reassignment, the path passed in.
		return old_path;
	}

	/**
	 * Portrait images cap width at 720, others (including square) cap height at 1280; 1.0 means no
	 * downscale. Example: 3000x4000 gives 720/3000=0.24.
	 */
	private static float calculateSize(BitmapFactory.Options decodeOptions) {
		float size = 1.0f;
		float h = decodeOptions.outHeight;
		float w = decodeOptions.outWidth;
		if (h > w) {
			if (w > 720) {
				size = 720 / w;
			}
		} else {
			if (h > 1280) {
				size = 1280 / h;
			}
		}
		return size;
	}

	private static void bitmapToFile(Bitmap bm, String new_path, boolean isJpg, int quality) throws Exception {
		logger.e("--size-2--" + bm.getByteCount());
		if (isJpg) {
			FileOutputStream out = new FileOutputStream(new_path);// 以文件形式保存
			try {
				bm.compress(Bitmap.CompressFormat.JPEG, quality, out);
				out.flush();
			} finally {
				out.close();
			}
		} else {
			FileOutputStream out = new FileOutputStream(new_path);// 以文件形式保存
			try {
				// PNG is lossless, so quality has no effect here.
				bm.compress(Bitmap.CompressFormat.PNG, quality, out);
				out.flush();
			} finally {
				out.close();
			}
		}
		logger.e("--size-3--" + (new File(new_path).length()));
	}

	public static int getImageDegree(String imgpath) {

		ExifInterface exif = null;
		try {
			exif = new ExifInterface(imgpath);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int degree = 0;
		if (exif != null) {
			// 读取图片中相机方向信息
			int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				degree = 0;
				break;
			}
		}
		return degree;
	}

}
