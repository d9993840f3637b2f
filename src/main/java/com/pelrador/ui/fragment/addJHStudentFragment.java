/*
 * Screen shown after a student role has been added, where the user picks how they relate to that
 * student and submits it. The map given to newInstance travels through the arguments Bundle into
 * mMap, which supplies the name shown on screen and the account fields for the request.
 * Radio-button taps set relation through onClick. Tapping the finish button builds a JSON body
 * whose keys and request code depend on mMap's loginurltype, then starts an ECOnlineData task with
 * this fragment as listener. onDataReady re-enables the button and, on the exact success message,
 * broadcasts com.role.changes and closes the activity, while a separate button swaps the container
 * to RoleTabFragment instead.
 */
package com.pelrador.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.pelrador.config.Constant;
import com.pelrador.net.ECOnlineData;
import com.pelrador.ui.activity.imp.BaseFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import muguo.mygrowth.R;

import org.json.JSONException;
import org.json.JSONObject;

public class addJHStudentFragment extends BaseFragment implements ECOnlineData.OnlineDataReadyListener, View.OnClickListener {
    @ViewInject(R.id.addjfs_over)
    private Button addjfs_over;
    @ViewInject(R.id.baba)
    private RadioButton mbaba;
    @ViewInject(R.id.mama)
    private RadioButton mmama;
    @ViewInject(R.id.nainai)
    private RadioButton mnainai;
    @ViewInject(R.id.waipo)
    private RadioButton mwaipo;
    @ViewInject(R.id.waigong)
    private RadioButton mwaigong;
    @ViewInject(R.id.yeye)
    private RadioButton myeye;
    @ViewInject(R.id.qita)
    private RadioButton mqita;
    @ViewInject(R.id.qita_text)
    private EditText mqita_text;
    @ViewInject(R.id.addjfstudent_text1)
    private TextView addjfstudent_text1;
    /**
     * Holds the chosen relation label and stays empty until a radio button is tapped; the marker
     * 其他 means the text field supplies the real value at submit time.
     */
    private String relation = "";
    /**
     * Kept in the arguments Bundle, so a fragment recreated by the system sees the same map; an
     * empty map if newInstance was given none.
     */
    Map<String, String> mMap = new HashMap<String, String>();
    /**
     * Fragments should be built here, because onCreate reads the arguments Bundle and the plain
     * constructor leaves getArguments() returning null.
     */
    public static addJHStudentFragment newInstance(Map<String, String> map) {
        addJHStudentFragment mFragment;
        mFragment = new addJHStudentFragment();
        Bundle mBundle = new Bundle();
        // The cast requires a Serializable map such as HashMap; any other Map type fails here with
        // ClassCastException.
        mBundle.putSerializable("map", (Serializable) map);
        mFragment.setArguments(mBundle);
        return mFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the default empty map only when one was stored, so mMap is never null
        // afterwards.
        if (getArguments().getSerializable("map") != null)
            mMap = (Map<String, String>) getArguments().getSerializable("map");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addjfstudent, null);
        // Fills the @ViewInject fields and binds the @OnClick methods from this view; it must come
        // before the listener calls below, which would otherwise see null fields.
        ViewUtils.inject(this, view);
        mbaba.setOnClickListener(this);
        mmama.setOnClickListener(this);
        myeye.setOnClickListener(this);
        mnainai.setOnClickListener(this);
        mwaigong.setOnClickListener(this);
        mwaipo.setOnClickListener(this);
        mqita.setOnClickListener(this);
        addjfs_over.setFocusable(true);
        addjfs_over.setClickable(true);
        // String concatenation renders a missing realname entry as the text null.
        addjfstudent_text1.setText("已成功添加学生角色："+mMap.get("realname"));
        return view;
    }
    private FragmentManager fm;
    private Fragment mFragment;

    @OnClick(R.id.viewyjs)
    private void toFinish(View view) {
        // Replaces whatever fills the activity's pb_fragment container with the role tabs opened
        // at index 0, so the hosting activity must have that container.
        fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        mFragment = RoleTabFragment.newInstance(0);
        transaction.replace(R.id.pb_fragment, mFragment);
        transaction.commit();
    }

    @OnClick({R.id.addjfs_over})
    private void onAction(View v) {
        int loginurltype = 0;
        switch (v.getId()) {

            case R.id.addjfs_over:
                getActivity().getSharedPreferences("muguo", Activity.MODE_PRIVATE);
                String uid = currentUser.uid;
                // Without a user id the tap does nothing and shows no message.
                if(uid != null && !uid.equals("")) {
                    // Blocks a second tap while the request runs. It is re-enabled on the
                    // empty-relation path, and by onDataReady when the answer (or none) comes.
                    addjfs_over.setFocusable(false);
                    addjfs_over.setClickable(false);
                    Log.i("zhang", "relation,,," + relation);
                    // Choosing 其他 takes the typed text instead. If that text is empty, relation
                    // becomes empty and the tap ends with the toast below; because relation no
                    // longer equals 其他, later taps keep toasting until a radio button is tapped
                    // again.
                    if (relation.equals("其他")){
                        relation = mqita_text.getText().toString();
                    }
                    if (relation.equals("")) {
                        addjfs_over.setFocusable(true);
                        addjfs_over.setClickable(true);
                        Toast.makeText(getActivity(), "请选择或输入角色关系！", Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject paraInfo = null;
                        // mMap must hold loginurltype. Its text is compared with each Constant
                        // code in turn, and any unmatched value falls to the last branch, which
                        // sends Constant.jhtjxs. Integer.parseInt needs uid to be decimal digits,
                        // and a NumberFormatException is not caught by these JSONException
                        // handlers.
                        String type = mMap.get("loginurltype");
                        if (type.equals(String.valueOf(Constant.jhtjxsyx))) {
                            try {
                                paraInfo = new JSONObject();
                                paraInfo.put("uid", Integer.parseInt(uid));
                                paraInfo.put("remail", mMap.get("remail"));
                                paraInfo.put("rpassword", mMap.get("rpassword"));
                                paraInfo.put("rtelverify", mMap.get("rtelverify"));
                                paraInfo.put("rrealname", mMap.get("rrealname"));
                                paraInfo.put("relation", relation);
                                loginurltype = Constant.jhtjxsyx;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (type.equals(String.valueOf(Constant.jhtjxssjh))) {
                            try {
                                paraInfo = new JSONObject();
                                paraInfo.put("uid", Integer.parseInt(uid));
                                paraInfo.put("rphone", mMap.get("rphone"));
                                paraInfo.put("rpassword", mMap.get("rpassword"));
                                paraInfo.put("rtelverify", mMap.get("rtelverify"));
                                paraInfo.put("rrealname", mMap.get("rrealname"));
                                paraInfo.put("relation", relation);
                                loginurltype = Constant.jhtjxssjh;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (type.equals(String.valueOf(Constant.addrole_registered_email))) {
                            try {
                                paraInfo = new JSONObject();
                                paraInfo.put("uid", Integer.parseInt(uid));
                                paraInfo.put("remail", mMap.get("rrealname"));
                                paraInfo.put("rtelverify", mMap.get("rtelverify"));
                                paraInfo.put("relation", relation);
                                loginurltype = Constant.addrole_registered_email;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else if (type.equals(String.valueOf(Constant.addrole_registered_phone))) {
                            try {
                                paraInfo = new JSONObject();
                                paraInfo.put("uid", Integer.parseInt(uid));
                                paraInfo.put("rphone", mMap.get("rrealname"));
                                paraInfo.put("rtelverify", mMap.get("rtelverify"));
                                paraInfo.put("relation", relation);
                                loginurltype = Constant.addrole_registered_phone;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            try {
                                paraInfo = new JSONObject();
                                paraInfo.put("uid", Integer.parseInt(uid));
                                paraInfo.put("rpassword", mMap.get("rpassword"));
                                paraInfo.put("rusername", mMap.get("rrealname"));
                                paraInfo.put("relation", relation);
                                loginurltype = Constant.jhtjxs;
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }


                        // The task is built with the chosen request code, and with this fragment
                        // as its listener it delivers its result to onDataReady; the JSON body is
                        // passed as its single parameter.
                        ECOnlineData checkdataTask = new ECOnlineData(loginurltype);
                        checkdataTask.setOnlineDataReadyListener(this);
                        String[] params = {paraInfo.toString()};
                        checkdataTask.execute(params);
                        Bundle mBundle = new Bundle();
                        mBundle.putInt("type", 0);

                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDataReady(int type, int pageItemTypeCode, JSONObject jsonData) {
        // The answer can arrive after the fragment has left its activity; returning then avoids
        // using a missing activity for toasts, the broadcast and finish.
        if (getActivity() == null)
            return;
        // Whatever the answer, 完成 can be tapped again; a null response gives no message.
        addjfs_over.setFocusable(true);
        addjfs_over.setClickable(true);
        if (jsonData != null) {
            try {
                Toast.makeText(getActivity(), jsonData.getString("msg"), Toast.LENGTH_SHORT).show();
                String  message = jsonData.getString("msg");
                // Only this exact msg text counts as success: it broadcasts com.role.changes so
                // receivers of that action can refresh, then closes the hosting activity. A
                // response without msg throws JSONException, which is only logged.
                if (message.equals("设置成功")) {
                    Intent intent = new Intent();
                    intent.setAction("com.role.changes");
                    getActivity().sendBroadcast(intent);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Each radio button stores its fixed label; only the seven radio buttons register this
        // listener, so no other view reaches here.
        switch (v.getId()){
            case R.id.baba:
                relation = "爸爸";
                break;
            case R.id.mama:
                relation = "妈妈";
                break;
            case R.id.yeye:
                relation = "爷爷";
                break;
            case R.id.nainai:
                relation = "奶奶";
                break;
            case R.id.waigong:
                relation = "外公";
                break;
            case R.id.waipo:
                relation = "外婆";
                break;
            case R.id.qita:
                relation = "其他";
                break;
            default:
                break;
        }
    }
}
