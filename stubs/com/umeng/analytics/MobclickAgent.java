// Stand-in for Umeng's MobclickAgent: no analytics here, the session hooks do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    /**
     * Empty here, unlike Umeng's onResume and onPause, which record the start and end of each
     * session for analytics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
