package com.pelrador.ui.activity.imp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import muguo.mygrowth.R;

/**
 * Starts screens and shows toasts on behalf of the activity it was built with.
 */
public class ImpContext {
	private Activity activity;

	public ImpContext(Activity activity) {
		this.activity = activity;
	}

	/**
	 * extras may be null.
	 */
	public void startActivity(Class<?> cls, Bundle extras) {
		activity.startActivity(buildIntent(cls, extras));
		// Must follow the start call to replace the system's enter transition.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * The result comes back to this activity's onActivityResult with requestCode.
	 */
	public void startActivity(Class<?> cls, Bundle extras, int requestCode) {
		// The same extras rule applies: null adds nothing to the intent.
		activity.startActivityForResult(buildIntent(cls, extras), requestCode);
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	private Intent buildIntent(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(activity, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	public void ShowmToast(String msg) {
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * resId must be a string resource, or Resources.NotFoundException is thrown.
	 */
	public void ShowmToast(int resId) {
		Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
	}
}
