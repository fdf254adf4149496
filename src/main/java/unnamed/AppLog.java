/*
 * Wraps android.util.Log with one on/off flag per level. Each method writes under the fixed TAG
 * only when its flag is true, and every flag starts false until set.
 */
package unnamed;

import android.util.Log;

/**
 * The app's log: each call goes to android.util.Log when its level is switched on (App sets them).
 */
public class AppLog {
    public static final String TAG = "e-출석부";

    public static int logLevel;
    public static boolean traceEnabled;
    public static boolean debugEnabled;
    public static boolean infoEnabled;
    public static boolean warnEnabled;

    /**
     * Writes at VERBOSE level when traceEnabled is on.
     */
    public static void log(String msg) {
        if (traceEnabled) Log.v(TAG, msg);
    }

    public static void debug(String msg) {
        if (debugEnabled) Log.d(TAG, msg);
    }

    public static void info(String msg) {
        if (infoEnabled) Log.i(TAG, msg);
    }

    public static void logWarn(String msg) {
        if (warnEnabled) Log.w(TAG, msg);
    }
}
