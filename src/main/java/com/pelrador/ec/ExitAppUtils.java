/*
 * Keeps a single shared list of live activities, which each screen adds to and removes itself
 * from.
 */
package com.pelrador.ec;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ExitAppUtils {
    private static ExitAppUtils mInstance = new ExitAppUtils();

    /**
     * Holds strong references, so an activity stays reachable until delActivity removes it. remove
     * drops only the first equal entry.
     */
    private List<Activity> mActivityList = new LinkedList<Activity>();

    private ExitAppUtils() {
    }

    public static ExitAppUtils getInstance() {
        return mInstance;
    }

    public void addActivity(Activity activity) {
        mActivityList.add(activity);
    }

    public void delActivity(Activity activity) {
        mActivityList.remove(activity);
    }
}
