/*
 * Image loader around one BitmapUtils per instance, with the loading drawable as placeholder and
 * failure image. display checks the disk cache first: a cached file is shown from its local path
 * with default handling, while an uncached URL is downloaded and handed to the inner callback,
 * which fades it in from transparent. pause, resume and ClearIMG forward to the same instance, and
 * setSize100 changes the decode limit for later loads.
 */
package com.pelrador.listener;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.pelrador.util.SharepreferenceUtil;

import java.io.File;

import muguo.mygrowth.R;

public class HttpBitMap {
	private BitmapUtils bitmapUtils;
	private Context mContext;
	SharepreferenceUtil mSharepreferenceUtil = null;
	/**
	 * First layer of every fade, so each image starts fully see-through.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent); // 透明的Drawable

	public HttpBitMap(Context mContext) {
		super();
		this.mContext = mContext;
		mSharepreferenceUtil = new SharepreferenceUtil(mContext,
				"CaiPu", Context.MODE_PRIVATE);

		bitmapUtils = new BitmapUtils(mContext);
		// 设置默认加载中图片和加载失败图片
		bitmapUtils.configDefaultLoadingImage(R.drawable.loading);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading);
	}

	public void ClearIMG() {
		if (bitmapUtils != null) {
			// Loading is paused while the disk cache is cleared, then resumed; the memory cache is
			// not touched.
			bitmapUtils.pause();
			bitmapUtils.clearDiskCache();// 清除缓存
			bitmapUtils.resume();
		}

	}

	public void pause() {
		if (bitmapUtils != null) {
			bitmapUtils.pause();
		}
	}

	public void resume() {
		if (bitmapUtils != null) {
			bitmapUtils.resume();
		}
	}

	// ---------------------------------------------------------------------
	// ------------淡入淡出图片加载方式--------------------------------------

	/**
	 * 自定义位图加载回调
	 */
	public class CustomBitmapLoadCallBack extends
			DefaultBitmapLoadCallBack<ImageView> {

		// bitmap载入完成后执行
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
			// Unlike the tag-checking callback in the listener package, this shows every completed
			// bitmap on its container, even if the view has since been given another URL.
			fadeInDisplay(container, bitmap);
		}

		// bitmap载入失败后执行
		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {
			// do nothing
		}

		// bitmap载入途中执行
		@Override
		public void onLoading(ImageView container, String uri,
				BitmapDisplayConfig config, long total, long current) {
			// do nothing
		}
	}

	/**
	 * 淡入淡出bitmap
	 * 
	 * @param imageView
	 * @param bitmap
	 */
	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(imageView.getResources(), bitmap) });
		imageView.setImageDrawable(transitionDrawable);
		// Cross-fades from the transparent layer to the bitmap over 500 ms.
		transitionDrawable.startTransition(500);
	}

	/**
	 * 淡入淡出加载类
	 * 
	 * @param container
	 * @param url
	 */
	public void display(ImageView container, String url) {

		// Only the uncached path uses the fade callback, so images already on disk appear without
		// fading.
		File file = bitmapUtils.getBitmapFileFromDiskCache(url);// 判断是否有缓存
		if (file != null) {
			bitmapUtils.display(container, file.getAbsolutePath());
		} else {
			bitmapUtils.display(container, url, new CustomBitmapLoadCallBack());
		}

	}

	public void setSize100() {
		// Applies to displays started after this call on this instance: bitmaps are decoded to at
		// most 100 by 100 pixels.
		bitmapUtils.configDefaultBitmapMaxSize(new BitmapSize(100, 100));
	}

}
