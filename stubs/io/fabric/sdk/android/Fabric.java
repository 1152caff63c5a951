/*
 * Stand-in for the crash-reporting service's Fabric entry point, which no registry here serves.
 * Starting it does nothing: the Crashlytics stand-in writes to the device log without it.
 */
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    public static void with(Context context, Crashlytics... kits) {
    }
}
