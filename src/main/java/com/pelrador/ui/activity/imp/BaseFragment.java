/*
 * Base for support fragments. onAttach keeps the host activity and an ImpContext, and onCreate
 * builds the wait dialog with that activity and reads the current user and profile from
 * UserManger. onAttach runs before onCreate, so mActivity is set when the dialog is built.
 * Subclasses get lazily opened shared preferences, toast and finish helpers, and a default title.
 */
package com.pelrador.ui.activity.imp;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.model.User;
import com.pelrador.widget.dialog.WaitDialog;

import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;

@EFragment
public class BaseFragment extends Fragment {
	protected Activity mActivity;
	protected WaitDialog mWaitDialog;
	protected ImpContext impContext;
	protected User currentUser;
	protected Profile currentProfile;

	public Context getContext() { return getActivity(); }

	/**
	 * FragmentActivity reads this reflectively for its toolbar subtitle, and subclasses may
	 * override it.
	 */
	public String getTitle(){
		return "Title";
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;

		impContext = new ImpContext(activity);
	}

	SharedPreferences mySharedPreferences;

	protected SharedPreferences getSharedPreferences() {
		if (mySharedPreferences == null) {
			// Cached after first use. "muguo" is the same preferences file the attention adapters
			// open.
			mySharedPreferences = getActivity().getSharedPreferences("muguo", Context.MODE_PRIVATE);
		}
		return mySharedPreferences;
	}

	protected String getUid() {
		// Valid only after onCreate has loaded currentUser.
		return currentUser.uid;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWaitDialog = new WaitDialog(mActivity);
		currentUser = UserManger.getInstance().getCurrentUser();
		currentProfile = UserManger.getInstance().getCurrentProfile();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}

	public void showWaitDialog() {
		if (mWaitDialog != null) {
			if (!mWaitDialog.isShowing()) {
				mWaitDialog.show();
			}

		} else {
			mWaitDialog = new WaitDialog(mActivity);
			mWaitDialog.show();
		}
	}

	public void dismissmWaitDialog() {
		if (mWaitDialog != null && mWaitDialog.isShowing()) {
			mWaitDialog.dismiss();
			mWaitDialog = null;
		}
	}
	
	/**
	 * With AndroidAnnotations, the generated subclass runs this on the UI thread.
	 */
	@UiThread
	protected void showToast(String msg) {
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
	}
	
	protected void finish() {
		// Does nothing while the fragment is detached from an activity.
		if (getActivity() != null)
			getActivity().finish();
	}
	
}
