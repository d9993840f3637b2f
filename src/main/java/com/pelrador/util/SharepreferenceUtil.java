package com.pelrador.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharepreferenceUtil {
    private SharedPreferences sp;

    public SharepreferenceUtil(Context context, String fileName, int mode) {
        sp = context.getSharedPreferences(fileName, mode);
    }
}
