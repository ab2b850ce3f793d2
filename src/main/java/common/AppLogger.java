/*
 * Writes debug messages to logcat under the caller's tag; logTag is the shared default.
 */
package common;

import android.util.Log;

public class AppLogger {
    public static String logTag = "v2015";

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
