/*
 * Runs a password-recovery screen in which the user identifies by phone number or by email. Two
 * toggle buttons pick which input field is shown, a code button asks the server to send a
 * verification code, and a next-step button submits the identifier together with that code. Each
 * request runs as an ECOnlineData task, and its reply comes back to onDataReady, which branches on
 * the request's type code. After a successful code send, a countdown thread posts the seconds left
 * to the Handler built in onCreateView. A successful verification replaces the pb_fragment
 * container with addJHStudentFragment, so onCreateView must run before any reply arrives because
 * it sets both fm and handler.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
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

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ForGetPwdFragment extends BaseFragment implements
        ECOnlineData.OnlineDataReadyListener {

    /**
     * Taken from the hosting activity in onCreateView; onDataReady uses it to swap in the next
     * screen.
     */
    private FragmentManager fm;
    /**
     * Holds the fragment most recently created by onDataReady to replace this one.
     */
    private Fragment mFragment;// 当前对象

    /**
     * Selects both the visible input field and the request type codes sent; false means phone mode
     * until the email button is pressed.
     */
    private boolean isemail = false;// 是否选择的是电子邮箱

    @ViewInject(R.id.forget_phone)
    private Button mforget_phone;// 点击获取手机系返回密码按钮
    @ViewInject(R.id.forget_email) // 点击获取邮箱系返回密码按钮
    private Button mforget_email;
    @ViewInject(R.id.forget_get_checknumber) // 点击获取验证码
    private Button forget_get_checknumber;
    @ViewInject(R.id.forget_edit_ep)
    private EditText mforget_edit_ep;          //电话号
    @ViewInject(R.id.forget_edit_check)
    private EditText mforget_edit_check;    //验证码
    @ViewInject(R.id.forget_text_ep)
    private TextView mforget_text_ep;   //提示
    @ViewInject(R.id.forget_edit_ep_email)
    private TextView forget_edit_ep_email;   //邮箱用户名




    /**
     * 静态工厂方法创建新的实例
     */
    public static ForGetPwdFragment newInstance() {
        // An empty Bundle is attached, so getArguments returns a bundle rather than null.
        ForGetPwdFragment mFragment = new ForGetPwdFragment();
        // 携带的数据，键值对的形式
        Bundle mBundle = new Bundle();
        // 把数据打包到fragment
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
        View view = inflater.inflate(R.layout.fragment_forgetpwd, null);
        // 将view注入到ViewUtils框架
        ViewUtils.inject(this, view);
        fm = getActivity().getSupportFragmentManager();
        // Created here on the main thread, so handleMessage runs on the UI thread even though
        // ThreadShow posts from a background thread. msg.what is the seconds left: any nonzero
        // value disables the code button and shows the count (the first post of 60 shows
        // "60后重新获取"), and 0 restores the label, the clickability and the selected background.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != 0) {
                    forget_get_checknumber.setText(msg.what + "后重新获取");
                    forget_get_checknumber.setFocusable(false);
                    forget_get_checknumber.setClickable(false);
                    forget_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_normal);
                } else {
                    forget_get_checknumber.setText("获取验证码");
                    forget_get_checknumber.setFocusable(true);
                    forget_get_checknumber.setClickable(true);
                    forget_get_checknumber.setBackgroundResource(R.drawable.bg_login_button_selected);
                }
            }
        };
        return view;
    }


    /**
     * Four buttons share this handler, dispatched by view id; validation failures show a toast and
     * return before any network task is created.
     */
    @OnClick({R.id.forget_phone, R.id.forget_email,R.id.forget_get_checknumber,R.id.forget_next_step})
    public void onAction(View v) {
        switch (v.getId()) {
            // Switching modes empties the code field, so a code received for one identifier type
            // is not submitted with the other.
            case R.id.forget_phone: // 弹出修改手机系返回密码的界面
                mforget_email.setBackgroundResource(R.drawable.bg_login_button_normal);
                mforget_phone.setBackgroundResource(R.drawable.bg_login_button_selected);
                mforget_text_ep.setText(R.string.phone);
                mforget_edit_ep.setHint(R.string.phone);
                mforget_edit_ep.setVisibility(View.VISIBLE);
                forget_edit_ep_email.setVisibility(View.GONE);
                mforget_edit_check.setText("");
                // Restricting the phone field to numeric input brings up a digit keyboard; the
                // email field's input type is never changed here.
                mforget_edit_ep.setInputType(InputType.TYPE_CLASS_NUMBER);  //输入诶型整数
                isemail = false;
                break;
            case R.id.forget_email: // 弹出修改邮箱系返回密码的界面
                mforget_email.setBackgroundResource(R.drawable.bg_login_button_selected);
                mforget_phone.setBackgroundResource(R.drawable.bg_login_button_normal);
                mforget_text_ep.setText(R.string.email);
                forget_edit_ep_email.setHint(R.string.email);
                mforget_edit_ep.setVisibility(View.GONE);
                forget_edit_ep_email.setVisibility(View.VISIBLE);
                mforget_edit_check.setText("");
                isemail = true;
                break;
            // Sends a one-entry JSON object, {"email": ...} or {"phone": ...}, as the single
            // string parameter of the task; an empty identifier stops the request with a toast.
            case R.id.forget_get_checknumber:  //点击获取验证码
                JSONObject checkparaInfo = new JSONObject();
                if(isemail){
                    try {
                        if(forget_edit_ep_email.getText().toString().equals("")){
                            Toast.makeText(getActivity(),"请输入用户名！",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            checkparaInfo.put("email", forget_edit_ep_email.getText().toString());
                            // This type code, or Constant.check in phone mode, is what onDataReady
                            // uses to treat the reply as a code-send result.
                            int urltype = Constant.checkemail;
                            ECOnlineData dataTask1 = new ECOnlineData(urltype);
                            dataTask1.setOnlineDataReadyListener(this);
                            String[] requestParams = {checkparaInfo.toString()};
                            dataTask1.execute(requestParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        if(mforget_edit_ep.getText().toString().equals("")){
                            Toast.makeText(getActivity(),"请输入用户名！",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            checkparaInfo.put("phone", mforget_edit_ep.getText().toString());
                            int urltype = Constant.check;
                            ECOnlineData dataTask1 = new ECOnlineData(urltype);
                            dataTask1.setOnlineDataReadyListener(this);
                            String[] requestParams = {checkparaInfo.toString()};
                            dataTask1.execute(requestParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Both the identifier and the code must be non-empty; the identifier is checked first,
            // so at most one toast is shown per click.
            case R.id.forget_next_step:  //下一部点击事件
                int  loginurltype;
                JSONObject  paraInfo = new JSONObject();
                if(isemail){
                    try {
                        if(forget_edit_ep_email.getText().toString().equals("")){
                            Toast.makeText(getActivity(),"请输入用户名！",Toast.LENGTH_SHORT).show();
                            return;
                        } else if(mforget_edit_check.getText().toString().equals("")){
                            Toast.makeText(getActivity(),"请输入验证码！",Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            paraInfo.put("email", forget_edit_ep_email.getText().toString());
                            paraInfo.put("telverify", mforget_edit_check.getText().toString());
                            // The type code chosen here decides which branch of onDataReady builds
                            // the arguments for the next screen.
                            loginurltype = Constant.wangjimimaemail; //7  为邮箱登录类型
                            ECOnlineData dataTask = new ECOnlineData(loginurltype);
                            dataTask.setOnlineDataReadyListener(this);
                            String[] requestParams = { paraInfo.toString() };
                            dataTask.execute(requestParams);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    try {
                        if(mforget_edit_ep.getText().toString().equals("")){
                            Toast.makeText(getActivity(), "请输入用户名！", Toast.LENGTH_SHORT).show();
                            return;
                        } else if(mforget_edit_check.getText().toString().equals("")){
                            Toast.makeText(getActivity(), "请输入验证码！", Toast.LENGTH_SHORT).show();
                            return;
                        }else{
                            paraInfo.put("phone", mforget_edit_ep.getText().toString());
                            paraInfo.put("telverify", mforget_edit_check.getText().toString());
                            loginurltype = Constant.wangjimima; //3为电话登录
                            ECOnlineData dataTask = new ECOnlineData(loginurltype);
                            dataTask.setOnlineDataReadyListener(this);
                            String[] requestParams = { paraInfo.toString() };
                            dataTask.execute(requestParams);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    /**
     * Called with the type code of the task that finished, so one listener serves all four request
     * kinds.
     */
    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode,
                            JSONObject result) {
        // No reply, or a screen already left: nothing to show.
        if (getActivity() == null || result == null)
            return;
        try {
            // A reply missing either "msg" or "code" throws here and lands in the catch, dropping
            // the reply with no toast; the "code" value is read but not used.
            String message = result.getString("msg");
            result.getString("code");
            // Code-send replies only show the message; the countdown starts only when the message
            // text is exactly "发送成功".
            if(typeCode==Constant.checkemail||typeCode==Constant.check){
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                if (message.equals("发送成功")) {
                    // Each successful send starts a new ThreadShow with its own counter at 60; the
                    // button stays disabled while a count is running.
                    new Thread(new ThreadShow()).start();    //获取验证码按钮
                }
            }else{
                SharedPreferences mySharedPreferences = getActivity()
                        .getSharedPreferences("muguo", Activity.MODE_PRIVATE);
                mySharedPreferences.edit();
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                // Navigation happens only when the message text matches "登录成功" exactly; any other
                // reply only shows its message.
                if (message.equals("登录成功")) {
                    HashMap<String, String> paraInfo = new HashMap<String, String>();
                    // 用户的邮箱或者电话号码
                    if(Constant.wangjimimaemail==typeCode){  //邮箱

                        // "data" holds a JSON string that is parsed a second time; if "realname"
                        // is missing, a JSONException skips the navigation entirely.
                        String jsonStr = result.getString("data");
                        JSONObject jo = new JSONObject(jsonStr);
                        String realname = jo.getString("realname");
                        paraInfo.put("realname", realname);

                        // The identifier and code are read from the fields when the reply arrives,
                        // not when the request was sent, so edits made while waiting are passed
                        // on.
                        paraInfo.put("rrealname", forget_edit_ep_email.getText().toString());
                        paraInfo.put("rtelverify", mforget_edit_check.getText().toString());
                        // The reset type passed to the next screen differs by mode:
                        // addrole_registered_email here, addrole_registered_phone in the phone
                        // branch.
                        paraInfo.put("loginurltype", String.valueOf(Constant.addrole_registered_email)); //重置密码类型    邮箱
                        FragmentTransaction t = fm.beginTransaction();
                        mFragment = addJHStudentFragment.newInstance(paraInfo);
                        t.replace(R.id.pb_fragment, mFragment);
                        // commitAllowingStateLoss lets the replacement go ahead even after the
                        // activity has saved its state, at the cost that the change may not
                        // survive a state restore.
                        t.commitAllowingStateLoss();
                    }else{
                        String jsonStr = result.getString("data");
                        JSONObject jo = new JSONObject(jsonStr);
                        String realname = jo.getString("realname");
                        paraInfo.put("rtelverify", mforget_edit_check.getText().toString());
                        paraInfo.put("realname", realname);
                        paraInfo.put("rrealname", mforget_edit_ep.getText().toString());
                        paraInfo.put("loginurltype", String.valueOf(Constant.addrole_registered_phone)); //重置密码类型   电话号码
                        FragmentTransaction t = fm.beginTransaction();
                        mFragment = addJHStudentFragment.newInstance(paraInfo);
                        t.replace(R.id.pb_fragment, mFragment);
                        t.commitAllowingStateLoss();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared between the UI thread and the countdown thread; it stays null until onCreateView
     * runs.
     */
    private Handler handler;

    // 线程显示
    class ThreadShow implements Runnable {
        /**
         * Seconds left on the countdown; each ThreadShow instance starts at 60.
         */
        int time = 60;

        public void run() {
            // The loop posts 60, 59, … 0, which is 61 messages one second apart, so the button
            // re-enables about 61 seconds after the thread starts.
            while (time >= 0) {
                try {
                    Thread.sleep(1000);
                    Message msg = new Message();
                    // The post-decrement sends the current value and then lowers it, so the final
                    // message carries 0, which is the value that re-enables the button.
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
}
