/*
 * Lifecycle observer that writes a debug log line with the owner's current state whenever the
 * observed owner reaches ON_START or ON_STOP; it keeps no state and changes nothing.
 */
package cz.elnotra.wifitimetracker;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

public class LifeCycleChecker implements LifecycleObserver {

    private static final String TAG = LifeCycleChecker.class.getCanonicalName();

    /**
     * Package-private methods are enough here, because the annotations are read by the lifecycle
     * library.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart(LifecycleOwner owner) {
        Log.d(TAG, "App is started - is in foreground. " + owner.getLifecycle().getCurrentState());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop(LifecycleOwner owner) {
        Log.d(TAG, "App is  stopped - is in background. " + owner.getLifecycle().getCurrentState());
    }

}
