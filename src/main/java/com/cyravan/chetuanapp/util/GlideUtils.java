/*
 * Loads images through Universal Image Loader. loadImage hands a URL and an ImageView to IImage.
 * loadImageTarget loads a bitmap with memory and disk caching and passes it to a Glide
 * SimpleTarget's onResourceReady.
 */
package com.cyravan.chetuanapp.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rl01.lib.image.IImage;

/**
 * 图片加载，经 Universal Image Loader 完成
 */
public class GlideUtils {

	private static final DisplayImageOptions targetOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static void loadImage(Context context, ImageView imageView, String url) {
		IImage.displayImage(url, imageView);
	}

	/**
	 * 加载完成后把 Bitmap 交给 target；placeholderRes 对 SimpleTarget 不可见，不使用
	 */
	public static void loadImageTarget(final SimpleTarget<Bitmap> target, String url, int placeholderRes) {
		// 每次加载一个独立的目标，同一地址的多次加载互不取消
		NonViewAware aware = new NonViewAware(url, new ImageSize(0, 0), ViewScaleType.CROP) {
			@Override
			public int getId() {
				// The loader tracks display tasks by getId, so returning this object's identity
				// hash gives every wrapper its own id.
				return System.identityHashCode(this);
			}
		};
		ImageLoader.getInstance().displayImage(url, aware, targetOptions, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// Only success is forwarded. On failure or cancellation the target receives no
				// call, and null is passed where Glide expects a transition.
				target.onResourceReady(loadedImage, null);
			}
		});
	}
}
