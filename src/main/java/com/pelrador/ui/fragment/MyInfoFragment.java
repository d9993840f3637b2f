package com.pelrador.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrador.manager.UserManger;
import com.pelrador.ui.activity.LoginActivity;
import com.pelrador.ui.activity.Pb1Activity;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;

import muguo.mygrowth.R;

/**
 * The "my info" settings page: the logged-in user, password change and logout.
 */
public class MyInfoFragment extends BaseFragment implements View.OnClickListener {

	public static MyInfoFragment newInstance() {
		MyInfoFragment mFragment = new MyInfoFragment();
		mFragment.setArguments(new Bundle());
		return mFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
		ImageView head = (ImageView) view.findViewById(R.id.myinfo_head);
		TextView realname = (TextView) view.findViewById(R.id.myinfo_realname);
		TextView username = (TextView) view.findViewById(R.id.myinfo_username);
		if (currentUser != null) {
			ImageUtils.loadAvatar(getActivity(), currentUser.head, head);
			realname.setText(currentUser.realname);
			username.setText("账号：" + currentUser.username);
		}
		view.findViewById(R.id.myinfo_modifypwd).setOnClickListener(this);
		view.findViewById(R.id.myinfo_logout).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myinfo_modifypwd:
			// Pb1Activity type 7 takes the uid from the logged-in user.
			Bundle bundle = new Bundle();
			bundle.putInt("type", 7);
			bundle.putString("title", "修改密码");
			impContext.startActivity(Pb1Activity.class, bundle);
			break;
		case R.id.myinfo_logout:
			UserManger.getInstance().logout();
			// The login screen starts a new task, so no screen of the logged-out user stays below.
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
