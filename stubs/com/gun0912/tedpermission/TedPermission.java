// Stand-in for TedPermission: check() asks the platform for the permissions not yet granted (the host activities
// do not handle onRequestPermissionsResult) and reports the grant state at the time, on the main thread.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermission {
    private static final int REQUEST_CODE = 0x7ed;

    private final Context context;
    private PermissionListener listener;
    private String deniedMessage;
    private String[] permissions = new String[0];

    public TedPermission(Context context) {
        this.context = context;
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void check() {
        ArrayList<String> denied = denied();
        if (denied.isEmpty()) {
            if (listener != null) {
                listener.onPermissionGranted();
            }
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).requestPermissions(denied.toArray(new String[denied.size()]), REQUEST_CODE);
        }
        // TedPermission waits for the user's answer in its own activity before calling back; this
        // stub posts its check without waiting for the answer to the system prompt.
        new Handler(Looper.getMainLooper()).post(() -> {
            ArrayList<String> stillDenied = denied();
            if (listener == null) {
                return;
            }
            if (stillDenied.isEmpty()) {
                listener.onPermissionGranted();
            } else {
                if (deniedMessage != null) {
                    // TedPermission shows deniedMessage in a dialog that links to the app
                    // settings; this stub shows only a Toast.
                    Toast.makeText(context, deniedMessage, Toast.LENGTH_LONG).show();
                }
                listener.onPermissionDenied(stillDenied);
            }
        });
    }

    private ArrayList<String> denied() {
        ArrayList<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
