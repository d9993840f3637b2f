package com.pelrador.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 相对时间：刚刚 / N分钟前 / N小时前 / N天前 / 日期
 */
public class TimeAgo {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private Context context;

    public TimeAgo(Context context) {
        this.context = context;
    }

    public String timeAgo(long millis) {
        long diff = System.currentTimeMillis() - millis;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
