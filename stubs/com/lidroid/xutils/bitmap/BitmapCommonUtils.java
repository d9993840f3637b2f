// Stand-in for xUtils 2's BitmapCommonUtils: the screen size in pixels.
package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

public class BitmapCommonUtils {
    public static BitmapSize getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new BitmapSize(metrics.widthPixels, metrics.heightPixels);
    }
}
