/*
 * Runs once at process start. It registers crash reporting and creates the database and settings
 * singletons before any component can use them. It then attaches a lifecycle observer to the whole
 * process.
 */
package cz.elnotra.wifitimetracker;

import android.app.Application;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwner;

import com.crashlytics.android.Crashlytics;

import cz.elnotra.wifitimetracker.db.DbHelper;

import io.fabric.sdk.android.Fabric;

public class WifiTimeTrackApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());


        DbHelper.init(this);
        Settings.init(this);

        final LifecycleOwner owner = ProcessLifecycleOwner.get();
        owner.getLifecycle().addObserver(new LifeCycleChecker());

    }
}
