/*
 * Hosts the teacher messaging tabs: a radio group swaps a general fragment or a message-check
 * fragment into the sendmsg_layout container through the activity's fragment manager. onCreateView
 * creates both children and installs the listener. On a fresh start it also shows the general
 * fragment. The listener and ongetList rely on fields set there, so they need onCreateView to have
 * run first. The Iforget callback is left empty here.
 */
package com.pelrador.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.util.ArrayList;

import muguo.mygrowth.R;

@SuppressLint("Recycle")
/**
 * 父fragment,根据用户切换RadioButton进行不同的子Fragment
 * 
 * 
 */
public class TeacherSendMsgFragment extends BaseFragment implements
		RoleFragment.Iforget {

	/**
	 * This is the activity-level manager, assigned in onCreateView and null before it.
	 */
	private FragmentManager fm;

	@ViewInject(R.id.role_group_radio)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.sendmsg_layout)
	private LinearLayout mLinearLayout;

	/**
	 * It holds the instance made by the latest onCreateView, and ongetList forwards to whatever it
	 * holds.
	 */
	private GeneralFragment mGeneralFragment;

	private MsgCheckFragment msgCheckFragment;

	/**
	 * @return
	 * @category 界面初始化
	 */
	public static TeacherSendMsgFragment newInstance() {
		// An empty Bundle is attached so that getArguments returns non-null.
		TeacherSendMsgFragment mFragment = new TeacherSendMsgFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle mBundle = getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_sendmsgtab, null);
		ViewUtils.inject(this, view);

		/**
		 * 默认加载
		 */
		fm = getActivity().getSupportFragmentManager();
		// Runs on every view creation, so returning to this fragment resets the content to the
		// general fragment; when the activity is recreated, its manager restores the child shown
		// before, so none is added.
		FragmentTransaction t = fm.beginTransaction();
		mGeneralFragment = GeneralFragment.newInstance();
		msgCheckFragment = MsgCheckFragment.newInstance();
		if (savedInstanceState == null) {
			t.replace(R.id.sendmsg_layout, mGeneralFragment);
		}
		t.commit();

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction t = fm.beginTransaction();
						// The checked id read here equals checkedId. An id matching neither button
						// opens a transaction that is never committed.
						switch (group.getCheckedRadioButtonId()) {

						case R.id.sendmsg_yiban:
							t.replace(R.id.sendmsg_layout, mGeneralFragment);
							t.commit();
							break;
						case R.id.sendmsg_check:
						
							t.replace(R.id.sendmsg_layout, msgCheckFragment);
							t.commit();
							break;
						default:
							break;
						}

					}
				});
		return view;

	}

	/**
	 * This fragment does nothing when RoleFragment calls back through Iforget.
	 */
	@Override
	public void onForGet() {

	}

	/**
	 * Passes the list to the general fragment. mGeneralFragment is null until onCreateView runs,
	 * so this must come after it.
	 */
	public void ongetList(ArrayList<String> arr) {
		mGeneralFragment.ongetList(arr);
	}

}
