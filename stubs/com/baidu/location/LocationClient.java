// Stand-in for Baidu location's LocationClient: no locating device here. start()/requestLocation() deliver, once
// per burst of calls and on the main thread, the BDLocation a run or test has set with setLocation (none by
// default: nothing is delivered).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {
    private static volatile BDLocation location;

    private final Context context;
    private LocationClientOption option;
    private BDLocationListener listener;
    private boolean started;
    private boolean deliveryPending;

    public LocationClient(Context context) {
        this.context = context;
    }

    /** For runs and tests: the location the clients deliver (null: none). */
    public static void setLocation(BDLocation location) {
        LocationClient.location = location;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        deliver();
    }

    /**
     * Gives 1 when not started, as Baidu does, but never 2 (no listener) or 6 (requests too
     * frequent).
     */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        deliver();
        return 0;
    }

    private synchronized void deliver() {
        if (deliveryPending || location == null || listener == null) {
            return;
        }
        deliveryPending = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (LocationClient.this) {
                deliveryPending = false;
            }
            BDLocation current = location;
            if (current != null) {
                listener.onReceiveLocation(current);
            }
        });
    }
}
