/*
 * Hosts a two-tab area for sending group messages, where a radio group swaps either the
 * school-group fragment or the class-group fragment into the sendmsg_fragment container.
 * onCreateView sets up everything else relies on: it takes the activity's fragment manager into
 * fm, creates both child fragments and installs the radio listener. The listener and onForGet
 * therefore work only after onCreateView has run. Each switch is a single replace that is
 * committed at once.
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

import muguo.mygrowth.R;

@SuppressLint("Recycle")
/**
 * 班级群发消息（区域）父fragment,根据用户切换RadioButton进行Fragment切换
 * 
 * 
 */
public class TeachSendMsgAreaFragment extends BaseFragment implements
		RoleFragment.Iforget {

	/**
	 * The activity-level manager, not a child manager, taken in onCreateView; it is null before
	 * then.
	 */
	private FragmentManager fm;

	@ViewInject(R.id.sendmsg_group_radio)
	private RadioGroup mRadioGroup;
	@ViewInject(R.id.sendmsg_fragment)
	private LinearLayout mLinearLayout;

	/**
	 * New instances are made on every onCreateView, so the listener and onForGet always swap in
	 * the ones from the latest view creation.
	 */
	private SchoolGroupFragment mSchoolGroupFragment;
	private ClassGroupMsgFragment mClassGroupMsgFragment;

	/**
	 * @return
	 * @category 界面初始化
	 */
	public static TeachSendMsgAreaFragment newInstance() {
		// An empty Bundle is attached so that getArguments in onCreate returns non-null.
		TeachSendMsgAreaFragment mFragment = new TeachSendMsgAreaFragment();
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
		View view = inflater.inflate(R.layout.fragment_sendmsgarea_tab, null);
		ViewUtils.inject(this, view);
		fm = getActivity().getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		mSchoolGroupFragment = SchoolGroupFragment.newInstance();
		mClassGroupMsgFragment = ClassGroupMsgFragment.newInstance();
		// Shows the school group fragment by default, matching the first radio button. When the
		// activity is recreated, its manager restores the child shown before, so none is added.
		if (savedInstanceState == null) {
			t.replace(R.id.sendmsg_fragment, mSchoolGroupFragment);
		}
		t.commit();

		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						FragmentTransaction t = fm.beginTransaction();
						// The checked id read here equals checkedId. Any other id falls to
						// default, and the transaction is never committed.
						switch (group.getCheckedRadioButtonId()) {
						case R.id.sendmsg_radio_one:
							t.replace(R.id.sendmsg_fragment,
									mSchoolGroupFragment);
							t.commit();
							break;
						case R.id.sendmsg_radio_two:
							t.replace(R.id.sendmsg_fragment,
									mClassGroupMsgFragment);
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
	 * This is the RoleFragment.Iforget callback. It shows the class-group fragment but leaves the
	 * radio group's checked button as it was.
	 */
	@Override
	public void onForGet() {
		FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.sendmsg_fragment, mClassGroupMsgFragment);
		t.commit();
	}
}
