/*
 * Routes JPush broadcasts: most actions are only logged, and only a tapped notification drives
 * navigation. For a tap, the JSON extras give a message id, vote flag, type, group id and
 * recipient uid. The receiver then picks a Profile from UserManger, makes it the current profile
 * and starts MainActivity or Pb2Activity. The profile is found either by matching uid or by
 * searching each profile's cached MessagesListResponse (read from CacheManger) for the group id.
 * The current profile in UserManger is shared state: the lookups read it and the tap handler
 * overwrites it before starting any screen.
 */
package com.pelrador.listener;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.pelrador.client.model.Group;
import com.pelrador.client.model.MessagesListResponse;
import com.pelrador.manager.CacheManger;
import com.pelrador.manager.UserManger;
import com.pelrador.model.Profile;
import com.pelrador.ui.activity.MainActivity;
import com.pelrador.ui.activity.Pb2Activity;
import com.pelrador.util.StringUtil;

import java.lang.reflect.Type;
import java.util.List;

import muguo.mygrowth.R;

import org.json.JSONObject;

public class MyPushMessageReceiver extends BroadcastReceiver {

    private static final String TAG = "JPush";
    private static final String PUSH_TITLE_KEY = "MESSAGE_TITLE";
    private static final String PUSH_MESSAGE_TYPE_KEY = "MESSAGE_TYPE";
    private static final String PUSH_SEND_TIME_KEY = "SEND_TIME";

    /**
     * Parameterized SQL insert whose five placeholders bind, in order, title, content, message
     * type, send time and read flag.
     */
    private static final String INSERT_MESSAGE_INFO = "insert into " + "MESSAGE_INFO" +
            "(" + PUSH_TITLE_KEY + ", " + "MESSAGE_CONTENT" + ", "
            + PUSH_MESSAGE_TYPE_KEY + ", " + PUSH_SEND_TIME_KEY + ", "
            + "IS_READ" + ") values(?, ?, ?, ?, ?)";

    public static final String RECEIVE_NEW_MESSAGE_NOTIFY = "receiveNewMessage";
    SharedPreferences mySharedPreferences;
    private AlertDialog dialog = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Reopened on every broadcast from the private "muguo" preferences file, so the field
        // always reflects the context of the latest call.
        mySharedPreferences = context.getSharedPreferences("muguo", Context.MODE_PRIVATE);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Only the ID is logged; the raw extras string is read but not parsed in this branch.
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String str = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
            String json = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // Defaults used when the JSON lacks a key or fails to parse: ids stay 0 and the
            // strings stay null.
            String type = null;
            String gid = null;
            String ruid = null;
            int msgid = 0;
            int isvote = 0;
            Intent openIntent = new Intent(context, Pb2Activity.class);
            Bundle openbundle = new Bundle();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Order matters: "mid" is parsed first, so a non-numeric value such as "abc"
                // throws before type, gid and ruid are assigned. They stay null, and the
                // empty-type path below is taken. For example, {"mid":"42","type":"1","ruid":"7"}
                // yields msgid 42, isvote 0, type "1", gid "" and ruid "7", since optString
                // returns "" for a missing key.
                msgid = StringUtil.isEmpty(jsonObject.optString("mid")) ? 0 : Integer.parseInt(jsonObject.optString("mid"));
                isvote = StringUtil.isEmpty(jsonObject.optString("isvote")) ? 0 : Integer.parseInt(jsonObject.optString("isvote"));
                type = jsonObject.optString("type");
                gid = jsonObject.optString("gid");
                ruid = jsonObject.optString("ruid");

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any type other than "2" opens the main screen; "2" or no type opens a detail page
            if (!StringUtil.isEmpty(type) && !type.equals("2")) {
                // Sets the found profile as current even when the type is neither "1" nor "3", in
                // which case no screen is started.
                Profile profile = getProfileByRuid(ruid);
                if (profile != null) {
                    UserManger.getInstance().setCurrentProfile(profile);
                    Intent mainIntent = new Intent(context, MainActivity.class);
                    // Required because the activity is started from a receiver context rather than
                    // an Activity.
                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (type.equals("1")) {
                        mainIntent.putExtra(MainActivity.CURRENT_PAGE, 1);
                        context.startActivity(mainIntent);
                    } else if (type.equals("3")) {
                        context.startActivity(mainIntent);
                    }
                }
            } else {
                Profile profile;
                // No type means a group message: the current user is kept if their cached group
                // list contains gid, otherwise every profile's cache is searched. Type "2" instead
                // resolves the recipient by ruid.
                if (StringUtil.isEmpty(type)) {
                    if (checkCurrentUser(gid)) {
                        profile = UserManger.getInstance().getCurrentProfile();
                    } else {
                        profile = getProfile(gid);
                    }
                } else {
                    profile = getProfileByRuid(ruid);
                }
                if (profile != null) {
                    UserManger.getInstance().setCurrentProfile(profile);
                    // 跳转到消息详情页面
                    String ProfileName = profile.name;
                    // Three detail layouts: type "2" opens page type 16 for the recipient, isvote
                    // 1 opens vote page 9, and anything else opens message detail page 2 with
                    // msgid.
                    if (!StringUtil.isEmpty(type)) {
                        openbundle.putInt("type", 16);
                        // profile.uid must be a numeric string, or parseInt throws out of
                        // onReceive.
                        openbundle.putInt("ruid", Integer.parseInt(profile.uid));
                        openbundle.putString("title1", ProfileName);
                        openbundle.putInt("title2_id", R.string.homeschool_class_setting);
                    } else if (isvote == 1) {
                        openbundle.putInt("type", 9);
                        openbundle.putString("title1", ProfileName);
                        openbundle.putString("title2", "投票信息");
                        openbundle.putInt("message", 1);
                        openbundle.putInt("msgid", msgid);
                    } else {
                        openbundle.putInt("type", 2);
                        openbundle.putString("title1", ProfileName);
                        openbundle.putString("title2", "信息详情");
                        openbundle.putInt("message", 1);
                        openbundle.putInt("msgid", msgid);
                        // The message id is passed twice, once as an int and once as a string
                        // under a key read by the detail screen.
                        openbundle.putString("DetailsFragment.MESSAGE_DETAIL_ID", msgid + "");
                    }
                    openIntent.putExtras(openbundle);
                    openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(openIntent);
                }
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
            Log.w(TAG, "[MyReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }


    /**
     * True only when there is a current profile, its cache entry "MessagesListResponse-uid-<uid>"
     * exists with data, and one of its groups has this gid. A null gid never matches, because
     * equals(null) is false.
     */
    protected boolean checkCurrentUser(String gid) {
        boolean found = false;
        if (UserManger.getInstance().getCurrentProfile() != null) {
            // The anonymous TypeToken subclass captures the full generic type that the cache needs
            // to deserialize the entry.
            Type returnType = new TypeToken<MessagesListResponse>() {
            }.getType();
            MessagesListResponse cached = CacheManger.getInstance().get(
                    "MessagesListResponse" + "-uid-" + UserManger.getInstance().getCurrentProfile().uid,
                    returnType);
            if (cached != null && cached.getData() != null) {
                List<Group> groups = cached.getData();
                for (Group group : groups) {
                    if (group.getGid().equals(gid)) {
                        found = true;
                        break;
                    }
                }
            }
        }
        return found;
    }

    /**
     * Falls back to the current profile, which may be null, when no cached group list contains
     * gid.
     */
    protected Profile getProfile(String gid) {
        Profile result = UserManger.getInstance().getCurrentProfile();
        if (UserManger.getInstance().getProfiles() != null) {
            for (Profile pro : UserManger.getInstance().getProfiles()) {
                Type returnType = new TypeToken<MessagesListResponse>() {
                }.getType();
                MessagesListResponse cached = CacheManger.getInstance().get(
                        "MessagesListResponse" + "-uid-" + pro.uid, returnType);
                if (cached != null && cached.getData() != null) {
                    List<Group> groups = cached.getData();
                    for (Group group : groups) {
                        if (group.getGid().equals(gid)) {
                            result = pro;
                            // This break leaves only the group loop, so the outer loop keeps
                            // scanning profiles. If two profiles' caches contain gid, the later
                            // one in the list wins.
                            break;
                        }
                    }
                }
            }

        }
        return result;
    }

    /**
     * Returns the current profile without searching when its uid already equals ruid. Otherwise it
     * returns the first profile whose uid matches, or falls back to the current profile (possibly
     * null) if none does.
     */
    protected Profile getProfileByRuid(String ruid) {
        Profile result = UserManger.getInstance().getCurrentProfile();
        if (result == null || !ruid.equals(result.uid)) {
            if (UserManger.getInstance().getProfiles() != null) {
                for (Profile pro : UserManger.getInstance().getProfiles()) {
                    if (pro.uid.equals(ruid)) {
                        result = pro;
                        break;
                    }
                }
            }
        }
        return result;
    }

}
