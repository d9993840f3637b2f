/*
 * Lets a user recover an account by phone number or email plus a verification code, switching
 * between the two modes with two tab buttons. onAction sends each request through ECOnlineData,
 * and every reply comes back to onDataReady, which uses the request's typeCode to decide what to
 * do. A successful code request starts ThreadShow, which sends one message per second to the
 * handler built in onCreateView. That handler counts down on the code button and unlocks it at
 * zero. A successful submit stores the returned user in UserManger and opens MainActivity.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.manager.UserManger;
import com.pelrador.model.User;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.MainActivity;
import com.pelrador.ui.activity.imp.BaseFragment;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class GoPwdFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener  {
	@ViewInject(R.id.gopwd_edit_check)
	private EditText mgopwd_edit_check;
	@ViewInject(R.id.gopwd_edit_ep)
	private EditText mgopwd_edit_ep;
	@ViewInject(R.id.gopwd_edit_ep_email)
	private EditText mgopwd_edit_ep_email;
	@ViewInject(R.id.gopwd_email)
	private Button mgopwd_email;
	@ViewInject(R.id.gopwd_get_checknumber)
	private Button mgopwd_get_checknumber;
	@ViewInject(R.id.gopwd_phone)
	private Button mgopwd_phone;
	@ViewInject(R.id.gopwd_text_ep)
	private TextView mgopwd_text_ep;
	/**
	 * Stays false until the email tab is tapped, so the fragment starts in phone mode; it selects
	 * both the input field that is read and the request type that is sent.
	 */
	private boolean isemail;
	/**
	 * Built in onCreateView on the main thread, so messages posted from the ThreadShow background
	 * thread run handleMessage on the UI thread, where the button may be changed.
	 */
	private Handler handler; 
	public static GoPwdFragment newInstance() {
		GoPwdFragment mFragment = new GoPwdFragment();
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
		 View view = inflater.inflate(R.layout.fragment_gopwd, null);
		 ViewUtils.inject(this, view);
		 // Sets the code button to its enabled state before any countdown message can arrive.
		 this.mgopwd_get_checknumber.setFocusable(true);
		 this.mgopwd_get_checknumber.setClickable(true);
		 // Countdown on the "get code" button; re-enabled when it reaches 0
		 handler = new Handler() {
		     @Override
		     public void handleMessage(Message msg) {
		    	 // msg.what carries the seconds left: 60 shows "60" followed by the retry text and
		    	 // keeps the button locked with the normal background.
		    	 if(msg.what!=0){
		         mgopwd_get_checknumber.setText(Integer.toString(msg.what)+"后重新获取");
		         mgopwd_get_checknumber.setFocusable(false);
		         mgopwd_get_checknumber.setClickable(false);
		         mgopwd_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_normal);
		    	 }else{
		    		 mgopwd_get_checknumber.setText("获取验证码");
		    		 mgopwd_get_checknumber.setFocusable(true);
				     mgopwd_get_checknumber.setClickable(true);
				     mgopwd_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_selected);
		    	 }
		     }
		 };
	    return view;
	}
	 /**
	  * A single handler serves all four buttons. It submits the identifier and code, switches
	  * between phone and email mode, or requests a code, and each network reply returns
	  * asynchronously through onDataReady.
	  */
	 @OnClick({R.id.gopwd_phone,R.id.gopwd_email,R.id.gopwd_get_checknumber,R.id.login_loginbtn})
	 public void onAction(View v){
		 switch(v.getId()){
		 case R.id.login_loginbtn:
			 JSONObject paraInfo=new JSONObject();
			 ECOnlineData dataTask;
			 int loginurltype;
			 if(isemail){
				 try {
					if(mgopwd_edit_ep_email.getText().toString().equals("")){
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						// This break exits the whole switch, so an empty identifier or code shows
						// a toast and sends nothing.
						break;
					}
					if(mgopwd_edit_check.getText().toString().equals("")){
						Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT).show();
						break;
					}
					paraInfo.put("email", mgopwd_edit_ep_email.getText().toString());
					paraInfo.put("telverify", mgopwd_edit_check.getText().toString());
					// The email and phone paths differ only in the JSON key and the request type;
					// onDataReady tells the two apart by that type.
					loginurltype=Constant.wangjimimaemail;
					dataTask = new ECOnlineData(loginurltype);
					dataTask.setOnlineDataReadyListener(this);
					String[] requestParams = { paraInfo.toString()};
					dataTask.execute(requestParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }else{
				 try {
					 if(mgopwd_edit_ep.getText().toString().equals("")){
						 Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						break;
					 }
					 if(mgopwd_edit_check.getText().toString().equals("")){
						 Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT).show();
						break;
					 }
					 paraInfo.put("phone", mgopwd_edit_ep.getText().toString());
					 paraInfo.put("telverify", mgopwd_edit_check.getText().toString());
					 loginurltype=Constant.wangjimima;
					 dataTask = new ECOnlineData(loginurltype);
					 dataTask.setOnlineDataReadyListener(this);
					 String[] requestParams = { paraInfo.toString()};
					 dataTask.execute(requestParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			 }
			 break;
		 case R.id.gopwd_phone:
			 mgopwd_edit_ep_email.setVisibility(View.GONE);
			 mgopwd_edit_ep.setVisibility(View.VISIBLE);
			 mgopwd_email.setBackgroundResource(R.drawable.bg_login_button_normal);
			 mgopwd_phone.setBackgroundResource(R.drawable.bg_login_button_selected);
			 mgopwd_text_ep.setText(R.string.phone);
			 mgopwd_edit_ep.setHint(R.string.phone);
			 // Both fields are cleared on a mode switch so that a value typed in one mode is not
			 // sent in the other.
			 mgopwd_edit_ep.setText("");
			 mgopwd_edit_check.setText("");
			 // A phone number gets the numeric keypad; email mode switches its own field back to
			 // plain text.
			 mgopwd_edit_ep.setInputType(InputType.TYPE_CLASS_NUMBER);
			 isemail=false;
			 break;
		 case R.id.gopwd_email:
			 mgopwd_edit_ep_email.setVisibility(View.VISIBLE);
			 mgopwd_edit_ep.setVisibility(View.GONE);
			 mgopwd_email.setBackgroundResource(R.drawable.bg_login_button_selected);
			 mgopwd_phone.setBackgroundResource(R.drawable.bg_login_button_normal);
			 mgopwd_edit_ep_email.setText(R.string.email);
			 mgopwd_edit_ep_email.setHint(R.string.email);
			 mgopwd_text_ep.setText(R.string.email);
			 mgopwd_edit_ep.setHint(R.string.email);
			 mgopwd_edit_ep_email.setText("");
			 mgopwd_edit_check.setText("");
			 mgopwd_edit_ep_email.setInputType(InputType.TYPE_CLASS_TEXT);
			 isemail=true;
			 break;
		 case R.id.gopwd_get_checknumber:
			// The button is locked before validation so a second tap cannot start another request
			// while one is pending. Each empty-input exit below unlocks it again, and onDataReady
			// unlocks it after a failed reply.
			mgopwd_get_checknumber.setFocusable(false);
		    mgopwd_get_checknumber.setClickable(false);
			JSONObject checkparaInfo=new JSONObject();
			ECOnlineData checkdataTask;
			int urltype;
			if(isemail){
				try {
					if(mgopwd_edit_ep_email.getText().toString().equals("")){
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						mgopwd_get_checknumber.setFocusable(true);
						mgopwd_get_checknumber.setClickable(true);
						break;
					}
					checkparaInfo.put("email", mgopwd_edit_ep_email.getText().toString());
					urltype=Constant.checkemail;
					checkdataTask = new ECOnlineData(urltype);
					checkdataTask.setOnlineDataReadyListener(this);
					String[] requestParams = { checkparaInfo.toString()};
					checkdataTask.execute(requestParams);
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				try {
					if(mgopwd_edit_ep.getText().toString().equals("")){
						Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
						mgopwd_get_checknumber.setFocusable(true);
						mgopwd_get_checknumber.setClickable(true);
						break;
					}
					checkparaInfo.put("phone", mgopwd_edit_ep.getText().toString());
					urltype=Constant.check;
					checkdataTask = new ECOnlineData(urltype);
					checkdataTask.setOnlineDataReadyListener(this);
					String[] requestParams = { checkparaInfo.toString()};
					checkdataTask.execute(requestParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		 }
	 }
	/**
	 * Both "msg" and "code" must be present; if either is missing (or there is no reply), getString
	 * throws and the reply is ignored, but for the code button, which is unlocked again.
	 */
	@Override
	public void onDataReady(int typeCode, int pageItemTypeCode,
			JSONObject jsonObject) {
		// Returns when the fragment is no longer attached, because the toasts and the
		// SharedPreferences lookup below need an Activity.
		if(getActivity()==null)
			return;
		String message;
		try {
			message = (jsonObject==null ? new JSONObject() : jsonObject).getString("msg");
			jsonObject.getString("code");
			// The server message is shown as-is, and the countdown starts only on an exact match
			// with the success text; any other unlocks the code button.
			if(typeCode==Constant.checkemail||typeCode==Constant.check){
				Toast.makeText(getActivity(),message,Toast.LENGTH_LONG).show();
				// Only an exact match starts a new ThreadShow. Any other text sends 0, which puts
				// the button straight back to its enabled state.
				if(message.equals("发送成功")){
					 new Thread(new ThreadShow()).start();
				}else{
					handler.sendEmptyMessage(0);
				}
			}else{
				SharedPreferences mySharedPreferences= getActivity().getSharedPreferences("muguo", Activity.MODE_PRIVATE);
				mySharedPreferences.edit();
				Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
				// Only this exact text counts as success; any other reply just shows its message,
				// and the user stays on this screen.
				if(message.equals("登录成功")){
					Gson gson=new Gson();
					Intent intent=new Intent(getActivity(),MainActivity.class);
					// Every quoted "id" key in the data text is renamed before parsing, so
					// {"id":5} becomes {"uid":5} and fills User's uid field.
					String jsonStr=jsonObject.getString("data").replace("\"id\"", "\"uid\"");
					User user=gson.fromJson(jsonStr, User.class);
					// The password is blanked before the user object is handed to the UserManger
					// singleton.
					user.password="";
					UserManger.getInstance().setCurrentUser(user);
					startActivity(intent);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// For a code request, a malformed reply still unlocks the button; a submit reply that
			// fails to parse is only logged.
			if(typeCode==Constant.checkemail||typeCode==Constant.check){
				handler.sendEmptyMessage(0);
			}
		}
	}
	 /**
	  * A fresh instance is created for each successful code request, so its counter always starts
	  * from 60.
	  */
	 class ThreadShow implements Runnable {
		    int time = 60;
		    @Override
		    public void run() {
		        // Each pass sleeps first and then sends the current value, so updates run 60, 59,
		        // … 0. That is 61 messages over about 61 seconds, and the final 0 re-enables the
		        // button.
		        while (time>=0) {
		            try {
		                Thread.sleep(1000);
		                Message msg = new Message();
		                msg.what=time--;
		                handler.sendMessage(msg);
		                System.out.println("send...");
		            } catch (Exception e) {
		                e.printStackTrace();
		                System.out.println("thread error...");
		            }
		        }
		    }
		}
}
