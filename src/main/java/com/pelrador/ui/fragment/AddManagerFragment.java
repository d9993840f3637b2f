/*
 * Sends a username and password to the server under the current user's uid, and closes the host
 * activity when the reply carries code 200. onCreateView injects the views and copies the user's
 * uid into the static mid, which the button handler then reads. The network task calls back into
 * onDataReady, which toasts the server's message.
 */
package com.pelrador.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AddManagerFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener {

	@ViewInject(R.id.manager_view)
	private TextView mTextView;
	@ViewInject(R.id.addmanager_edit_ep)
	private TextView maddmanager_edit_ep;
	@ViewInject(R.id.addmanager_edit_password)
	private TextView maddmanager_edit_password;
	private SharedPreferences sharedPreferences;
	private int managerType = -1;
	private static String mid;

	/**
	 * Only type is kept, in the arguments bundle; sId is ignored.
	 */
	public static AddManagerFragment newInstance(int type, int sId) {
		AddManagerFragment mFragment = new AddManagerFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("type", type);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Falls back to -1 when the bundle has no type, the same as the field's initial value.
		managerType = getArguments().getInt("type", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_addmanager, null);
		ViewUtils.inject(this, view);
		sharedPreferences = getActivity().getSharedPreferences("muguo",
				Context.MODE_PRIVATE);
		// mid is static, so every instance shares the uid from whichever view was created last.
		mid = currentUser.uid;

		// Only type 0 blanks the label; any other value keeps the layout's text.
		if (managerType == 0) {
			mTextView.setText("");
		}

		return view;
	}
	
	@OnClick({R.id.addmanager_loginbtn})
	private void onAction(View v) {
		switch (v.getId()) {
		case R.id.addmanager_loginbtn:
			JSONObject checkparaInfo = null;
			try {
				checkparaInfo = new JSONObject();
				// parseInt throws NumberFormatException for a uid that is not a plain integer, and
				// the JSONException catch below does not cover it.
				checkparaInfo.put("uid", Integer.parseInt(mid));
				// The request's type is fixed at 1, whatever managerType holds.
				checkparaInfo.put("type", 1);
				checkparaInfo.put("rusername",maddmanager_edit_ep.getText().toString());
				checkparaInfo.put("rpassword", maddmanager_edit_password.getText().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 ECOnlineData checkdataTask = new ECOnlineData(Constant.szjszt);
			 checkdataTask.setOnlineDataReadyListener(this);
			 String[] params = { checkparaInfo.toString() };
			 checkdataTask.execute(params);

			break;

		default:
			break;
		}
	}

	@Override
	public void onDataReady(int dataTypeCode, int pageItemTypeCode,
			JSONObject result) {
		// A reply that arrives after the fragment is detached has no activity to toast on, so it
		// is dropped.
		if (getActivity() == null)
			return;
		if (result != null) {
			try {
				// The message is shown before the code is checked, so a failed reply still reports
				// its msg. A reply without msg throws before code is read, and the activity stays
				// open.
				Toast.makeText(getActivity(), result.getString("msg"), Toast.LENGTH_SHORT).show();
				if (result.getInt("code")== 200) {
					getActivity().finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}  
		}
	}
}
