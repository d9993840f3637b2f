/*
 * Login screen. It posts the entered username and password with a device token through
 * ECOnlineData. When the server replies with its success message, it stores the user and the first
 * profile in UserManger and opens MainActivity. At start it also runs Baidu location, and each fix
 * is posted to an area lookup service whose reply id and name are saved in the "muguo"
 * preferences. If UserManger already reports a login the activity goes straight to MainActivity;
 * otherwise the fields are prefilled from the saved user. Runtime permissions are requested at
 * creation, and two back presses within two seconds exit the application.
 */
package com.pelrador.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.BaseApplication;
import com.pelrador.config.Constant;
import com.pelrador.ec.CrashApplication;
import com.pelrador.listener.PlayService;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.model.User;
import com.pelrador.net.ECOnlineData;
import com.pelrador.net.GetObjectRequest;
import com.pelrador.net.TestBean;
import com.pelrador.net.VolleyUtil;
import com.pelrador.ui.activity.imp.BaseFragmetActivity;
import com.pelrador.ui.activity.imp.ImpContext;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.dialog.WaitDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import muguo.mygrowth.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the login reply through onDataReady, which ECOnlineData calls after the task started in
 * onAction completes.
 */
public class LoginActivity extends BaseFragmetActivity implements ECOnlineData.OnlineDataReadyListener {
    /**
     * Used to open Pb1Activity with a bundle and to show a toast from a string resource.
     */
    private ImpContext mImpContext;
    /**
     * Created in onCreate; dismissmWaitDialog and onDestroy clear the field after dismissing, so
     * showWaitDialog builds a new one next time.
     */
    protected WaitDialog mWaitDialog;
    @ViewInject(R.id.login_username)
    private EditText mlogin_username;
    @ViewInject(R.id.login_password)
    private EditText mlogin_password;
    public BDLocationListener myListener;
    /**
     * Built lazily on the first login press that passes validation and reused afterwards;
     * onDataReady cancels it when a reply arrives.
     */
    ProgressDialog pgd;
    /**
     * Granting needs no extra work. A denial shows a toast through the application context, which
     * stays usable even if this activity is gone.
     */
    PermissionListener permissionlistener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            Toast.makeText(CrashApplication.getApplication(), "为了程序能够正常运行，请打开此权限~", Toast.LENGTH_SHORT).show();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ViewUtils.inject(this);
        mImpContext = new ImpContext(this);
        mWaitDialog = new WaitDialog(this);
        // The client has to exist before setLocationOption, which configures it.
        mLocationClient = new LocationClient(getApplicationContext());
        setLocationOption();
        // Each non-null fix sends its coordinates as strings to getLocalInfo and stores the city
        // in UserManger for other screens.
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    getLocalInfo(location.getLatitude() + "", location.getLongitude() + "");
                    Log.i("lc", location.getAddrStr() + "");
                    Log.i("lc", "城市:" + location.getCity());
                    UserManger.getInstance().setCurrentCity(location.getCity());
                }
            }
        });
        if (mLocationClient != null) {
            mLocationClient.start();
            // start begins the client, and requestLocation asks for a fix right away.
            mLocationClient.requestLocation();
        }
        // With a saved login the user skips this screen. finish() only takes effect after onCreate
        // returns, so the prefill and permission request below still run.
        if (UserManger.getInstance().isLogin()) {
            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        // Prefills both fields from the stored user, including the password that onDataReady kept
        // after the last successful login.
        if (UserManger.getInstance().getCurrentUser() != null) {
            mlogin_username.setText(UserManger.getInstance().getCurrentUser().username);
            mlogin_password.setText(UserManger.getInstance().getCurrentUser().password);
        }
        // Requests five permissions in one call and reports to permissionlistener; the denied
        // message points the user to the system permission settings.
        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("如果你拒绝了这些权限, 将导致程序不能正常运行。\n 请打开这些权限 [Setting] > [Permission]")
                .setPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.CAMERA,
                        Manifest.permission.CALL_PHONE
                )
                .check();
    }

    @OnClick({R.id.login_loginbtn, R.id.login_register, R.id.login_gopassword})
    public void onAction(View v) {
        Bundle bundle = new Bundle();

        switch (v.getId()) {
            case R.id.login_loginbtn:
                // A missing network shows a toast but does not stop the validation and request
                // below.
                if (!hasNet(LoginActivity.this)) {
                    Toast.makeText(LoginActivity.this, "网络不可用，请稍后在试", Toast.LENGTH_SHORT).show();
                }
                // The username is checked before the password, so with both fields empty only the
                // username toast appears.
                if (mlogin_username.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入用户名！", Toast.LENGTH_SHORT).show();
                } else if (mlogin_password.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "请输入密码！", Toast.LENGTH_SHORT).show();
                } else {
                    if (pgd == null) {
                        pgd = new ProgressDialog(this);
                        pgd.setMessage("请稍候...");
                    }
                    pgd.show();

                    JSONObject checkparaInfo = null;
                    try {
                        checkparaInfo = new JSONObject();
                        checkparaInfo.put("username", mlogin_username.getText().toString());
                        checkparaInfo.put("password", mlogin_password.getText().toString());
                        // getDeviceID returns an empty string rather than null, so the key is
                        // always added.
                        checkparaInfo.put("deviceToken", getDeviceID());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The task is built with Constant.denglu and this activity as listener, then
                    // run with the JSON text as its only argument; the reply comes back in
                    // onDataReady.
                    ECOnlineData checkdataTask = new ECOnlineData(Constant.denglu);
                    checkdataTask.setOnlineDataReadyListener(LoginActivity.this);
                    String[] args = {checkparaInfo.toString()};
                    checkdataTask.execute(args);
                }
                break;
            case R.id.login_register:
                // Type 5 with the register title and, below, type 1 with gopwd_title are read by
                // Pb1Activity; GNActivity sends the same type 1 pair from its gl_2 button.
                bundle.putInt("type", 5);
                bundle.putInt("title_id", R.string.register_new_user);
                mImpContext.startActivity(Pb1Activity.class, bundle);
                break;
            case R.id.login_gopassword:
                bundle.putInt("type", 1);
                bundle.putInt("title_id", R.string.gopwd_title);
                mImpContext.startActivity(Pb1Activity.class, bundle);
                break;
        }

    }

    /**
     * Time of the last back press that showed the exit hint, compared against a 2000 ms window in
     * dispatchKeyEvent.
     */
    private long firsttime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: a hint at t=5000 followed by a press at t=6200 is 1200 ms apart, so the
            // activity finishes and the application exits; a press at t=8000 instead shows the
            // hint again.
            if (System.currentTimeMillis() - firsttime > 2000) {
                mImpContext.ShowmToast(R.string.exit_hint);
                firsttime = System.currentTimeMillis();

                return true;
            } else {
                finish();
            }
            BaseApplication.GetInstance().exit();
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog from staying attached to the window of a destroyed
        // activity.
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    /**
     * Shows the existing dialog only if it is hidden, so repeated calls show a single dialog; a
     * new one is built when a dismiss has cleared the field.
     */
    public void showWaitDialog() {
        if (mWaitDialog != null) {
            if (!mWaitDialog.isShowing()) {
                mWaitDialog.show();
            }
        } else {
            mWaitDialog = new WaitDialog(this);
            mWaitDialog.show();
        }
    }

    public void dismissmWaitDialog() {
        if (mWaitDialog != null && mWaitDialog.isShowing()) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }

    }

    /**
     * Static helper that puts value, URL-encoded, into the query of the check-number service and
     * queues a Volley request; GetObjectRequest parses the reply into a TestBean and passes it to
     * listener.
     */
    public static void getObjectMiNongApi(String value, GetObjectRequest.ResponseListener listener) {
        String url = null;
        try {
            url = "http://service.example/index.php/Api/Public/sendchecknum_phone.html?test=" + URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Fallback when UTF-8 is reported unsupported: the one-argument encode uses the
            // platform default charset.
            url = "http://service.example/index.php/Api/Public/sendchecknum_phone.html?test=" + URLEncoder.encode(value);
        }
        Request request = new GetObjectRequest(url, new TypeToken<TestBean>() {
        }.getType(), listener);
        VolleyUtil.getRequestQueue().add(request);

    }

    @Override
    public void onDataReady(int typeCode, int pageItemTypeCode, JSONObject jsonObject) {
        // The progress dialog closes first, so it goes away on every reply, including an empty
        // one.
        if (pgd != null) {
            pgd.cancel();
        }
        Gson gson = new Gson();
        // A null or empty reply counts as a connection error and nothing is stored.
        if (jsonObject == null || jsonObject.toString().equals("")) {
            Toast.makeText(this, "连接错误", Toast.LENGTH_SHORT).show();
        } else {
            JSONObject userObject = null;
            try {
                // The server's msg is shown before anything else. A missing msg or data key, or
                // data that is not a JSON object, throws JSONException, which ends handling
                // without storing anything.
                Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                String jsonStr = jsonObject.getString("data");
                userObject = new JSONObject(jsonStr);
                String msg = jsonObject.getString("msg");
                if (msg == null) {
                    Toast.makeText(LoginActivity.this, "用户或密码不正确  ！！", Toast.LENGTH_SHORT).show();
                } else {
                    // Only this exact message counts as a successful login; any other text shows
                    // the wrong-credentials toast and the user stays on this screen.
                    if (msg.equals("登录成功")) {
                        User user = gson.fromJson(userObject.toString(), User.class);
                        // The typed password is kept on the user so onCreate can refill the fields
                        // on the next launch.
                        user.password = mlogin_password.getText().toString();
                        UserManger.getInstance().setCurrentUser(user);
                        try {
                            // The relation array is optional. Its first element becomes the
                            // current profile and the whole array the profile list. An empty or
                            // malformed array throws and is caught, so login still continues to
                            // MainActivity.
                            if (!jsonObject.isNull("relation")) {
                                String relationSt = jsonObject.getString("relation");
                                JSONArray relationArray = new JSONArray(relationSt);
                                JSONObject relationObject = relationArray.getJSONObject(0);
                                Profile profile = gson.fromJson(relationObject.toString(), Profile.class);
                                UserManger.getInstance().setCurrentProfile(profile);
                                ArrayList<Profile> profiles = gson.fromJson(relationSt, new TypeToken<List<Profile>>() {
                                }.getType());
                                UserManger.getInstance().setProfiles(profiles);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, "用户或密码不正确  ！！", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
            }

        }
    }

    //百度的接口
    public LocationClient mLocationClient = null;

    /**
     * bd09ll returns Baidu latitude and longitude, the values getLocalInfo posts; address type
     * "all" makes each fix carry the address and city that the listener reads.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
        option.setServiceName("com.baidu.location.service_v2.9");
        option.setPriority(2);
        option.setAddrType("all");
        mLocationClient.setLocOption(option);
    }

    /**
     * Posts the coordinates as a UTF-8 JSON body to the area-check service. When the reply's code
     * is 200 it saves data.id and data.name as cid and cname in the "muguo" preferences; failures
     * are only printed.
     */
    private void getLocalInfo(String latitude, String longitude) {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject checkparaInfo = null;
        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("lat", latitude);
            checkparaInfo.put("lng", longitude);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpEntity entity = null;
        try {
            entity = new StringEntity(checkparaInfo.toString(), "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        http.send(HttpRequest.HttpMethod.POST,
                "http://service.example/index.php/Api/Public/checkarea.html",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        System.out.println(error);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.i("lc", "onSuccess===>" + responseInfo.result);
                        // Empty bodies are skipped. A body that is not JSON, or lacks code, data,
                        // id or name, throws and is only logged, so the previously saved values
                        // stay as they were.
                        if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                            try {
                                JSONObject reply = new JSONObject(responseInfo.result);
                                if (200 == reply.getInt("code")) {
                                    JSONObject data = reply.getJSONObject("data");
                                    SharedPreferences settings = getSharedPreferences("muguo", 0);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("cid", data.getString("id"));
                                    editor.putString("cname", data.getString("name"));
                                    // commit writes both keys in a single edit.
                                    editor.commit();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                }
        );
    }

    /**
     * Prefers the JPush registration id and falls back to the telephony device id only when that
     * id is empty; a null from either becomes an empty string.
     */
    private String getDeviceID() {
        String deviceToken = JPushInterface.getRegistrationID(LoginActivity.this);
        if (StringUtil.isEmpty(deviceToken)) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                deviceToken = tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10+ gives the IMEI to system apps only
            }
        }
        return deviceToken == null ? "" : deviceToken;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // stopService matches the service by its class, so PlayService stops each time this screen
        // comes to the front; the action string simply travels with the intent.
        Intent i = new Intent(this, PlayService.class);
        i.setAction("com.cancle.sound");
        stopService(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Static check that also prompts. When no active network is connected or connecting, it shows
     * a dialog: "yes" opens the Wi-Fi picker for a result with request code 0, and "no" closes the
     * dialog. Returns the status found before the dialog appears.
     */
    public static boolean NetWorkStatus(final Activity activity) {
        boolean netSataus = false;
        ConnectivityManager cwjManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if (cwjManager.getActiveNetworkInfo() != null) {
            netSataus = cwjManager.getActiveNetworkInfo().isConnectedOrConnecting();
        }

        //判断是否连接
        if (!netSataus) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("没有可用的网络").setMessage("是否对网络进行设置？");
            builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent mIntent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
                    activity.startActivityForResult(mIntent, 0);
                }
            }).setNeutralButton("否", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int whichButton) {
                    dialog.cancel();
                }
            }).show();
        }


        return netSataus;
    }

    /**
     * Unlike NetWorkStatus, this needs only an active network of Wi-Fi or mobile type and does not
     * check whether it is connected; any other type, or no active network, gives false.
     */
    public boolean hasNet(Context ctx) {
        boolean connected = false;
        ConnectivityManager CONNECTIVITY_MANAGER = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = CONNECTIVITY_MANAGER.getActiveNetworkInfo();
        int type;
        if (info != null) {
            type = info.getType();
            if (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_MOBILE) {
                connected = true;
            }
        }
        return connected;
    }

}
