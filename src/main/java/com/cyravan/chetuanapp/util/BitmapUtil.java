/*
 * Bitmap transforms for rotating, mirroring, downscaling a file while decoding it, and cropping.
 * Each result comes from Bitmap.createBitmap or createScaledBitmap, and the source bitmap is not
 * modified.
 */
package com.cyravan.chetuanapp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

public class BitmapUtil {

	/** 绕 Z 轴旋转 */
	public static Bitmap getRotateZBitmap(Bitmap bitmap, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** 旋转后左右镜像（前置摄像头） */
	public static Bitmap getRotateZXBitmap(Bitmap bitmap, int degree) {
		Matrix m = new Matrix();
		m.postRotate(degree);
		// postScale after postRotate mirrors the already rotated image around the vertical axis.
		// Reversing the order would flip first and then rotate, which gives a different result at
		// 90 degrees.
		m.postScale(-1, 1);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/** 读取图片并按比例缩放到 width x height 以内 */
	public static Bitmap zoomBitmap(String path, int width, int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		// The first decode reads only the image size, so no pixel memory is used while the sample
		// size is chosen.
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// The sample doubles while the halved image still covers the box, so the decoded image is
		// never smaller than the target. Example: a 4000x3000 file with an 800x600 box stops at
		// sample 4 and decodes to 1000x750.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		// One scale for both sides keeps the aspect ratio. 1000x750 into 800x600 gives scale 0.8
		// and a final size of 800x600, with each side kept at least 1 pixel.
		float scale = Math.min(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
		int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** 从中心截取边长为 size 的正方形（不超过图片的短边） */
	public static Bitmap cutCenter(Bitmap bitmap, int size) {
		// The side is capped by the shorter edge. A 300x200 image with size 500 yields a 200x200
		// crop starting at x=50, y=0.
		int side = Math.min(size, Math.min(bitmap.getWidth(), bitmap.getHeight()));
		int x = (bitmap.getWidth() - side) / 2;
		int y = (bitmap.getHeight() - side) / 2;
		return Bitmap.createBitmap(bitmap, x, y, side, side);
	}

	/** 截取 rect 区域（限制在图片范围内） */
	public static Bitmap cutRect(Bitmap bitmap, RectF rect) {
		int left = Math.max(0, Math.round(rect.left));
		int top = Math.max(0, Math.round(rect.top));
		int right = Math.min(bitmap.getWidth(), Math.round(rect.right));
		int bottom = Math.min(bitmap.getHeight(), Math.round(rect.bottom));
		// Each edge is clamped to the image bounds, and the width and height are forced to at
		// least 1 pixel.
		return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
	}
}
