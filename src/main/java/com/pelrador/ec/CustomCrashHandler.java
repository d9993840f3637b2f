/*
 * Installs itself as the process-wide handler for uncaught exceptions. It logs the thread name and
 * stack trace, then passes the crash on to whatever handler was installed before it.
 * setCustomCrashHanler must run once at startup for any of this to take effect.
 */
package com.pelrador.ec;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录日志后交给原来的默认处理器
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "CustomCrashHandler";
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CustomCrashHandler mInstance = new CustomCrashHandler();

    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    private CustomCrashHandler() {
    }

    public static CustomCrashHandler getInstance() {
        return mInstance;
    }

    public void setCustomCrashHanler(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Skipping the install when this is already the default keeps mDefaultHandler from
        // pointing at itself. Without that, a second call would make uncaughtException call itself
        // without end.
        if (current != this) {
            mDefaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(TAG, "程序崩溃，线程：" + thread.getName(), ex);
        // Null when no default handler existed, in which case the crash is only logged.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
