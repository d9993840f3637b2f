/*
 * Modal dialog in the WaitDialog style that shows a centred, looping loading animation.
 */
package com.pelrador.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import muguo.mygrowth.R;

public class WaitDialog extends Dialog {

	public WaitDialog(Context context) {
		// The themed constructor runs first, so the content view and gravity are applied to the
		// styled window.
		this(context, R.style.WaitDialog);

		setContentView(R.layout.view_waitdialog);

		LayoutParams lp = getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
	}

	public WaitDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		ImageView imageView = (ImageView) findViewById(R.id.waitdialog_img_loading);
		imageView.setBackgroundResource(R.anim.view_waitdialog);

		AnimationDrawable animationDrawable = (AnimationDrawable) imageView
				.getBackground();

		animationDrawable.start();
	}
}
