/*
 * Keeps a list of registered activities so they can all be finished at once, and checks
 * connectivity through the system ConnectivityManager. GetInstance lazily builds one shared
 * instance under the class lock; activities join the list through addActivity and leave it through
 * removeActivity.
 */
package com.pelrador;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Activity 管理和网络判断（不是清单里的 Application）
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    private List<Activity> activityList = new LinkedList<Activity>();

    public static synchronized BaseApplication GetInstance() {
        if (instance == null) {
            instance = new BaseApplication();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityList.remove(activity);
    }

    /**
     * 关闭所有已登记的 Activity
     */
    public void exit() {
        // Loops over a copy, so a removeActivity made while activities finish cannot change the
        // list being iterated; activities already finishing are skipped.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }

    /**
     * 没有网络时返回 true
     */
    public boolean isNet(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network (null info) counts as offline, and so does a network that exists but
        // is not connected.
        return info == null || !info.isConnected();
    }
}
