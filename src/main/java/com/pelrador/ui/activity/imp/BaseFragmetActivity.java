/*
 * Base for fragment-hosting screens. On creation it injects annotated views, then captures the
 * signed-in user and profile for subclasses. It also caches the shared preferences and plays a
 * slide-out animation on finish.
 */
package com.pelrador.ui.activity.imp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.lidroid.xutils.ViewUtils;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.model.User;

import muguo.mygrowth.R;

/**
 * The FragmentActivity counterpart of BaseActivity.
 */
public class BaseFragmetActivity extends FragmentActivity {
	protected ImpContext impContext;
	protected User currentUser;
	protected Profile currentProfile;
	private SharedPreferences mySharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses that use @ViewInject fields call setContentView before super.onCreate.
		ViewUtils.inject(this);
		impContext = new ImpContext(this);
		// Read once at creation, so later changes in UserManger are not seen until the activity is
		// created again.
		currentUser = UserManger.getInstance().getCurrentUser();
		currentProfile = UserManger.getInstance().getCurrentProfile();
	}

	/**
	 * This no-argument version is separate from Activity's two-argument method, which it calls
	 * once and then caches.
	 */
	protected SharedPreferences getSharedPreferences() {
		if (mySharedPreferences == null) {
			// The same "muguo" preferences file the fragments and dialogs read.
			mySharedPreferences = getSharedPreferences("muguo", Context.MODE_PRIVATE);
		}
		return mySharedPreferences;
	}

	@Override
	public void finish() {
		super.finish();
		// Must follow super.finish to replace the default close animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
