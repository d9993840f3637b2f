// Stand-in for orhanobut logger's LogLevel: FULL lets every log through.
package com.orhanobut.logger;

public enum LogLevel {
    /**
     * Only FULL exists in this stub; the library's LogLevel also has NONE, which turns all logging
     * off.
     */
    FULL
}
