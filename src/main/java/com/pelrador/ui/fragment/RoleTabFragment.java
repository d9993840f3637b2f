/*
 * Swaps three child fragments in the role_fragment container through the activity's support
 * FragmentManager. onCreateView builds all three once and shows the RoleFragment first. After
 * that, the radio group toggles between it and the RegisterFragment. The RoleFragment gets this
 * fragment as its Iforget callback, so its onForGet call swaps in the ForGetPwdFragment. The back
 * button finishes the host activity.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.ui.activity.imp.BaseFragment;

import muguo.mygrowth.R;

@SuppressLint("Recycle")
public class RoleTabFragment extends BaseFragment implements RoleFragment.Iforget {

	@ViewInject(R.id.role_group_radio)
	private RadioGroup mRadioGroup;

	@ViewInject(R.id.role_fragment)
	private LinearLayout mLinearLayout;

	/**
	 * Set only in onCreateView, so onForGet and the radio listener work only once the view has
	 * been created.
	 */
	private FragmentManager fm;

	/**
	 * The uid passed to newInstance, kept in the arguments bundle so a restored fragment has it too.
	 */
	private int mUid;

	private RoleFragment mRoleFragment;

	private RegisterFragment mRegisterFragment;

	private ForGetPwdFragment mForGetPwdFragment;

	public static RoleTabFragment newInstance(int uid) {
		RoleTabFragment mFragment = new RoleTabFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("uid", uid);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUid = getArguments().getInt("uid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_roletab, null);
		ViewUtils.inject(this, view);

		fm = getActivity().getSupportFragmentManager();
		FragmentTransaction t = fm.beginTransaction();
		// Every later replace reuses these three instances, so switching tabs shows the same
		// fragment objects each time.
		mRoleFragment = RoleFragment.newInstance(mUid, this);
		mRegisterFragment = RegisterFragment.newInstance(mUid);
		mForGetPwdFragment = ForGetPwdFragment.newInstance();
		t.replace(R.id.role_fragment, mRoleFragment);
		t.commit();

		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				FragmentTransaction t = fm.beginTransaction();
				// Only the two listed button ids cause a swap. Any other checked id leaves the
				// transaction uncommitted and the container unchanged.
				switch (group.getCheckedRadioButtonId()) {

				case R.id.role_radio_alread_radio:
					t.replace(R.id.role_fragment, mRoleFragment);
					t.commit();
					break;

				case R.id.role_radio_new_register:
					t.replace(R.id.role_fragment, mRegisterFragment);
					t.commit();
					break;
				}

			}
		});

		return view;
	}

	@OnClick(R.id.role_toback)
	private void toFinish(View v) {
		getActivity().finish();
	}

	@Override
	public void onForGet() {
		FragmentTransaction t = fm.beginTransaction();
		t.replace(R.id.role_fragment, mForGetPwdFragment);
		t.commit();
	}
}
