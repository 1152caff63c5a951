/*
 * Thin wrapper over Android's Log. Debug output stays in the local log only, while the error and
 * warning methods also send their message text to Crashlytics, and those taking a throwable report
 * it with logException.
 */
package cz.elnotra.wifitimetracker;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        Crashlytics.log(message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        Crashlytics.log(message);
        Crashlytics.logException(throwable);
    }

    /**
     * Logs under a fixed "Exception:" text and sends only the throwable to Crashlytics, with no
     * message line.
     */
    public static void error(String tag, Throwable throwable) {
        Log.e(tag, "Exception:", throwable);
        Crashlytics.logException(throwable);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
        Crashlytics.log(message);
    }
}
