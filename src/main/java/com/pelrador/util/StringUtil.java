package com.pelrador.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil {

    /**
     * null 或 "" 为空
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 当前时间（用于刷新时间显示）
     */
    public static String getTime() {
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }
}
