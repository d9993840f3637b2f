/*
 * Logs an existing user in with a username and password so they can take part in the next step. On
 * the next-step click, the fields are checked and yzDID POSTs them as a JSON body while a
 * ProgressDialog shows. A reply with code 200 replaces this fragment with addJHStudentFragment,
 * carrying the typed credentials and the server's realname. The forgot-password click is handed to
 * the static Iforget callback set by newInstance.
 */
package com.pelrador.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RoleFragment extends BaseFragment {

	@ViewInject(R.id.role_username)
	private EditText mrole_username;
	@ViewInject(R.id.role_userpassword)
	private EditText mrole_userpassword;
	@ViewInject(R.id.pb_fragment)
	private LinearLayout mLinearLayout;

	/**
	 * muid comes from the arguments bundle. mIforget is static: the callback set by the latest
	 * newInstance call applies to every instance, and the static field keeps it alive until it is
	 * replaced.
	 */
	private int muid;
	private Fragment mFragment;
	private FragmentManager fm;
	private static Iforget mIforget;

	/**
	 * Created lazily by the first callback that needs it and reused for later requests; each
	 * callback creates it if null before using it.
	 */
	ProgressDialog pgd;

	public static RoleFragment newInstance(int mUid, Iforget roleTabFragment) {
		RoleFragment mFragment = new RoleFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("uid", mUid);
		mFragment.setArguments(mBundle);
		mIforget = roleTabFragment;
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		muid = getArguments().getInt("uid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_role, null);
		ViewUtils.inject(this, view);
		fm = getActivity().getSupportFragmentManager();
		return view;
	}

	@OnClick({ R.id.role_next_step, R.id.role_forget_password })
	public void onAction(View view) {
		switch (view.getId()) {
		case R.id.role_next_step:

			String did;

			did = JPushInterface.getRegistrationID(this.getActivity());

			if (mrole_username.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (mrole_userpassword.getText().toString().equals("")) {
				Toast.makeText(getActivity(), "请输入密码！！", Toast.LENGTH_SHORT)
						.show();
				break;
			}

			yzDID(did, mrole_username.getText().toString(),
					mrole_userpassword.getText().toString());

			break;

		case R.id.role_forget_password:
			// newInstance may have been passed null, in which case the click does nothing.
			if (mIforget != null)
				mIforget.onForGet();
			break;
		default:
			break;
		}
	}

	/**
	 * 用户名密码登录验证
	 */
	public void yzDID(String did, final String name, final String pwd) {
		HttpUtils http = new HttpUtils();
		RequestParams params = new RequestParams();
		JSONObject checkparaInfo = null;
		try {

			checkparaInfo = new JSONObject();
			checkparaInfo.put("username", name);
			checkparaInfo.put("password", pwd);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			// The login body is the JSON object serialized as UTF-8 text.
			HttpEntity entity = new StringEntity(checkparaInfo.toString(),
					"UTF-8");
			params.setBodyEntity(entity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpRequest.HttpMethod.POST, "https://app-server.example/index.php/Api/Member/login.html", params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.show();
					}

					@Override
					public void onFailure(HttpException error, String message) {
						// A late callback after detachment is ignored, since there is no activity
						// for the dialog or toast.
						if (getActivity() == null)
							return;
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.dismiss();
						Toast.makeText(getActivity(), "验证失败",
								Toast.LENGTH_LONG).show();
						return;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (getActivity() == null)
							return;
						if (pgd == null) {
							pgd = new ProgressDialog(getActivity());
							pgd.setMessage("请稍候...");
						}
						pgd.dismiss();
						// A null or empty response body counts as a failed login.
						if (responseInfo.result == null
								|| "".equals(responseInfo.result)) {
							Toast.makeText(getActivity(), "验证失败",
									Toast.LENGTH_LONG).show();
							return;
						}

						try {

							JSONObject reply = new JSONObject(responseInfo.result);
							// Only code 200 leads on. The reply must also hold a data string that
							// parses as JSON with realname and head, or the JSONException is only
							// logged.
							if (200 == reply.getInt("code")) {
								if (reply.getString("msg").equals("登录成功")) {
								}
								String jsonStr = reply.getString("data");
								JSONObject dataObj = new JSONObject(jsonStr);
								String realname = dataObj.getString("realname");
								dataObj.getString("head");
								
								Map<String,String> map = new HashMap<String,String>();
								map.put("uid", String.valueOf(muid));
								// Here rrealname holds the typed username, while realname holds
								// the name from the server.
								map.put("rrealname", mrole_username.getText().toString());
								map.put("rpassword", mrole_userpassword.getText().toString());
								map.put("realname", realname);
								map.put("loginurltype", String.valueOf(Constant.jhtjxs));
								FragmentTransaction t = fm.beginTransaction();
								mFragment = addJHStudentFragment.newInstance(map);
								t.replace(R.id.pb_fragment, mFragment);
								// Allows state loss because the reply may arrive after the
								// activity has saved its state, where a plain commit would throw.
								t.commitAllowingStateLoss();
								return;
							} else {
								Toast.makeText(getActivity(), "验证失败",
										Toast.LENGTH_LONG).show();
								return;

							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Implemented by the host to react when the user taps forgot-password.
	 */
	public interface Iforget {
		public void onForGet();
	}
}
