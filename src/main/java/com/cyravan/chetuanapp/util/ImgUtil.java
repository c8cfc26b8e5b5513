/*
 * Loads images into ImageViews through IImage, first turning server-relative paths into full URLs
 * on IMG_HOST. One listener per instance forwards completion to onLoadingComplete, an empty hook
 * that subclasses override to use the bitmap. load relies on IImage's default options, while
 * loadWithoutDefault passes options that only enable caching.
 */
package com.cyravan.chetuanapp.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rl01.lib.image.IImage;

/**
 * 图片加载（Universal Image Loader，经 IImage）；子类可重写 onLoadingComplete
 */
public class ImgUtil {

	/** 服务端返回的相对路径（如 /uploadfile/...）所在的主机 */
	private static final String IMG_HOST = "http://app1.autogroup.example";

	private static final DisplayImageOptions optionsWithoutDefault = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	private final SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImgUtil.this.onLoadingComplete(imageUri, view, loadedImage);
		}
	};

	/** 加载时和地址为空时显示默认图 */
	public void load(String url, ImageView imageView) {
		IImage.displayImage(fullUrl(url), imageView, listener);
	}

	public void loadWithoutDefault(String url, ImageView imageView) {
		IImage.displayImage(fullUrl(url), imageView, optionsWithoutDefault, listener);
	}

	protected void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
	}

	private static String fullUrl(String url) {
		// Only a leading slash marks a relative path. "/uploadfile/a.jpg" becomes IMG_HOST
		// followed by that path, while full URLs and null pass through unchanged.
		if (url != null && url.startsWith("/")) {
			return IMG_HOST + url;
		}
		return url;
	}
}
