// Stand-in for orhanobut logger's Logger: the app only calls init(tag) and configures the returned Settings;
// it makes no log call.
package com.orhanobut.logger;

public final class Logger {
    private static Settings settings = new Settings();

    public static Settings init(String tag) {
        settings = new Settings();
        settings.tag = tag;
        return settings;
    }
}
