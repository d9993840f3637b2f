/*
 * Lets a user register with either a phone number or an email address, ask for a verification
 * code, and go on to the next step. The two mode buttons decide which input field and which code
 * button are visible, and they set isemail, which later picks the keys passed onward. Code
 * requests go out through ECOnlineData with this fragment as the listener; onDataReady either
 * starts a 60-second countdown thread or re-enables the button. The countdown threads post their
 * seconds to Handlers created in onCreateView, so button text changes on the main thread. The
 * next-step click checks the form and replaces this fragment in R.id.pb_fragment with
 * addJHStudentFragment.
 */
package com.pelrador.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.util.HashMap;
import java.util.Map;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends BaseFragment implements
		ECOnlineData.OnlineDataReadyListener {
	/**
	 * Rebuilt from scratch on each next-step click and on a registration-success reply, then
	 * handed to addJHStudentFragment.newInstance.
	 */
	Map<String, String> paraInfo;
	@ViewInject(R.id.gregister_email)
	private Button mEmailRegister;
	@ViewInject(R.id.gregister_phone)
	private Button mPhoneRegister;
	@ViewInject(R.id.gregister_edit_ep)
	private TextView mregister_edit_ep;
	@ViewInject(R.id.gregister_edit_phone)
	private EditText mregister_edit_phone;
	@ViewInject(R.id.gregister_edit_email)
	private EditText mregister_edit_email;
	@ViewInject(R.id.gregister_get_checknumber)
	private Button mgregister_get_checknumber;
	@ViewInject(R.id.gregister_get_checknumber_emil)
	private Button gregister_get_checknumber_emil;
	@ViewInject(R.id.gregister_edit_check)
	private EditText mregister_edit_check;
	@ViewInject(R.id.gregister_edit_studentname)
	private EditText mregister_edit_studentname;
	@ViewInject(R.id.gregister_edit_comfirmpassword)
	private EditText gregister_edit_comfirmpassword;
	@ViewInject(R.id.gregister_edit_userpassword)
	private EditText mregister_edit_userpassword;

	/**
	 * The uid from newInstance, carried through the arguments Bundle so a fragment recreated by
	 * the system keeps it.
	 */
	private int muid;
	private Fragment mFragment;
	/**
	 * Set in onCreateView and used for every replace transaction, so it is null until the view has
	 * been created.
	 */
	private FragmentManager fm;
	/**
	 * Both are created in onCreateView on the main thread, so they run handleMessage there. The
	 * countdown threads can therefore post to them without touching views directly.
	 */
	private Handler handler,emailHandler;
	/**
	 * Defaults to false, so the form starts in phone mode until the email button is pressed. It
	 * picks both the key set and the loginurltype sent forward.
	 */
	private boolean isemail;

	public static RegisterFragment newInstance(int uid) {
		RegisterFragment mFragment = new RegisterFragment();
		Bundle mBundle = new Bundle();
		mBundle.putInt("uid", uid);
		mFragment.setArguments(mBundle);
		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Relies on creation through newInstance; getArguments returns null for a fragment built
		// any other way, and this line would then throw.
		muid = getArguments().getInt("uid");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_register, null);
		// Fills every @ViewInject field from the inflated view and binds the @OnClick handler, so
		// it must run before any field is used below.
		ViewUtils.inject(this, view);
		mEmailRegister.setFocusable(true);
		mPhoneRegister.setFocusable(false);
		gregister_get_checknumber_emil.setFocusable(true);
		gregister_get_checknumber_emil.setClickable(true);
		mgregister_get_checknumber.setFocusable(true);
		mgregister_get_checknumber.setClickable(true);
		fm = getActivity().getSupportFragmentManager();
		// Any nonzero what is seconds left: the code button shows the count and is disabled. Zero
		// puts back the original label, state and background. For example, 60 shows "60" plus the
		// suffix, and 0 restores the button.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					mgregister_get_checknumber.setText(Integer.toString(msg.what)+ "后重新获取");
					mgregister_get_checknumber.setFocusable(false);
					mgregister_get_checknumber.setClickable(false);
					mgregister_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_normal);
				} else {
					mgregister_get_checknumber.setText("获取验证码");
					mgregister_get_checknumber.setFocusable(true);
					mgregister_get_checknumber.setClickable(true);
					mgregister_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_selected);
				}
			}
		};
		
		// Same scheme as handler, applied to the email code button.
		emailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what != 0) {
					gregister_get_checknumber_emil.setText(Integer.toString(msg.what)+ "后重新获取");
					gregister_get_checknumber_emil.setFocusable(false);
					gregister_get_checknumber_emil.setClickable(false);
					gregister_get_checknumber_emil.setBackgroundResource(R.drawable.bg_login_button_normal);
				} else {
					gregister_get_checknumber_emil.setText("获取验证码");
					gregister_get_checknumber_emil.setFocusable(true);
					gregister_get_checknumber_emil.setClickable(true);
					gregister_get_checknumber_emil.setBackgroundResource(R.drawable.bg_login_button_selected);
				}
			}
		};
		return view;
	}

	@OnClick({ R.id.gregister_email, R.id.gregister_phone,
			R.id.gregister_next_step, R.id.gregister_get_checknumber,
			R.id.gregister_get_checknumber_emil })
	public void onAction(View v) {
		switch (v.getId()) {

		// Switches to phone mode by showing the phone field and phone code button and hiding their
		// email counterparts. The typed email text is kept.
		case R.id.gregister_phone:
			mEmailRegister.setBackgroundResource(R.drawable.bg_login_button_normal);
			mPhoneRegister.setBackgroundResource(R.drawable.bg_login_button_selected);
			mregister_edit_ep.setText(R.string.phone);
			mregister_edit_email.setVisibility(View.GONE);
			mregister_edit_phone.setVisibility(View.VISIBLE);
			mregister_edit_phone.requestFocus();
			mregister_edit_phone.setHint(R.string.phone);
			gregister_get_checknumber_emil.setVisibility(View.GONE);
			mgregister_get_checknumber.setVisibility(View.VISIBLE);
			isemail=false;
			break;

		case R.id.gregister_email:
			mEmailRegister.setBackgroundResource(R.drawable.bg_login_button_selected);
			mPhoneRegister.setBackgroundResource(R.drawable.bg_login_button_normal);
			mregister_edit_ep.setText(R.string.email);
			mregister_edit_phone.setVisibility(View.GONE);
			mregister_edit_email.setVisibility(View.VISIBLE);
			mregister_edit_email.requestFocus();
			mregister_edit_email.setHint(R.string.email);
			gregister_get_checknumber_emil.setVisibility(View.VISIBLE);
			mgregister_get_checknumber.setVisibility(View.GONE);
			
			isemail=true;
			break;
		case R.id.gregister_get_checknumber:
			// The button is disabled before the request so repeated taps cannot send duplicates.
			// It comes back on empty input, on a failed or unparsable reply, or when the countdown
			// reaches zero.
			mgregister_get_checknumber.setFocusable(false);
			mgregister_get_checknumber.setClickable(false);
			Log.i("reglog", "isemail=="+isemail);
			JSONObject checkparaInfo;
			try {
				if(mregister_edit_phone.getText().toString().equals("")){
					Toast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
					mgregister_get_checknumber.setFocusable(true);
					mgregister_get_checknumber.setClickable(true);
					break;
				}
				checkparaInfo = new JSONObject();
				checkparaInfo.put("phone", mregister_edit_phone.getText().toString());
				// This type code comes back as typeCode in onDataReady and routes the reply to the
				// phone branch.
				int urltype = Constant.check;
				ECOnlineData checkdataTask = new ECOnlineData(urltype);
				checkdataTask.setOnlineDataReadyListener(this);
				String[] paraArray = new String[1];
				// The task takes its request body as a one-element array holding the serialized
				// JSON.
				paraArray[0] = checkparaInfo.toString();
				checkdataTask.execute(paraArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.gregister_get_checknumber_emil:
			// Mirrors the phone case, with the email field, Constant.checkemail and emailHandler.
			gregister_get_checknumber_emil.setFocusable(false);
			gregister_get_checknumber_emil.setClickable(false);
			Log.i("reglog", "isemail=="+isemail);
			JSONObject checkepparaInfo;
			try {
				if(mregister_edit_email.getText().toString().equals("")){
					Toast.makeText(getActivity(), "请输入邮箱地址", Toast.LENGTH_SHORT).show();
					gregister_get_checknumber_emil.setFocusable(true);
					gregister_get_checknumber_emil.setClickable(true);
					break;
				}
				checkepparaInfo = new JSONObject();
				checkepparaInfo.put("email", mregister_edit_email.getText().toString());
				int urltype = Constant.checkemail;
				ECOnlineData checkdataTask = new ECOnlineData(urltype);
				checkdataTask.setOnlineDataReadyListener(this);
				String[] paraArray = new String[1];
				paraArray[0] = checkepparaInfo.toString();
				checkdataTask.execute(paraArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.gregister_next_step:
			paraInfo = new HashMap<String, String>();
			Log.i("reglog", "muid=="+muid);
			// The two ifs nest, so the missing-username toast appears only when both the email and
			// the phone field are empty. A value in either field lets the form pass.
			if(mregister_edit_email.getText().toString().equals(""))
			if(mregister_edit_phone.getText().toString().equals("")){				
				Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mregister_edit_userpassword.getText().toString().equals("")){
				Toast.makeText(getActivity(), "请输入密码！！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mregister_edit_check.getText().toString().equals("")){
				Toast.makeText(getActivity(), "请输入验证码！！", Toast.LENGTH_SHORT).show();
				break;
			}
			if(mregister_edit_studentname.getText().toString().equals("")){
				Toast.makeText(getActivity(), "请输入姓名！！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Compared only after the emptiness checks, so an empty password is reported by the
			// earlier check, not as a mismatch.
			if(!mregister_edit_userpassword.getText().toString().equals(gregister_edit_comfirmpassword.getText().toString())){
				Toast.makeText(getActivity(), "两次输入密码不一致！", Toast.LENGTH_SHORT).show();
				break;
			}
			// Both key sets share uid, rpassword, rtelverify (the typed code), and rrealname and
			// realname, both taken from the name field. They differ only in remail or rphone and
			// in loginurltype.
			if(isemail){
				paraInfo.put("uid", String.valueOf(muid));
				paraInfo.put("remail", mregister_edit_email.getText().toString());
				paraInfo.put("rpassword", mregister_edit_userpassword.getText().toString());
				paraInfo.put("rtelverify", mregister_edit_check.getText().toString());
				paraInfo.put("rrealname", mregister_edit_studentname.getText().toString());
				paraInfo.put("realname", mregister_edit_studentname.getText().toString());
				paraInfo.put("loginurltype", String.valueOf(Constant.jhtjxsyx));
			}else{
				paraInfo.put("uid", String.valueOf(muid));
				paraInfo.put("rphone", mregister_edit_phone.getText().toString());
				paraInfo.put("rpassword", mregister_edit_userpassword.getText().toString());
				paraInfo.put("rtelverify", mregister_edit_check.getText().toString());
				paraInfo.put("rrealname", mregister_edit_studentname.getText().toString());
				paraInfo.put("realname", mregister_edit_studentname.getText().toString());
				paraInfo.put("loginurltype", String.valueOf(Constant.jhtjxssjh));
			}
			
			// Uses commit, not commitAllowingStateLoss, so running it after the activity has saved
			// its state would throw.
			FragmentTransaction t = fm.beginTransaction();
			mFragment = addJHStudentFragment.newInstance(paraInfo);
			t.replace(R.id.pb_fragment, mFragment);
			t.commit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode,JSONObject jsonObject) {
		// A reply can arrive after the fragment is detached. With no activity there is nothing to
		// toast or update, so it is dropped.
		if (getActivity() == null)
			return;
		try {
				// Every reply must have "msg" and "code" fields. If either is missing, or there is
				// no reply, a JSONException skips all handling but restoring the code buttons.
				String message = (jsonObject == null ? new JSONObject() : jsonObject).getString("msg");
				jsonObject.getString("code");
				if (Constant.check == typeCode) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
					// The countdown starts only when the message text is exactly this success
					// string. On any other reply the toast is shown and the handler gets the zero
					// that re-enables the button.
					if(message.equals("发送成功")){
						new Thread(new ThreadShow()).start();
					} else {
						handler.sendEmptyMessage(0);
					}
				} else if (typeCode == Constant.checkemail) {
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();	
					if(message.equals("发送成功")){
						new Thread(new ThreadShow1()).start();
					} else {
						emailHandler.sendEmptyMessage(0);
					}
				}else if (Constant.loginphone == typeCode||Constant.loginemail == typeCode) {		
					if(message.equals("注册成功")){
						paraInfo = new HashMap<String, String>();
						Log.i("reglog", "muid=="+muid);
						if(isemail){
							paraInfo.put("uid", String.valueOf(muid));
							paraInfo.put("remail", mregister_edit_email.getText().toString());
							paraInfo.put("rpassword", mregister_edit_userpassword.getText().toString());
							paraInfo.put("rtelverify", mregister_edit_check.getText().toString());
							paraInfo.put("rrealname", mregister_edit_studentname.getText().toString());
							paraInfo.put("loginurltype", String.valueOf(Constant.jhtjxsyx));
						}else{
							paraInfo.put("uid", String.valueOf(muid));
							paraInfo.put("rphone", mregister_edit_phone.getText().toString());
							paraInfo.put("rpassword", mregister_edit_userpassword.getText().toString());
							paraInfo.put("rtelverify", mregister_edit_check.getText().toString());
							paraInfo.put("rrealname", mregister_edit_studentname.getText().toString());
							paraInfo.put("loginurltype", String.valueOf(Constant.jhtjxssjh));
						}
						
						FragmentTransaction t = fm.beginTransaction();
						mFragment = addJHStudentFragment.newInstance(paraInfo);
						t.replace(R.id.pb_fragment, mFragment);
						t.commit();
					}else {
						Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();	
					}			
				}else{
					Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
				}
		} catch (JSONException e) {
			e.printStackTrace();
			// Only the button tied to this request type is restored; a registration reply that
			// fails to parse just logs.
			if (Constant.check == typeCode) {
				handler.sendEmptyMessage(0);
			} else if (typeCode == Constant.checkemail) {
				emailHandler.sendEmptyMessage(0);
			}
		}

	}
	// 创建子线程：手机验证码倒计时
    class ThreadShow implements Runnable {  
           
    	/**
    	 * Counts down from 60, and the loop sends every value from 60 down to 0. That makes 61
    	 * messages about a second apart, and the final 0 re-enables the button.
    	 */
    	int time = 60;  
        @Override  
        public void run() {  
            while (true) {  
                try {   
                	// The check comes before the send, so 0 is still sent, and it is the 0 that
                	// restores the button in handleMessage.
                	if(time<0)break;  
                    Thread.sleep(1000);  
                    Message msg = new Message();  
                    msg.what = time;  
                    handler.sendMessage(msg);  
                    time--;
                    System.out.println("send...");  
                } catch (Exception e)  
                {  
                         
                    // If sleep is interrupted, time is not decremented and the loop goes on, so
                    // the same second is retried and the countdown still ends.
                    e.printStackTrace();  
                    System.out.println("thread error...");  
                }  
            }  
        }  
    } 
 // 创建子线程：邮箱验证码倒计时
    class ThreadShow1 implements Runnable {  
           
    	/**
    	 * Same countdown as ThreadShow, but it posts to emailHandler for the email code button.
    	 */
    	int time = 60;  
        @Override  
        public void run() {  
            while (true) {  
                try {   
                	if(time<0)break;  
                    Thread.sleep(1000);  
                    Message msg = new Message();  
                    msg.what = time;  
                    emailHandler.sendMessage(msg);  
                    time--;
                    System.out.println("send...");  
                } catch (Exception e)  
                {  
                         
                    e.printStackTrace();  
                    System.out.println("thread error...");  
                }  
            }  
        }  
    } 
}
