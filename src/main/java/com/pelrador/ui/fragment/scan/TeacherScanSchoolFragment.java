/*
 * Shows a scanned group and lets a teacher join it with one or more duties. The page parses the
 * "group" argument, registers ChangeReceiver for "com.change" broadcasts, and unregisters it in
 * onDestroy. Tapping the course row fetches the school's courses over HTTP and opens a picker
 * dialog. A matching broadcast sets selectedCourse and its label. The join button validates the
 * ticked duties, encodes them as a pipe-separated type string, and runs addTeacher off the main
 * thread, which closes the activity on a 200 reply.
 */
package com.pelrador.ui.fragment.scan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.makeramen.roundedimageview.RoundedImageView;
import com.pelrador.client.ApiException;
import com.pelrador.client.api.GroupApi;
import com.pelrador.client.model.CommonResponse;
import com.pelrador.client.model.UserAddParameter;
import com.pelrador.ui.activity.imp.BaseFragment;
import com.pelrador.util.ImageUtils;
import com.pelrador.util.StringUtil;
import com.pelrador.widget.dialog.RoleSelecteDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import muguo.mygrowth.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EFragment(R.layout.fragment_teacher_scan_school)
public class TeacherScanSchoolFragment extends BaseFragment {

    @ViewById
    RoundedImageView logoImageView;

    @ViewById
    TextView nameTextView;

    @ViewById
    Button addClassButton;

    @ViewById
    RelativeLayout addClassCourse;

    @ViewById
    LinearLayout addclassTeacherLayout;

    @ViewById
    EditText addclassManagerShcoolRole;

    /**
     * The three duty boxes map to type codes: addclassTeacherManager to "1",
     * addclassTeacherReplace to "2" and addclassManagerSchool to "3".
     */
    @ViewById
    CheckBox addclassManagerSchool, addclassTeacherReplace, addclassTeacherManager;

    @ViewById
    TextView classCourseTextView;

    /**
     * Registered in initViews on the host activity and unregistered in onDestroy. The two calls
     * must stay paired, since unregisterReceiver throws for a receiver that was never registered.
     */
    ChangeReceiver changeReceiver;

    GroupApi groupApi = new GroupApi();

    JSONObject group;
    /**
     * Course id taken from the picker broadcast. The default 0 means no course is chosen yet,
     * which blocks joining with the course duty.
     */
    private int selectedCourse;

    @AfterViews
    void initViews() {
        changeReceiver = new ChangeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.change");
        // Registered even when the group argument fails to parse, so onDestroy always has a
        // receiver to remove.
        getActivity().registerReceiver(changeReceiver, filter);

        try {
            group = new JSONObject(getArguments().getString("group"));
            nameTextView.setText(group.optString("name"));
            ImageUtils.loadAvatar(getContext(), group.optString("head"), logoImageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Click(R.id.addClassButton)
    void onAddClassClick() {
        // Checks run in order and stop at the first failure: at least one duty, then a course when
        // the course duty is ticked, then non-blank duty text when the school duty is ticked.
        if (!addclassTeacherManager.isChecked() && !addclassTeacherReplace.isChecked() && !addclassManagerSchool.isChecked()) {
            showToast("请选择职责");
        } else if (addclassTeacherReplace.isChecked() && selectedCourse == 0) {
            showToast("请选择课程");
        } else if (addclassManagerSchool.isChecked() && addclassManagerShcoolRole.getText().toString().trim().length() == 0) {
            showToast("请输入校级管理员职责");
        } else {
            // Codes are appended in the fixed order 1, 2, 3 with "|" between them. For example,
            // ticking the manager and school boxes gives "1|3", and ticking all three gives
            // "1|2|3".
            String type = "";
            if (addclassTeacherManager.isChecked()) {
                type = "1";
            }
            if (addclassTeacherReplace.isChecked()) {
                if (StringUtil.isEmpty(type)) {
                    type = "2";
                } else {
                    type += "|2";
                }
            }
            if (addclassManagerSchool.isChecked()) {
                if (StringUtil.isEmpty(type)) {
                    type = "3";
                } else {
                    type += "|3";
                }
            }
            addTeacher(type);
        }
    }

    /**
     * Rereads the checkboxes here, so cid is sent only with the course duty and duty text only
     * with the school duty. The server's message is always shown. The activity closes only on code
     * 200 and only while the fragment is still attached.
     */
    @Background
    void addTeacher(String type) {
        UserAddParameter userAddParameter = new UserAddParameter();

        userAddParameter.setSid(group.optString("sid"));
        userAddParameter.setGid(group.optString("gid"));
        userAddParameter.setUid(currentProfile.uid);
        userAddParameter.setType(type);
        userAddParameter.setIsbar(1);
        if (addclassTeacherReplace.isChecked()) {
            // The int id is sent as text, so 12 becomes "12".
            userAddParameter.setCid(selectedCourse + "");
        }
        if (addclassManagerSchool.isChecked()) {
            // Sent as typed, without the trim that validation used, so surrounding spaces reach
            // the server.
            userAddParameter.setDuty(addclassManagerShcoolRole.getText().toString());
        }

        try {
            CommonResponse commonResponse = groupApi.teacheradd(userAddParameter);

            showToast(commonResponse.getMsg());
            if (commonResponse.getCode() == 200 && getActivity() != null) {
                getActivity().finish();
            }
        } catch (ApiException e) {
            e.printStackTrace();
        }


    }

    @Click(R.id.addClassCourse)
    void addClassCourseClick() {
        getClassName();
    }

    class ChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only broadcasts tagged which = 1 are taken, the same value getClassName gives the
            // course picker. The id extra must be numeric text or parseInt throws. onReceive runs
            // on the main thread, so the label can be set directly.
            if (intent.getAction().equals("com.change") && 1 == intent.getIntExtra("which", -1)) {
                classCourseTextView.setText(intent.getStringExtra("name"));
                selectedCourse = Integer.parseInt(intent.getStringExtra("id"));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(changeReceiver);
    }

    /**
     * Builds a JSON body with the school's sid, page "1" and a count of "100", and posts it as a
     * UTF-8 string entity.
     */
    public void getClassName() {
        HttpUtils http = new HttpUtils();
        RequestParams params = new RequestParams();
        JSONObject checkparaInfo = null;
        try {
            checkparaInfo = new JSONObject();
            checkparaInfo.put("sid", group.optString("sid"));
            checkparaInfo.put("p", "1");
            checkparaInfo.put("num", "100");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        HttpEntity entity = null;
        try {
            entity = new StringEntity(checkparaInfo.toString(), "UTF-8");
            params.setBodyEntity(entity);
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }


        // Runs asynchronously. Failures are only printed, so the picker does not open.
        http.send(HttpRequest.HttpMethod.POST, "http://growth-app.example/index.php/Api/Group/getcourse.html", params, new RequestCallBack<String>() {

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
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {

                    try {
                        JSONObject reply = new JSONObject(responseInfo.result);

                        if (200 == reply.getInt("code")) {
                            Bundle bundle = new Bundle();
                            ArrayList<String> listadapter = new ArrayList<String>();
                            if (200 == reply.getInt("code")) {
                                // The data field is read as a string and wrapped as {"data": ...}
                                // so it can be parsed back as an array. Each course becomes a
                                // "cid,name" entry; for example, cid 5 with name Math gives
                                // "5,Math".
                                String relationSt = reply.getString("data");
                                relationSt.replace("\\\"", "\"").replaceAll("\\\\\\\\", "\\\\");
                                String jsonstr = "{\"data\":" + relationSt + "}";
                                JSONObject jsonsobj = new JSONObject(jsonstr);
                                JSONArray jar = jsonsobj.getJSONArray("data");
                                for (int i = 0; i < jar.length(); i++) {
                                    JSONObject jsa = jar.getJSONObject(i);
                                    listadapter.add(jsa.getString("cid") + "," + jsa.getString("name"));
                                }
                            }
                            bundle.putString("title", "选择课程");
                            bundle.putInt("dialogType", 1);
                            // which = 1 is the value ChangeReceiver accepts.
                            bundle.putInt("which", 1);
                            bundle.putStringArrayList("listadapter", listadapter);
                            impContext.startActivity(RoleSelecteDialog.class, bundle);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
