/*
 * Base for plain activities. onCreate runs xUtils view injection, creates a wait dialog and an
 * ImpContext, and registers the activity with the application; onDestroy removes it again. It also
 * shares wait-dialog helpers, a back-key finish and a slide-out transition on finish.
 */
package com.pelrador.ui.activity.imp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lidroid.xutils.ViewUtils;
import com.pelrador.BaseApplication;
import com.pelrador.widget.dialog.WaitDialog;

import muguo.mygrowth.R;

public class BaseActivity extends Activity {
	protected WaitDialog mWaitDialog;
	protected ImpContext impContext;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		mWaitDialog = new WaitDialog(this);
		impContext = new ImpContext(this);
		BaseApplication.GetInstance().addActivity(this);
	}



	public void showWaitDialog() {
		if (mWaitDialog == null) {
			mWaitDialog = new WaitDialog(this);

		}
		if (!mWaitDialog.isShowing()) {
			mWaitDialog.show();
		}

	}

	public void dismissmWaitDialog() {

		if (mWaitDialog != null && mWaitDialog.isShowing() && !isFinishing()) {
			mWaitDialog.dismiss();
			// Nulling the dialog makes the next showWaitDialog create a fresh one.
			mWaitDialog = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without key repeat finishes the activity. Every key returns false, reporting the
		// event as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after every finish, the back-key path included.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	protected void showLogError(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.GetInstance().removeActivity(this);
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}

	}
}
