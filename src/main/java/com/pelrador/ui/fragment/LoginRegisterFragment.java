/*
 * Runs sign-up by email or phone and then logs the new account in. Taps reach onAction, which
 * either switches the input mode in isemail, asks the server for a verification code, or checks
 * the form and sends a registration request. Each request is an ECOnlineData task whose reply
 * comes back to onDataReady with the type code it was built with. When registration succeeds, a
 * login request is built from the same fields; when login succeeds, the user and profiles go into
 * UserManger and MainActivity opens. The handler built in onCreateView drives the code button, and
 * ThreadShow feeds it once a second after a code is sent.
 */
package com.pelrador.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.model.User;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.MainActivity;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 注册
 */
public class LoginRegisterFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {

	@ViewInject(R.id.register_edit_ep)
	private TextView mregister_edit_ep;// 邮箱/手机标签
	@ViewInject(R.id.register_email)
	private Button mEmailRegister;// 邮箱注册
	@ViewInject(R.id.register_phone)
	private Button mPhoneRegister;// 手机注册
	@ViewInject(R.id.register_edit_phone)
	private EditText mregister_edit_phone;// 手机
	@ViewInject(R.id.register_edit_check)
	private EditText mregister_edit_check;// 验证码

	@ViewInject(R.id.register_edit_email)
	private EditText mregister_edit_email;// 邮箱

	@ViewInject(R.id.register_edit_userpassword)
	private EditText mregister_edit_userpassword;// 用户密码
	@ViewInject(R.id.register_edit_studentname)
	private EditText mregister_edit_studentname;// 真实姓名
	@ViewInject(R.id.register_get_checknumber)
	private Button mregister_get_checknumber;// 获取验证码
	@ViewInject(R.id.register_edit_comfirmpassword)
	private EditText register_edit_comfirmpassword;// 确认密码

	/**
	 * Chooses which field, email or phone, the code request and the submission read. It starts
	 * false, so the phone route is used until the email button is tapped.
	 */
	private boolean isemail;
	SharedPreferences mySharedPreferences;

	/**
	 * The fragment carries no arguments; the Bundle stays empty.
	 */
	public static LoginRegisterFragment newInstance() {
		LoginRegisterFragment mFragment = new LoginRegisterFragment();
		Bundle mBundle = new Bundle();
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getArguments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_loginregister, null);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick method from this
		// view, so none of those fields may be used before this line.
		ViewUtils.inject(this, view);

		mEmailRegister.setFocusable(true);
		mregister_get_checknumber.setFocusable(true);
		mregister_get_checknumber.setClickable(true);
		mPhoneRegister.setFocusable(false);
		mySharedPreferences = getActivity().getSharedPreferences("muguo",
				Activity.MODE_PRIVATE);
		// A Handler created here is tied to the main thread. ThreadShow can post to it from its
		// own thread, and the button is still changed on the UI thread. The field stays null until
		// the view exists.
		handler = new Handler() {
			@SuppressLint("ResourceAsColor")
			@Override
			public void handleMessage(Message msg) {
				// A nonzero what is the seconds left. For example, 42 shows "42后重新获取" and keeps
				// the button locked and greyed. A 0 ends the countdown and restores the text, the
				// clicks and the selected background.
				if (msg.what != 0) {
					mregister_get_checknumber
							.setText(Integer.toString(msg.what) + "后重新获取");
					mregister_get_checknumber.setFocusable(false);

					mregister_get_checknumber.setClickable(false);
					mregister_get_checknumber
							.setBackgroundResource(R.drawable.bg_login_button_normal);
					System.out.println("receive....");
				} else {
					mregister_get_checknumber.setText("获取验证码");
					mregister_get_checknumber.setFocusable(true);
					mregister_get_checknumber.setClickable(true);
					mregister_get_checknumber
							.setBackgroundResource(R.drawable.bg_login_button_selected);
				}
			}
		};
		return view;
	}

	// 点击事件：切换注册方式、获取验证码、提交注册
	@OnClick({ R.id.register_phone, R.id.register_email,
			R.id.register_get_checknumber, R.id.register_sessful })
	public void onAction(View v) {
		switch (v.getId()) {
		case R.id.register_email:
			mEmailRegister
					.setBackgroundResource(R.drawable.bg_login_button_selected);
			mPhoneRegister
					.setBackgroundResource(R.drawable.bg_login_button_normal);

			mregister_edit_ep.setText(R.string.email);
			// Only one account field is visible at a time. The hidden field keeps its text but is
			// not read while isemail points at the other one.
			mregister_edit_phone.setVisibility(View.GONE);
			mregister_edit_email.setVisibility(View.VISIBLE);
			mregister_edit_email.requestFocus();
			mregister_edit_email.setHint(R.string.email);
			isemail = true;
			break;
		case R.id.register_phone:
			mEmailRegister
					.setBackgroundResource(R.drawable.bg_login_button_normal);
			mPhoneRegister
					.setBackgroundResource(R.drawable.bg_login_button_selected);
			mregister_edit_ep.setText(R.string.phone);
			mregister_edit_email.setVisibility(View.GONE);
			mregister_edit_phone.setVisibility(View.VISIBLE);
			mregister_edit_phone.requestFocus();
			mregister_edit_phone.setHint(R.string.phone);
			isemail = false;
			break;
		// The button is locked before the request is sent; an empty field or a refused request
		// unlocks it again. The request uses type 5 for email and type 1 for phone, and
		// onDataReady checks for those same codes.
		case R.id.register_get_checknumber:
			mregister_get_checknumber.setFocusable(false);
			mregister_get_checknumber.setClickable(false);
			Log.i("zhang", "isemail==" + isemail);
			if (isemail) {// 邮箱注册
				try {
					if (mregister_edit_email.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(0);
					} else {
						JSONObject checkparaInfo = new JSONObject();
						checkparaInfo.put("email", mregister_edit_email
								.getText().toString());

						// The reply reaches onDataReady under this checkemail code, which is how
						// it tells code replies apart from registration and login replies.
						int type = Constant.checkemail;
						ECOnlineData checkdataTask = new ECOnlineData(type);
						checkdataTask.setOnlineDataReadyListener(this);
						final String[] params = new String[] { checkparaInfo
								.toString() };
						checkdataTask.execute(params);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {
					if (mregister_edit_phone.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(0);
					} else {
						JSONObject checkparaInfo = new JSONObject();
						checkparaInfo.put("phone", mregister_edit_phone
								.getText().toString());
						int type = Constant.check;
						ECOnlineData checkdataTask = new ECOnlineData(type);
						checkdataTask.setOnlineDataReadyListener(this);
						final String[] params = new String[] { checkparaInfo
								.toString() };
						checkdataTask.execute(params);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.register_sessful:
			// The checks run in this order and stop at the first failure with a toast: empty
			// account field, password and confirmation differ, empty code, empty real name.
			JSONObject paraInfo = new JSONObject();
			int loginurltype = 0;
			if (isemail) {
				try {
					if (mregister_edit_email.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
					} else if (!mregister_edit_userpassword.getText()
							.toString()
							.equals(register_edit_comfirmpassword.getText()
									.toString())) {
						Toast.makeText(getActivity(), "两次输入密码不一致！",
								Toast.LENGTH_SHORT).show();
					} else if (mregister_edit_check.getText().toString()
							.equals("")) {
						Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT)
								.show();
					} else if (mregister_edit_studentname.getText().toString()
							.equals("")) {
						Toast.makeText(getActivity(), "请输入真实名！", Toast.LENGTH_SHORT)
								.show();
					} else {

						// The verification code travels as "telverify" on both routes. For email
						// the payload is {"email":…, "password":…, "telverify":…, "realname":…}.
						paraInfo.put("email", mregister_edit_email.getText()
								.toString());
						paraInfo.put("password",
								mregister_edit_userpassword.getText()
										.toString());
						paraInfo.put("telverify", mregister_edit_check
								.getText().toString());
						paraInfo.put("realname", mregister_edit_studentname
								.getText().toString());
						// loginurltype becomes nonzero only on this fully valid path. Its value
						// picks the registration request, and onDataReady later maps that value
						// back to the field that holds the username.
						loginurltype = Constant.loginemail;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				try {
					if (mregister_edit_phone.getText().toString().equals("")) {
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
					} else if (!mregister_edit_userpassword.getText()
							.toString()
							.equals(register_edit_comfirmpassword.getText()
									.toString())) {
						Toast.makeText(getActivity(), "两次输入密码不一致！",
								Toast.LENGTH_SHORT).show();
					} else if (mregister_edit_check.getText().toString()
							.equals("")) {
						Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT)
								.show();
					} else if (mregister_edit_studentname.getText().toString()
							.equals("")) {
						Toast.makeText(getActivity(), "请输入真实名！", Toast.LENGTH_SHORT)
								.show();
					} else {

						paraInfo.put("phone", mregister_edit_phone.getText()
								.toString());
						paraInfo.put("password",
								mregister_edit_userpassword.getText()
										.toString());
						paraInfo.put("telverify", mregister_edit_check
								.getText().toString());
						paraInfo.put("realname", mregister_edit_studentname
								.getText().toString());
						loginurltype = Constant.loginphone;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A failed check left loginurltype at 0: nothing is sent.
			if (loginurltype == 0)
				break;
			ECOnlineData dataTask = new ECOnlineData(loginurltype);
			dataTask.setOnlineDataReadyListener(this);
			final String[] params = new String[] { paraInfo.toString() };
			dataTask.execute(params);
			break;

		default:
			break;
		}
	}

	private Handler handler;
	/**
	 * The dialog is created lazily when a registration succeeds and is dismissed when the next
	 * reply arrives.
	 */
	ProgressDialog pgd;

	// 验证码倒计时，每秒通知一次 handler
	class ThreadShow implements Runnable {
		/**
		 * Counts from 60 down to 0. Each pass sleeps a second, sends the current value and then
		 * decrements, so 61 messages go out (60, 59, … 1, 0). The last one, about 61 seconds after
		 * the start, resets the button.
		 */
		int time = 60;

		@Override
		public void run() {
			while (time >= 0) {
				try {
					Thread.sleep(1000);
					Message msg = new Message();
					// time-- posts the value before it decrements, so 0 itself is sent and the
					// loop ends at -1.
					msg.what = time--;
					// The message is sent from this background thread, and the handler runs
					// handleMessage on the main thread, where the button can be touched.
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
		// The progress dialog is shown only while the automatic login is pending. It is closed on
		// any reply before anything else runs, so an error further down cannot leave it on screen.
		if (pgd != null)
			pgd.dismiss();
		// A reply can arrive after the fragment is detached. Then getActivity() is null and
		// nothing that needs a Context runs.
		if (getActivity() == null)
			return;
		try {
			if (jsonObject != null) {
				// getString throws JSONException for a missing key. A reply without "msg" or
				// "code" therefore goes straight to the outer catch and is only logged.
				String message = jsonObject.getString("msg");

				jsonObject.getString("code");
				// Code-request replies always show the server message. The countdown starts only
				// when that message is exactly "发送成功"; any other unlocks the button.
				if (typeCode == Constant.checkemail || typeCode == Constant.check) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
							.show();
					if (message.equals("发送成功")) {
						new Thread(new ThreadShow()).start();
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if (typeCode == Constant.denglu) {
					mySharedPreferences.edit();
					try {

						// The user record arrives as a JSON string under "data" and is parsed a
						// second time. Reading "uid" and "username" throws when either key is
						// missing; that skips the login steps and ends in the empty catch below.
						String jsonStr = jsonObject.getString("data");
						JSONObject userObject = new JSONObject(jsonStr);

						String msgText = jsonObject.getString("msg");
						userObject.getString("uid");
						userObject.getString("username");

						// Only the exact message "登录成功" counts as success. Any other login reply
						// is dropped without a toast.
						if (msgText != null && msgText.equals("登录成功")) {
							Gson gson = new Gson();
							User user = gson.fromJson(userObject.toString(),
									User.class);
							// The password comes from the field, which still holds what was typed
							// at registration, and is kept on the User.
							user.password = mregister_edit_userpassword
									.getText().toString();
							UserManger.getInstance().setCurrentUser(user);
							try {
								// relation is a JSON array string. Its first element becomes the
								// current profile and the whole array becomes the profile list. A
								// failure here is logged, and the user still reaches MainActivity
								// with whatever was set before the failure.
								if (!jsonObject.isNull("relation")) {
									String relationSt = jsonObject
											.getString("relation");
									JSONArray relationStr = new JSONArray(
											relationSt);
									Profile profile = gson.fromJson(
											relationStr.getJSONObject(0)
													.toString(), Profile.class);
									UserManger.getInstance().setCurrentProfile(
											profile);
									ArrayList<Profile> profiles = gson
											.fromJson(
													relationSt,
													new TypeToken<List<Profile>>() {
													}.getType());
									UserManger.getInstance().setProfiles(
											profiles);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent intent = new Intent(getActivity(),
									MainActivity.class);
							startActivity(intent);
							// Finishing the host activity takes the sign-up screen off the back
							// stack, so Back from MainActivity does not return to it.
							getActivity().finish();
						}
					} catch (JSONException e) {

					}

				} else {
					// Here typeCode is the registration code (loginemail or loginphone) or another
					// type. Only the reply "注册成功" moves on; any other reply is shown as a toast.
					if (message.equals("注册成功")) {

						// The dialog is built once and reused. It stays up until the login reply
						// reaches the top of this method.
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.show();
						JSONObject checkparaInfo = null;
						try {
							checkparaInfo = new JSONObject();
							// The username is read from the field that matches the registration
							// route, so an email registration logs in with the email text. For any
							// other typeCode no username is put.
							if (typeCode == Constant.loginemail) {
								checkparaInfo.put("username",
										mregister_edit_email.getText()
												.toString());
							} else if (typeCode == Constant.loginphone) {
								checkparaInfo.put("username",
										mregister_edit_phone.getText()
												.toString());
							}
							checkparaInfo.put("password",
									mregister_edit_userpassword.getText()
											.toString());
							checkparaInfo.put("deviceToken", getDeviceID());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The login reply comes back here under denglu and takes the branch above.
						int type = Constant.denglu;
						ECOnlineData checkdataTask = new ECOnlineData(type);
						checkdataTask.setOnlineDataReadyListener(this);
						final String[] params = new String[] { checkparaInfo
								.toString() };
						checkdataTask.execute(params);
					} else {
						Toast.makeText(getActivity(), message,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the identifier reported by TelephonyManager for this device, or "" where there is
	 * none or Android (10+) keeps it from the app.
	 */
	private String getDeviceID() {
		// getActivity() is non-null here, because onDataReady, the only caller, returns early when
		// the fragment is detached.
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
			// Android 10+ gives the IMEI to system apps only
		}
		return deviceId == null ? "" : deviceId;
	}
}
