// Stand-in for orhanobut logger's Settings: the chain Logger.init returns; it stores what the app sets.
package com.orhanobut.logger;

public class Settings {
    String tag;
    int methodCount = 2;
    int methodOffset;
    boolean showThreadInfo = true;
    LogLevel logLevel = LogLevel.FULL;
    AndroidLogTool logTool = new AndroidLogTool();

    /**
     * A negative count is stored as it is here, while the library's Settings turns a negative
     * count into 0.
     */
    public Settings methodCount(int methodCount) {
        this.methodCount = methodCount;
        return this;
    }

    public Settings hideThreadInfo() {
        showThreadInfo = false;
        return this;
    }

    public Settings logLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Settings methodOffset(int methodOffset) {
        this.methodOffset = methodOffset;
        return this;
    }

    public Settings logTool(AndroidLogTool logTool) {
        this.logTool = logTool;
        return this;
    }
}
