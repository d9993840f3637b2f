/*
 * Shows one screen chosen by a numeric type from the launching intent. onCreate reads two header
 * titles and the type from the extras, hides the scroll view, shows the fragment container, and
 * has getFragment put the matching fragment there. Without extras the activity finishes at once.
 * onResume and onPause forward the lifecycle to the JPush and Umeng analytics SDKs.
 */
package com.pelrador.ui.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.fragment.AddClassGroupFragment;
import com.pelrador.ui.fragment.AddProgramFragment;
import com.pelrador.ui.fragment.AttentioSearchFragment;
import com.pelrador.ui.fragment.CheckCityFragment;
import com.pelrador.ui.fragment.CheckSchoolFragment;
import com.pelrador.widget.head.HeaderView2;
import com.umeng.analytics.MobclickAgent;

import muguo.mygrowth.R;

public class Pb3Activity extends BaseFragmetActivity {
	private ActionBar actionbar;
	@ViewInject(R.id.pb_scroll)
	private ScrollView mpb_scroll;
	@ViewInject(R.id.header)
	private HeaderView2 mHeaderView;
	@ViewInject(R.id.pb_fragment1)
	private LinearLayout mpb_fragment1;
	private int title1_id = 0;
	private int title2_id = 0;
	/**
	 * Its initial value is never used as a type: onCreate overwrites it with the "type" extra, or
	 * with 0 when that extra is missing.
	 */
	private int type = R.string.app_name;
	private FragmentManager fm;
	private Fragment mFragment;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the view tree already exists while the
		// superclass's onCreate runs.
		this.setContentView(R.layout.activity_pb2);
		super.onCreate(savedInstanceState);
		actionbar = getActionBar();
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			this.finish();
		} else {
			fm = this.getSupportFragmentManager();
			title1_id = bundle.getInt("title1_id", 0);
			// A nonzero "title1_id" is taken as a string resource id. 0, or a missing key, falls
			// back to the plain "title1" string, and the second title follows the same rule.
			if (title1_id == 0) {
				mHeaderView.setHeaderText1(bundle.getString("title1"));
			} else {
				mHeaderView.setHeaderText1(title1_id);
			}
			title2_id = bundle.getInt("title2_id", 0);
			if (title2_id == 0) {
				mHeaderView.setHeaderText2(bundle.getString("title2"));
			} else {
				mHeaderView.setHeaderText2(title2_id);
			}
			type = bundle.getInt("type", 0);
			mpb_scroll.setVisibility(View.GONE);
			mpb_fragment1.setVisibility(View.VISIBLE);
			getFragment();
		}

	}

	private void getFragment() {
		FragmentTransaction t = fm.beginTransaction();
		// Only types 3, 5, 6, 10 and 12 pick a fragment, and type 6 passes 1 to
		// AddClassGroupFragment.
		switch (type) {
		case 3:
			mFragment = AttentioSearchFragment.newInstance();
			break;
		case 5:
			mFragment = AddProgramFragment.newInstance();
			break;
		case 6:
			mFragment = AddClassGroupFragment.newInstance(1);
			break;
		case 10:
			mFragment = CheckCityFragment.newInstance();
			break;
		case 12:
			mFragment = CheckSchoolFragment.newInstance();
			break;
		}
		t.replace(R.id.pb_fragment1, mFragment);
		t.commit();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
	}

}
