// Stand-in for orhanobut logger's AndroidLogTool: the Settings.logTool argument. The app makes no Logger log
// call (only Logger.init), so it has nothing to write.
package com.orhanobut.logger;

public class AndroidLogTool {
}
