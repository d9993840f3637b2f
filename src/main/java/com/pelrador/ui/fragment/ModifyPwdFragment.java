/*
 * Changes the password of the logged-in user after a verification code. A code request goes by
 * email or phone depending on the stored username. A successful send starts ThreadShow, whose
 * once-a-second messages lock and then restore the code button through the handler built in
 * onCreateView. The submission sends the uid from the arguments with the code and the new
 * password. On success the reply finishes the host activity; in every case the server message is
 * shown as a toast.
 */
package com.pelrador.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改密码
 */
public class ModifyPwdFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {

	@ViewInject(R.id.modifypwd_get_checknumber)
	private Button modifypwd_get_checknumber;// 获取验证码
	@ViewInject(R.id.modifypwd_edit_check)
	private EditText mmodifypwd_edit_check;// 验证码
	@ViewInject(R.id.ok_new_password)
	private EditText mok_new_password;// 确定新密码
	@ViewInject(R.id.new_password)
	private EditText mnew_password;// 新密码

	/**
	 * The uid from newInstance, kept in the fragment's arguments.
	 */
	private int mUid = -1;

	public static ModifyPwdFragment newInstance(int uid) {
		ModifyPwdFragment mFragment = new ModifyPwdFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("uid", uid);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The framework restores a fragment's arguments, so reading the uid here lets it survive
		// recreation. -1 is the fallback when the key is absent.
		mUid = getArguments().getInt("uid", -1);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_modifypwd, null);
		ViewUtils.inject(this, view);
		// Same countdown handler as on sign-up: a nonzero what shows the seconds left and locks
		// the button, and 0 restores it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					modifypwd_get_checknumber.setText(Integer.toString(msg.what)
							+ "后重新获取");
					modifypwd_get_checknumber.setFocusable(false);

					modifypwd_get_checknumber.setClickable(false);
					modifypwd_get_checknumber
							.setBackgroundResource(R.drawable.bg_login_button_normal);
				} else {
					modifypwd_get_checknumber.setText("获取验证码");
					modifypwd_get_checknumber.setFocusable(true);
					modifypwd_get_checknumber.setClickable(true);
					modifypwd_get_checknumber
							.setBackgroundResource(R.drawable.bg_login_button_selected);
				}
			}
		};
		return view;
	}

	// 点击事件：获取验证码、提交修改
	@OnClick({ R.id.modify_sessful, R.id.modifypwd_get_checknumber })
	public void onAction(View v) {
		switch (v.getId()) {
		case R.id.modifypwd_get_checknumber:
			String name = UserManger.getInstance().getCurrentUser().username;
			JSONObject checkparaInfo = null;
			int type = 0;
			if (name.contains("@")) {
				try {
					checkparaInfo = new JSONObject();
					checkparaInfo.put("email", name);
					type = Constant.checkemail;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				try {
					checkparaInfo = new JSONObject();
					checkparaInfo.put("phone", name);
					type = Constant.check;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Unlike on sign-up, the button is not locked before the request is sent. It locks
			// only when the countdown starts.
			ECOnlineData checkTask = new ECOnlineData(type);
			checkTask.setOnlineDataReadyListener(this);
			final String[] params = new String[] { checkparaInfo.toString() };
			checkTask.execute(params);
			break;
		case R.id.modify_sessful:
			// Only the two new-password fields are compared. When they match, the uid, the code
			// and the new password go out as {"uid":…, "telverify":…, "new_password":…}; otherwise
			// a toast is shown and nothing is sent.
			if (mok_new_password.getText().toString()
					.equals(mnew_password.getText().toString())) {
				JSONObject paraInfo = new JSONObject();
				int loginurltype = 0;
				try {

					paraInfo.put("uid", mUid);
					paraInfo.put("telverify", mmodifypwd_edit_check.getText()
							.toString());
					paraInfo.put("new_password", mnew_password.getText()
							.toString());
					loginurltype = Constant.modifypwd;
				} catch (JSONException e) {
					e.printStackTrace();
				}

				ECOnlineData dataTask = new ECOnlineData(loginurltype);
				dataTask.setOnlineDataReadyListener(this);
				final String[] modifyParams = new String[] { paraInfo.toString() };
				dataTask.execute(modifyParams);
			} else {
				Toast.makeText(getActivity(), "新密码和确认密码不一致！",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	private Handler handler;

	// 验证码倒计时，每秒通知一次 handler
	class ThreadShow implements Runnable {
		/**
		 * Sends 60 down to 0, one value per second, 61 messages in all. The final 0 unlocks the
		 * button.
		 */
		int time = 60;

		@Override
		public void run() {
			while (time >= 0) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					msg.what = time--;
					handler.sendMessage(msg);
					System.out.println("send...");
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("thread error...");
				}

			}
		}

	}

	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode,
			JSONObject jsonObject) {
		// A reply that arrives after detach is ignored, since the toasts and finish() need the
		// activity.
		if (getActivity() == null)
			return;
		if (jsonObject != null) {
			try {
				if (typeCode == Constant.modifypwd) {
					String message = jsonObject.getString("msg");

					jsonObject.getString("code");
					// finish() only schedules the close, so the toast below still has an activity
					// and shows the server message on success too.
					if (message.equals("修改成功")) {
						getActivity().finish();
					}
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				} else {
					// This branch handles code-request replies. The message is always shown, and
					// only "发送成功" starts the countdown. Other messages need no reset because the
					// button was never locked.
					Toast.makeText(getActivity(), jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
					if (jsonObject.getString("msg").equals("发送成功")) {
						new Thread(new ThreadShow()).start();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

}
