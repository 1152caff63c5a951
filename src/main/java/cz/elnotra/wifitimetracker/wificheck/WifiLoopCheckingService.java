/*
 * Keeps wifi checks repeating by chaining one-shot alarms. Starting the service runs a check
 * through WifiCheckService and sets an alarm. That alarm fires WifiCheckBroadcastReceiver, which
 * runs another check and sets the next alarm, so the chain continues without this service doing
 * any further work.
 */
package cz.elnotra.wifitimetracker.wificheck;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import cz.elnotra.wifitimetracker.Settings;

public class WifiLoopCheckingService extends Service {
    public static final String TAG = "cz.elnotra.wifitimetracker.wificheck.WifiLoopCheckingService";
    private static final int CHECK_WIFI_REQUEST_ID = 5543;

    public WifiLoopCheckingService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startService(new Intent(this, WifiCheckService.class));

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The receiver uses the same request code and target, so the PendingIntent matches and
        // each new alarm replaces a pending one instead of adding a second.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, CHECK_WIFI_REQUEST_ID, new Intent(this, WifiCheckBroadcastReceiver.class), 0);
        // The refresh time is taken as minutes: 15 gives 15 * 60 * 1000 = 900000 ms from now.
        // RTC_WAKEUP wakes the device when it fires.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (Settings.getRefreshTime() * 60 * 1000), alarmIntent);

        return START_STICKY;
    }

    public static final class WifiCheckBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            context.startService(new Intent(context, WifiCheckService.class));

            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, CHECK_WIFI_REQUEST_ID, new Intent(context, WifiCheckBroadcastReceiver.class), 0);
            // Re-arming here is what keeps the chain going, because each alarm fires only once.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (Settings.getRefreshTime() * 60 * 1000), alarmIntent);

        }
    }
}
