/*
 * Bitmap callback that shows a finished bitmap only while the ImageView's tag still equals the
 * loaded URI, so a reused view skips an image requested for an earlier item. The constructor flag
 * picks background or foreground; progress and failures are ignored.
 */
package com.pelrador.listener;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

//---------------------------------------------------------------------
//--------------------自定义位图加载回调类-------------------------------
//---------------------------------------------------------------------
public class CustomBitmapLoadCallBack extends
		DefaultBitmapLoadCallBack<ImageView> {

	private final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			android.R.color.transparent);
	/**
	 * False by default, which shows the bitmap as the image drawable.
	 */
	private boolean setBackground = false;

	public CustomBitmapLoadCallBack() {
		super();
	}

	public CustomBitmapLoadCallBack(boolean setBackground) {
		super();
		this.setBackground = setBackground;
	}

	@Override
	public void onLoadCompleted(ImageView container, String uri,
			Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
		// The tag must be a String or null, or the cast throws; a null or empty tag, or one
		// already set to a newer URI, drops the bitmap.
		String img = (String) container.getTag();
		if (!TextUtils.isEmpty(img) && img.equals(uri)) {
			this.fadeInDisplay(container, bitmap);
		}	
	}

	private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
		// A null bitmap leaves the view unchanged.
		if (bitmap != null) {
			if (setBackground) {
				imageView.setBackgroundDrawable(new BitmapDrawable(imageView
						.getResources(), bitmap));
				// Clearing the image drawable leaves the bitmap visible only as the background.
				imageView.setImageDrawable(null);
			} else {
				imageView.setImageDrawable(new BitmapDrawable(imageView
						.getResources(), bitmap));
			}
		}
	}

	@Override
	public void onLoading(ImageView container, String uri,
			BitmapDisplayConfig config, long total, long current) {
		// do nothing
	}

	@Override
	public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
		// do nothing
	}
}
