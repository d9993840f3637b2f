/*
 * Holds one Volley request queue for the whole app, built lazily from the application context.
 */
package com.pelrador.net;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelrador.ec.CrashApplication;

public class VolleyUtil {

    private static RequestQueue mRequestQueue;

    /**
     * synchronized so two threads calling at once cannot each create a queue; the application
     * context keeps the queue from holding any activity.
     */
    public static synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(CrashApplication.getApplication().getApplicationContext());
        }
        return mRequestQueue;
    }
}
