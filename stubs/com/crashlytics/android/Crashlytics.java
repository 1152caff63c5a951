/*
 * Stand-in for the crash-reporting service's Crashlytics kit, which no registry here serves. It
 * reports nothing anywhere: messages and exceptions go to the device log only.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.i(TAG, "Exception", throwable);
    }
}
